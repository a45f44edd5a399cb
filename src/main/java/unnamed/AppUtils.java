/*
 * Static helpers for the app's activities and dialogs. They cover runtime permission requests,
 * connectivity checks, view and subscriber count formatting, relative publish times, theme colors,
 * sharing and overlay dialogs. The player-size and sign-in dialogs read colors and sizes from
 * AppPreferences and report user choices by broadcasting action intents, not by callbacks.
 * sendVideoList also checks the network before it broadcasts the play request. Both dialogs set
 * the window type from getWindowType before show() and can tint their buttons only after show().
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.PlaylistObject;
import com.welvabex.playings.model.VideoObject;
import com.welvabex.playings.ui.VideoByPlaylistIdActivity;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class AppUtils {
    /**
     * Request code passed with the network-state permission request, so the activity's
     * permission-result handler can tell the two requests apart.
     */
    private static int REQUEST_NETWORK_STATE = 11;
    /**
     * Request code for the storage permission request.
     */
    private static int REQUEST_STORAGE_PERMISSION = 12;
    /**
     * Suffixes indexed by the engineering exponent divided by 3, so E0 gives "", E3 gives K and E6
     * gives M.
     */
    private static String[] COUNT_SUFFIXES = new String[]{
            "", "K", "M", "B", "T"
    };
    /**
     * Longest string formatCount returns, suffix included.
     */
    private static int MAX_COUNT_LENGTH = 4;


    /**
     * request permission
     *
     * @param activity main activity entry app
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void requestPermissions(Activity activity) {
        // Each permission is checked and requested on its own, so the system may show two separate
        // prompts, each answered with its own request code.
        boolean isNetworkStatePermissionGranted = false;
        boolean isStoragePermissionGranted = false;
        int permissionResult = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE);
        isNetworkStatePermissionGranted = (permissionResult == PackageManager.PERMISSION_GRANTED);
        if (!isNetworkStatePermissionGranted) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_NETWORK_STATE}, REQUEST_NETWORK_STATE);
        }
        permissionResult = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        isStoragePermissionGranted = (permissionResult == PackageManager.PERMISSION_GRANTED);
        if (!isStoragePermissionGranted) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
    }

    /**
     * check network connect state
     *
     * @param context
     * @return status
     */
    public static boolean isNetworkConnected(final Context context) {
        // Scans every network the ConnectivityManager reports and returns true as soon as one is
        // CONNECTED. It returns false when the service is unavailable or no network is connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        if (networkInfos != null) {
            for (int i = 0; i < networkInfos.length; i++) {
                if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }

        }
        return false;
    }

    public static void showNoNetworkToast(Context context) {
        Toast.makeText(context, context.getString(R.string.app_no_network_please_check), Toast.LENGTH_SHORT).show();
    }

    /**
     * list of the available color themes
     *
     * @return list of themes
     */
    public static ArrayList<ThemeColors> getNavigationItems() {
        // Adds eight themes in a fixed order, so a stored position in this list selects the same
        // theme each time.
        ArrayList<ThemeColors> colorThemesList = new ArrayList<>();
        colorThemesList.add(ColorThemes.defaultTheme());
        colorThemesList.add(ColorThemes.secondTheme());
        colorThemesList.add(ColorThemes.thirdTheme());
        colorThemesList.add(ColorThemes.fourthTheme());
        colorThemesList.add(ColorThemes.fifthTheme());
        colorThemesList.add(ColorThemes.sixthTheme());
        colorThemesList.add(ColorThemes.seventhTheme());
        colorThemesList.add(ColorThemes.eighthTheme());
        return colorThemesList;
    }

    /**
     * open the given url with a viewer app
     *
     * @param context
     * @param url
     */
    public static void openUrl(Context context, String url) {
        // Has no fallback: the Intent is started as-is.
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(url)));
    }

    /**
     * get hight quality of thumbnail
     *
     * @param url
     * @return hight thumbnail
     */
    public static String getHighQualityThumbnailUrl(String url) {

        // Replaces every "s28" anywhere in the URL, not just the first one; a null URL comes back
        // as null.
        if (url != null && url.contains("s28")) {
            return url.replaceAll("s28", "s100");
        } else {
            return url;
        }
    }

    /**
     * pick a random item of list string
     *
     * @param list
     * @return a random item
     */
    public static String pickRandomItem(String list) {
        // Items are comma-separated and not trimmed. A list with one item is returned whole, and so
        // is "a,", because split drops trailing empty strings. Null throws.
        String[] items = list.split(",");
        if (items.length > 1) {
            return items[new Random().nextInt(items.length)];
        } else {
            return list;
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isTablet(Context context) {
        // Masks out only the screen-size bits, so both the LARGE and XLARGE buckets count as a
        // tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isActivityValid(Activity activity) {
        // True only for a non-null activity that is not finishing, which is the condition for
        // safely starting UI work on it.
        return activity != null && !activity.isFinishing();
    }

    /**
     *
     * @param value
     * @return formated view count video
     */
    public static String formatCount(long value) {
        // Engineering notation keeps the exponent a multiple of 3. The last character of the
        // result is the exponent digit, and dividing it by 3 picks the suffix. For example, 5821
        // formats as "5.821E3", which becomes "5.821K".
        DecimalFormat formatter = new DecimalFormat("##0E0");
        String formatted = formatter.format(value);
        formatted = formatted.replaceAll("E[0-9]", COUNT_SUFFIXES[Character.getNumericValue(formatted.charAt(formatted.length() - 1)) / 3]);
        // Each pass drops the character just before the suffix until the string fits in four
        // characters and no dot sits right before the letter. "5.821K" becomes "5.8K", and "10.5K"
        // becomes "10.K" and then "10K".
        while (formatted.length() > MAX_COUNT_LENGTH || formatted.matches("[0-9]+\\.[A-Z]")) {
            formatted = formatted.substring(0, formatted.length() - 2) + formatted.substring(formatted.length() - 1);
        }
        return formatted;
    }

    /**
     * get day ago
     * @param publishedAt
     * @return number day ago
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimeAgo(String publishedAt) {

        // Returns null for an empty or null input and for a string that does not parse.
        if (!TextUtils.isEmpty(publishedAt)) {
            // The pattern has no zone, so the time is read in the device's default time zone, and
            // any text after the seconds is ignored by parse.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                Date publishedDate = format.parse(publishedAt);
                Date currentDate = new Date();

                // Elapsed whole seconds between the publish time and now; every coarser unit below
                // is derived from it by integer division.
                long diff = TimeUnit.MILLISECONDS.toSeconds(currentDate.getTime() - publishedDate.getTime());

                long diffMinutes = diff / 60;

                long diffHours = diff / 3600;

                long diffDate = diff / (24 * 3600);

                long diffWeek = diff / (7 * 24 * 3600);

                // A month is taken as 30 days and a year as 12 such months (360 days), not
                // calendar lengths.
                long diffMonth = diff / (30 * 24 * 3600 * 1);

                long diffYear = diff / (12 * 30 * 24 * 3600 * 1);

                // The first bucket whose count is still small enough wins. A 35-day gap gives
                // diffWeek 5, which fails the under-5 check, so it falls to months: 35 days / 30 =
                // 1, giving "1 month ago".
                if (diff < 60) {
                    return diff + " seconds ago";
                } else if (diffMinutes < 60) {
                    // A count of exactly 1 gets the singular unit. The lowest reachable value here
                    // is 1, because diff of 60 or more gives at least one minute.
                    if (diffMinutes > 1) {
                        return diffMinutes + " minutes ago";
                    } else {
                        return diffMinutes + " minute ago";
                    }
                } else if (diffHours < 24) {
                    if (diffHours > 1) {
                        return diffHours + " hours ago";
                    } else {
                        return diffHours + " hour ago";
                    }
                } else if (diffDate < 7) {
                    if (diffDate > 1) {
                        return diffDate + " days ago";
                    } else {
                        return diffDate + " day ago";
                    }
                } else if (diffWeek < 5) {
                    if (diffWeek > 1) {
                        return diffWeek + " weeks ago";
                    } else {
                        return diffWeek + " week ago";
                    }
                } else if (diffMonth < 12) {
                    if (diffMonth > 1) {
                        return diffMonth + " months ago";
                    } else {
                        return diffMonth + " month ago";
                    }
                } else {
                    if (diffYear > 1) {
                        return diffYear + " years ago";
                    } else {
                        return diffYear + " year ago";
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * open activity show the PlayList items
     * @param activity
     * @param playlistObject
     */
    public static void openPlaylist(Activity activity, PlaylistObject playlistObject) {
        // The playlist travels under the "playlistObject" key, which the receiving activity has to
        // read with the same key.
        Intent intent = new Intent(activity, VideoByPlaylistIdActivity.class);
        intent.putExtra("playlistObject", playlistObject);
        activity.startActivity(intent);
        // Must follow startActivity, because the transition override applies to the activity start
        // just made.
        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }


    /**
     * two color layers, the top one inset at the bottom
     * @param color1
     * @param color2
     * @return LayerDrawable
     */
    public static LayerDrawable createLayerDrawable(int color1, int color2) {
        // Index 0 (color2) is drawn first and fills the bounds. Index 1 (color1) is drawn on top
        // but inset 5 pixels from the bottom, leaving a 5-pixel strip of color2 along the bottom
        // edge.
        Drawable[] layers = {
                new ColorDrawable(color2),
                new ColorDrawable(color1)
        };
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerInset(1, 0, 0, 0, 5);
        return layerDrawable;
    }


    /**
     * send event play songs
     * @param activity
     * @param videoObjects
     * @param position
     */
    public static void sendVideoList(Activity activity, ArrayList<VideoObject> videoObjects, int position) {

        // Without a connection, only a toast is shown and nothing is broadcast.
        if (!isNetworkConnected(activity)) {
            AppUtils.showNoNetworkToast(activity);
            return;
        }
        ArrayList<VideoObject> videosToSend = new ArrayList<>();
        int videoCount = videoObjects.size();
        // Lists longer than 160 are cut to a 51-item window around the tapped item. With 200 items
        // and position 180 (at or past 150), items 180 down to 130 are sent in reverse order. With
        // position 10, items 10 through 60 are sent.
        if (videoCount > 160) {
            videoCount -= 50;
            if (position >= videoCount) {
                for (int i = position; i >= position - 50; i--) {
                    videosToSend.add(videoObjects.get(i));
                }
            } else if (position <= videoCount) {
                for (int i = position; i <= (position + 50); i++) {
                    videosToSend.add(videoObjects.get(i));
                }
            }
            // The tapped item is always first in the window, so the receiver starts at index 0.
            position = 0;
        } else {
            videosToSend = videoObjects;
        }

        // The receiver reads the list and start index from the "videoLists" and "videoPosition"
        // extras. A second broadcast follows, signalling that playback is starting.
        Intent intent = new Intent("action.welvabex.playings.ACTION_ITEM_LISTVIEW_CLICKED");
        intent.putParcelableArrayListExtra("videoLists", videosToSend);
        intent.putExtra("videoPosition", position);
        activity.sendBroadcast(intent);
        activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_HIDDEN_ADS_WHEN_PLAYING"));

    }

    /**
     * show dialog asking to sign in
     * @param context
     */
    public static void showLoginDialog(final Context context) {
        // Builds a themed yes/no dialog whose answers are reported only as broadcasts: one action
        // for sign-in and another for cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                R.style.AppCompatAlertDialogStyle));
        AppPreferences appPreferences = new AppPreferences(context);
        ThemeColors colors = appPreferences.getColorStore();
        builder.setTitle("Notification").
                setMessage(context.getResources().getString(R.string.message_login)).setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.sendBroadcast(new Intent("action.welvabex.playings.INTENT_SIGNIN_ACCOUNT"));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        context.sendBroadcast(new Intent("action.welvabex.playings.INTENT_CANCEL_SIGNIN_ACCOUNT"));
                    }
                });
        AlertDialog alertDialog = builder.create();
        // The overlay window type has to be set before show() so the dialog can appear from a
        // context that has no activity window.
        alertDialog.getWindow().setType(getWindowType());
        alertDialog.show();
        // getButton returns the dialog's buttons only after show() has built them, so the tint has
        // to follow show().
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(colors.getMainColor());
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colors.getMainColor());
    }

    public static void setCursorColor(EditText searchEditText, int color) {
        // Reaches private TextView and editor fields by reflection to replace the cursor drawable
        // with a tinted copy. Any failure, such as a missing field, is swallowed, leaving the
        // default cursor.
        try {
            //get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(searchEditText);

            //get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(searchEditText);

            //the drawable resource for the cursor is inside mEditor
            Drawable drawable = ContextCompat.getDrawable(searchEditText.getContext(), drawableResId);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // The same tinted drawable fills both slots of the editor's cursor drawable array.
            Drawable[] drawables = {drawable, drawable};

            //set the drawables
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editor, drawables);
        } catch (Exception ignored) {
        }
    }

    /**
     * share video
     * @param context
     * @param videoObject
     */
    public static void shareVideo(Context context, VideoObject videoObject) {
        Intent sendIntent = new Intent();
        // Shares a watch-page link built from the video's id.
        String videoUrl = String.format("https://www.youtube.com/watch?v=%s", videoObject.getId());
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, videoUrl);
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, "Complete With");
        // The new-task flag lets this be started from a non-activity context.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareIntent);
    }

    public static int getWindowType() {
        // From API 26, overlay windows have to use TYPE_APPLICATION_OVERLAY.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    /**
     * Check on auto rotate mode
     * @param context
     * @return boolean true/false
     */
    public static boolean isAutoRotateEnabled(Context context) {
        int rotation = android.provider.Settings.System.getInt(context.getContentResolver(),
                android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
        // The setting is read as 0 when absent, so a missing value counts as rotation locked.
        return (rotation == 1);
    }

    /**
     * Show dialog choose display size
     * @param activity
     */
    public static void showPlayerSizeDialog(Activity activity) {
        final AppPreferences appPreferences = new AppPreferences(activity);
        // The stored floating size is an index into this array, from 0 (Small) to 3 (Large).
        String[] sizes = new String[]{"Small", "Normal", "Medium", "Large"};
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                R.style.AppCompatAlertDialogStyle));
        ThemeColors colors = appPreferences.getColorStore();

        ListView listView = new ListView(activity);
        listView.setDividerHeight(0);
        final ChoiceAdapter adapter = new ChoiceAdapter(activity, sizes);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter's own selection is the source of truth read on Ok; the ListView's
                // checked state is only set for display.
                adapter.setSelected(position);
            }
        });

        listView.setItemChecked(appPreferences.getFloatingSize(), true);
        builder.setView(listView);
        builder.setTitle("Player Size");
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int selectedItem = adapter.getSelected();
                // A negative index means nothing is selected; otherwise the new size is saved and
                // then announced by broadcast so the player can resize.
                if (selectedItem >= 0) {
                    appPreferences.setFloatingSize(selectedItem);
                    activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_PLAYER_SIZE_CHANGED"));
                } else {
                    Toast.makeText(activity, "No item selected, Please try again!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        adapter.setSelected(appPreferences.getFloatingSize());
        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(getWindowType());
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(colors.getMainColor());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colors.getMainColor());
    }

    /**
     * Get color selected theme
     * @param context
     * @return ColorStateList
     */
    public static ColorStateList getThemeColorStateList(Context context) {
        AppPreferences appPreferences = new AppPreferences(context);
        // States are matched in order and the first match wins. The empty state set matches
        // anything, so it must stay last: checked, selected or activated views get the theme's
        // main color, and all others get gray.
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{android.R.attr.state_selected},
                        new int[]{android.R.attr.state_activated},
                        new int[]{}
                },
                new int[]{
                        appPreferences.getColorStore().getMainColor(),
                        appPreferences.getColorStore().getMainColor(),
                        appPreferences.getColorStore().getMainColor(),
                        android.graphics.Color.GRAY
                }
        );
    }

    /**
     * share content
     * @param context
     * @param content
     */
    public static void shareText(Context context, String content) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, content);
        i.setType("text/plain");
        // Shows the system chooser so the user picks the target app.
        context.startActivity(Intent.createChooser(i, "Share"));
    }


    /**
     * feedback send email
     * @param context
     */
    public static void sendFeedbackEmail(Context context) {
        // SENDTO with a mailto URI limits handlers to email apps; the subject names the app and
        // the body is empty.
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setType("text/plain");

        i.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + context.getResources().getString(R.string.app_name));
        String message = "";
        i.putExtra(Intent.EXTRA_TEXT, message);
        i.setData(Uri.parse("mailto:" + "feedback@mail.example"));

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }


    /**
     *
     * @param context
     * @return status bar height in pixels, 0 if unknown
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the system has no such dimension, in which case the height
        // stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int scaleDimension(int dimen) {
        // Multiplies before dividing to keep precision in integer math: 100 gives 72000 / 1280 =
        // 56 (56.25 truncated).
        return dimen * 720 / 1280;
    }

    /**
     * replace the "UU" prefix (2 characters) of the id with "UC"
     * @param playlistId
     * @return String
     */
    public static String convertToUcId(String playlistId) {
        // Only a leading "UU" is swapped, so "UUabc" becomes "UCabc" and other ids pass through.
        // An id shorter than two characters throws from substring.
        String prefix = playlistId.substring(0, 2);
        if (prefix.equals("UU"))
            return prefix.replace("UU", "UC") + playlistId.substring(2);
        else
            return playlistId;
    }

    /**
     * check "UC" prefix (2 character) and change from UC" prefix to "UU"
     * @param playlistId
     * @return String
     */
    public static String convertToUuId(String playlistId) {

        // Mirror of convertToUcId: a leading "UC" becomes "UU", for example "UCabc" becomes
        // "UUabc".
        String prefix = playlistId.substring(0, 2);
        if (prefix.equals("UC"))
            return prefix.replace("UC", "UU") + playlistId.substring(2);
        else
            return playlistId;
    }

    /**
     * decode text 64
     *
     * @param text
     * @return String
     */

    public static String decodeBase64(String text) {
        try {
            // The marker is removed before decoding, and any decoding or charset failure yields an
            // empty string rather than an exception.
            text = stripMarker(text);
            byte[] decodedData = Base64.decode(text, Base64.DEFAULT);
            return new String(decodedData, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Remove marker in text 64
     * @param id
     * @return String
     */
    public static String stripMarker(String id) {
        // Removes every occurrence of the marker, not just the first; a null id throws.
        return id.replaceAll("Wa8S", "");
    }

    public static void initProgressBar(Context context, ProgressBar bar) {
        // does nothing
    }
}
