/*
 * Turns durations, counts and dates into display strings and parses duration strings back into
 * seconds. formatMillis and formatSeconds share one layout: hours only when non-zero, then
 * two-digit minutes and seconds. parseIsoDuration rewrites an ISO 8601 duration such as PT1H2M5S
 * into colon notation and passes it to parseDuration, so both parsing paths end in the same
 * arithmetic.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {

  /**
   * Hours are left unpadded and are omitted when zero, while minutes and seconds always have two
   * digits. For 3,725,000 ms: hour 1, min 2, sec 5 gives "1:02:05"; 65,000 ms gives "01:05".
   */
  public static String formatMillis(int milis) {

    String time = "";
    int hour = milis / (1000 * 60 * 60);
    int min = (milis % (1000 * 60 * 60)) / (1000 * 60);
    int sec = ((milis % (1000 * 60 * 60)) % (1000 * 60)) / 1000;

    if (hour > 0) time += hour + ":";
    time += min < 10 ? "0" + min : "" + min;
    time += ":";
    time += sec < 10 ? "0" + sec : "" + sec;

    return time;
  }

  /**
   * Uses the same layout as formatMillis, working in whole seconds: 3725 gives "1:02:05" and 59
   * gives "00:59".
   */
  public static String formatSeconds(int seconds) {

    String time = "";
    int hour = seconds / 3600;
    int minute = (seconds % 3600) / 60;
    int sec = (seconds % 3600) % 60;

    if (hour > 0) time += hour + ":";
    time += minute < 10 ? "0" + minute : "" + minute;
    time += ":";
    time += sec < 10 ? "0" + sec : "" + sec;

    return time;
  }

  /**
   * Groups digits by three, so 1234567 becomes "1,234,567" and 0 becomes "0". The grouping symbol
   * comes from the default locale.
   */
  public static String formatCount(long count) {
    DecimalFormat df = new DecimalFormat("#,###,##0");
    return df.format(count);
  }

  /**
   * Input with two parts is read as m:ss and input with three or more as h:mm:ss, with any extra
   * parts ignored. For example, "1:02:05" gives 3600 + 120 + 5 = 3725. Input with no colon throws
   * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
   */
  public static int parseDuration(String duration) {

    String[] chunksArray = duration.split(":");
    int hours = 0, minutes, seconds;

    if (chunksArray.length < 3) {
      minutes = Integer.parseInt(chunksArray[0]);
      seconds = Integer.parseInt(chunksArray[1]);
    } else {
      hours = Integer.parseInt(chunksArray[0]);
      minutes = Integer.parseInt(chunksArray[1]);
      seconds = Integer.parseInt(chunksArray[2]);
    }

    return hours * 3600 + minutes * 60 + seconds;
  }

  @SuppressLint("SimpleDateFormat")
  public static final String formatDate(String publishedAt) {

    String formattedDate = "";
    if (TextUtils.isEmpty(publishedAt) || publishedAt.length() <= 4) {
      return "Unkown";
    } else {
      String ogDate = publishedAt.substring(0, 10);
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-mm-dd");
      SimpleDateFormat sf = new SimpleDateFormat("mm-dd-yyyy");
      Date date;

      try {
        date = formatter.parse(ogDate);
        formattedDate = sf.format(date);
      } catch (Exception e) {
        e.printStackTrace();
      }

      return formattedDate;
    }
  }

  /**
   * Each number is cut out between its unit letter and the letter before it (T, H or M), and
   * single digits are padded. For example, PT1H2M5S becomes "01:02:05", which is 3725 seconds, and
   * PT45S becomes "00:45", which is 45. Anything before T, such as a day count, is not read.
   */
  public static int parseIsoDuration(String durationStr) {
    String durationNotation;

    boolean isHour = durationStr.contains("H");
    boolean isMinute = durationStr.contains("M");
    boolean isSecond = durationStr.contains("S");

    //get time notation in hms
    durationNotation = "";
    if (isHour) {
      String hour = durationStr.substring(durationStr.indexOf("T") + 1, durationStr.indexOf("H"));
      if (hour.length() == 1) hour = "0" + hour;
      durationNotation += hour + ":";
    }

    if (isMinute) {
      String minute;
      if (isHour)
        minute = durationStr.substring(durationStr.indexOf("H") + 1, durationStr.indexOf("M"));
      else minute = durationStr.substring(durationStr.indexOf("T") + 1, durationStr.indexOf("M"));

      if (minute.length() == 1) minute = "0" + minute;
      durationNotation += minute + ":";
    } else durationNotation += "00:";

    if (isSecond) {
      String second;
      if (isHour) {
        if (isMinute)
          second = durationStr.substring(durationStr.indexOf("M") + 1, durationStr.indexOf("S"));
        else second = durationStr.substring(durationStr.indexOf("H") + 1, durationStr.indexOf("S"));

      } else if (isMinute) {
        second = durationStr.substring(durationStr.indexOf("M") + 1, durationStr.indexOf("S"));
      } else second = durationStr.substring(durationStr.indexOf("T") + 1, durationStr.indexOf("S"));

      if (second.length() == 1) second = "0" + second;
      durationNotation += second;
    } else durationNotation += "00";

    return parseDuration(durationNotation); //convert it to seconds
  }
}
