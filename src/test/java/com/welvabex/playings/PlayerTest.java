/*
 * Robolectric tests of the floating player, PlayerService, as MainActivity starts it from the
 * library's history list. playFromHistory seeds the history, opens MainActivity, creates the
 * service from the recorded start intent, taps a row, and finds the overlay window that holds the
 * WebView. page then plays the page's part through Host.page, sent reads the last javascript: URL
 * the service loaded, and tap, click and touch drive the overlay's views. Each test checks what a
 * control, a broadcast or a page report changes in the player, its notification or the stored
 * preferences.
 */
package com.welvabex.playings;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.helper.PlayerService;
import com.welvabex.playings.model.VideoObject;
import com.welvabex.playings.ui.FavoriteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppPreferences;
import unnamed.VideoRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The floating player (PlayerService) from where MainActivity offers it. The tests do the page's part
 * (raw/player runs no script here): they call PlayerJavaInterface as the page would and read the
 * javascript: URLs the service sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private Application app;
    private AppPreferences prefs;
    /**
     * Kept so that the full-screen test can pass configuration changes on to MainActivity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private PlayerService service;
    private View player;
    /**
     * The shadow of the player's WebView; its last loaded URL is the command the service sent to
     * the page.
     */
    private ShadowWebView web;

    @Before
    public void setUp() {
        Host.newDevice();
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(app);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Opens MainActivity with videos 1..COUNT in the history (1 the newest), creates the player
     * service it started, and taps row POSITION of the library's history list.
     */
    private void playFromHistory(int count, int position) {
        VideoRepository store = new VideoRepository(app);
        for (int i = 1; i <= count; i++) {
            VideoObject video = new VideoObject();
            // The id and the date are built with a single digit, so count must stay between 1 and
            // 9.
            video.setId("vid0000000" + i);
            video.setTitle("Video " + i);
            video.setAuthor("Channel " + i);
            video.setPublishedAt("2020-01-0" + i + "T03:04:05");
            video.setViewCount(1500 * i);
            video.setDuration(60 * i);
            // Order count+1-i gives video 1 the highest order, so it is the newest and comes
            // first; with count 3, videos 1, 2 and 3 get orders 3, 2 and 1.
            video.setHistoryOrder(count + 1 - i);
            store.saveVideo(video);
        }
        // The counter is set one past the highest order, so the next play records order count+1;
        // with count 2 it is set to 3 and reads 4 after a play.
        prefs.setHistoryCount(count + 1);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        main = controller.get();
        service = Robolectric.buildService(PlayerService.class, shadowOf(app).getNextStartedService()).create().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        RecyclerView recent = main.findViewById(R.id.recycler_view_recent);
        Host.waitFor(() -> recent.getAdapter().getItemCount() == count);
        // Scrolls first so that a row below the screen has a view holder before it is tapped.
        recent.scrollToPosition(position);
        Host.waitFor(() -> recent.findViewHolderForAdapterPosition(position) != null);
        recent.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.waitFor(() -> true);
        player = window(R.id.webView);
        web = shadowOf((WebView) player.findViewById(R.id.webView));
    }

    /** The overlay window that holds the view ID. */
    private View window(int id) {
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view.findViewById(id) != null) return view;
        }
        return null;
    }

    private void page(String method, Object... args) throws Exception {
        Host.page(web, method, args);
    }

    private void playing() throws Exception {
        page("onPlayerReady");
        page("onPlayerStateChanged", 1);
    }

    private String sent() {
        return web.getLastLoadedUrl();
    }

    /**
     * The URL the service sends to load history video i.
     */
    private static String load(int i) {
        return "javascript:loadVideo(\"vid0000000" + i + "\");";
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        Host.waitFor(() -> true);
    }

    private void touch(int action, float x, float y) {
        player.findViewById(R.id.viewTouch).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * A down and an up at (50, 50) with no move between them, which the player takes as a tap.
     */
    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
        Host.waitFor(() -> true);
    }

    /**
     * The resource the drawable was created from, so icons can be compared as R.drawable ids.
     */
    private static int drawable(View view) {
        Drawable d = ((ImageView) view).getDrawable();
        return shadowOf(d).getCreatedFromResId();
    }

    /**
     * Expanded means the root layout is MATCH_PARENT (-1) wide; collapsed, it has the floating
     * width.
     */
    private boolean expanded() {
        return player.findViewById(R.id.layout_root_player).getLayoutParams().width == -1;
    }

    /**
     * The service posts its notification under id 101, so this waits until that id exists.
     */
    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.waitFor(() -> shadowOf(manager).getNotification(101) != null);
        return shadowOf(manager).getNotification(101);
    }

    @Test
    public void aListTapShowsTheFloatingPlayerAndTheVideoLoadsWhenThePageIsReady() throws Exception {
        // With three videos, row 1 is Video 2; the page is loaded through loadDataWithBaseURL with
        // the YouTube base URL, and it calls onPlayerReady back.
        playFromHistory(3, 1);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertFalse(expanded());
        assertTrue(Host.texts(player).containsAll(Arrays.asList("Video 2", "Channel 2")));
        assertEquals("https://www.youtube.com", web.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("PlayerJavaInterface.onPlayerReady()"));

        page("onPlayerReady");
        assertEquals(load(2), sent());
        assertEquals(View.GONE, player.findViewById(R.id.view_black).getVisibility());
        page("onPlayerStateChanged", 1);
        assertEquals(R.drawable.icon_pause, drawable(player.findViewById(R.id.img_play_pause)));
        // A report of 65 of 200 seconds reads 01:05/03:20 and puts the seek bar at 65000, so
        // progress is counted in milliseconds.
        page("onCurrentTimeChanged", 65L, 200L);
        assertTrue(Host.texts(player).contains("01:05/03:20"));
        assertEquals(65000, ((SeekBar) player.findViewById(R.id.seekbar_player)).getProgress());
    }

    @Test
    public void playPauseSendsTheCommandAndTheIconFollowsThePage() throws Exception {
        playFromHistory(1, 0);
        playing();
        // The controls are only used after a tap has expanded the player.
        tap();
        click(R.id.img_play_pause);
        assertEquals("javascript:pauseVideo();", sent());
        // The icon follows the page, not the click: after pauseVideo it stays pause until the page
        // reports state 2.
        assertEquals(R.drawable.icon_pause, drawable(player.findViewById(R.id.img_play_pause)));
        page("onPlayerStateChanged", 2);
        assertEquals(R.drawable.icon_play, drawable(player.findViewById(R.id.img_play_pause)));
        click(R.id.img_play_pause);
        assertEquals("javascript:playVideo();", sent());
    }

    @Test
    public void nextAndPreviousPlayTheNeighbours() throws Exception {
        playFromHistory(3, 1);
        playing();
        tap();
        // From Video 2 in a list of three, next loads 3, and two presses of back go to 2 and then
        // 1.
        click(R.id.img_next);
        assertEquals(load(3), sent());
        assertTrue(Host.texts(player).contains("Video 3"));
        click(R.id.img_back);
        click(R.id.img_back);
        assertEquals(load(1), sent());
    }

    @Test
    public void releasingTheSeekBarSeeksThePage() throws Exception {
        playFromHistory(1, 0);
        playing();
        page("onCurrentTimeChanged", 10L, 200L);
        tap();
        SeekBar bar = player.findViewById(R.id.seekbar_player);
        // Progress 65432 ms seeks to whole seconds: 65432 / 1000 truncates to 65, and the label
        // shows 01:05.
        bar.setProgress(65432);
        // setProgress does not end a touch, so the release is reported by calling
        // onStopTrackingTouch on the service directly.
        service.onStopTrackingTouch(bar);
        assertEquals("javascript:seekTo(65)", sent());
        assertTrue(Host.texts(player).contains("01:05/03:20"));
    }

    @Test
    public void repeatCyclesAndShuffleFlips() throws Exception {
        playFromHistory(1, 0);
        tap();
        // Repeat starts at 0 and each click steps it modulo 3, through 1, 2 and back to 0, with
        // these icons in that order.
        int[] icons = {R.drawable.icon_repeat_one_white, R.drawable.icon_repeat_white, R.drawable.icon_repeat_alpha};
        for (int i = 0; i < 3; i++) {
            click(R.id.img_repeat);
            assertEquals((i + 1) % 3, prefs.getRepeat());
            assertEquals(icons[i], drawable(player.findViewById(R.id.img_repeat)));
        }
        click(R.id.img_shuffle);
        assertTrue(prefs.isRandom());
        assertEquals(R.drawable.icon_shuffle_white, drawable(player.findViewById(R.id.img_shuffle)));
        click(R.id.img_shuffle);
        assertFalse(prefs.isRandom());
    }

    @Test
    public void qualityFlipsTheStoredChoiceAndTellsThePage() throws Exception {
        playFromHistory(1, 0);
        playing();
        tap();
        // The quality command carries the screen width in pixels and the new HD flag.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        click(R.id.img_quality);
        assertTrue(prefs.getVideoQuality());
        assertEquals("javascript:setQuality(\"" + width + "\", true);", sent());
        assertEquals(R.drawable.icon_hd, drawable(player.findViewById(R.id.img_quality)));
        click(R.id.img_quality);
        assertEquals("javascript:setQuality(\"" + width + "\", false);", sent());
    }

    @Test
    public void tapExpandsBackCollapsesAndFullScreenTurnsTheScreen() throws Exception {
        playFromHistory(2, 0);
        tap();
        assertTrue(expanded());
        assertTrue(Host.lastBroadcast("action.welvabex.playings.INTENT_IS_SCREEN").getBooleanExtra("isScreen", false));
        assertTrue(Host.texts(player).containsAll(Arrays.asList("Up next", "Related", "Comments")));

        // portrait: full screen asks the activity to turn to landscape
        click(R.id.btn_fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        // Changing the qualifiers alone reaches neither the service nor the activity, so each is
        // told about the new configuration.
        RuntimeEnvironment.setQualifiers("+land");
        service.onConfigurationChanged(app.getResources().getConfiguration());
        controller.configurationChange(app.getResources().getConfiguration());
        Host.waitFor(() -> true);
        // In landscape the second bottom bar is shown and the activity's window goes full screen.
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_bottom_player2).getVisibility());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // landscape: the button turns the screen back
        click(R.id.btn_fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        service.onConfigurationChanged(app.getResources().getConfiguration());
        controller.configurationChange(app.getResources().getConfiguration());
        Host.waitFor(() -> true);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);

        // Back collapses the expanded player and keeps the activity; btn_back_player collapses it
        // the same way from inside the player.
        main.onBackPressed();
        Host.waitFor(() -> true);
        assertFalse(expanded());
        assertFalse(main.isFinishing());
        tap();
        click(R.id.btn_back_player);
        assertFalse(expanded());
    }

    @Test
    public void draggingToTheBottomClosesThePlayer() throws Exception {
        playFromHistory(1, 0);
        playing();
        // Touch down already broadcasts the show for the delete area; dropping far below the
        // screen closes the player, stops the video and hides the area.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        assertNotNull(Host.lastBroadcast("action.welvabex.playings.INTENT_SHOW_DELETE_FLOATING"));
        touch(MotionEvent.ACTION_MOVE, 50, 5000);
        // a quick drop too: it closes and does not count as a tap that expands
        touch(MotionEvent.ACTION_UP, 50, 5000);
        Host.waitFor(() -> true);
        assertEquals(View.GONE, player.getVisibility());
        assertFalse(expanded());
        assertEquals("javascript:stopVideo();", sent());
        assertNotNull(Host.lastBroadcast("action.welvabex.playings.INTENT_HIDDEN_DELETE_FLOATING"));
        // a time report that the page sent before it stopped
        page("onCurrentTimeChanged", 30L, 200L);
    }

    @Test
    public void theNotificationShowsTheVideoItsTapOpensTheAppAndItsButtonCloses() throws Exception {
        playFromHistory(2, 0);
        Notification notification = notification();
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertTrue(Host.texts(view).contains("Video 1"));

        // The content intent reopens MainActivity; the close button in the remote view hides the
        // player and cancels every notification.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        view.findViewById(R.id.btnClose).performClick();
        Host.waitFor(() -> true);
        assertEquals(View.GONE, player.getVisibility());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void theScreensTakeEachBroadcastOnceAndCloseWithTheNotification() throws Exception {
        playFromHistory(1, 0);
        // A second screen open next to MainActivity, to check that each screen handles each
        // broadcast once.
        ActivityController<FavoriteActivity> other = Robolectric.buildActivity(FavoriteActivity.class).setup();
        FavoriteActivity favorites = other.get();

        // each lock request toggles the lock once, on every screen
        app.sendBroadcast(new Intent("action.welvabex.playings.INTENT_LOCK_SCREEN"));
        Host.waitFor(() -> true);
        // The first lock fixes both screens to portrait and the second releases them to
        // unspecified; a screen that handled the broadcast twice would toggle back and fail these
        // asserts.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, favorites.getRequestedOrientation());
        app.sendBroadcast(new Intent("action.welvabex.playings.INTENT_LOCK_SCREEN"));
        Host.waitFor(() -> true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, favorites.getRequestedOrientation());

        // leaving full screen in landscape turns the screen to portrait
        RuntimeEnvironment.setQualifiers("+land");
        // The screen is put in landscape first so that the full-screen broadcast has something to
        // turn back.
        other.configurationChange(app.getResources().getConfiguration());
        app.sendBroadcast(new Intent("action.welvabex.playings.INTENT_CHANGE_FULL_SCREEN").putExtra("full", true));
        Host.waitFor(() -> true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, favorites.getRequestedOrientation());

        // Closing from the notification finishes every open screen and stops the service.
        notification().contentView.apply(app, new FrameLayout(app)).findViewById(R.id.btnClose).performClick();
        Host.waitFor(() -> true);
        assertTrue(main.isFinishing());
        assertTrue(favorites.isFinishing());
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void bindingKeepsTheOneOverlayWindow() {
        // Creating and then binding the service leaves exactly one overlay view, so binding does
        // not add a second player window.
        Robolectric.buildService(PlayerService.class).create().bind();
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().size());
    }

    @Test
    public void backAfterClosingTheExpandedPlayerFromTheNotificationLeavesTheApp() throws Exception {
        playFromHistory(1, 0);
        playing();
        tap();
        assertTrue(expanded());
        notification().contentView.apply(app, new FrameLayout(app)).findViewById(R.id.btnClose).performClick();
        Host.waitFor(() -> true);
        assertEquals(View.GONE, player.getVisibility());

        // the app opened again
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the player already closed, back has nothing to collapse, so it finishes the
        // activity.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void upNextListsTheQueueAndARowTapPlaysIt() throws Exception {
        playFromHistory(3, 0);
        playing();
        tap();
        ListView queue = player.findViewById(R.id.listview_upnext);
        // the row the list draws for the playing video
        List<String> row = Host.texts(queue.getAdapter().getView(0, null, queue));
        // 1500 views read 1.5K and 60 seconds read 01:00, and the publish date is shown as a count
        // of years ago.
        assertTrue(row.containsAll(Arrays.asList("Video 1", "Channel 1", "1.5K views", "01:00")));
        assertTrue(row.toString(), row.stream().anyMatch(text -> text.endsWith("years ago")));
        assertEquals(3, queue.getCount());

        // Row 2 of the queue is Video 3.
        queue.performItemClick(null, 2, 2);
        Host.waitFor(() -> true);
        assertEquals(load(3), sent());
    }

    /**
     * Opens the popup from the anchor view, then searches every overlay window for the options
     * list.
     */
    private ListView options(int anchor) {
        player.findViewById(anchor).performClick();
        Host.waitFor(() -> true);
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            ListView list = find(root);
            if (list != null) return list;
        }
        return null;
    }

    /**
     * The options list is the one ListView with exactly four items whose fourth is Share; the
     * search goes depth-first through view groups and stops at the first match.
     */
    private static ListView find(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null
                && ((ListView) view).getAdapter().getCount() == 4 && "Share".equals(((ListView) view).getAdapter().getItem(3))) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void choose(int option) {
        ListView list = options(R.id.img_option);
        list.performItemClick(null, option, option);
        Host.waitFor(() -> true);
    }

    @Test
    public void optionsAddToFavoritesToAPlaylistToAnAccountPlaylistAndShare() throws Exception {
        playFromHistory(1, 0);
        tap();
        // Option 0 adds to favorites, 1 opens the local playlist dialog, 2 asks for login until
        // connected is set, and 3 collapses the player and opens a chooser whose text is the
        // video's watch URL.
        choose(0);
        assertTrue(new VideoRepository(app).isFavorite("vid00000001"));
        assertEquals("Video added to favorites successfully", ShadowToast.getTextOfLatestToast());

        choose(1);
        assertTrue(Host.dialogTexts().contains("Add to Playlist"));

        choose(2);
        assertTrue(Host.dialogTexts().contains(app.getString(R.string.message_login)));
        prefs.setConnected(true);
        choose(2);
        assertTrue(Host.dialogTexts().contains("Add to Account Playlist"));

        choose(3);
        assertFalse(expanded());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://www.youtube.com/watch?v=vid00000001",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void playingRecordsTheVideoInTheHistory() throws Exception {
        playFromHistory(2, 1);
        // Playing video 2 puts it at the head of the recent history and raises the counter from 3
        // to 4, and the list reorders so that Video 2 comes before Video 1.
        assertEquals("vid00000002", new VideoRepository(app).getRecentHistory().get(0).getId());
        assertEquals(4, prefs.getHistoryCount());
        RecyclerView recent = main.findViewById(R.id.recycler_view_recent);
        Host.waitFor(() -> Host.texts(recent).indexOf("Video 2") < Host.texts(recent).indexOf("Video 1"));
    }

    @Test
    public void theHomeKeyCollapsesThePlayer() throws Exception {
        playFromHistory(1, 0);
        tap();
        // ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey is the home-key signal, and it collapses
        // the player and clears the running flag.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Host.waitFor(() -> true);
        assertFalse(expanded());
        assertFalse(prefs.isActivityRunning());
        // away from the app, a tap expands the player and brings the app back
        tap();
        assertTrue(expanded());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePlayerSizeDialogResizesTheFloatingPlayer() throws Exception {
        playFromHistory(1, 0);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(4).select();
        Host.waitFor(() -> true);
        ((RecyclerView) main.findViewById(R.id.recycler_view_settings)).findViewHolderForAdapterPosition(1).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView sizes = Host.find(dialog.getWindow().getDecorView(), ListView.class);
        sizes.performItemClick(null, 3, 3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
        assertEquals(3, prefs.getFloatingSize());
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.floating_drag_width_large),
                player.findViewById(R.id.layout_root_player).getLayoutParams().width);
    }

    @Test
    public void theScreenTurningOffPausesAndSaysSo() throws Exception {
        playFromHistory(1, 0);
        playing();
        // Turning the screen off while playing pauses the video, shows the oops dialog and puts
        // the lock-screen message in the notification.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.waitFor(() -> true);
        assertEquals("javascript:pauseVideo();", sent());
        Dialog oops = ShadowDialog.getLatestDialog();
        assertTrue(Host.dialogTexts().contains(app.getString(R.string.oops_message)));
        Host.waitFor(() -> Host.texts(notification().contentView.apply(app, new FrameLayout(app)))
                .contains(app.getString(R.string.oops_lock_screen_message)));

        ((AlertDialog) oops).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button stores the screen-off choice, so the next screen-off only pauses,
        // and the latest dialog is still the first one, with no second dialog shown.
        Host.waitFor(() -> true);
        assertTrue(prefs.isScreenOff());
        page("onPlayerStateChanged", 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.waitFor(() -> true);
        assertEquals("javascript:pauseVideo();", sent());
        assertEquals(oops, ShadowDialog.getLatestDialog());
    }

    // --- the rules the jobs rest on ---

    @Test
    public void atTheEndOfTheListRepeatDecidesWhatPlays() throws Exception {
        // Video 3 is the last of three, and the WebView is set to about:blank so that an end
        // report which loads nothing leaves about:blank as the sent URL.
        playFromHistory(3, 2);
        playing();
        ((WebView) player.findViewById(R.id.webView)).loadUrl("about:blank");
        // With repeat 0, the end of the last video loads nothing.
        page("onPlayerStateChanged", 0);
        assertEquals("about:blank", sent());

        // Repeat 1 reloads the same video, repeat 2 wraps round to the first, and back from the
        // first wraps to the last.
        prefs.setRepeat(1);
        page("onPlayerStateChanged", 0);
        assertEquals(load(3), sent());

        prefs.setRepeat(2);
        page("onPlayerStateChanged", 0);
        assertEquals(load(1), sent());
        tap();
        click(R.id.img_back);
        assertEquals(load(3), sent());
    }

    @Test
    public void shufflePlaysAnyVideoOfTheListEvenPastItsEnd() throws Exception {
        playFromHistory(3, 2);
        playing();
        // With shuffle on, 30 end reports from the last position load all three videos, including
        // past the end where repeat 0 would have stopped.
        prefs.setRandom(true);
        Set<String> played = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            ((WebView) player.findViewById(R.id.webView)).loadUrl("about:blank");
            page("onPlayerStateChanged", 0);
            played.add(sent());
        }
        assertEquals(new HashSet<>(Arrays.asList(load(1), load(2), load(3))), played);
    }

    @Test
    public void eachStateThePageReportsShowsOnThePlayer() throws Exception {
        playFromHistory(2, 0);
        page("onPlayerReady");
        View spinner = player.findViewById(R.id.progressBarPlayer);
        View button = player.findViewById(R.id.img_play_pause);
        // Each row holds a reported state, the expected play/pause icon and the expected spinner
        // visibility; states 1 show pause with no spinner, 2 shows play, 3 keeps pause with the
        // spinner, and 5 and -1 show play with the spinner.
        int[][] shown = {{1, R.drawable.icon_pause, View.GONE}, {2, R.drawable.icon_play, View.VISIBLE},
                {1, R.drawable.icon_pause, View.GONE}, {3, R.drawable.icon_pause, View.VISIBLE},
                {5, R.drawable.icon_play, View.VISIBLE}, {1, R.drawable.icon_pause, View.GONE},
                {-1, R.drawable.icon_play, View.VISIBLE}};
        for (int[] state : shown) {
            page("onPlayerStateChanged", state[0]);
            assertEquals("state " + state[0], state[1], drawable(button));
            assertEquals("state " + state[0], state[2], spinner.getVisibility());
        }
        // State 0 moves on to the next video, here from Video 1 to Video 2.
        page("onPlayerStateChanged", 0);
        assertEquals(load(2), sent());
    }

    @Test
    public void timeReportsCountOnlyForALoadedVideoThatHasStarted() throws Exception {
        playFromHistory(1, 0);
        // A report before onPlayerReady is ignored; right after ready, a report of 0 still leaves
        // 00:00/00:00, and only a time past 0 starts the count.
        page("onCurrentTimeChanged", 30L, 200L);
        assertTrue(Host.texts(player).contains("00:00/00:00"));
        page("onPlayerReady");
        page("onCurrentTimeChanged", 0L, 200L);
        assertTrue(Host.texts(player).contains("00:00/00:00"));
        page("onCurrentTimeChanged", 30L, 200L);
        assertTrue(Host.texts(player).contains("00:30/03:20"));
    }
}
