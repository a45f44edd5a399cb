/*
 * Runs a floating video player as an Android service: an overlay window holds a WebView that loads
 * a bundled HTML player page and drives it through javascript: URLs, while the page reports ready,
 * state and time back through a JavaScript interface. App-wide broadcasts choose a queue and
 * position, expand or collapse the window, change quality, colors, sign-in state and the sleep
 * timer, and playerReceiver routes each one to playIndex, applyLayoutMode or a helper. Page
 * callbacks reach the UI thread through messageHandler and uiHandler. Background MessageTask jobs
 * fill the related, comment and details views, and settings holds repeat, shuffle, float status
 * and history counters that other screens share. initialize must run before any receiver or click
 * can arrive, because it creates settings, the window and every view.
 */
package com.welvabex.playings.helper;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.MainActivity;
import com.welvabex.playings.model.VideoObject;
import com.welvabex.playings.utils.HardwareReceiver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.CommentArrayAdapter;
import unnamed.MessageTask;
import unnamed.PlaylistDialogs;
import unnamed.ThemeColors;
import unnamed.TimeFormatter;
import unnamed.VideoNotificationHelper;
import unnamed.VideoRepository;
import unnamed.WeakHandler;
import unnamed.YouTubeHelper;
import unnamed.YouTubeHelper2;
import unnamed.YoutubeComment;

/**
 * The service is its own click, touch and seek-bar listener, so one onClick switch on view ids
 * serves both the portrait and landscape control sets. HardwareListener lets a home-button press
 * collapse the player.
 */
public class PlayerService extends Service
        implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        HardwareReceiver.HardwareListener {
    /**
     * Longest gap in milliseconds between ACTION_DOWN and ACTION_UP that onTouch treats as a tap
     * on the floating player. For example, a 150 ms touch expands the player, while a 250 ms touch
     * only ends a drag.
     */
    private static int clickTimeout = 200;
    // value of Context.RECEIVER_NOT_EXPORTED (API 33)
    private static final int RECEIVER_NOT_EXPORTED_FLAG = 0x4;
    /**
     * The comment load now running. loadComments and loadMoreComments cancel it before they start
     * a new one, so only one comment request feeds the adapter at a time.
     */
    MessageTask commentTask;
    /**
     * Holds the background wait that broadcasts the close-app intent. It is null when no sleep
     * timer runs, and cancelSleepTimer relies on that null check.
     */
    SleepTimerTask sleepTimerTask;
    private WindowManager windowManager;
    private LayoutInflater layoutInflater;
    /**
     * Application context set in initialize and used for dialogs, toasts, popups and every
     * MessageTask.
     */
    private Context appContext;
    /**
     * Overlay root, added once to windowManager in initFloatingView and removed only in onDestroy.
     * closePlayer hides it (GONE) instead of removing it while the activity is still running.
     */
    private LinearLayout floatingView;
    /**
     * Sized from floatingWidth/floatingHeight while floating, and left to fill the window while
     * expanded. applyLayoutMode switches between the two.
     */
    private LinearLayout rootPlayerLayout;

    private View rootView;
    private View seekBarLayout;
    /**
     * Covers the player area until the page reports ready; uiHandler message 9 hides it and loads
     * the current video.
     */
    View blackView;

    private View toolbarView;
    private View topPanel;
    private View bottomPanel;
    /**
     * Landscape control bar. bottomPanel is the portrait one, and showControls/hideControls pick
     * between them by isLandscape.
     */
    private View bottomPanel2;

    private RelativeLayout playerContainer;
    private ImageView playPauseButton;
    private ImageView repeatButton;
    private ImageView shuffleButton;
    private ImageView playPauseButton2;
    private ImageView repeatButton2;
    private ImageView shuffleButton2;

    private SeekBar seekBar;
    private SeekBar seekBar2;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView timeText;

    private TextView titleTopText;
    private TextView titleBottomText;
    private TextView authorBottomText;

    private ListView upNextList;
    /**
     * Up-next adapter. setUpNextVideos gives it the same list object as videoList, so its
     * positions equal queue indexes.
     */
    private VideoQueueAdapter upNextAdapter;
    private ListView relatedList;
    /**
     * Related-videos adapter, filled by loadRelatedVideos and extended by loadMoreRelated.
     */
    private VideoQueueAdapter relatedAdapter;
    private ProgressBar relatedProgress;

    private ImageView optionButton;
    private ImageView backButton;
    private ImageView nextButton;
    private ProgressBar playerProgress;
    private WebView webView;

    /**
     * Transparent layer over the WebView that takes taps and drags for the floating window, so
     * touches never reach the page itself.
     */
    private View touchView;
    HardwareReceiver hardwareReceiver;

    private long touchDownTime;
    /**
     * True while the player fills the screen and false while it floats. applyLayoutMode, onTouch
     * and the collapse paths all branch on it, and every collapse path sets it to false before
     * calling applyLayoutMode.
     */
    private boolean isExpanded = false;

    private ImageView qualityIcon;
    private View fullscreenButton;

    private LinearLayout moreLayout;
    private TextView infoText;
    private ImageView fullscreenIcon;
    private LinearLayout dislikeLayout;
    private ImageView expandArrow;
    private TextView categoryText;
    private TextView dateText;

    private AppPreferences settings;
    private VideoRepository historyStore;
    private VideoNotificationHelper notificationHelper;
    /**
     * Window parameters of the overlay. onTouch moves the window by editing x and y, setLayoutSize
     * resizes it, and closePlayer recenters it at (0, 0).
     */
    WindowManager.LayoutParams floatingParams;
    /**
     * Display size in pixels, refreshed by applyLayoutMode on each call so that rotation is picked
     * up.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Floating size in pixels, chosen by updateFloatingSize from the stored size index.
     */
    int floatingWidth = 0;
    int floatingHeight = 0;
    /**
     * Window position and raw finger position taken at ACTION_DOWN; ACTION_MOVE adds the finger's
     * offset to the stored window position.
     */
    int dragStartX;
    int dragStartY;
    float touchStartX;
    float touchStartY;
    DisplayMetrics displayMetrics;

    /**
     * Helper used for related searches, video details and comment pages, built once in initTabs.
     */
    YouTubeHelper youtubeHelper;
    View relatedFrame;
    View upNextFrame;
    View commentFrame;

    TextView upNextTab;
    TextView relatedTab;
    TextView commentTab;
    MessageTask relatedTask;
    /**
     * Comment rows. loadComments replaces the list; loadMoreComments appends to it through the
     * adapter (addComments).
     */
    ArrayList<YoutubeComment> comments;
    /**
     * onTouch sets this to floatingParams on every event, so edits during a drag change the
     * overlay's own parameters.
     */
    WindowManager.LayoutParams dragParams = floatingParams;
    /**
     * Set while a drag has pushed the window down to the delete threshold; ACTION_UP then closes
     * the player.
     */
    boolean isDraggedToBottom = false;
    /**
     * Returned from onBind; PlayerBinder declares no methods.
     */
    private PlayerBinder binder = new PlayerBinder();
    private boolean isSwitching = false;
    /**
     * Set last in initialize, so onConfigurationChanged skips layout work until the views exist.
     */
    private boolean isSetUp = false;
    /**
     * Mirrors the state the page reports through updatePlayIcons, so togglePlayPause follows the
     * real player and not the last button press.
     */
    private boolean isPlaying = false;
    /**
     * Set from the page's ready callback. Until it is true, reloadCurrentVideo does nothing, and
     * the first item click loads the page instead.
     */
    private boolean playerReady = false;
    /**
     * Whether the description and extra info in the comment header are shown; toggleInfoPanel
     * flips it.
     */
    public boolean infoExpanded = false;
    /**
     * Picks which bottom bar the control show/hide methods toggle; applyLayoutMode sets it only in
     * expanded mode.
     */
    private boolean isLandscape = false;
    /**
     * Receives every app action listed in registerReceivers plus screen on/off, on the main
     * thread, and dispatches on the action string.
     */
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.welvabex.playings.ACTION_ITEM_LISTVIEW_CLICKED".equals(action)) {
                // Marks the service as in use only while the activity runs.
                if (settings.isActivityRunning()) {
                    settings.setServices(true);
                }
                // The first item click loads the player page. The video itself then starts when
                // the page reports ready, because uiHandler message 9 calls loadCurrentVideo;
                // until then playIndex below stops early in reloadCurrentVideo.
                if (!playerReady) {
                    loadPlayerPage();
                }
                if (getContext() != null) {
                    floatingView.setVisibility(View.VISIBLE);
                    // The broadcast's list replaces both videoList and the up-next rows, so
                    // videoPosition indexes both.
                    videoList = intent.getParcelableArrayListExtra("videoLists");
                    int position = intent.getIntExtra("videoPosition", 0);
                    setUpNextVideos(videoList);
                    playIndex(position);
                    applyLayoutMode();
                }
            } else if ("action.welvabex.playings.INTENT_FLOAT_SHOW".equals(action)) {
                // Runs only while the stored float status is above floatingMode (0), which is the
                // case after applyLayoutMode has stored fullMode (1) for an expanded player; the
                // branch collapses it back to floating.
                if (settings.getFloatStatus() > floatingMode) {
                    // In landscape with auto-rotate on, the player collapses and the activity is
                    // asked to rotate back. With auto-rotate off, only a full-screen request with
                    // extra true is sent and the player stays expanded.
                    if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (AppUtils.isAutoRotateEnabled(getApplicationContext())) {
                            settings.setFloatStatus(floatingMode);
                            isExpanded = false;
                            settings.setColorStatus(false);
                            sendBroadcast(new Intent("action.welvabex.playings.INTENT_CHANGE_STATUSBAR_COLOR"));
                            sendBroadcast(new Intent("action.welvabex.playings.INTENT_BACK_ROTATE_SCREEN"));
                            applyLayoutMode();
                        } else {
                            sendFullScreen(true);
                        }

                    } else {
                        settings.setFloatStatus(floatingMode);
                        isExpanded = false;
                        settings.setColorStatus(false);
                        sendBroadcast(new Intent("action.welvabex.playings.INTENT_CHANGE_STATUSBAR_COLOR"));
                        applyLayoutMode();
                    }
                    // Sent after every collapse attempt on this path, including the one that only
                    // asks for full screen.
                    sendBroadcast(new Intent("action.welvabex.playings.INTENT_SHOW_ADS_BACK_PLAYER"));
                }
            } else if ("action.welvabex.playings.ACTION_NOTIFICATION_CLOSE".equals(action)) {
                // When the activity runs, this only hides the overlay; otherwise it stops the
                // service as well.
                closePlayer(settings.isActivityRunning());
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // nothing to do when the screen turns on
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                onScreenOff();
            } else if ("action.welvabex.playings.ACTION_SHOW_MESSAGE".equals(action)) {
                String error = intent.getStringExtra("show");
                String title = intent.getStringExtra("name");
                showToast(error + " " + title);
            } else if ("action.welvabex.playings.ACTION_PLAY_THIS_POSITION".equals(action)) {
                // Up-next clicks arrive here through a broadcast, so a click in another screen
                // takes the same path.
                currentIndex = intent.getIntExtra("videoPosition", 0);
                playIndex(currentIndex);
            } else if ("action.welvabex.playings.INTENT_CHANGE_COLOR_STYLE".equals(action)) {
                applyColorStyle();
            } else if ("action.welvabex.playings.INTENT_VIDEO_QUALITY_CHANGED".equals(action)) {
                // Flips the stored HD flag, shows the icon for the new value, then passes the new
                // value to the page. The quality button in onClick does the same.
                if (settings.getVideoQuality()) {
                    qualityIcon.setImageResource(R.drawable.icon_sd);
                    settings.setVideoQuality(false);
                } else {
                    qualityIcon.setImageResource(R.drawable.icon_hd);
                    settings.setVideoQuality(true);
                }
                setQuality(settings.getVideoQuality());
            } else if ("action.welvabex.playings.INTENT_PLAYER_SIZE_CHANGED".equals(action)) {
                applyLayoutMode();
            } else if ("action.welvabex.playings.INTENT_CURRENT_TRACK_PLAYING".equals(action)) {
                // Redraws the up-next rows after the playing id changes.
                if (upNextAdapter != null) {
                    upNextAdapter.notifyDataSetChanged();
                }
            } else if (action.equals("action.welvabex.playings.INTENT_ADD_COMMENT_SUCCESS")) {
                loadComments();
            } else if (action.equals("action.welvabex.playings.INTENT_RELOAD_SUBSCRIPTION")) {
                // Sent by subscribe and unsubscribe in this service and possibly by other screens.
                // It ends the pending subscribe and repaints the button from the extra.
                isSubscribed = intent.getBooleanExtra("isSubscribeKey", false);
                pendingSubscribe = false;
                updateSubscribeButton(isSubscribed);
            } else if (action.equals("action.welvabex.playings.INTENT_SIGNOUT_ACCOUNT_SUCCESS")) {
                // After sign-out, the subscription id and rating are cleared before the details reload.
                // Because settings then reports no account, loadVideoDetails also sets
                // isSubscribed to false.
                if (currentVideo != null) {
                    currentVideo.setSubscriptionId("");
                    isSubscribed = false;
                    currentVideo.setRating("none");
                    loadVideoDetails();
                }
            } else if (action.equals("action.welvabex.playings.INTENT_CANCEL_SIGNIN_ACCOUNT")) {
                // Drops requests made while signed out, so they do not run after some later
                // sign-in.
                pendingSubscribe = false;
                pendingLike = false;
                pendingDislike = false;
            } else if (action.equals("action.welvabex.playings.INTENT_SIGNIN_ACCOUNT")) {
                // Collapses the player to floating before the sign-in flow starts, using the same
                // steps as the other collapse paths.
                settings.setFloatStatus(floatingMode);
                isExpanded = false;
                settings.setColorStatus(false);
                sendBroadcast(new Intent("action.welvabex.playings.INTENT_CHANGE_STATUSBAR_COLOR"));
                applyLayoutMode();
            } else if (action.equals("action.welvabex.playings.INTENT_SIGNIN_SUCCESS")) {
                // Details are reloaded only while the comment tab is shown. The like, subscribe
                // and info views live in that list's header, and the reload also finishes any
                // pending like or subscribe.
                if (currentTab == TAB_COMMENT) {
                    if (settings.isConnected()) {
                        loadVideoDetails();
                    }
                }
            } else if (action.equals("action.welvabex.playings.INTENT_SLEEP_TIMER_END")) {
                // Stops the background wait and the per-second countdown; see cancelSleepTimer.
                cancelSleepTimer();
            } else if (action.equals("action.welvabex.playings.INTENT_SLEEP_TIMER_CLOSE_APP")) {
                closePlayer(false);
            } else if (action.equals("action.welvabex.playings.INTENT_SLEEP_TIMER_START")) {
                startSleepTimer();
            } else if ("action.welvabex.playings.INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE".equals(action)) {
                // Playback resumes only if this service hid itself for the ad. The flag is cleared
                // either way, so a repeated show does nothing.
                if (hiddenForAds) {
                    if (currentVideo != null) {
                        playVideo();
                        floatingView.setVisibility(View.VISIBLE);
                    }
                }
                hiddenForAds = false;

            } else if ("action.welvabex.playings.INTENT_HIDE_FLOATING_FOR_SHOW_ADS".equals(action)) {
                // Pauses the page first, so audio stops while the overlay is hidden.
                if (currentVideo != null) {
                    pauseVideo();
                }
                hiddenForAds = true;
                floatingView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Set by the hide-for-ads broadcast and checked by the show-after-ads broadcast.
     */
    private boolean hiddenForAds = false;
    /**
     * Keeps showOopsDialog from stacking a second dialog while one is open; both buttons clear it.
     */
    private boolean oopsShowing = false;
    // float status stored while the player floats / while it is expanded
    private int floatingMode = 0;
    /**
     * Float status stored while the player is expanded; the receiver compares the stored status
     * with floatingMode to tell the two modes apart.
     */
    private int fullMode = 1;
    /**
     * Playback queue. Broadcasts or a related-row click replace it, and the up-next adapter shares
     * the same list object.
     */
    private ArrayList<VideoObject> videoList = new ArrayList<VideoObject>();
    /**
     * Index of currentVideo in videoList. playIndex sets it after its bounds checks.
     */
    private int currentIndex = 0;
    private Random random = new Random();
    private VideoObject currentVideo = null;
    /**
     * Id last sent to the page. onCurrentTimeChanged ignores ticks unless currentVideo's id
     * matches it, so late reports from the previous video cannot move the seek bars.
     */
    private String currentVideoId = null;
    public boolean isPageLoaded = false;
    /**
     * Duration in milliseconds from the latest time tick. It starts at 1000 and is used as the
     * seek-bar max and as the total shown in the time labels.
     */
    private int totalTime = 1000;
    /**
     * True for 4 seconds after a video starts, until uiHandler message 2 clears it.
     */
    private boolean hintPending = false;
    /**
     * Tracks whether the overlay controls are shown, so an ACTION_UP on the expanded player
     * toggles them.
     */
    private boolean controlsVisible = true;
    /**
     * Milliseconds before uiHandler message 1 hides the controls again.
     */
    private int controlsDelay = 5000;
    /**
     * Weak-referenced handler for delayed UI work: 1 hides the controls, 2 ends the hint, 4 plays
     * the next video, 6 shows an error toast, and 9 means the page is ready.
     */
    private final Handler uiHandler = new PlayerMessageHandler(this);
    /**
     * Created on the main thread with the service, it moves reports from the page's JavaScript
     * thread to the UI thread. The bundle key message1 selects the kind of report, and state and
     * totaltime carry the values.
     */
    final Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (bundle.getInt("message1")) {
                // player state changed
                case 7:
                    switch (bundle.getInt("state")) {
                        // These states show the play icon and the loading spinner.
                        case -1:
                            updatePlayIcons(false);
                            playerProgress.setVisibility(View.VISIBLE);
                            break;
                        case 0:
                            // State 0 moves the queue on, so when a video ends the next one plays
                            // under the current repeat and shuffle settings.
                            updatePlayIcons(false);
                            goNext();
                            break;
                        case 1:
                            // State 1 shows the pause icon, hides the spinner and refreshes the
                            // notification so it shows the playing state.
                            updatePlayIcons(true);
                            playerProgress.setVisibility(View.GONE);
                            updateNotification();
                            break;
                        case 2:
                            updatePlayIcons(false);
                            playerProgress.setVisibility(View.VISIBLE);
                            updateNotification();
                            break;
                        case 3:
                            // State 3 only shows the spinner and leaves the icons as they are.
                            playerProgress.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            updatePlayIcons(false);
                            break;
                        default:
                            break;
                    }
                    break;
                // current time changed
                case 8:
                    // The state key carries the current position in milliseconds and totaltime the
                    // duration. Both seek bars get their max reset on every tick, so a duration
                    // that arrives late still scales them correctly.
                    int time = bundle.getInt("state");
                    totalTime = bundle.getInt("totaltime");
                    seekBar.setMax(totalTime);
                    seekBar2.setMax(totalTime);
                    updateProgress(time);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Tab ids compared in selectTab and the sign-in receiver; currentTab holds the selected one
     * and starts on up next.
     */
    private int TAB_UP_NEXT = 0;
    private int TAB_RELATED = 1;
    private int TAB_COMMENT = 2;
    private int currentTab = 0;

    /**
     * Paging flags for the related list. relatedAtEnd follows the scroll position, and
     * relatedCanLoad is false while a page request runs or before the first page has arrived.
     */
    private boolean relatedAtEnd = false;
    private boolean relatedCanLoad = false;
    /**
     * Id whose related list is loaded. Opening the related tab reloads only when the current id
     * differs or the list is empty.
     */
    private String lastRelatedId = "";
    private boolean relatedFooterAdded = false;

    /**
     * Same paging flags for the comment list, plus whether the loading footer is attached.
     */
    private boolean commentCanLoad = false;
    private boolean commentAtEnd = false;
    private boolean commentFooterAdded = false;
    /**
     * Requests the user made before they could run, for example while signed out. loadVideoDetails
     * completes them once the details and account state are loaded, and each action's task clears
     * its own flag when it finishes.
     */
    private boolean pendingSubscribe = false;
    private boolean pendingLike = false;
    private boolean pendingDislike = false;
    /**
     * Parses dates as year-month-day and prints them as day/month/year; for example 2019-03-07
     * becomes 07/03/2019, since the three-letter year pattern still prints all four digits.
     */
    private SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyy");

    /**
     * Whether the signed-in account follows the current channel. loadVideoDetails and
     * updateSubscribeButton write it.
     */
    private boolean isSubscribed = false;
    /**
     * updateNotification shows nothing until a video has started; closePlayer clears this again.
     */
    private boolean hasCurrentVideo = false;

    /**
     * Once a screen-off pause has happened, every later update goes through showNotification with
     * both flags set to true instead of false.
     */
    private boolean notifyAfterScreenOff = false;
    /**
     * Main-thread handler for the one-second sleep countdown. startSleepTimer clears all its
     * callbacks so that only one countdown runs.
     */
    final Handler sleepHandler = new Handler();
    /**
     * Milliseconds left on the sleep timer, counted down by the handler and written back to
     * settings.
     */
    int sleepRemaining = 0;
    private boolean sleepActive = false;
    private Thread sleepThread;

    private View relatedFooter;
    /**
     * Adapter over comments, attached to the list by resetComments.
     */
    private CommentArrayAdapter commentAdapter;
    private ListView commentList;
    private ProgressBar commentProgress;
    private TextView noDataText;
    /**
     * Loading row added under the comments while more pages may exist; showCommentFooter inflates
     * a new one each time it attaches.
     */
    private View loadingFooter;
    /**
     * Header row of the comment list. It carries the add-comment button and all the video info,
     * like and subscribe views that bindInfoViews looks up.
     */
    private View addCommentHeaderView;

    /**
     * Helper for account actions: subscriptions, ratings and posting comments.
     */
    private YouTubeHelper2 videoApi;
    private TextView videoNameText;
    private TextView viewsText;
    private TextView likesText;
    private TextView dislikesText;
    private TextView channelText;
    private TextView subscribersText;
    private ImageView thumbImage;
    private ImageView likeButton;
    private ImageView dislikeButton;
    private Button subscribeButton;
    private ProgressBar subscribeProgress;
    private ImageView channelAvatar;
    private LinearLayout likeLayout;
    private Button addCommentButton;

    /**
     * Binding returns the PlayerBinder, which adds no methods for the client; onCreate has already
     * run initialize.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Always returns the application context.
     */
    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * Order matters here. initManagers creates settings, which the adapters built inside
     * initFloatingView read for colors. The receiver is registered only after the views exist,
     * because its handlers touch them. isSetUp is set last so that configuration changes wait.
     */
    private void initialize() {
        appContext = getApplicationContext();
        initManagers();
        initFloatingView();
        registerReceivers();
        applyColorStyle();
        isSetUp = true;
    }

    private void initManagers() {
        notificationHelper = new VideoNotificationHelper(this);
        settings = new AppPreferences(this);
        historyStore = new VideoRepository(this);
        initHardwareReceiver();
    }

    /**
     * The null check keeps a single registered HardwareReceiver when initialize runs more than
     * once; onDestroy unregisters it and clears the field.
     */
    private void initHardwareReceiver() {
        if (hardwareReceiver == null) {
            hardwareReceiver = new HardwareReceiver(this);
            hardwareReceiver.setListener(this);
            hardwareReceiver.register();
        }
    }

    /**
     * Resizes the overlay window itself; -1 and -2 mean match parent and wrap content.
     */
    private void setLayoutSize(int width, int height) {
        floatingParams.width = width;
        floatingParams.height = height;
        windowManager.updateViewLayout(floatingView, floatingParams);
    }

    /**
     * The overlay uses TYPE_PHONE before Android O and TYPE_APPLICATION_OVERLAY from O on, where
     * apps may no longer use the older type. The window is added hidden and becomes visible with
     * the first item broadcast.
     */
    private void initFloatingView() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        floatingParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE
                        : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT
        );
        // Inflated without a parent because the window manager, not a view group, hosts it.
        floatingView = (LinearLayout) layoutInflater.inflate(R.layout.player_layout, null);
        rootPlayerLayout = floatingView.findViewById(R.id.layout_root_player);
        rootPlayerLayout.setOnClickListener(this);
        floatingView.setVisibility(View.GONE);
        windowManager.addView(floatingView, floatingParams);
        bindPlayerViews(floatingView);
        initTabs(floatingView);
    }

    /**
     * Looks up the portrait controls and their landscape twins (the ids ending in 2) and wires
     * them to onClick, which handles each pair in one case.
     */
    private void bindPlayerViews(View view) {
        rootView = view.findViewById(R.id.view_root);
        seekBarLayout = view.findViewById(R.id.layout_seekBar);
        blackView = view.findViewById(R.id.view_black);
        playerContainer = view.findViewById(R.id.containerPlayer);
        playerProgress = view.findViewById(R.id.progressBarPlayer);
        // Stays visible until the page reports state 1.
        playerProgress.setVisibility(View.VISIBLE);

        playPauseButton = view.findViewById(R.id.img_play_pause);
        repeatButton = view.findViewById(R.id.img_repeat);
        shuffleButton = view.findViewById(R.id.img_shuffle);
        repeatButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        playPauseButton2 = view.findViewById(R.id.img_play_pause2);
        repeatButton2 = view.findViewById(R.id.img_repeat2);
        shuffleButton2 = view.findViewById(R.id.img_shuffle2);
        repeatButton2.setOnClickListener(this);
        shuffleButton2.setOnClickListener(this);
        playPauseButton2.setOnClickListener(this);
        nextButton = view.findViewById(R.id.img_next);
        nextButton.setOnClickListener(this);
        backButton = view.findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        view.findViewById(R.id.img_next2).setOnClickListener(this);
        view.findViewById(R.id.img_back2).setOnClickListener(this);
        view.findViewById(R.id.btn_back_player).setOnClickListener(this);
        optionButton = view.findViewById(R.id.img_option);
        optionButton.setOnClickListener(this);
        seekBar = view.findViewById(R.id.seekbar_player);
        seekBar.setOnSeekBarChangeListener(this);
        // Zero padding makes the bars span the full player width.
        seekBar.setPadding(0, 0, 0, 0);
        seekBar2 = view.findViewById(R.id.seekbar_player2);
        seekBar2.setOnSeekBarChangeListener(this);
        seekBar2.setPadding(0, 0, 0, 0);

        titleTopText = view.findViewById(R.id.txt_title_top);
        titleBottomText = view.findViewById(R.id.txt_title_bottom_portrait);
        authorBottomText = view.findViewById(R.id.txt_author_bottom_portrait);

        currentTimeText = view.findViewById(R.id.tv_current_time_play);
        timeText = view.findViewById(R.id.txt_time_player);
        totalTimeText = view.findViewById(R.id.tv_total_time_play);

        toolbarView = view.findViewById(R.id.view_player_toolbar);
        topPanel = view.findViewById(R.id.layout_top_player);
        bottomPanel = view.findViewById(R.id.layout_bottom_player);
        bottomPanel2 = view.findViewById(R.id.layout_bottom_player2);
        // All control panels start hidden; applyLayoutMode decides which to show.
        topPanel.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        bottomPanel2.setVisibility(View.GONE);

        qualityIcon = view.findViewById(R.id.img_quality);
        qualityIcon.setOnClickListener(this);
        fullscreenButton = view.findViewById(R.id.btn_fullscreen);
        fullscreenButton.setOnClickListener(this);

        fullscreenIcon = view.findViewById(R.id.img_fullscreen);

        initWebView(view);
    }


    /**
     * Sets up the WebView that hosts the player page.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebView(View view) {
        touchView = view.findViewById(R.id.viewTouch);
        webView = view.findViewById(R.id.webView);

        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the javascript: URL calls and for the bridge object added
        // below.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the page start media without a user tap, which the player needs because every
            // play command comes from code.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        settings.setPluginState(WebSettings.PluginState.ON);

        webView.setWebViewClient(new PlayerWebViewClient());
        // The page calls back through the name PlayerJavaInterface, so renaming it here breaks all
        // state, time and ready reports.
        webView.addJavascriptInterface(new PlayerJsInterface(this), "PlayerJavaInterface");
        webView.setWebChromeClient(new PlayerChromeClient());
        // Registers both listeners: onTouch does the dragging and tap detection, and onTouch
        // returns false so click handling on the view still runs.
        touchView.setOnClickListener(this);
        touchView.setOnTouchListener(this);
    }

    private void loadPlayerPage() {
        webView.loadDataWithBaseURL("https://www.youtube.com", readPlayerHtml(), "text/html", "utf-8", null);
    }

    /**
     * Reads the raw player resource line by line as UTF-8 and joins the lines with newlines. Any
     * exception is printed and an empty string is returned, so the WebView then loads an empty
     * page.
     */
    private String readPlayerHtml() {

        try {
            InputStream inputStream = getResources().openRawResource(R.raw.player);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));

            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            inputStream.close();

            return sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sets isPlaying together with both play/pause icons; only page state reports and the
     * time-tick path call it.
     */
    private void updatePlayIcons(boolean isPlay) {

        if (!isPlay) {
            playPauseButton.setImageResource(R.drawable.icon_play);
            playPauseButton2.setImageResource(R.drawable.icon_play);
            isPlaying = false;
        } else {
            playPauseButton.setImageResource(R.drawable.icon_pause);
            playPauseButton2.setImageResource(R.drawable.icon_pause);
            isPlaying = true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    /**
     * Starts the activity only if settings says it is not running. NEW_TASK is required when
     * starting an activity from a service context, and SINGLE_TOP reuses an instance already on
     * top.
     */
    private void openMainActivity() {
        if (!settings.isActivityRunning()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
    }

    /**
     * Dispatches every button in the player, the info header and the comment header by view id.
     */
    @Override
    public void onClick(View view) {

        // While signed out, every click first clears pending requests; the like, dislike and
        // subscribe cases below may set their own flag again before showing the login dialog.
        if (!settings.isConnected()) {
            pendingSubscribe = false;
            pendingLike = false;
            pendingDislike = false;
        }
        switch (view.getId()) {
            case R.id.img_back:
            case R.id.img_back2:
                goPrevious();
                break;
            case R.id.img_next:
            case R.id.img_next2:
                goNext();
                break;
            case R.id.img_play_pause:
            case R.id.img_play_pause2:
                togglePlayPause();
                break;

            case R.id.img_quality:
                if (settings.getVideoQuality()) {
                    qualityIcon.setImageResource(R.drawable.icon_sd);
                    settings.setVideoQuality(false);
                } else {
                    qualityIcon.setImageResource(R.drawable.icon_hd);
                    settings.setVideoQuality(true);
                }
                setQuality(settings.getVideoQuality());
                break;

            // Collapses the expanded player with the same rules as the INTENT_FLOAT_SHOW
            // broadcast, but without first checking the stored float status.
            case R.id.btn_back_player:
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (AppUtils.isAutoRotateEnabled(this)) {
                        settings.setFloatStatus(floatingMode);
                        isExpanded = false;
                        settings.setColorStatus(false);
                        sendBroadcast(new Intent("action.welvabex.playings.INTENT_CHANGE_STATUSBAR_COLOR"));
                        sendBroadcast(new Intent("action.welvabex.playings.INTENT_BACK_ROTATE_SCREEN"));
                        applyLayoutMode();
                    } else {
                        sendFullScreen(true);
                    }

                } else {
                    settings.setFloatStatus(floatingMode);
                    isExpanded = false;
                    settings.setColorStatus(false);
                    sendBroadcast(new Intent("action.welvabex.playings.INTENT_CHANGE_STATUSBAR_COLOR"));
                    applyLayoutMode();
                }
                sendBroadcast(new Intent("action.welvabex.playings.INTENT_SHOW_ADS_BACK_PLAYER"));
                break;
            // In portrait, only a full-screen request with extra false is sent. In landscape with
            // auto-rotate on, the player collapses and the activity rotates back without the
            // status-bar color change; with auto-rotate off, a request with extra true is sent.
            case R.id.btn_fullscreen:
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (AppUtils.isAutoRotateEnabled(this)) {
                        settings.setFloatStatus(floatingMode);
                        isExpanded = false;
                        sendBroadcast(new Intent("action.welvabex.playings.INTENT_BACK_ROTATE_SCREEN"));
                        applyLayoutMode();
                    } else {
                        sendFullScreen(true);
                    }
                } else {
                    sendFullScreen(false);
                }
                break;

            case R.id.img_repeat:
            case R.id.img_repeat2:
                // Moves the auto-hide of the controls to 3 seconds after this tap.
                uiHandler.removeMessages(1);
                uiHandler.sendEmptyMessageDelayed(1, 3000);
                cycleRepeat();
                break;

            case R.id.img_shuffle:
            case R.id.img_shuffle2:
                uiHandler.removeMessages(1);
                uiHandler.sendEmptyMessageDelayed(1, 3000);
                toggleShuffle();
                break;

            // getCurrentVideo returns an empty VideoObject when the queue is empty, so the popup
            // always gets an object.
            case R.id.img_option:
                showOptionsPopup(view, getCurrentVideo());
                break;

            case R.id.imgArrow:
                toggleInfoPanel();
                break;
            case R.id.layoutLike:
                // pendingLike blocks repeated taps until likeVideo finishes. When signed out the
                // flag stays set, so after sign-in a details reload performs the like.
                if (!pendingLike) {
                    pendingLike = true;
                    if (settings.isConnected()) {
                        likeVideo(currentVideo);
                    } else {
                        AppUtils.showLoginDialog(appContext);
                    }
                }
                break;
            case R.id.layoutDislike:
                if (!pendingDislike) {
                    pendingDislike = true;
                    if (settings.isConnected()) {
                        dislikeVideo(currentVideo);
                    } else {
                        AppUtils.showLoginDialog(appContext);
                    }
                }
                break;

            case R.id.btSubscribe:
                // Same guard as like. When signed in, onSubscribeClicked subscribes or asks to
                // unsubscribe, depending on isSubscribed.
                if (!pendingSubscribe) {
                    pendingSubscribe = true;
                    if (settings.isConnected()) {
                        onSubscribeClicked();
                    } else {
                        AppUtils.showLoginDialog(appContext);
                    }
                }
                break;

            // Adding a comment keeps no pending flag, so a signed-out tap only opens the login
            // dialog.
            case R.id.btAddComment:
                if (settings.isConnected()) {
                    showAddCommentDialog();
                } else {
                    AppUtils.showLoginDialog(appContext);
                }
                break;
        }
    }

    /**
     * Shows or hides the description and extra info together, and selects the arrow to match.
     */
    private void toggleInfoPanel() {
        if (!infoExpanded) {
            infoText.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.VISIBLE);
            infoExpanded = true;
            expandArrow.setSelected(true);
        } else {
            infoText.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            infoExpanded = false;
            expandArrow.setSelected(false);
        }
    }

    /**
     * Sets the quality icon from the stored flag without changing it; each new video calls this.
     */
    private void updateQualityIcon() {
        if (settings.getVideoQuality()) {
            qualityIcon.setImageResource(R.drawable.icon_hd);
        } else {
            qualityIcon.setImageResource(R.drawable.icon_sd);
        }
    }

    /**
     * Broadcasts the full-screen request; the receiving screen decides what the full extra means.
     */
    private void sendFullScreen(boolean full) {
        Intent intent = new Intent("action.welvabex.playings.INTENT_CHANGE_FULL_SCREEN");
        intent.putExtra("full", full);
        sendBroadcast(intent);
    }

    private void goPrevious() {
        playPreviousVideo();
    }

    private void goNext() {
        playNextVideo();
    }

    /**
     * Progress changes are ignored while dragging; the seek happens only when the finger lifts.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {

            default:
                break;
        }


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            default:
                break;
        }
    }

    /**
     * Both seek bars share this handler. The page seeks to whole seconds: a release at 65432 ms
     * sends seekTo(65). Both bars are synced to the released value, and the spinner stays until
     * the next state report.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekbar_player:
            case R.id.seekbar_player2:
                currentTimeText.setText(TimeFormatter.formatMillis(seekBar.getProgress()));
                updateTimeText(seekBar.getProgress(), seekBar.getMax());
                seekToMillis(seekBar.getProgress());
                this.seekBar.setProgress(seekBar.getProgress());
                seekBar2.setProgress(seekBar.getProgress());
                playerProgress.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the combined "current/total" label, for example 01:05/03:20.
     */
    private void updateTimeText(int currentMillis, int totalMillis) {
        timeText.setText(TimeFormatter.formatMillis(currentMillis) + "/" + TimeFormatter.formatMillis(totalMillis));
    }

    /**
     * In floating mode, touches drag the window, a short tap expands it, and a drop on the bottom
     * threshold closes it. In expanded mode, lifting the finger toggles the controls.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        dragParams = floatingParams;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                touchDownTime = System.currentTimeMillis();
                // Only the floating window shows the delete target while it is touched.
                if (!isExpanded) {
                    sendBroadcast(new Intent("action.welvabex.playings.INTENT_SHOW_DELETE_FLOATING"));
                }
                dragStartX = dragParams.x;
                dragStartY = dragParams.y;
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:

                // New position is the start position plus the raw finger offset; a start y of 100
                // with the finger moving from 500 to 620 gives y 220.
                dragParams.x = dragStartX + (int) (event.getRawX() - touchStartX);
                dragParams.y = dragStartY + (int) (event.getRawY() - touchStartY);

                windowManager.updateViewLayout(floatingView, dragParams);

                // Threshold is half the screen height minus half the view height; a 1920 px screen
                // and a 300 px view give 810.
                int bottomThreshold = displayMetrics.heightPixels / 2 - view.getHeight() / 2;

                // At or past the threshold, y is clamped and the drop is flagged as a delete. The
                // window was already updated above, so the clamp takes effect on the next update.
                if (dragParams.y >= bottomThreshold) {
                    dragParams.y = bottomThreshold;
                    if (!isExpanded) {
                        sendBroadcast(new Intent("action.welvabex.playings.INTENT_MOVE_TO_FLOATING_BOTTOM"));
                        isDraggedToBottom = true;
                    }
                    break;
                }
                // The flag clears only once the window is more than 50 px above the threshold.
                // Between the threshold minus 50 and the threshold, the previous state holds, so
                // small jitter does not flip it.
                if (dragParams.y < bottomThreshold - 50) {

                    if (!isExpanded) {
                        sendBroadcast(new Intent("action.welvabex.playings.INTENT_MOVE_TO_FLOATING_BOTTOM"));
                        isDraggedToBottom = false;
                    }
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Hides the delete target, and closes the player if the drag ended on the
                // threshold.
                if (!isExpanded) {
                    sendBroadcast(new Intent("action.welvabex.playings.INTENT_HIDDEN_DELETE_FLOATING"));
                    if (isDraggedToBottom) {
                        closePlayer(settings.isActivityRunning());
                        isDraggedToBottom = false;
                        break; // a drop that closes the player is no tap
                    }
                }

                if (!isExpanded) {
                    // a short tap expands the floating player
                    if (System.currentTimeMillis() - touchDownTime < clickTimeout) {

                        // Expansion recolors the status bar, resizes to full screen, marks the
                        // playing row and brings the activity forward.
                        isExpanded = true;
                        settings.setColorStatus(true);

                        sendBroadcast(new Intent("action.welvabex.playings.INTENT_CHANGE_STATUSBAR_COLOR"));
                        applyLayoutMode();
                        highlightUpNext(currentVideo);
                        openMainActivity();
                        Log.e("PlayerService", "onTouch()---> : 1122323");
                    }
                } else {
                    if (!controlsVisible) {
                        showControls();
                    } else {
                        hideControls();
                    }
                }
                break;
            default:
                break;

        }
        return false;
    }

    /**
     * Stops the page and clears the current video. The window is recentered so a later show starts
     * in the middle, and the playing id is cleared and broadcast so lists drop their now-playing
     * mark.
     */
    private void closePlayer(boolean activityRunning) {

        isPlaying = false;
        hasCurrentVideo = false;
        currentVideo = null;
        resetPlayer();
        floatingParams.gravity = Gravity.CENTER;
        floatingParams.x = 0;
        floatingParams.y = 0;

        windowManager.updateViewLayout(floatingView, floatingParams);
        settings.setColorStatus(false);
        // A closed player is not expanded, so the screens' Back no longer asks it to collapse.
        settings.setFloatStatus(floatingMode);
        // With the activity running, only the overlay is hidden and the service stays for reuse;
        // otherwise the service stops and any sleep timer is cancelled.
        if (activityRunning) {
            floatingView.setVisibility(View.GONE);
        } else {
            stopPlayerService();
            cancelSleepTimer();
        }
        settings.setServices(false);
        settings.setPlayingId("");
        sendBroadcast(new Intent("action.welvabex.playings.INTENT_CURRENT_TRACK_PLAYING"));
        hideNotification();
    }


    /**
     * Reapplies the layout after rotation, since both modes depend on orientation and screen size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isSetUp) {
            applyLayoutMode();
        }
    }

    /**
     * Tells other screens whether the player is expanded; applyLayoutMode sends it on every call.
     */
    private void sendIsScreen(boolean isScreen) {
        Intent intent = new Intent("action.welvabex.playings.INTENT_IS_SCREEN");
        intent.putExtra("isScreen", isScreen);
        sendBroadcast(intent);
    }

    /**
     * Reads fresh display metrics, then lays out one of three modes. Expanded landscape fills the
     * screen and hides the controls after 5 seconds. Expanded portrait takes the screen minus the
     * status bar and sizes the video from AppUtils.scaleDimension(screenWidth). Floating wraps a
     * root sized by updateFloatingSize.
     */
    private void applyLayoutMode() {
        displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        LinearLayout.LayoutParams playerLayoutParams = (LinearLayout.LayoutParams) rootPlayerLayout.getLayoutParams();
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        sendIsScreen(isExpanded);
        if (isExpanded) {
            // Exceptions in the expanded branch are only printed, so a failure leaves the layout
            // partly applied.
            try {
                showControls();
                playerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                playerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playerLayoutParams.setMargins(0, 0, 0, 0);
                settings.setFloatStatus(fullMode);

                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    isLandscape = true;
                    seekBarLayout.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                    bottomPanel2.setVisibility(View.VISIBLE);
                    titleTopText.setVisibility(View.VISIBLE);
                    fullscreenIcon.setImageResource(R.drawable.ic_full_back);
                    setLayoutSize(screenWidth, screenHeight);
                    uiHandler.removeMessages(1);
                    uiHandler.sendEmptyMessageDelayed(1, 5000);
                    ViewGroup.LayoutParams playerLayout = playerContainer.getLayoutParams();
                    playerLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    playerLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    playerContainer.setLayoutParams(playerLayout);

                } else {
                    isLandscape = false;
                    seekBarLayout.setVisibility(View.VISIBLE);
                    bottomPanel.setVisibility(View.VISIBLE);
                    bottomPanel2.setVisibility(View.GONE);
                    titleTopText.setVisibility(View.GONE);
                    fullscreenIcon.setImageResource(R.drawable.ic_full_normal);
                    // Subtracts the status bar so the portrait window starts below it.
                    setLayoutSize(screenWidth, screenHeight - AppUtils.getStatusBarHeight(getContext()));
                    ViewGroup.LayoutParams playerLayout = playerContainer.getLayoutParams();
                    playerLayout.height = AppUtils.scaleDimension(screenWidth);
                    playerLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    playerContainer.setLayoutParams(playerLayout);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            settings.setFloatStatus(floatingMode);
            setLayoutSize(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            controlsVisible = false;
            seekBarLayout.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            bottomPanel2.setVisibility(View.GONE);
            titleTopText.setVisibility(View.GONE);
            topPanel.setVisibility(View.GONE);
            uiHandler.removeMessages(1);
            ViewGroup.LayoutParams playerLayout = playerContainer.getLayoutParams();
            playerLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playerContainer.setLayoutParams(playerLayout);
            updateFloatingSize();
            // A new LayoutParams object replaces the old one, so the margins and sizes set for
            // expanded mode do not carry over.
            playerLayoutParams = new LinearLayout.LayoutParams(floatingWidth, floatingHeight);
            rootPlayerLayout.setLayoutParams(playerLayoutParams);
        }
    }

    /**
     * Size index 0 to 3 selects the small, default, medium or large dimension pair. Any other
     * value keeps the previous size, which is 0 by 0 before the first match.
     */
    private void updateFloatingSize() {
        if (settings.getFloatingSize() == 0) {
            floatingWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width_small);
            floatingHeight = getResources().getDimensionPixelSize(R.dimen.floating_drag_height_small);
        } else if (settings.getFloatingSize() == 1) {
            floatingWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width);
            floatingHeight = getResources().getDimensionPixelSize(R.dimen.floating_drag_height);
        } else if (settings.getFloatingSize() == 2) {
            floatingWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width_medium);
            floatingHeight = getResources().getDimensionPixelSize(R.dimen.floating_drag_height_medium);
        } else if (settings.getFloatingSize() == 3) {
            floatingWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width_large);
            floatingHeight = getResources().getDimensionPixelSize(R.dimen.floating_drag_height_large);
        }
    }

    public void showToast(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown only while the user has not chosen "Don't show again", which is stored through
     * setScreenOff(true). The window type lets a service show the dialog over other apps:
     * TYPE_SYSTEM_ERROR before Android O, the overlay type after.
     */
    private void showOopsDialog() {
        if (!settings.isScreenOff() && !oopsShowing) {
            oopsShowing = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.AppCompatAlertDialogStyle);
            builder.setTitle("Oops");
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.oops_message));
            builder.setNegativeButton("Don't show again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    settings.setScreenOff(true);
                    oopsShowing = false;
                }
            });
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    oopsShowing = false;
                }
            });
            AlertDialog dialog = builder.create();
            int type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
                    : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            dialog.getWindow().setType(type);
            dialog.show();
        }
    }

    /**
     * Runs only when playback is on and settings.getHd() is at most 0. It then pauses the page,
     * shows the dialog and switches notifications to the flagged form.
     */
    private void onScreenOff() {
        if (isPlaying && settings.getHd() <= 0) {
            notifyAfterScreenOff = true;
            showOopsDialog();
            pauseVideo();
            updateNotification();
        }
    }

    /**
     * Screen on/off can only be received by a receiver registered in code, which is why they sit
     * in this filter. On API 33 and later the not-exported flag keeps other apps from sending
     * these actions; before it, the app's signature permission does (the system, which sends
     * screen on/off, holds every permission).
     */
    public void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.welvabex.playings.ACTION_UPDATE_SEEKBAR");
        intentFilter.addAction("action.welvabex.playings.ACTION_ITEM_LISTVIEW_CLICKED");
        intentFilter.addAction("action.welvabex.playings.INTENT_FLOAT_SHOW");
        intentFilter.addAction("action.welvabex.playings.ACTION_NOTIFICATION_CLOSE");
        intentFilter.addAction("action.welvabex.playings.ACTION_SHOW_MESSAGE");
        intentFilter.addAction("action.welvabex.playings.ACTION_PLAY_THIS_POSITION");
        intentFilter.addAction("action.welvabex.playings.INTENT_CHANGE_COLOR_STYLE");
        intentFilter.addAction("action.welvabex.playings.INTENT_CURRENT_TRACK_PLAYING");
        intentFilter.addAction("action.welvabex.playings.INTENT_PLAYER_SIZE_CHANGED");
        intentFilter.addAction("action.welvabex.playings.INTENT_SLEEP_TIMER_END");
        intentFilter.addAction("action.welvabex.playings.INTENT_SLEEP_TIMER_START");
        intentFilter.addAction("action.welvabex.playings.INTENT_SLEEP_TIMER_CLOSE_APP");
        intentFilter.addAction("action.welvabex.playings.INTENT_VIDEO_QUALITY_CHANGED");
        intentFilter.addAction("action.welvabex.playings.INTENT_HIDE_FLOATING_FOR_SHOW_ADS");
        intentFilter.addAction("action.welvabex.playings.INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE");
        intentFilter.addAction("action.welvabex.playings.INTENT_ADD_COMMENT_SUCCESS");
        intentFilter.addAction("action.welvabex.playings.INTENT_RELOAD_SUBSCRIPTION");
        intentFilter.addAction("action.welvabex.playings.INTENT_SIGNOUT_ACCOUNT_SUCCESS");
        intentFilter.addAction("action.welvabex.playings.INTENT_SIGNIN_SUCCESS");
        intentFilter.addAction("action.welvabex.playings.INTENT_SIGNIN_ACCOUNT");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(playerReceiver, intentFilter, RECEIVER_NOT_EXPORTED_FLAG);
        } else {
            registerReceiver(playerReceiver, intentFilter, getPackageName() + ".permission.RECEIVER_NOT_EXPORTED", null);
        }
    }

    /**
     * closePlayer runs before the window is removed because it updates the overlay's layout.
     * Unregistering is wrapped in try, because a receiver that was never registered makes it
     * throw.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closePlayer(false);

        try {
            if (playerReceiver != null) {
                unregisterReceiver(playerReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (floatingView != null) {
            windowManager.removeView(floatingView);
        }
        // Also stops the companion ServiceFloating service.
        stopService(new Intent(this, ServiceFloating.class));
        settings.setServices(false);
        hideNotification();
        hardwareReceiver.unregister();
        hardwareReceiver = null;
    }


    /**
     * stopSelf ends this service once the page has been told to stop.
     */
    public void stopPlayerService() {
        stopPlayer();
        stopSelf();
    }

    public void resetPlayer() {
        stopPlayer();
    }

    /**
     * Before the page is ready, nothing is sent; the ready message later loads the current video
     * instead.
     */
    private void reloadCurrentVideo() {
        if (!playerReady) {
            return;
        }
        stopPlayer();
        if (currentVideo != null) {
            loadVideo(currentVideo.getId());
        }
    }


    /**
     * Stores the id before sending the command, so time ticks for the new video pass the check in
     * onCurrentTimeChanged. The id goes to the page as a quoted string literal.
     */
    public void loadVideo(String videoId) {
        this.currentVideoId = videoId;
        webView.loadUrl(String.format(Locale.US, "javascript:loadVideo(%s);", JSONObject.quote(videoId)));
    }

    public void playVideo() {
        webView.loadUrl("javascript:playVideo();");
    }

    public void pauseVideo() {
        webView.loadUrl("javascript:pauseVideo();");
    }

    public void stopVideo() {
        webView.loadUrl("javascript:stopVideo();");
    }

    /**
     * Takes whole seconds; seekToMillis does the conversion from milliseconds.
     */
    public void seekTo(int seconds) {
        webView.loadUrl(String.format(Locale.US, "javascript:seekTo(%d)", seconds));
    }

    /**
     * Passes the screen width in pixels and the HD flag to the page's setQuality; %s prints the
     * int as its decimal digits.
     */
    public void setQuality(boolean isHd) {
        displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        webView.loadUrl(String.format(Locale.US, "javascript:setQuality(\"%s\", %b);", width, isHd));
    }

    /**
     * Sends only the command. The icons change when the page reports the new state.
     */
    public void togglePlayPause() {
        if (isPlaying) {
            pauseVideo();
            if (hintPending) {

            }
        } else {
            playVideo();
            if (hintPending) {

            }
        }
    }


    public void stopPlayer() {
        stopVideo();
    }

    /**
     * Integer division truncates: 1999 ms seeks to second 1.
     */
    public void seekToMillis(int millis) {
        seekTo(millis / 1000);
    }

    /**
     * Starts the video at index in the queue. With repeat mode 2 it wraps past either end: with 5
     * videos, next from 4 asks for 5 and plays 0, and previous from 0 asks for -1 and plays 4. In
     * other modes those bounds play nothing.
     */
    public void playIndex(int index) {
        isSwitching = false;
        if (index < 0) {
            if (settings.getRepeat() == 2) {
                currentIndex = videoList.size() - 1;
                playIndex(currentIndex);
            }
            return;
        }
        if (index == videoList.size()) {
            if (settings.getRepeat() == 2) {
                currentIndex = 0;
                playIndex(currentIndex);
            }
            return;

        }
        currentVideo = videoList.get(index);
        // The playing id is stored and broadcast before loading, so lists mark the new row at
        // once.
        settings.setPlayingId(currentVideo.getId());
        sendBroadcast(new Intent("action.welvabex.playings.INTENT_CURRENT_TRACK_PLAYING"));

        currentIndex = index;
        reloadCurrentVideo();
        prepareNewVideo();
        hasCurrentVideo = true;
        updateNotification();
    }

    /**
     * Resets the screen for the new video: history, labels, hint timer, quality icon, related
     * list, repeat/shuffle icons, highlight, comments and details. The related list reloads only
     * if it already has rows, that is after the related tab was opened.
     */
    private void prepareNewVideo() {
        recordHistory();
        resetPlaybackUi();
        startHintTimer();
        updateQualityIcon();
        if (relatedAdapter != null && relatedAdapter.getCount() > 0) {
            loadRelatedVideos(getCurrentVideo().getId());
        }
        updateShuffleRepeatUi();
        highlightUpNext(currentVideo);
        loadComments();
        loadVideoDetails();

        // In landscape the controls hide after controlsDelay; in portrait any pending hide is
        // cancelled so they stay visible.
        if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            uiHandler.removeMessages(1);
            uiHandler.sendEmptyMessageDelayed(1, controlsDelay);
        } else {
            uiHandler.removeMessages(1);
        }
    }

    /**
     * Clears the time labels and bars and shows the new title and channel before the page reports
     * anything.
     */
    private void resetPlaybackUi() {
        currentTimeText.setText("00:00");
        timeText.setText("00:00/00:00");
        totalTimeText.setText("00:00");
        seekBar.setProgress(0);
        seekBar2.setProgress(0);
        playPauseButton.setImageResource(R.drawable.icon_play);
        playPauseButton2.setImageResource(R.drawable.icon_play);
        titleTopText.setText("" + currentVideo.getTitle());
        titleBottomText.setText("" + currentVideo.getTitle());
        authorBottomText.setText("" + currentVideo.getAuthor());
    }

    /**
     * Uses the history counter as an ordering key, stored through setHistoryOrder. With the counter at
     * 41, the video is saved with 41 and the counter becomes 42. An existing entry is updated
     * instead of duplicated, and a broadcast tells the history screen to refresh.
     */
    public void recordHistory() {
        getCurrentVideo().setHistoryOrder(settings.getHistoryCount());
        if (historyStore.hasVideo(getCurrentVideo().getId())) {
            historyStore.updateHistory(getCurrentVideo());
        } else {
            historyStore.saveVideo(getCurrentVideo());
        }

        settings.setHistoryCount(settings.getHistoryCount() + 1);
        sendBroadcast(new Intent("action.welvabex.playings.ACTION_REFRESH_HISTORY"));
    }

    /**
     * Repeat mode 1 replays the same index. Shuffle picks a uniform random index, which can be the
     * current one. Otherwise it moves one step forward, and playIndex handles the end of the
     * queue.
     */
    public void playNextVideo() {
        if (videoList == null || videoList.size() <= 0) {
            return;
        }
        if (settings.getRepeat() == 1) {
            playIndex(currentIndex);
            return;
        }

        if (settings.isRandom()) {
            currentIndex = random.nextInt(videoList.size());
            playIndex(currentIndex);
        } else {
            playIndex(currentIndex + 1);
        }

    }


    /**
     * Unlike playNextVideo, repeat-one is ignored here, so previous always moves or shuffles.
     */
    public void playPreviousVideo() {
        if (videoList == null || videoList.size() <= 0) {
            return;
        }

        if (settings.isRandom()) {
            currentIndex = random.nextInt(videoList.size());
            playIndex(currentIndex);
        } else {
            playIndex(currentIndex - 1);
        }
    }

    /**
     * The up-next adapter receives the same list object, so the queue and its rows stay in step.
     */
    public void setVideoList(ArrayList<VideoObject> videos) {
        videoList = videos;
        setUpNextVideos(videoList);
    }


    /**
     * Returns a new empty VideoObject when the queue is empty or the index is past its end, so
     * callers can read getId without a null check. Otherwise it returns currentVideo, which is
     * null after closePlayer.
     */
    public VideoObject getCurrentVideo() {
        if (videoList == null || videoList.size() <= 0 || (currentIndex >= videoList.size())) {
            return new VideoObject();
        }
        return currentVideo;
    }

    /**
     * Replaces any pending message 2 so the hint period always lasts 4 seconds from the latest
     * video start.
     */
    private void startHintTimer() {
        hintPending = true;
        uiHandler.removeMessages(2);
        uiHandler.sendEmptyMessageDelayed(2, 4000);
    }

    /**
     * Hides the top panel and the bottom bar for the current orientation.
     */
    public void hideControls() {
        controlsVisible = false;
        topPanel.setVisibility(View.GONE);
        if (!isLandscape) {
            bottomPanel.setVisibility(View.GONE);
        } else {
            bottomPanel2.setVisibility(View.GONE);
        }
    }

    /**
     * Every show restarts the auto-hide countdown of controlsDelay milliseconds.
     */
    public void showControls() {
        controlsVisible = true;
        topPanel.setVisibility(View.VISIBLE);
        if (!isLandscape) {
            bottomPanel.setVisibility(View.VISIBLE);
        } else {
            bottomPanel2.setVisibility(View.VISIBLE);
        }
        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessageDelayed(1, controlsDelay);
    }

    /**
     * Called when the page reports ready, so the queued video starts even if it was chosen before
     * the page loaded.
     */
    private void loadCurrentVideo() {
        if (getCurrentVideo() != null && !TextUtils.isEmpty(getCurrentVideo().getId())) {
            loadVideo(getCurrentVideo().getId());
        }
    }

    /**
     * Packs a page report into a Bundle and posts it to messageHandler, moving it from the
     * JavaScript thread to the UI thread.
     */
    public void sendPlayerMessage(int what, int state, int totalTime) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("message1", what);
        bundle.putInt("state", state);
        bundle.putInt("totaltime", totalTime);
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    /**
     * Updates both labels, both bars and the combined text from one position in milliseconds.
     */
    private void updateProgress(int current) {
        currentTimeText.setText(TimeFormatter.formatMillis(current));
        totalTimeText.setText(TimeFormatter.formatMillis(totalTime));

        seekBar.setProgress(current);
        seekBar2.setProgress(current);
        updateTimeText(current, totalTime);
    }

    /**
     * Wires the three tab headers and builds each tab's list. selectTab runs before the lists
     * exist, which works because the up-next tab touches no adapter.
     */
    private void initTabs(View viewLayout) {
        youtubeHelper = new YouTubeHelper(this);
        relatedFrame = viewLayout.findViewById(R.id.frameRelated);
        upNextFrame = viewLayout.findViewById(R.id.frameUpnext);
        commentFrame = viewLayout.findViewById(R.id.frameComment);

        relatedTab = viewLayout.findViewById(R.id.txt_related);
        upNextTab = viewLayout.findViewById(R.id.txt_upnext);
        commentTab = viewLayout.findViewById(R.id.txt_comment);
        upNextTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTab = TAB_UP_NEXT;
                selectTab(currentTab);
            }
        });
        relatedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTab = TAB_RELATED;
                selectTab(currentTab);
            }
        });
        commentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTab = TAB_COMMENT;
                selectTab(currentTab);
            }
        });
        selectTab(currentTab);
        initRelatedList(viewLayout);
        initUpNextList(viewLayout);
        initCommentTab(viewLayout);
    }


    /**
     * The selected tab gets setSelected(false) and the other two true, so the drawables are
     * expected to mark the active tab in their unselected state. Opening the related tab starts a
     * search when the video changed or the list is empty.
     */
    private void selectTab(int tab) {
        if (tab == TAB_UP_NEXT) {
            upNextFrame.setVisibility(View.VISIBLE);
            relatedFrame.setVisibility(View.GONE);
            commentFrame.setVisibility(View.GONE);

            upNextTab.setSelected(false);
            relatedTab.setSelected(true);
            commentTab.setSelected(true);
        } else if (tab == TAB_RELATED) {
            upNextFrame.setVisibility(View.GONE);
            relatedFrame.setVisibility(View.VISIBLE);
            commentFrame.setVisibility(View.GONE);

            upNextTab.setSelected(true);
            relatedTab.setSelected(false);
            commentTab.setSelected(true);
            if (!getCurrentVideo().getId().equals(lastRelatedId) || relatedAdapter.getCount() <= 0) {
                loadRelatedVideos(getCurrentVideo().getId());
            }
        } else if (tab == TAB_COMMENT) {
            upNextFrame.setVisibility(View.GONE);
            relatedFrame.setVisibility(View.GONE);
            commentFrame.setVisibility(View.VISIBLE);
            upNextTab.setSelected(true);
            relatedTab.setSelected(true);
            commentTab.setSelected(false);
        }
    }

    /**
     * Row clicks go out as the play-this-position broadcast instead of calling playIndex directly,
     * so they take the same path as clicks from other screens.
     */
    private void initUpNextList(View view) {
        upNextList = view.findViewById(R.id.listview_upnext);
        upNextAdapter = new VideoQueueAdapter(appContext);
        upNextList.setAdapter(upNextAdapter);
        upNextList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent("action.welvabex.playings.ACTION_PLAY_THIS_POSITION");
                intent.putExtra("videoPosition", position);
                appContext.sendBroadcast(intent);
            }
        });
    }


    private void setUpNextVideos(ArrayList<VideoObject> videoList) {
        upNextAdapter.setItems(videoList);
    }

    /**
     * Returns 0 when the id is not in the list, so highlighting then falls on the first row.
     */
    public int findUpNextIndex(String videoId) {
        return upNextAdapter.indexOfVideo(videoId);
    }

    public void highlightUpNext(VideoObject video) {
        int position = findUpNextIndex(video.getId());
        upNextAdapter.setHighlight(position);
        scrollUpNextTo(position);
    }

    /**
     * Posting waits until the list has laid out, so a scroll right after new items still reaches
     * the position.
     */
    public void scrollUpNextTo(final int position) {
        upNextList.post(new Runnable() {
            @Override
            public void run() {
                upNextList.smoothScrollToPosition(position);
            }
        });
    }

    /**
     * A related-row click makes the related results the new queue and plays the clicked row.
     */
    private void initRelatedList(View view) {
        relatedList = view.findViewById(R.id.listview_related);
        relatedAdapter = new VideoQueueAdapter(appContext);
        relatedList.setAdapter(relatedAdapter);
        relatedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setVideoList(relatedAdapter.getItems());
                playIndex(position);
            }
        });
        relatedList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The list is at its end when first visible plus visible count equals the total;
                // for example, 12 plus 8 with 20 rows.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    relatedAtEnd = true;
                } else {
                    relatedAtEnd = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // State 0 is idle. A new page is requested only after scrolling stops at the end
                // and no request is running.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (relatedAtEnd) {
                        if (relatedCanLoad) {
                            loadMoreRelated();
                        }
                    }
                }
            }
        });

        relatedProgress = view.findViewById(R.id.progressBarRelated);
        AppUtils.initProgressBar(appContext, relatedProgress);
    }

    /**
     * Clears the list, cancels any running search and shows the spinner. Paging stays off until
     * the first page arrives, so scrolling cannot request page two first.
     */
    public void loadRelatedVideos(final String videoId) {
        lastRelatedId = videoId;
        clearRelated();

        if (relatedTask != null) {
            relatedTask.cancel();
        }
        relatedAdapter.setItems(new ArrayList<VideoObject>());
        relatedProgress.setVisibility(View.VISIBLE);
        relatedTask = new MessageTask(this) {
            ArrayList<VideoObject> results = new ArrayList<VideoObject>();

            @Override
            public void doWork() {
                results = youtubeHelper.searchRelatedVideos(videoId);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                relatedCanLoad = true;
                relatedProgress.setVisibility(View.GONE);
                relatedAdapter.setItems(results);
            }
        };
        relatedTask.start();
    }

    /**
     * Turns paging off at once, so repeated idle events at the end start only one request;
     * onFinished turns it on again.
     */
    private void loadMoreRelated() {
        relatedCanLoad = false;
        if (relatedTask != null) {
            relatedTask.cancel();
            relatedTask = null;
        }
        relatedTask = new MessageTask(appContext) {
            ArrayList<VideoObject> results = new ArrayList<VideoObject>();

            @Override
            public void doWork() {
                results = youtubeHelper.loadMoreRelatedVideos();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                relatedCanLoad = true;
                relatedAdapter.appendItems(results);
            }
        };
        relatedTask.start();
    }

    /**
     * Setting the adapter again also resets the list's scroll position to the top.
     */
    private void clearRelated() {
        if (relatedAdapter != null) {
            relatedAdapter.setItems(new ArrayList<VideoObject>());
            relatedList.setAdapter(relatedAdapter);
        }
        removeRelatedFooter();
    }

    public void removeRelatedFooter() {
        if (relatedFooterAdded) {
            relatedList.removeFooterView(relatedFooter);
            relatedFooterAdded = false;
        }
    }

    /**
     * Popup width is half the screen on tablets and two thirds on phones; 1080 px gives 720. Items
     * are favorite, local playlist (broadcast), YouTube playlist (broadcast, sign-in needed) and
     * share, which collapses the player first. Any choice dismisses the popup.
     */
    private void showOptionsPopup(View view, final VideoObject videoObject) {
        String[] options = new String[]{"Add to favorite", "Add to Playlist", getResources().getString(R.string.add_youtube_playlist),
                "Share"};
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        final PopupWindow popupWindow = new PopupWindow(appContext);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(appContext, R.drawable.abc_popup_background_mtrl_mult));

        if (AppUtils.isTablet(appContext)) {
            popupWindow.setWidth(displayMetrics.widthPixels / 2);
        } else {
            popupWindow.setWidth(2 * (displayMetrics.widthPixels) / 3);
        }
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView listView = new ListView(appContext);
        listView.setDrawSelectorOnTop(true);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));
        listView.setDividerHeight(0);
        listView.setAdapter(createOptionsAdapter(options));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        PlaylistDialogs.addToFavorites(appContext, videoObject);
                        break;
                    case 1:
                        Intent intent = new Intent("action.welvabex.playings.INTENT_SHOW_DIALOG_ADD_PLAYLIST");
                        intent.putExtra("videoObject", videoObject);
                        appContext.sendBroadcast(intent);
                        break;
                    case 2:
                        if (settings.isConnected()) {
                            Intent intent2 = new Intent("action.welvabex.playings.INTENT_SHOW_DIALOG_ADD_PLAYLIST_YOUTUBE");
                            intent2.putExtra("videoObject", videoObject);
                            appContext.sendBroadcast(intent2);
                        } else {
                            AppUtils.showLoginDialog(appContext);
                        }
                        break;
                    case 3:
                        settings.setFloatStatus(floatingMode);
                        isExpanded = false;
                        settings.setColorStatus(false);
                        sendBroadcast(new Intent("action.welvabex.playings.INTENT_CHANGE_STATUSBAR_COLOR"));
                        applyLayoutMode();
                        AppUtils.shareVideo(appContext, videoObject);
                        break;

                }
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(listView);
        popupWindow.update();
        popupWindow.showAsDropDown(view, -5, 0);
    }

    /**
     * Builds a fresh black 16sp TextView for every row instead of reusing convertView; the list
     * holds only four items.
     */
    private ArrayAdapter<String> createOptionsAdapter(String[] options) {
        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String value = this.getItem(position);
                TextView textView = new TextView(PlayerService.this);
                textView.setText(value);
                textView.setTag(position);
                textView.setTextSize(16.0f);
                textView.setPadding(40, 40, 10, 40);
                textView.setTextColor(Color.BLACK);
                return textView;
            }
        };
    }

    /**
     * The first loadComments call returns early when no video has played yet.
     */
    public void initCommentTab(View view) {
        videoApi = new YouTubeHelper2(appContext);
        comments = new ArrayList<YoutubeComment>();
        initCommentList(view);
        loadComments();

    }

    /**
     * Looks up the info, like and subscribe views inside the comment header and wires their clicks
     * to onClick. Description and extra info start collapsed.
     */
    private void bindInfoViews(View view) {
        likeLayout = view.findViewById(R.id.layoutLike);
        dislikeLayout = view.findViewById(R.id.layoutDislike);

        videoNameText = view.findViewById(R.id.tvNameVideo);
        viewsText = view.findViewById(R.id.tvViews);
        likesText = view.findViewById(R.id.tvLikes);
        dislikesText = view.findViewById(R.id.tvDislikes);
        channelText = view.findViewById(R.id.tvChannel);
        subscribersText = view.findViewById(R.id.tvSubscribed);

        moreLayout = view.findViewById(R.id.layoutMore);
        infoText = view.findViewById(R.id.tvInfomation);
        categoryText = view.findViewById(R.id.tvCategory);
        dateText = view.findViewById(R.id.tvDateAdded);
        expandArrow = view.findViewById(R.id.imgArrow);

        expandArrow.setOnClickListener(this);
        infoText.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);

        likeButton = view.findViewById(R.id.btLike);
        dislikeButton = view.findViewById(R.id.btDislike);
        thumbImage = view.findViewById(R.id.imgThumb);
        channelAvatar = view.findViewById(R.id.circularImageView);

        subscribeProgress = view.findViewById(R.id.progressBarBtnSubscriber);
        AppUtils.initProgressBar(appContext, subscribeProgress);
        subscribeProgress.setVisibility(View.GONE);

        subscribeButton = view.findViewById(R.id.btSubscribe);
        subscribeButton.setOnClickListener(this);
        dislikeLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
    }

    /**
     * Ids of three characters or fewer are skipped. The background step fills the current video
     * and, when signed in, the subscription and rating. onFinished binds the views and then
     * completes any like, dislike or subscribe requested earlier, or just shows the state that is
     * already in place. An answer that comes after the user went on to another video only fills
     * the video it was asked for.
     */
    public void loadVideoDetails() {
        if (currentVideo == null || currentVideo.getId().length() <= 3) {
            return;
        }
        final VideoObject video = currentVideo;
        new MessageTask(appContext) {
            boolean subscribed;

            @Override
            public void doWork() {
                // fillVideoInfo completes the object in place
                youtubeHelper.fillVideoInfo(appContext, video);
                if (settings.isConnected()) {
                    subscribed = videoApi.isSubscribedToChannel(video);
                    videoApi.loadRating(video);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (currentVideo == video) {
                    isSubscribed = subscribed;
                    bindVideoDetails();
                    updateSubscribeButton(isSubscribed);
                    // finish actions the user requested before the details were loaded
                    if (pendingSubscribe && settings.isConnected()) {

                        // When a pending subscribe meets a channel already followed, the button is
                        // only repainted and the request is dropped.
                        if (!isSubscribed) {
                            onSubscribeClicked();
                        } else {
                            updateSubscribeButton(isSubscribed);
                            pendingSubscribe = false;
                        }
                    }

                    if (pendingLike && settings.isConnected()) {

                        if (!currentVideo.getRating().equals("like")) {
                            likeVideo(currentVideo);
                        } else {
                            updateLikeState(currentVideo.getRating());
                            pendingLike = false;
                        }
                    }

                    if (pendingDislike && settings.isConnected()) {

                        if (!currentVideo.getRating().equals("dislike")) {
                            dislikeVideo(currentVideo);
                        } else {
                            updateLikeState(currentVideo.getRating());
                            pendingDislike = false;
                        }
                    }

                }
            }
        }.start();
    }

    /**
     * Changing a label's source means changing that call here and in refreshCounts. The avatar is
     * loaded from the getChannelThumbnail value.
     */
    private void bindVideoDetails() {

        if (!TextUtils.isEmpty(currentVideo.getId())) {

            String link = currentVideo.getThumbnail();
            if (!TextUtils.isEmpty(link)) {
                Picasso.with(appContext).load(link).placeholder(R.drawable.thumb_no_fill_image)
                        .error(R.drawable.thumb_no_fill_image).into(thumbImage);
            }

            if (!TextUtils.isEmpty(currentVideo.getChannelThumbnail())) {
                Picasso.with(appContext).load(currentVideo.getChannelThumbnail()).placeholder(R.drawable.default_user_avatar)
                        .error(R.drawable.default_user_avatar).into(channelAvatar);
            }

            videoNameText.setText(currentVideo.getTitle());
            viewsText.setText("Views : " + TimeFormatter.formatCount(currentVideo.getViewCount()));
            likesText.setText(TimeFormatter.formatCount(currentVideo.getLikeCount()));
            dislikesText.setText(TimeFormatter.formatCount(currentVideo.getDislikeCount()));
            channelText.setText(currentVideo.getChannelName());
            subscribersText.setText(TimeFormatter.formatCount(currentVideo.getSubscriberCount()) + " subscribers");
            updateLikeState(currentVideo.getRating());

            infoText.setText(currentVideo.getDescription());
            categoryText.setText(currentVideo.getCategory());

            // If the date cannot be parsed, dateStr stays null and setText(null) shows an empty
            // label.
            String dateStr = null;
            try {
                Date date = dateParser.parse(currentVideo.getPublishedAt());
                dateStr = dateFormatter.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            dateText.setText(dateStr);
        }
    }

    /**
     * Rating strings other than none, like or dislike leave both buttons as they were.
     */
    private void updateLikeState(String rating) {

        if (rating.equals("none")) {
            likeButton.setSelected(false);
            dislikeButton.setSelected(false);
        } else if (rating.equals("like")) {
            likeButton.setSelected(true);
            dislikeButton.setSelected(false);
        } else if (rating.equals("dislike")) {
            likeButton.setSelected(false);
            dislikeButton.setSelected(true);
        }
    }

    /**
     * Signed out, nothing happens. Signed in, the user subscribes directly, or is asked to confirm
     * before unsubscribing.
     */
    private void onSubscribeClicked() {

        if (settings.isConnected()) {
            if (!isSubscribed) {
                subscribe(currentVideo);
            } else {
                confirmUnsubscribe(currentVideo);
            }
        }
    }

    /**
     * Signed out, the button always shows the normal state, whatever the flag says.
     */
    private void updateSubscribeButton(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
        if (isSubscribed) {
            subscribeButton.setBackgroundResource(R.drawable.selector_ic_subscribe_ok);
        } else {
            subscribeButton.setBackgroundResource(R.drawable.selector_ic_subscribe_normal);
        }

        if (!settings.isConnected()) {
            subscribeButton.setBackgroundResource(R.drawable.selector_ic_subscribe_normal);
        }
    }

    /**
     * The background step waits one more second after the request before onFinished runs. The
     * reload broadcast also comes back to this service's receiver, which clears the pending flag
     * and repaints the button again.
     */
    private void subscribe(final VideoObject videoObject) {
        subscribeProgress.setVisibility(View.VISIBLE);
        new MessageTask(appContext) {
            boolean subscribed = false;

            @Override
            public void doWork() {
                subscribed = videoApi.subscribe(videoObject);
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (subscribed) {
                    AppUtils.showToast(appContext, "Subscribed");
                    updateSubscribeButton(subscribed);

                    Intent intent = new Intent("action.welvabex.playings.INTENT_RELOAD_SUBSCRIPTION");
                    intent.putExtra("isSubscribeKey", subscribed);
                    sendBroadcast(intent);
                } else {
                    AppUtils.showToast(appContext, "Subscribe failed");
                }
                pendingSubscribe = false;
                subscribeProgress.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * The dialog's window type comes from AppUtils so a service context can show it.
     */
    public void confirmUnsubscribe(final VideoObject videoObject) {

        AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.AppCompatAlertDialogStyle);

        builder.setTitle("Notification").setMessage("You want Unsubscribe this channel?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unsubscribe(videoObject);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(AppUtils.getWindowType());
        dialog.show();
    }

    /**
     * Sends videoObject.getSubscriptionId() as the subscription to delete; sign-out clears that value.
     * On success the button and broadcast carry false.
     */
    private void unsubscribe(final VideoObject videoObject) {
        subscribeProgress.setVisibility(View.VISIBLE);
        new MessageTask(appContext) {
            boolean succeeded = false;

            @Override
            public void doWork() {
                succeeded = videoApi.unsubscribe(videoObject.getSubscriptionId());
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (succeeded) {
                    AppUtils.showToast(appContext, "Unsubscribe");
                    updateSubscribeButton(!succeeded);
                    Intent intent = new Intent("action.welvabex.playings.INTENT_RELOAD_SUBSCRIPTION");
                    intent.putExtra("isSubscribeKey", !succeeded);
                    sendBroadcast(intent);
                } else {
                    AppUtils.showToast(appContext, "Fail. Please try again!");
                }
                pendingSubscribe = false;
                subscribeProgress.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * On success, refreshCounts reads the rating and counts back from currentVideo. The pending
     * flag is cleared whether or not the request worked.
     */
    private void likeVideo(final VideoObject videoObject) {
        new MessageTask(appContext) {
            boolean liked = false;

            @Override
            public void doWork() {
                liked = videoApi.likeVideo(videoObject);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (liked) {
                    refreshCounts();
                }
                pendingLike = false;
            }
        }.start();
    }

    /**
     * Same flow as likeVideo, for a dislike.
     */
    private void dislikeVideo(final VideoObject videoObject) {
        new MessageTask(appContext) {
            boolean disliked = false;

            @Override
            public void doWork() {
                disliked = videoApi.dislikeVideo(videoObject);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (disliked) {
                    refreshCounts();
                }
                pendingDislike = false;
            }
        }.start();
    }

    /**
     * Uses the same getters as bindVideoDetails, so both places show the same numbers.
     */
    private void refreshCounts() {
        likesText.setText(TimeFormatter.formatCount(currentVideo.getLikeCount()));
        dislikesText.setText(TimeFormatter.formatCount(currentVideo.getDislikeCount()));
        updateLikeState(currentVideo.getRating());
    }

    /**
     * The header is added first; the adapter is attached later by resetComments.
     */
    private void initCommentList(View view) {
        commentList = view.findViewById(R.id.lvComment);

        addCommentHeader();
        commentProgress = view.findViewById(R.id.progressBarComment);
        AppUtils.initProgressBar(appContext, commentProgress);
        commentAdapter = new CommentArrayAdapter(appContext, comments);
        noDataText = view.findViewById(R.id.txt_nodata);
        noDataText.setText("");
        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Same end-of-list test as the related list; it feeds the idle check below.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    commentAtEnd = true;
                } else {
                    commentAtEnd = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (commentAtEnd) {
                        if (commentCanLoad) {
                            loadMoreComments();
                        }
                    }
                }
            }
        });
    }


    /**
     * Installs a new empty list in the adapter and sets it on the list view, which clears the rows
     * and resets the scroll position.
     */
    private void resetComments() {
        noDataText.setText("");
        showCommentFooter();
        comments = new ArrayList<>();
        if (commentAdapter != null) {
            commentAdapter.setComments(comments);
            commentList.setAdapter(commentAdapter);
        }
        hideCommentFooter();
    }

    /**
     * The list is cleared even when no video is set. For a real id, the previous request is
     * cancelled and the first page loaded. A page of 24 or more rows adds the loading footer,
     * since more may follow.
     */
    public void loadComments() {
        comments = new ArrayList<>();

        if (currentVideo == null || currentVideo.getId().length() <= 3) {
            return;
        }
        commentProgress.setVisibility(View.VISIBLE);

        if (commentTask != null) {
            commentTask.cancel();
        }

        resetComments();

        commentTask = new MessageTask(appContext) {
            @Override
            public void doWork() {
                comments = youtubeHelper.getVideoComments(currentVideo.getId(), settings.getYoutubeApiKey());
            }

            @Override
            public void onFinished() {
                super.onFinished();
                commentAdapter.setComments(comments);
                commentCanLoad = true;
                commentProgress.setVisibility(View.GONE);
                if (comments.size() > 0) {
                    noDataText.setText("");
                } else {
                    noDataText.setText("No result");
                }
                if (comments.size() >= 24) {
                    showCommentFooter();
                }

            }
        };
        commentTask.start();
    }

    /**
     * Skips paging when fewer than 24 rows are loaded, since the first page was already short.
     * After a page, the footer is removed when fewer than 25 came back: a page of 24 hides it, a
     * page of 25 keeps it.
     */
    public void loadMoreComments() {
        commentCanLoad = false;
        if (youtubeHelper == null) {
            return;
        }

        if (24 > commentAdapter.getCount()) {
            hideCommentFooter();
            return;
        }

        if (commentTask != null) {
            commentTask.cancel();
        }
        commentTask = new MessageTask(appContext) {
            private ArrayList<YoutubeComment> loaded = new ArrayList<YoutubeComment>();

            @Override
            public void doWork() {
                loaded = youtubeHelper.loadMoreComments();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                commentAdapter.addComments(loaded);
                commentCanLoad = true;
                if (25 > loaded.size()) {
                    hideCommentFooter();
                }
            }
        };
        commentTask.start();
    }

    /**
     * Inflates the header that carries the add-comment button and all the video info views, then
     * binds those views.
     */
    public void addCommentHeader() {
        addCommentHeaderView = ((LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_add_comment,
                null, false);

        commentList.addHeaderView(addCommentHeaderView);
        addCommentButton = addCommentHeaderView.findViewById(R.id.btAddComment);
        addCommentButton.setOnClickListener(this);
        bindInfoViews(addCommentHeaderView);
    }

    /**
     * The flag keeps a second footer from being attached.
     */
    @SuppressLint("InflateParams")
    public void showCommentFooter() {
        if (!commentFooterAdded) {
            loadingFooter = ((LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_loading_adapter_player, null, false);
            commentList.addFooterView(loadingFooter);
            commentFooterAdded = true;
        }
    }

    public void hideCommentFooter() {
        if (commentFooterAdded) {
            commentList.removeFooterView(loadingFooter);
            commentFooterAdded = false;
        }
    }

    /**
     * Success is broadcast, and this service's own receiver answers by reloading the comments, so
     * the new comment appears once the server returns it.
     */
    private void postComment(final String text) {
        noDataText.setText("");
        AppUtils.showToast(appContext, "Waiting, Your comments is being post");
        new MessageTask(appContext) {
            boolean posted = false;

            @Override
            public void doWork() {
                posted = videoApi.postComment(currentVideo.getId(), text);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (posted) {
                    appContext.sendBroadcast(new Intent("action.welvabex.playings.INTENT_ADD_COMMENT_SUCCESS"));
                    AppUtils.showToast(appContext, "Add comment successed");

                } else {
                    AppUtils.showToast(appContext, "Add comment failed");
                }
            }
        }.start();
    }

    /**
     * Forces the soft keyboard open before the dialog appears. On phones the dialog sits 200 px
     * above center, leaving room for the keyboard. Add posts the trimmed text; Cancel hides the
     * keyboard.
     */
    private void showAddCommentDialog() {
        final InputMethodManager inputMethodManager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Write comment");

        final EditText editText = new EditText(this);
        editText.requestFocus();
        editText.setTextColor(Color.BLACK);
        editText.setPadding(50, 50, 50, 30);
        builder.setView(editText);
        builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editText.getText().toString().trim();
                postComment(text);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        AlertDialog dialog = builder.create();
        if (!AppUtils.isTablet(appContext)) {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.y = -200;
        }
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setType(AppUtils.getWindowType());

        dialog.show();
    }

    /**
     * Dismisses the playback notification; closePlayer and onDestroy both call it.
     */
    public void hideNotification() {
        notificationHelper.dismiss();
    }

    public void showNotification() {
        notificationHelper.showAsync(getCurrentVideo(), true, true);
    }

    /**
     * Does nothing until a video has started. After a screen-off pause, showNotification is used,
     * with its two flags true instead of false.
     */
    public void updateNotification() {
        if (hasCurrentVideo) {
            if (!notifyAfterScreenOff) {
                notificationHelper.showAsync(getCurrentVideo(), false, false);
            } else {
                showNotification();
            }
        }
    }

    /**
     * Home press marks the activity as not running and collapses the player to floating.
     */
    @Override
    public void onHomePressed() {
        settings.setActivityRunning(false);
        settings.setFloatStatus(floatingMode);
        isExpanded = false;
        settings.setColorStatus(false);
        sendBroadcast(new Intent("action.welvabex.playings.INTENT_CHANGE_STATUSBAR_COLOR"));
        applyLayoutMode();
    }

    /**
     * Repeat cycles 0 to 1 to 2 and back to 0. Mode 1 makes playNextVideo replay the same video,
     * and mode 2 makes playIndex wrap at both ends of the queue.
     */
    private void cycleRepeat() {
        if (settings.getRepeat() == 2) {
            settings.setRepeat(0);
        } else if (settings.getRepeat() == 1) {
            settings.setRepeat(2);
        } else {
            settings.setRepeat(1);
        }
        updateShuffleRepeatUi();
    }

    /**
     * Flips the stored shuffle flag; playNextVideo and playPreviousVideo read it on their next
     * call.
     */
    private void toggleShuffle() {
        if (settings.isRandom()) {
            settings.setRandom(false);
        } else {
            settings.setRandom(true);
        }
        updateShuffleRepeatUi();
    }

    /**
     * The portrait icons are tinted with the theme color when on and grey when off. The landscape
     * twins change only their drawable or selected state.
     */
    private void updateShuffleRepeatUi() {
        ThemeColors theme = settings.getColorStore();
        if (settings.isRandom()) {
            shuffleButton.setImageResource(R.drawable.icon_shuffle_white);
            shuffleButton.setColorFilter(theme.getPrimaryColor());
            shuffleButton2.setSelected(true);
        } else {
            shuffleButton.setImageResource(R.drawable.icon_shuffle_alpha);
            shuffleButton.setColorFilter(0xFFCDCDCD);
            shuffleButton2.setSelected(false);
        }

        if (settings.getRepeat() == 2) {
            repeatButton.setImageResource(R.drawable.icon_repeat_white);
            repeatButton.setColorFilter(theme.getPrimaryColor());
            repeatButton2.setImageResource(R.drawable.icon_repeat_white);
        } else if (settings.getRepeat() == 1) {
            repeatButton.setImageResource(R.drawable.icon_repeat_one_white);
            repeatButton.setColorFilter(theme.getPrimaryColor());
            repeatButton2.setImageResource(R.drawable.icon_repeat_one_white);
        } else {
            repeatButton.setImageResource(R.drawable.icon_repeat_alpha);
            repeatButton.setColorFilter(0xFFCDCDCD);
            repeatButton2.setImageResource(R.drawable.icon_repeat_alpha);
        }
    }

    /**
     * Tints the toolbar, portrait buttons and first seek bar with the theme's primary color, then
     * redraws shuffle and repeat, which use the same color.
     */
    private void applyColorStyle() {
        ThemeColors theme = settings.getColorStore();
        toolbarView.setBackgroundColor(theme.getPrimaryColor());
        nextButton.setColorFilter(theme.getPrimaryColor());
        backButton.setColorFilter(theme.getPrimaryColor());
        playPauseButton.setColorFilter(theme.getPrimaryColor());
        qualityIcon.setColorFilter(theme.getPrimaryColor());
        optionButton.setColorFilter(theme.getPrimaryColor());
        seekBar.getProgressDrawable().setColorFilter(theme.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        seekBar.getThumb().setColorFilter(theme.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        updateShuffleRepeatUi();
    }


    /**
     * Acts only while a task exists. Clearing sleepActive makes the countdown runnable stop on its
     * next tick, and the task flag makes the background wait end without broadcasting.
     */
    public void cancelSleepTimer() {
        if (sleepTimerTask != null) {
            sleepTimerTask.setCancelled(true);
            sleepTimerTask = null;
            sleepActive = false;
            settings.setEnableSleep(false);
        }
    }

    /**
     * Cancels any earlier task and clears all countdown callbacks so that only one timer runs.
     * Delays of 1000 ms or less start the countdown but no close task.
     */
    private void startSleepTimer() {

        if (sleepTimerTask != null) {
            sleepTimerTask.setCancelled(true);
            sleepTimerTask = null;
        }

        sleepHandler.removeCallbacksAndMessages(null);
        sleepActive = true;
        startSleepCountdown();
        int delay = settings.getTimeSleep();

        if (delay > 1000) {
            sleepTimerTask = new SleepTimerTask(delay);
            sleepThread = new Thread(sleepTimerTask);
            sleepThread.start();
        }

    }

    /**
     * Truncates: 90000 ms gives 1 minute.
     */
    public int toMinutes(int millis) {
        return millis / 60000;
    }

    /**
     * Shows the toast, then ticks every second. Each tick subtracts 1000 and writes the remainder
     * back, so settings always holds the time left; 300000 ms becomes 299000 after the first tick.
     */
    private void startSleepCountdown() {
        sleepRemaining = settings.getTimeSleep();
        Toast.makeText(getApplicationContext(), "The app will auto close in about " + toMinutes(sleepRemaining) + " minutes from now!", Toast.LENGTH_SHORT).show();
        // counts the remaining time down once per second
        sleepHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sleepActive) {
                    sleepRemaining -= 1000;
                    broadcastSleepTimer(sleepRemaining);
                    sleepHandler.postDelayed(this, 1000);
                } else {
                    sleepHandler.removeCallbacks(this);
                    broadcastSleepTimer(sleepRemaining);
                }
            }
        }, 1000);
    }

    /**
     * Only positive values are stored and broadcast, so the last tick at 0 or below changes
     * nothing.
     */
    private void broadcastSleepTimer(int timeMillis) {
        if (timeMillis > 0) {
            settings.setTimeSleep(timeMillis);
            Intent intent = new Intent("action.welvabex.playings.INTENT_TIMER_SENDER");
            intent.putExtra("timer", timeMillis);
            sendBroadcast(intent);
        }
    }

    private void onHintTimeout() {

    }

    @Override
    public void onRecentAppsPressed() {

    }

    /**
     * Inner class, because its constructor reads the service's settings for the theme; create it
     * only after initManagers.
     */
    public class VideoQueueAdapter extends BaseAdapter {

        Context context;
        private ArrayList<VideoObject> items;
        private int highlightedPosition = -1;
        private ThemeColors theme;

        public VideoQueueAdapter(Context context) {
            super();
            this.context = context;
            this.theme = settings.getColorStore();
        }

        public ArrayList<VideoObject> getItems() {
            return items;
        }

        public void setItems(ArrayList<VideoObject> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        /**
         * Appends to the existing list, so setItems must have run first.
         */
        public void appendItems(ArrayList<VideoObject> videos) {
            this.items.addAll(videos);
            this.notifyDataSetChanged();
        }

        public void setHighlight(int highlight) {
            highlightedPosition = highlight;
            this.notifyDataSetChanged();
        }

        /**
         * Linear search by id; returns 0 when the id is missing or the list is empty.
         */
        public int indexOfVideo(String videoId) {
            if (getItems().size() > 0) {
                for (int k = 0; k < getItems().size(); k++) {
                    if (getItems().get(k).getId().equals(videoId)) {
                        return k;
                    }
                }
            }
            return 0;
        }


        @Override
        public int getCount() {
            // Treats a null list as empty, so the adapter can be attached before any items arrive.
            return getItems() == null ? 0 : getItems().size();
        }

        @Override
        public Object getItem(int position) {
            return getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row's ViewHolder when a recycled row is passed in, and binds title, channel,
         * date, counts, duration, thumbnail, option button and highlight.
         */
        @Override
        public View getView(final int position, View row, ViewGroup parent) {

            ViewHolder holder;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (row == null) {

                row = inflater.inflate(R.layout.row_video_queue_adapter, null);
                holder = new ViewHolder();
                holder.thumbImage = row.findViewById(R.id.img_thumb);
                holder.nameText = row.findViewById(R.id.txt_name);
                holder.authorText = row.findViewById(R.id.txt_author);
                holder.viewsText = row.findViewById(R.id.txt_view);
                holder.durationText = row.findViewById(R.id.txt_duration);
                holder.dateText = row.findViewById(R.id.txt_date);
                holder.optionButton = row.findViewById(R.id.btn_option);
                holder.liveDot = row.findViewById(R.id.img_dot);
                holder.rootView = row.findViewById(R.id.view_root);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            if (getItems() != null && getItems().size() > 0) {
                final VideoObject video = getItems().get(position);
                holder.nameText.setText(video.getTitle());
                holder.authorText.setText(video.getAuthor());

                holder.dateText.setText(AppUtils.getTimeAgo(video.getPublishedAt()));

                String viewsStr;
                // Text comes from getViewCount, with the singular "view" for 1 or less.
                if (video.getViewCount() > 1) {
                    viewsStr = AppUtils.formatCount(video.getViewCount()) + " views";
                } else {
                    viewsStr = AppUtils.formatCount(video.getViewCount()) + " view";
                }

                holder.viewsText.setText(viewsStr);

                // A liveBroadcastContent value containing "live" shows the LIVE label and dot. Otherwise
                // getDuration is shown as a duration in seconds.
                if (video.getLiveBroadcastContent().contains("live")) {
                    holder.liveDot.setVisibility(View.VISIBLE);
                    holder.durationText.setText("LIVE");
                } else {
                    holder.liveDot.setVisibility(View.GONE);
                    holder.durationText.setText(TimeFormatter.formatSeconds(video.getDuration()));
                }
                if (!TextUtils.isEmpty(video.getThumbnail())) {
                    Picasso.with(context).load(video.getThumbnail()).error(R.drawable.thumb_no_fill_image)
                            .placeholder(R.drawable.thumb_no_fill_image).into(holder.thumbImage);

                } else {
                    Picasso.with(context).cancelRequest(holder.thumbImage);
                    holder.thumbImage.setImageDrawable(null);
                    holder.thumbImage.setBackgroundResource(R.drawable.thumb_no_fill_image);
                }

                // Each bind sets a new listener, so a recycled row opens the popup for the video
                // now in it.
                holder.optionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PlayerService.this.showOptionsPopup(view, video);
                    }
                });

                // Only the highlighted position gets the divider color; every other row is reset,
                // so recycled rows lose an old highlight.
                if (highlightedPosition == position) {
                    holder.rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_color));
                } else {
                    holder.rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.view_content_background));
                }
            }
            return row;
        }

        class ViewHolder {
            ImageView thumbImage;
            View optionButton;
            TextView nameText;
            TextView dateText;
            TextView authorText;
            TextView viewsText;
            TextView durationText;
            ImageView liveDot;
            View rootView;

            private ViewHolder() {
            }
        }
    }

    /**
     * Bridge the page calls as PlayerJavaInterface. Its methods run on the WebView's JavaScript
     * thread, so they only set flags or post messages and never touch views directly.
     */
    class PlayerJsInterface {
        private PlayerService playerService;

        public PlayerJsInterface(PlayerService playerService) {
            this.playerService = playerService;
        }

        @JavascriptInterface
        public boolean isPreKitKat() {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
        }

        /**
         * Ignores ticks after the player closed, for any id other than the one last loaded, and
         * ticks at 0. Seconds become milliseconds: 75 and 200 are sent as 75000 and 200000.
         */
        @JavascriptInterface
        public void onCurrentTimeChanged(long currentTimeSec, long totalTimeSec) {
            if (currentVideo != null && currentVideo.getId().equals(currentVideoId) && currentTimeSec > 0) {

                sendPlayerMessage(8, (int) currentTimeSec * 1000,
                        (int) totalTimeSec * 1000);

            }
        }


        @JavascriptInterface
        public void onPlayerError(String errorType) {

        }

        @JavascriptInterface
        public void onPlayerReady() {
            playerReady = true;
            uiHandler.sendEmptyMessage(9);
        }

        @JavascriptInterface
        public void onPlayerStateChanged(int playerState) {
            sendPlayerMessage(7, playerState, 0);
        }

        @JavascriptInterface
        public void onSizeScreen(int width, int height) {

        }

    }

    /**
     * Keeps every navigation inside this WebView by loading the URL itself and reporting it as
     * handled.
     */
    public class PlayerWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }
    }

    class PlayerChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        /**
         * Falls back to a 2 by 1 bitmap when the default poster is null or throws, so the WebView
         * always has a poster to draw.
         */
        @Override
        public Bitmap getDefaultVideoPoster() {
            Bitmap bitmap = null;
            try {
                bitmap = super.getDefaultVideoPoster();
            } catch (Exception e) {
                bitmap = null;
            }
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.RGB_565);
            }
            return bitmap;
        }
    }

    /**
     * Holds the service only weakly, so delayed messages cannot keep it alive; once it is
     * collected, messages are dropped.
     */
    static class PlayerMessageHandler extends WeakHandler<PlayerService> {
        public PlayerMessageHandler(PlayerService ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerService ref = getRef();
            if (ref == null) {
                return;
            }
            switch (msg.what) {
                // hide the player controls
                case 1:
                    ref.hideControls();
                    break;
                // player page is ready
                case 9:
                    ref.blackView.setVisibility(View.GONE);
                    ref.loadCurrentVideo();
                    break;
                // Ends the hint period started by startHintTimer.
                case 2:
                    ref.onHintTimeout();
                    ref.hintPending = false;
                    break;
                case 4:
                    ref.goNext();
                    break;
                case 6:
                    Toast.makeText(ref.appContext, "Video error. Player will auto play next video!", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Returned from onBind; it declares no methods.
     */
    public class PlayerBinder extends Binder {

    }

    /**
     * Waits the whole delay on its own thread. The cancel flag is checked only after waking, so a
     * cancelled task still sleeps but then does nothing. When the enable-sleep setting is still
     * on, it turns that setting off and broadcasts close-app, which the service's receiver answers
     * with closePlayer(false).
     */
    class SleepTimerTask implements Runnable {
        private boolean cancelled = false;
        private long delayMillis;

        public SleepTimerTask(long delay) {
            this.delayMillis = delay;
        }

        public void setCancelled(boolean value) {
            cancelled = value;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!cancelled) {
                if (settings.isEnableSleep()) {
                    settings.setEnableSleep(false);
                    sendBroadcast(new Intent("action.welvabex.playings.INTENT_SLEEP_TIMER_CLOSE_APP"));
                }
            }
        }
    }
}
