package com.welvabex.playings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.helper.PlayerService;
import com.welvabex.playings.ui.AuthActivity;
import com.welvabex.playings.ui.DetailChannelActivity;
import com.welvabex.playings.ui.VideoByPlaylistIdActivity;
import com.welvabex.playings.ui.VideoInfoActivity;
import com.welvabex.playings.ui.VideoYoutubeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import standin.YouTubeStandIn;
import unnamed.AppPreferences;
import unnamed.ChannelPlaylistsFragment;
import unnamed.ChannelSearchFragment;
import unnamed.ChannelVideosFragment;
import unnamed.VideoSearchFragment;
import unnamed.YouTubeConfig;

import static com.welvabex.playings.YouTubeFixture.follow;
import static com.welvabex.playings.YouTubeFixture.fragment;
import static com.welvabex.playings.YouTubeFixture.list;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host, Robolectric (the README's start command runs it). Not a test: it does
 * what the device and the user would do, saves a screenshot of each screen under target/screens and
 * prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.newDevice();
        // YouTube is the stand-in in stubs/ with its data file
        YouTubeStandIn youtube = YouTubeStandIn.start("stubs/youtube-data.json", 0);
        YouTubeConfig.rootUrl = youtube.rootUrl();
        YouTubeConfig.suggestUrl = youtube.suggestUrl();
        // the launcher's part: open the activity that the manifest names as launcher
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        // the remote configuration can't be reached here; the start button shows when its fetch ends
        View startButton = home.findViewById(R.id.btn_start_app);
        Host.waitFor(() -> startButton.getVisibility() == View.VISIBLE);
        show(home, "1-home");

        // the user has let the app draw over other apps (the system's overlay permission)
        ShadowSettings.setCanDrawOverlays(true);
        startButton.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // the host creates the player service that MainActivity started
        Robolectric.buildService(PlayerService.class, shadowOf(main.getApplication()).getNextStartedService()).create();
        Host.waitFor(() -> true);
        // MainActivity's tabs, one after the other
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            Host.waitFor(() -> true);
            show(main, (i + 2) + "-main-" + tabs.getTabAt(i).getText().toString().toLowerCase());
        }
        // the search: typing, then the results
        tabs.getTabAt(1).select();
        EditText box = main.findViewById(R.id.edt_search);
        box.setText("paper");
        RecyclerView suggestions = main.findViewById(R.id.recycler_view_suggestion);
        Host.waitFor(() -> suggestions.getAdapter().getItemCount() > 0);
        show(main, "7-search-suggestions");
        box.setText("harbor");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TabLayout results = main.findViewById(R.id.tab_layout_search);
        for (int i = 2; i >= 0; i--) {
            results.getTabAt(i).select();
            Host.waitFor(() -> true);
            show(main, (8 + i) + "-search-" + results.getTabAt(i).getText().toString().toLowerCase());
        }
        // a video of the results plays (the player records it); the menu opens its information
        list(fragment((MainActivity) main, VideoSearchFragment.class), R.id.recycler_view).findViewHolderForAdapterPosition(0)
                .itemView.performClick();
        Host.waitFor(() -> true);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_video_info));
        VideoInfoActivity info = follow(main, VideoInfoActivity.class);
        show(info, "11-video-related");
        for (int i = 1; i < 3; i++) {
            ((TabLayout) info.findViewById(R.id.tab_layout)).getTabAt(i).select();
            Host.waitFor(() -> info.findViewById(R.id.scrollView).isShown());
            show(info, (11 + i) + "-video-" + (i == 1 ? "information" : "comments"));
        }
        // a channel of the results, and a playlist of the channel
        list(fragment((MainActivity) main, ChannelSearchFragment.class), R.id.recycler_view).findViewHolderForAdapterPosition(0)
                .itemView.performClick();
        DetailChannelActivity channel = follow(main, DetailChannelActivity.class);
        RecyclerView channelVideos = list(fragment(channel, ChannelVideosFragment.class), R.id.recycler_view);
        Host.waitFor(() -> channelVideos.getAdapter().getItemCount() > 0);
        show(channel, "14-channel");
        ((TabLayout) channel.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView playlists = list(fragment(channel, ChannelPlaylistsFragment.class), R.id.recycler_view);
        Host.waitFor(() -> playlists.getAdapter().getItemCount() > 0);
        show(channel, "15-channel-playlists");
        playlists.findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoByPlaylistIdActivity playlist = follow(channel, VideoByPlaylistIdActivity.class);
        RecyclerView playlistVideos = playlist.findViewById(R.id.recycle_view);
        Host.waitFor(() -> playlistVideos.getAdapter().getItemCount() > 0);
        show(playlist, "16-playlist");
        // the account tab: "Sign in with Youtube" as the data file's user, through AppAuth and the stand-ins
        // (the host does the browser's part), then the signed-in rows and an account feed
        new SignInHost(youtube).server.signInAs("u1");
        tabs.getTabAt(3).select();
        Host.waitFor(() -> true);
        RecyclerView rows = main.findViewById(R.id.recycler_view_account);
        rows.findViewHolderForAdapterPosition(5).itemView.performClick();
        follow(main, AuthActivity.class);
        SignInHost.browse();
        AppPreferences preferences = new AppPreferences(main);
        Host.waitFor(preferences::isConnected);
        show(main, "17-main-account-signed-in");
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoYoutubeActivity feed = follow(main, VideoYoutubeActivity.class);
        Host.waitFor(() -> ((RecyclerView) feed.findViewById(R.id.recycle_view)).getChildCount() > 0);
        show(feed, "18-what-to-watch");
        // the player: a video of the home tab plays in the floating window. The video page (raw/player) runs
        // no script here: the start does its part, calling PlayerJavaInterface as the page would.
        tabs.getTabAt(0).select();
        RecyclerView top = main.findViewById(R.id.recyclerView);
        Host.waitFor(() -> top.getAdapter().getItemCount() > 0);
        top.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.waitFor(() -> true);
        View player = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.webView) != null) player = view;
        }
        WebView web = player.findViewById(R.id.webView);
        page(web, "onPlayerReady");
        System.out.println("== the player page was told: " + shadowOf(web).getLastLoadedUrl());
        page(web, "onPlayerStateChanged", 1);
        page(web, "onCurrentTimeChanged", 42L, 200L);
        show(main, player, "19-player-floating");
        // a tap expands it: the up-next queue, then the related and comments tabs
        View touch = player.findViewById(R.id.viewTouch);
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
        Host.waitFor(() -> true);
        show(main, player, "20-player-up-next");
        player.findViewById(R.id.txt_related).performClick();
        ListView related = player.findViewById(R.id.listview_related);
        Host.waitFor(() -> related.getCount() > 0);
        show(main, player, "21-player-related");
        player.findViewById(R.id.txt_comment).performClick();
        TextView channelName = player.findViewById(R.id.tvChannel);
        Host.waitFor(() -> channelName.getText().length() > 0);
        show(main, player, "22-player-comments");
        youtube.stop();
    }

    /** The page's part: calls PlayerJavaInterface.METHOD as the page's script does. */
    private static void page(WebView web, String method, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("PlayerJavaInterface");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        Host.waitFor(() -> true);
    }

    /** The screen with the player's overlay window over the activity (floating, it is centred). */
    private static void show(Activity activity, View player, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // expanded, the window fills the screen under the status bar
        boolean expanded = player.getWidth() == root.getWidth();
        canvas.translate((root.getWidth() - player.getWidth()) / 2f, (root.getHeight() - player.getHeight()) / (expanded ? 1f : 2f));
        player.draw(canvas);
        File file = new File("target/screens/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " and the player: " + file);
        for (String text : Host.texts(player)) {
            System.out.println("   " + text);
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + ": "
                + Host.screenshot(activity, name));
        for (String text : Host.texts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
    }
}
