/*
 * Robolectric tests drive MainActivity through its tabs, list rows, menu items, broadcasts and the
 * back key, and check which screens, dialogs, services and stored preferences result. setUp resets
 * the device through Host, takes the Robolectric application, wraps it in AppPreferences and
 * grants the overlay permission, so a test that needs the permission missing must revoke it before
 * opening the activity. Stored state that a test depends on, such as preferences or
 * VideoRepository rows, is written before open so that the activity reads it at creation. open,
 * selectTab, row and texts then reach into the built activity to find tabs, rows and the strings
 * it shows.
 */
package com.welvabex.playings;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.helper.PlayerService;
import com.welvabex.playings.model.PlaylistObject;
import com.welvabex.playings.model.VideoObject;
import com.welvabex.playings.ui.AuthActivity;
import com.welvabex.playings.ui.MyPlaylistActivity;
import com.welvabex.playings.ui.MyPlaylistYoutubeActivity;
import com.welvabex.playings.ui.PlaylistByChannelIdActivity;
import com.welvabex.playings.ui.SubscribeActivity;
import com.welvabex.playings.ui.ThemeActivity;
import com.welvabex.playings.ui.VideoInfoActivity;
import com.welvabex.playings.ui.VideoYoutubeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.VideoRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    /**
     * Written before open to seed what the activity reads, and read after an action to check what
     * the activity stored.
     */
    private AppPreferences preferences;

    @Before
    public void setUp() {
        Host.newDevice();
        app = RuntimeEnvironment.getApplication();
        preferences = new AppPreferences(app);
        // Granted by default so that MainActivity starts PlayerService directly; the permission
        // test revokes it before it opens the activity.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Puts versionApp in the strVersionApp extra: an empty string opens no marketing dialog, while
     * a semicolon-separated value opens one. setup() takes the activity through create, start and
     * resume, and the always-true waitFor is the call these tests make after each action before
     * they check its effects.
     */
    private MainActivity open(String versionApp) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("strVersionApp", versionApp);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Host.waitFor(() -> true);
        return main;
    }

    /**
     * Tab positions as eachTabShowsItsPart checks them: 0 home categories, 1 search, 2 history and
     * favorites, 3 account, 4 settings.
     */
    private static void selectTab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).select();
        Host.waitFor(() -> true);
    }

    /**
     * The holder must already be laid out; otherwise findViewHolderForAdapterPosition returns null
     * and reading itemView throws NullPointerException.
     */
    private static View row(MainActivity main, int listId, int position) {
        return ((RecyclerView) main.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the strings under the view_pages pager, which holds every tab's page.
     */
    private static List<String> texts(MainActivity main) {
        return Host.texts(main.findViewById(R.id.view_pages));
    }

    @Test
    public void eachTabShowsItsPart() {
        MainActivity main = open("");
        assertTrue(main.findViewById(R.id.recyclerViewCate).isShown());
        assertTrue(texts(main).contains("All"));

        selectTab(main, 1);
        assertTrue(main.findViewById(R.id.edt_search).isShown());
        assertTrue(main.findViewById(R.id.recycler_view_top_search).isShown());
        assertTrue(texts(main).contains("Jonas Brothers"));
        EditText box = main.findViewById(R.id.edt_search);
        // Typing a query swaps the top-search list for the suggestion list, and the IME search
        // action then shows the results view.
        box.setText("queen");
        assertTrue(main.findViewById(R.id.recycler_view_suggestion).isShown());
        assertFalse(main.findViewById(R.id.recycler_view_top_search).isShown());
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(main.findViewById(R.id.view_search_results).isShown());
        // the videos tab ran the query (the closed network gives no result)
        Host.waitFor(() -> texts(main).contains("No result"));
        assertTrue(texts(main).containsAll(Arrays.asList("Video", "Channel", "Playlist")));

        selectTab(main, 2);
        assertTrue(main.findViewById(R.id.recycler_view_2).isShown());
        assertTrue(texts(main).containsAll(Arrays.asList("History", "Favorite")));

        selectTab(main, 3);
        assertTrue(texts(main).containsAll(Arrays.asList("What To Watch", "Uploaded", "Liked Videos",
                "My Playlists", "Subscriptions", "Sign in with Youtube")));

        selectTab(main, 4);
        // Compares the whole list, so the settings page shows exactly these three strings in this
        // order.
        assertEquals(Arrays.asList("Themes", "Small Player Size", "Sleep Times"), texts(main));
    }

    @Test
    public void topSearchTapSearchesTheArtist() {
        MainActivity main = open("");
        selectTab(main, 1);
        // Row 3 of the top-search list is Lady Gaga; tapping it both fills the search box with
        // that name and runs the search.
        row(main, R.id.recycler_view_top_search, 3).performClick();
        assertEquals("Lady Gaga", ((EditText) main.findViewById(R.id.edt_search)).getText().toString());
        assertTrue(main.findViewById(R.id.view_search_results).isShown());
    }

    @Test
    public void accountRowsOpenWhatTheyName() {
        MainActivity main = open("");
        selectTab(main, 3);
        // The first three account rows open VideoYoutubeActivity with the feed's name as the
        // keyword extra; rows 3 to 5 each open their own screen, and when signed out row 5 is
        // sign-in.
        String[] feeds = {"What To Watch", "Uploaded", "Liked Videos"};
        for (int i = 0; i < 3; i++) {
            row(main, R.id.recycler_view_account, i).performClick();
            // getNextStartedActivity consumes the intent, so each pass of the loop reads only the
            // activity started by its own click.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(VideoYoutubeActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(feeds[i], next.getStringExtra("keyword"));
        }
        Class<?>[] screens = {MyPlaylistYoutubeActivity.class, SubscribeActivity.class, AuthActivity.class};
        for (int i = 3; i < 6; i++) {
            row(main, R.id.recycler_view_account, i).performClick();
            assertEquals(screens[i - 3].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void signOutClearsTheSessionAndBroadcasts() {
        // A connected session stored before open makes row 5 read Sign out instead of Sign in with
        // Youtube.
        preferences.setConnected(true);
        preferences.setName("Ann");
        MainActivity main = open("");
        selectTab(main, 3);
        assertTrue(texts(main).contains("Sign out"));

        row(main, R.id.recycler_view_account, 5).performClick();
        Host.waitFor(() -> true);

        // After the tap the stored flag is false, the sign-out broadcast has gone out, and row 5
        // has gone back to the sign-in label.
        assertFalse(preferences.isConnected());
        assertNotNull(Host.lastBroadcast("action.welvabex.playings.INTENT_SIGNOUT_ACCOUNT_SUCCESS"));
        assertTrue(texts(main).contains("Sign in with Youtube"));
    }

    @Test
    public void settingsRowsOpenWhatTheyName() {
        MainActivity main = open("");
        selectTab(main, 4);
        // Row 0 starts ThemeActivity, row 1 opens the Player Size dialog, and row 2 shows a dialog
        // fragment tagged sleep; the extra waitFor gives the fragment transaction time to commit
        // before the fragment is looked up.
        row(main, R.id.recycler_view_settings, 0).performClick();
        assertEquals(ThemeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        row(main, R.id.recycler_view_settings, 1).performClick();
        assertTrue(Host.dialogTexts().contains("Player Size"));

        row(main, R.id.recycler_view_settings, 2).performClick();
        Host.waitFor(() -> true);
        DialogFragment sleep = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("sleep");
        assertTrue(sleep.getDialog().isShowing());
    }

    @Test
    public void marketingDialogOpensForANonEmptyVersionOnly() {
        // The version string has five semicolon-separated fields, and the dialog's title is the
        // third one, Other App.
        MainActivity main = open("2;com.example.other;Other App;Another player;http://127.0.0.1:1/icon.png");
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("marketing");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Other App", ((TextView) dialog.getDialog().findViewById(R.id.tvTitle)).getText().toString());

        // A second activity opened with an empty version has no fragment tagged marketing at all.
        MainActivity plain = open("");
        assertNull(plain.getSupportFragmentManager().findFragmentByTag("marketing"));
    }

    @Test
    public void withoutOverlayPermissionAsksForItAndStartsThePlayerOnceGranted() {
        // With the permission revoked before open, the activity asks for it instead of starting
        // PlayerService.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = open("");
        List<String> asked = new ArrayList<>();
        Intent overlay = null;
        // Drains every started activity, because the overlay request and the runtime permission
        // request come in one batch.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            asked.add(next.getAction());
            if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.getAction())) overlay = next;
        }
        // The overlay settings intent names this app through a package: data URI.
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        // and the runtime permissions that AppUtils.requestPermissions asks for
        assertTrue(asked.contains("android.content.pm.action.REQUEST_PERMISSIONS"));
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // The result arrives as RESULT_CANCELED, yet the service starts because the permission is
        // now granted, so the activity checks the permission and not the result code.
        shadowOf(main).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aListTapReachesThePlayer() {
        VideoObject video = new VideoObject();
        video.setId("vid00000001");
        video.setTitle("A played video");
        video.setAuthor("Some channel");
        video.setPublishedAt("2020-01-02T03:04:05.000Z");
        // Order 1 puts the video in the history list, which the test later waits to show exactly
        // one row.
        video.setHistoryOrder(1);
        new VideoRepository(app).saveVideo(video);
        MainActivity main = open("");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so the test creates PlayerService from the
        // recorded intent; without this, the row tap would reach no player.
        PlayerService service = Robolectric.buildService(PlayerService.class, started).create().get();
        selectTab(main, 2);
        Host.waitFor(() -> ((RecyclerView) main.findViewById(R.id.recycler_view_recent)).getChildCount() == 1);

        row(main, R.id.recycler_view_recent, 0).performClick();
        Host.waitFor(() -> true);

        // The player is a window that the service added, so it is found through the service's
        // WindowManager and not among the activity's views.
        WindowManager windows = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        View player = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().get(0);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertTrue(Host.texts(player).contains("A played video"));
    }

    @Test
    public void addToPlaylistBroadcastsOpenTheirDialogs() {
        MainActivity main = open("");
        VideoObject video = new VideoObject();
        video.setId("vid00000001");
        // The broadcast carries the video under videoObject, and the activity answers by opening
        // the local Add to Playlist dialog.
        Intent local = new Intent("action.welvabex.playings.INTENT_SHOW_DIALOG_ADD_PLAYLIST").putExtra("videoObject", video);
        app.sendBroadcast(local);
        Host.waitFor(() -> true);
        assertTrue(Host.dialogTexts().contains("Add to Playlist"));

        PlaylistObject playlist = new PlaylistObject();
        playlist.setTitle("Road trip");
        ArrayList<PlaylistObject> playlists = new ArrayList<>();
        playlists.add(playlist);
        // The account dialog lists the playlists kept in preferences, so one is stored before the
        // second broadcast and its title is expected in that dialog.
        preferences.setPlaylists(playlists);
        Intent account = new Intent("action.welvabex.playings.INTENT_SHOW_DIALOG_ADD_PLAYLIST_YOUTUBE").putExtra("videoObject", video);
        app.sendBroadcast(account);
        Host.waitFor(() -> true);
        assertTrue(Host.dialogTexts().containsAll(Arrays.asList("Add to Account Playlist", "Road trip")));
    }

    @Test
    public void signInRequestOpensSignIn() {
        MainActivity main = open("");
        app.sendBroadcast(new Intent("action.welvabex.playings.INTENT_SIGNIN_ACCOUNT"));
        Host.waitFor(() -> true);
        assertEquals(AuthActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backWithTheExpandedPlayerCollapsesItInsteadOfLeaving() {
        MainActivity main = open("");
        // With float status 1, back broadcasts INTENT_FLOAT_SHOW with showFloat 1 and keeps the
        // activity; with status 0, back finishes it.
        preferences.setFloatStatus(1);
        main.onBackPressed();
        assertEquals(1, Host.lastBroadcast("action.welvabex.playings.INTENT_FLOAT_SHOW").getIntExtra("showFloat", 0));
        assertFalse(main.isFinishing());

        preferences.setFloatStatus(0);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void runningFlagFollowsTheScreen() {
        // Built without the strVersionApp extra; setup sets the running flag, and the flag is
        // clear again once destroy returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        assertTrue(preferences.isActivityRunning());
        controller.pause().stop().destroy();
        assertFalse(preferences.isActivityRunning());
    }

    @Test
    public void menuOpensMyPlaylistsAndTheLastPlayedVideosInformation() {
        VideoObject video = new VideoObject();
        video.setId("vid00000002");
        video.setTitle("Last played");
        video.setHistoryOrder(3);
        // This is the only saved video, and the video-info menu item passes it on, so the item
        // takes its video from the stored history.
        new VideoRepository(app).saveVideo(video);
        MainActivity main = open("");

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_my_playlist));
        assertEquals(MyPlaylistActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_video_info));
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("vid00000002", ((VideoObject) info.getParcelableExtra("videoObject")).getId());
    }

    @Test
    public void videoInformationsChannelOpensTheChannelsPlaylists() {
        VideoObject video = new VideoObject();
        video.setId("vid00000003");
        video.setChannelName("Some channel");
        video.setChannelId("UC0000000000000000000001");
        video.setPublishedAt("2020-01-02T03:04:05.000Z");
        // Built directly rather than through MainActivity; a tap on the channel name passes both
        // channelName and channelId on to PlaylistByChannelIdActivity.
        VideoInfoActivity info = Robolectric.buildActivity(VideoInfoActivity.class,
                new Intent(app, VideoInfoActivity.class).putExtra("videoObject", video)).setup().get();
        Host.waitFor(() -> true);

        info.findViewById(R.id.txt_channel).performClick();

        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(PlaylistByChannelIdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Some channel", next.getStringExtra("channelName"));
        assertEquals("UC0000000000000000000001", next.getStringExtra("channelId"));
    }
}
