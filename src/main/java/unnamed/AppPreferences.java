/*
 * Persists app settings, account details, ad counters and playback state in one private
 * SharedPreferences file named "MySharedPreferences". Each setter opens an editor, writes a single
 * key and calls apply(), which updates the in-memory values at once and writes to disk in the
 * background. Each getter reads the same key and falls back to a fixed default when the key is
 * absent. Theme colors and the playlist list are stored as JSON strings through Gson. clearSession
 * resets the account-related keys together.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvabex.playings.model.PlaylistObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppPreferences {

  /**
   * Every accessor goes through this one handle; the framework returns the same preferences object
   * for the same file name in a process, so separate AppPreferences instances see each other's
   * writes.
   */
  private SharedPreferences prefs;

  public AppPreferences(Context context) {
    this.prefs = context.getSharedPreferences("MySharedPreferences", Context.MODE_PRIVATE);
  }

  public void setVideoQuality(boolean value) {
    prefs.edit().putBoolean("videoQuality", value).apply();
  }

  public boolean getVideoQuality() {
    return prefs.getBoolean("videoQuality", false);
  }

  public void setPlayingId(String value) {
    prefs.edit().putString("idPlaying", value).apply();
  }

  /**
   * These key names are public, so other code can read them. Changing any key string in this block
   * orphans values already saved under the old name, and the getters then return their defaults.
   */
  public String sleepTimeKey = "timeSleep";
  public String sleepEnabledKey = "enableSleep";
  public String servicesKey = "services";
  public String screenOffKey = "screenOff";

  public String devStoreKey = "KEY_DEVSTORE";
  private String playlistCountKey = "countPlaylistId";
  private String bookmarkCountKey = "countBookmark";
  private String historyCountKey = "countHistory";

  private String youtubeApiKeyKey = "youtube_api_key";
  private String randomKey = "isRandom";
  private String repeatKey = "isRepeat";
  private String floatStatusKey = "floatStatus";
  private String activityRunningKey = "activityRuning";
  private String floatingSizeKey = "floatingSize";
  private String colorStatusKey = "clorstatus";
  private String connectedKey = "connected";
  private String idKey = "id";
  private String emailKey = "email";
  private String nameKey = "name";
  private String pictureKey = "picture";
  private String accessTokenKey = "access_token";
  private String refreshAccessTokenKey = "refresh_access_token";
  private String userChannelIdKey = "userChannelId";
  private String playlistsKey = "myPlaylistyt12";
  private String hdKey = "IsHD";
  private String floatEnKey = "floatEn";
  private String fbIntKey = "fbint";
  private String fbBanKey = "fbban";
  private String showBannerKey = "showBanner";
  private String showBannerActivityKey = "showBannerActivity";
  private String showHomeIntersKey = "showHomeInters";
  private String showIntersBackSearchKey = "showIntersBackSearch";
  private String showIntersBackPlayerKey = "showIntersBackPlayer";
  private String adsBackSearchKey = "countAdsBackSearch";
  private String adsBackPlayerKey = "countAdsBackPlayer";

  /**
   * The two ad counters default to 0 when unset, while the three show-inters thresholds below
   * default to 3.
   */
  public void setAdsCountBackSearch(int value) {
    prefs.edit().putInt(adsBackSearchKey, value).apply();
  }

  public int getAdsCountBackSearch() {
    return prefs.getInt(adsBackSearchKey, 0);
  }

  public void setAdsCountBackPlayer(int value) {
    prefs.edit().putInt(adsBackPlayerKey, value).apply();
  }

  public int getAdsCountBackPlayer() {
    return prefs.getInt(adsBackPlayerKey, 0);
  }

  public int getShowIntersBackPlayer() {
    return prefs.getInt(showIntersBackPlayerKey, 3);
  }

  public void setShowIntersBackPlayer(int value) {
    prefs.edit().putInt(showIntersBackPlayerKey, value).apply();
  }

  public int getShowIntersBackSearch() {
    return prefs.getInt(showIntersBackSearchKey, 3);
  }

  public void setShowIntersBackSearch(int value) {
    prefs.edit().putInt(showIntersBackSearchKey, value).apply();
  }

  public void setShowHomeInters(int value) {
    prefs.edit().putInt(showHomeIntersKey, value).apply();
  }

  public int getShowHomeInters() {
    return prefs.getInt(showHomeIntersKey, 3);
  }

  public void setFbInt(String value) {
    prefs.edit().putString(fbIntKey, value).apply();
  }

  public String getFbInt() {
    // When nothing has been stored, the literal default string is returned as is.
    return prefs.getString(fbIntKey, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
  }

  public void setFbBan(String value) {
    prefs.edit().putString(fbBanKey, value).apply();
  }

  public String getFbBan() {
    return prefs.getString(fbBanKey, "YOUR_FB_BANNER_PLACEMENT_ID");
  }

  public void setShowBanner(int value) {
    prefs.edit().putInt(showBannerKey, value).apply();
  }

  public int getShowBanner() {
    return prefs.getInt(showBannerKey, 0);
  }

  public void setColorStatus(boolean value) {
    prefs.edit().putBoolean(colorStatusKey, value).apply();
  }

  /**
   * Returns ColorThemes.eighthTheme() when the "colorStore" entry is missing or empty. Otherwise
   * Gson rebuilds a ThemeColors object from the saved JSON.
   */
  public ThemeColors getColorStore() {
    String json = prefs.getString("colorStore", null);
    if (!TextUtils.isEmpty(json)) {
      return new Gson().fromJson(json, ThemeColors.class);
    }
    return ColorThemes.eighthTheme();
  }

  /**
   * The whole object is serialized and replaces the previous JSON under the same "colorStore" key
   * that getColorStore reads.
   */
  public void setColorStore(ThemeColors themeColors) {
    Gson gson = new Gson();
    String json = gson.toJson(themeColors);
    prefs.edit().putString("colorStore", json).apply();
  }

  /**
   * The playlist, bookmark and history counters start at 1, not 0, when they have never been
   * written.
   */
  public int getPlaylistCount() {
    return prefs.getInt(playlistCountKey, 1);
  }

  public void setPlaylistCount(int value) {
    prefs.edit().putInt(playlistCountKey, value).apply();
  }

  public int getBookmarkCount() {
    return prefs.getInt(bookmarkCountKey, 1);
  }

  public void setBookmarkCount(int value) {
    prefs.edit().putInt(bookmarkCountKey, value).apply();
  }

  public int getHistoryCount() {
    return prefs.getInt(historyCountKey, 1);
  }

  public void setHistoryCount(int value) {
    prefs.edit().putInt(historyCountKey, value).apply();
  }

  // The stored value is a comma-separated list of keys
  public String getYoutubeApiKey() {
    // The stored string, or the three comma-separated default entries when the key is absent, is
    // handed whole to AppUtils.pickRandomItem, and its result is returned unchanged.
    return AppUtils.pickRandomItem(prefs.getString(youtubeApiKeyKey,
        "YOUR_YOUTUBE_API_KEY_1,YOUR_YOUTUBE_API_KEY_2,YOUR_YOUTUBE_API_KEY_3"));
  }

  public void setYoutubeApiKey(String value) {
    prefs.edit().putString(youtubeApiKeyKey, value).apply();
  }

  public boolean isRandom() {
    return prefs.getBoolean(randomKey, false);
  }

  public void setRandom(boolean value) {
    prefs.edit().putBoolean(randomKey, value).apply();
  }

  /**
   * Repeat is kept as an int rather than a boolean like random, so it can hold more than two
   * states; it is 0 when unset.
   */
  public int getRepeat() {
    return prefs.getInt(repeatKey, 0);
  }

  public void setRepeat(int value) {
    prefs.edit().putInt(repeatKey, value).apply();
  }

  public boolean isActivityRunning() {
    return prefs.getBoolean(activityRunningKey, false);
  }

  public void setActivityRunning(boolean value) {
    prefs.edit().putBoolean(activityRunningKey, value).apply();
  }

  public int getFloatStatus() {
    return prefs.getInt(floatStatusKey, 0);
  }

  public void setFloatStatus(int value) {
    prefs.edit().putInt(floatStatusKey, value).apply();
  }

  /**
   * Floating size defaults to 1, unlike float status, which defaults to 0.
   */
  public int getFloatingSize() {
    return prefs.getInt(floatingSizeKey, 1);
  }

  public void setFloatingSize(int value) {
    prefs.edit().putInt(floatingSizeKey, value).apply();
  }

  public boolean isConnected() {
    return prefs.getBoolean(connectedKey, false);
  }

  public void setConnected(boolean value) {
    prefs.edit().putBoolean(connectedKey, value).apply();
  }

  /**
   * The id key has no getter here; it is only written by this setter and cleared by clearSession.
   */
  public void setId(String value) {
    prefs.edit().putString(idKey, value).apply();
  }

  public String getEmail() {
    return prefs.getString(emailKey, "");
  }

  public void setEmail(String value) {
    prefs.edit().putString(emailKey, value).apply();
  }

  public String getName() {
    return prefs.getString(nameKey, "");
  }

  public void setName(String value) {
    prefs.edit().putString(nameKey, value).apply();
  }

  public String getPicture() {
    return prefs.getString(pictureKey, "");
  }

  public void setPicture(String value) {
    prefs.edit().putString(pictureKey, value).apply();
  }

  public String getAccessToken() {
    return prefs.getString(accessTokenKey, "");
  }

  public void setAccessToken(String value) {
    prefs.edit().putString(accessTokenKey, value).apply();
  }

  public String getRefreshAccessToken() {
    return prefs.getString(refreshAccessTokenKey, "");
  }

  public void setRefreshAccessToken(String value) {
    prefs.edit().putString(refreshAccessTokenKey, value).apply();
  }

  public boolean isSignInRunning() {
    return prefs.getBoolean("signInRunning", false);
  }

  public void setSignInRunning(boolean value) {
    prefs.edit().putBoolean("signInRunning", value).apply();
  }

  /**
   * Strings are set to "" rather than removed, which matches the "" defaults of the getters, so
   * afterwards getEmail, getName and the rest return the same values as when nothing was ever
   * stored. Each setter applies its own edit, so these are seven separate writes, not one atomic
   * change.
   */
  public void clearSession() {
    setAccessToken("");
    setId("");
    setEmail("");
    setName("");
    setPicture("");
    setRefreshAccessToken("");
    setConnected(false);
  }

  /**
   * The entire list is written as one JSON array and overwrites any earlier list.
   */
  public void setPlaylists(ArrayList<PlaylistObject> list) {
    Gson gson = new Gson();
    String json = gson.toJson(list);
    prefs.edit().putString(playlistsKey, json).apply();
  }

  /**
   * Returns null, not an empty list, when the key has never been written, so callers must check
   * for null. Otherwise the JSON array is parsed into PlaylistObject[] and copied into a new
   * ArrayList, because Arrays.asList alone gives a fixed-size view.
   */
  public ArrayList<PlaylistObject> getPlaylists() {
    if (prefs.contains(playlistsKey)) {
      String json = prefs.getString(playlistsKey, null);
      Gson gson = new Gson();
      PlaylistObject[] myPlayList = gson.fromJson(json, PlaylistObject[].class);
      List<PlaylistObject> playlists = Arrays.asList(myPlayList);
      return new ArrayList<>(playlists);
    }
    return null;
  }

  public int getTimeSleep() {
    return prefs.getInt(sleepTimeKey, 1800000);
  }

  public void setTimeSleep(int value) {
    prefs.edit().putInt(sleepTimeKey, value).apply();
  }

  public boolean isEnableSleep() {
    return prefs.getBoolean(sleepEnabledKey, false);
  }

  public void setEnableSleep(boolean value) {
    prefs.edit().putBoolean(sleepEnabledKey, value).apply();
  }

  public boolean isServices() {
    return prefs.getBoolean(servicesKey, false);
  }

  public void setServices(boolean value) {
    prefs.edit().putBoolean(servicesKey, value).apply();
  }

  public boolean isScreenOff() {
    return prefs.getBoolean(screenOffKey, false);
  }

  public void setScreenOff(boolean value) {
    prefs.edit().putBoolean(screenOffKey, value).apply();
  }

  /**
   * Defaults to the string "music" when unset.
   */
  public String getDevStore() {
    return prefs.getString(devStoreKey, "music");
  }

  public void setDevStore(String value) {
    prefs.edit().putString(devStoreKey, value).apply();
  }

  public int getHd() {
    return prefs.getInt(hdKey, 0);
  }

  public void setHd(int value) {
    prefs.edit().putInt(hdKey, value).apply();
  }

  public int getFloatEn() {
    return prefs.getInt(floatEnKey, 1);
  }

  public void setFloatEn(int value) {
    prefs.edit().putInt(floatEnKey, value).apply();
  }

  public void setInfoActivityShow(boolean value) {
    prefs.edit().putBoolean("InfoActivityShow", value).apply();
  }
}
