/*
 * Robolectric tests play a video from MainActivity against YouTubeFixture, expand the floating
 * player, and check its related and comments tabs together with what a signed-in user can do
 * there. setUp resets the device and starts the fixture with two channels, a Music category, 30
 * songs, 30 comments on song-1 and user u1; tearDown stops it. playAndExpand opens MainActivity,
 * creates the PlayerService it started, taps the first home row, locates the overlay that holds
 * the WebView, reports onPlayerReady for the page and taps the player to expand it. Tests that
 * need a session call signIn before they play anything.
 */
package com.welvabex.playings;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.helper.PlayerService;
import com.welvabex.playings.ui.AuthActivity;
import com.welvabex.playings.ui.VideoYoutubeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

import unnamed.MessageTask;

import static com.welvabex.playings.YouTubeFixture.openMain;
import static com.welvabex.playings.YouTubeFixture.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The expanded player's related and comments tabs against the YouTube stand-in, and what a signed-in user does
 * there (like, dislike, subscribe, add a comment).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTabsTest {
    /**
     * Each test instance builds its own fixture; setUp seeds and starts it and tearDown stops it,
     * so no server outlives its test.
     */
    private final YouTubeFixture youtube = new YouTubeFixture();
    private Application app;
    private MainActivity main;
    /**
     * The overlay window holding the player's WebView, set by findPlayer and read by text, click
     * and web.
     */
    private View player;

    @Before
    public void setUp() throws Exception {
        Host.newDevice();
        app = RuntimeEnvironment.getApplication();
        // The songs name UCharbor-1 as their channel, which is the id the subscribe test later
        // looks for in u1's subscriptions.
        youtube.channels("UCrobin", "Robin", 1).channels("UCharbor", "Harbor", 1).category("10", "Music")
                .videos("song", "UCharbor-1", "10", "Song", 30).comments("song-1", 30).user("u1", "Robin", "UCrobin-1")
                .start();
    }

    @After
    public void tearDown() {
        youtube.stop();
    }

    private void signIn() {
        // Called before the app opens, so both the activity and the player start with u1's
        // session.
        SignInHost.signedIn(youtube, "u1");
    }

    /** Plays the first video of the home tab, does the page's part, and expands the player. */
    private void playAndExpand() throws Exception {
        main = openMain();
        // Robolectric only records a started service, so the service is created from the recorded
        // intent before any row is tapped.
        Robolectric.buildService(PlayerService.class, shadowOf(app).getNextStartedService()).create();
        RecyclerView videos = main.findViewById(R.id.recyclerView);
        waitForRows(videos, 20);
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.waitFor(() -> true);
        findPlayer();
        // The page runs no script here, so the test reports onPlayerReady itself, as the page
        // would.
        Host.page(web(), "onPlayerReady");
        View touch = player.findViewById(R.id.viewTouch);
        // A down and an up at the same point with no move in between counts as a tap, and a tap
        // expands the player.
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
        Host.waitFor(() -> true);
    }

    private void findPlayer() {
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            // Walks every overlay view and keeps the last one that contains R.id.webView.
            if (view.findViewById(R.id.webView) != null) player = view;
        }
    }

    private ShadowWebView web() {
        return shadowOf((WebView) player.findViewById(R.id.webView));
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        Host.waitFor(() -> true);
    }

    /** Opens the comments tab and waits for the video's details. */
    private void openComments() {
        click(R.id.txt_comment);
        // tvChannel only reads Harbor 1 once the video's details have arrived, so this is the wait
        // for the details.
        Host.waitFor(() -> text(R.id.tvChannel).equals("Harbor 1"));
    }

    @Test
    public void aLateDetailsAnswerAfterNextLeavesTheNewVideo() throws Exception {
        // Slows the details answer for song-1 so that it arrives after Next has already moved on
        // to song 2.
        youtube.server.slowVideo("song-1", 3000);
        playAndExpand();
        // Opening the comments tab first starts a details request for song-1, which is the one
        // that arrives late.
        click(R.id.txt_comment);
        click(R.id.img_next);
        Host.waitFor(() -> text(R.id.tvNameVideo).equals("Song 2"));
        // every load has ended, the late one too
        Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof MessageTask));

        // With state 1 and a report of 5 of 200 seconds, the label reads 00:05/03:20 for Song 2,
        // and notification 101 also names Song 2, so the late answer overwrote neither.
        Host.page(web(), "onPlayerStateChanged", 1);
        Host.page(web(), "onCurrentTimeChanged", 5L, 200L);
        assertEquals("Song 2", text(R.id.tvNameVideo));
        assertTrue(Host.texts(player).contains("00:05/03:20"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        View notification = shadowOf(manager).getNotification(101).contentView.apply(app, new FrameLayout(app));
        assertTrue(Host.texts(notification).contains("Song 2"));
    }

    @Test
    public void relatedTabListsTheRelatedVideosAndARowTapMakesThemTheQueue() throws Exception {
        playAndExpand();
        // The related tab lists 20 rows, and row 0 is Song 2 from Harbor 1.
        click(R.id.txt_related);
        ListView related = player.findViewById(R.id.listview_related);
        Host.waitFor(() -> related.getCount() == 20);
        List<String> row = Host.texts(related.getAdapter().getView(0, null, related));
        assertTrue(row.toString(), row.containsAll(Arrays.asList("Song 2", "Harbor 1", "999K views", "03:00")));

        // Tapping row 0 loads song-2 in the page and makes the related list the up-next queue, so
        // that queue also holds 20 rows.
        related.performItemClick(null, 0, 0);
        Host.waitFor(() -> true);
        assertEquals("javascript:loadVideo(\"song-2\");", web().getLastLoadedUrl());
        assertEquals(20, ((ListView) player.findViewById(R.id.listview_upnext)).getCount());
    }

    @Test
    public void commentsTabShowsTheVideosDetailsAndItsCommentsPageByPage() throws Exception {
        playAndExpand();
        openComments();
        assertEquals("Song 1", text(R.id.tvNameVideo));
        assertEquals("Views : 1,000,000", text(R.id.tvViews));
        assertEquals("99", text(R.id.tvLikes));
        assertEquals("1", text(R.id.tvDislikes));
        assertEquals("999,000 subscribers", text(R.id.tvSubscribed));
        // The arrow shows the description, the category and the date the video was added.
        click(R.id.imgArrow);
        assertEquals(View.VISIBLE, player.findViewById(R.id.tvInfomation).getVisibility());
        assertEquals("About Song 1", text(R.id.tvInfomation));
        assertEquals("Music", text(R.id.tvCategory));
        assertEquals("01/01/2023", text(R.id.tvDateAdded));

        ListView comments = player.findViewById(R.id.lvComment);
        // the header, 25 comments and the loading row; the rest comes at the end of the list
        Host.waitFor(() -> comments.getCount() == 27);
        // The drag loads the second page: 27 rows become 31, which is the header plus all 30
        // comments with the loading row gone, so row 30 holds comment 30.
        dragToEnd(comments);
        Host.waitFor(() -> comments.getCount() == 31);
        assertEquals("comment 30", ((TextView) comments.getAdapter().getView(30, null, comments).findViewById(R.id.txt_comment)).getText().toString());
    }

    @Test
    public void signedInLikeAndDislikeRateTheVideo() throws Exception {
        signIn();
        playAndExpand();
        openComments();
        // The like is stored as u1's rating for song-1, and the count shown goes from 99 to 100.
        click(R.id.layoutLike);
        Host.waitFor(() -> "like".equals(youtube.server.user("u1").ratings.get("song-1")));
        Host.waitFor(() -> text(R.id.tvLikes).equals("100"));
        assertTrue(player.findViewById(R.id.btLike).isSelected());

        // Switching to dislike puts the likes back to 99, raises the dislikes from 1 to 2 and
        // unselects the like button.
        click(R.id.layoutDislike);
        Host.waitFor(() -> "dislike".equals(youtube.server.user("u1").ratings.get("song-1")));
        Host.waitFor(() -> text(R.id.tvDislikes).equals("2"));
        assertEquals("99", text(R.id.tvLikes));
        assertTrue(player.findViewById(R.id.btDislike).isSelected());
        assertFalse(player.findViewById(R.id.btLike).isSelected());
    }

    @Test
    public void aDislikeBeforeTheDetailsCountsOnFromTheLikedListsDislikes() throws Exception {
        signIn();
        // u1 already likes song-1 and its details are slowed, so the dislike is tapped before the
        // player has the video's own counts.
        youtube.server.user("u1").ratings.put("song-1", "like");
        youtube.server.slowVideo("song-1", 2000);
        main = openMain();
        Robolectric.buildService(PlayerService.class, shadowOf(app).getNextStartedService()).create();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        Host.waitFor(() -> true);
        RecyclerView account = main.findViewById(R.id.recycler_view_account);
        // Account row 2 is Liked Videos; follow returns the VideoYoutubeActivity that it started,
        // where Song 1 is row 0.
        account.findViewHolderForAdapterPosition(2).itemView.performClick();
        RecyclerView liked = YouTubeFixture.follow(main, VideoYoutubeActivity.class).findViewById(R.id.recycle_view);
        Host.waitFor(() -> Host.texts(liked).contains("Song 1"));
        liked.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.waitFor(() -> true);
        findPlayer();
        // tapped while the details still load: the count goes on from the one the list gave (1 dislike)
        click(R.id.layoutDislike);
        Host.waitFor(() -> "dislike".equals(youtube.server.user("u1").ratings.get("song-1")));
        Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof MessageTask));
        // With every load ended, the count is the list's 1 dislike plus this one, which makes 2.
        assertEquals("2", text(R.id.tvDislikes));
    }

    @Test
    public void signedInSubscribeAndUnsubscribe() throws Exception {
        signIn();
        playAndExpand();
        openComments();
        // The first tap subscribes u1 to the song's channel; the second tap only asks for
        // confirmation, and only the positive button unsubscribes.
        click(R.id.btSubscribe);
        Host.waitFor(() -> youtube.server.user("u1").subscriptions.contains("UCharbor-1"));
        Host.waitFor(() -> "Subscribed".equals(ShadowToast.getTextOfLatestToast()));

        click(R.id.btSubscribe);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains("You want Unsubscribe this channel?"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> !youtube.server.user("u1").subscriptions.contains("UCharbor-1"));
        Host.waitFor(() -> "Unsubscribe".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signedInAddCommentPostsItAndTheCommentsReload() throws Exception {
        signIn();
        playAndExpand();
        openComments();
        click(R.id.btAddComment);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("Write comment"));
        EditText box = Host.find(dialog.getWindow().getDecorView(), EditText.class);
        // The text is padded with spaces, and the posted comment comes back trimmed as What a song
        // in row 1, just under the header.
        box.setText("  What a song  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView comments = player.findViewById(R.id.lvComment);
        Host.waitFor(() -> "Add comment successed".equals(ShadowToast.getTextOfLatestToast()));
        Host.waitFor(() -> comments.getCount() > 1 && "What a song".equals(((TextView) comments.getAdapter()
                .getView(1, null, comments).findViewById(R.id.txt_comment)).getText().toString()));
    }

    /** The user drags the list up to its end and lets go. */
    private static void dragToEnd(ListView list) {
        // Starts one pixel above the bottom and moves up 10 px per step for 300 steps with event
        // times 100 ms apart, then lifts 3000 px up, so the list reaches its last row, where the
        // next page is requested.
        float y = list.getHeight() - 1;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 300; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 100 * i, MotionEvent.ACTION_MOVE, 10, y - 10 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100 * 310, MotionEvent.ACTION_UP, 10, y - 3000, 0));
        Host.waitFor(() -> true);
    }


    // --- the rules ---

    @Test
    public void signedOutALikeAsksToSignInAndIsDoneOnceSignedIn() throws Exception {
        // A second SignInHost on the same server serves the sign-in pages, and the test stops it
        // at the end.
        SignInHost signInPages = new SignInHost(youtube.server);
        playAndExpand();
        openComments();
        click(R.id.layoutLike);
        // Signed out, the like opens the login dialog instead of rating, and its positive button
        // leads on to AuthActivity.
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(login.getWindow().getDecorView()).contains(app.getString(R.string.message_login)));
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);

        YouTubeFixture.follow(main, AuthActivity.class);
        // Once u1 has signed in, the pending like is carried out with no further tap.
        signInPages.server.signInAs("u1");
        SignInHost.browse();
        Host.waitFor(() -> "like".equals(youtube.server.user("u1").ratings.get("song-1")));
        signInPages.server.stop();
    }
}
