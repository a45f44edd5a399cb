/*
 * Robolectric tests of VideoInfoActivity's three tabs against the YouTubeStandIn server: related
 * videos (tab 0), details (tab 1) and comments (tab 2). YouTubeFixture saves a video as the one
 * played last and opens the screen from MainActivity's menu. The tests then read row texts, scroll
 * for next pages, broadcast another video to play, or stop the server. Channel Alpha 1 holds the
 * songs and talks, Beta 1 holds one game, and songs 1 and 2 have 30 comments each.
 */
package com.welvabex.playings;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.VideoObject;
import com.welvabex.playings.ui.VideoInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import unnamed.CommentFragment;
import unnamed.RelatedVideosFragment;
import unnamed.VideoInfoFragment;

import static com.welvabex.playings.YouTubeFixture.fragment;
import static com.welvabex.playings.YouTubeFixture.list;
import static com.welvabex.playings.YouTubeFixture.openMain;
import static com.welvabex.playings.YouTubeFixture.openVideoInfo;
import static com.welvabex.playings.YouTubeFixture.row;
import static com.welvabex.playings.YouTubeFixture.scrollToEnd;
import static com.welvabex.playings.YouTubeFixture.waitForRows;
import static org.junit.Assert.assertEquals;

/** A video's information, its related videos and its comments, with their next pages. */
@RunWith(RobolectricTestRunner.class)
public class VideoInfoTest {
    private final YouTubeFixture youtube = new YouTubeFixture();

    @Before
    public void setUp() throws Exception {
        Host.newDevice();
        // song-1 to song-22 are in category 10, talk-1 and talk-2 in 22, and game-1 in 20; views
        // fall by 1,000 per video from 1,000,000.
        youtube.category("10", "Music").channels("UCalpha", "Alpha", 1).channels("UCbeta", "Beta", 1)
                .videos("song", "UCalpha-1", "10", "Song", 22).videos("talk", "UCalpha-1", "22", "Talk", 2)
                .videos("game", "UCbeta-1", "20", "Game", 1).comments("song-1", 30).comments("song-2", 30).start();
    }

    @After
    public void tearDown() {
        youtube.stop();
    }

    @Test
    public void videoInformationShowsTheFetchedDetailsRelatedVideosAndCommentsWithTheirNextPages() {
        VideoInfoActivity info = openVideoInfo(openMain(), "song-1", "Song 1", 1000000);
        ((TabLayout) info.findViewById(R.id.tab_layout)).getTabAt(1).select();
        View details = fragment(info, VideoInfoFragment.class).getView();
        // The expected texts come from the fixture: likes 100 − 1 = 99, dislikes 1, Alpha 1 made
        // first with 1,000 × 1000 subscribers, and category 10 named Music.
        Host.waitFor(() -> details.findViewById(R.id.scrollView).isShown());
        assertEquals(Arrays.asList("Song 1", "Views : 1,000,000", "99", "1", "Alpha 1", "1,000,000 subscribers",
                "Subscribe", "About Song 1", "Category: ", "Music", "Added: ", "01/01/2023"), Host.texts(details));

        // the channel's other videos and the category's, not the video itself
        ((TabLayout) info.findViewById(R.id.tab_layout)).getTabAt(0).select();
        // The list holds 23 videos: song-2 to song-22 from the same channel and category, plus the
        // channel's two talks; song-1 itself and game-1, from another channel and category, are
        // left out.
        RecyclerView related = list(fragment(info, RelatedVideosFragment.class), R.id.recycler_view);
        waitForRows(related, 20);
        // Song 2 leads with 999,000 views, shown as 999K.
        assertEquals(Arrays.asList("03:00", "Song 2", "Alpha 1", "999K views"), row(related, 0).subList(0, 4));
        scrollToEnd(related);
        waitForRows(related, 23);
        assertEquals("Talk 2", row(related, 22).get(1));

        // newest first
        ((TabLayout) info.findViewById(R.id.tab_layout)).getTabAt(2).select();
        RecyclerView comments = list(fragment(info, CommentFragment.class), R.id.recycler_view);
        // Comments come 25 per page, then the last 5; comment 1 has the latest time, so it comes
        // first.
        waitForRows(comments, 25);
        assertEquals(Arrays.asList("author 1", "comment 1"), row(comments, 0));
        scrollToEnd(comments);
        waitForRows(comments, 30);
        assertEquals(Arrays.asList("author 30", "comment 30"), row(comments, 29));
    }

    /** What the app broadcasts when the player moves on to another video. */
    private static void play(VideoInfoActivity info, String id) {
        VideoObject video = new VideoObject();
        video.setId(id);
        info.sendBroadcast(new Intent("action.welvabex.playings.INTENT_PLAY_NEW_VIDEO").putExtra("videoObject", video));
        Host.waitFor(() -> true);
    }

    @Test
    public void aVideoPlayedWhileTheListsLoadShowsItsOwnListsAndTheirNextPages() {
        VideoInfoActivity info = openVideoInfo(openMain(), "song-1", "Song 1", 1000000);
        View relatedPage = fragment(info, RelatedVideosFragment.class).getView();
        View commentPage = fragment(info, CommentFragment.class).getView();
        RecyclerView related = relatedPage.findViewById(R.id.recycler_view);
        RecyclerView comments = commentPage.findViewById(R.id.recycler_view);
        waitForRows(related, 20);
        waitForRows(comments, 25);

        // Song 2, whose first related page answers 1 s late; the old list is scrolled meanwhile
        youtube.server.slowVideo("song-1", 1000);
        // Song 2's related list includes song-1, whose details answer 1 s late, so the new list
        // arrives after the old one is scrolled; its row 0 must then be Song 1, the top video
        // other than Song 2.
        play(info, "song-2");
        scrollToEnd(related);
        Host.waitFor(() -> relatedPage.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && commentPage.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Song 1", row(related, 0).get(1));

        // Song 1 again, while both next pages load; its comments answer after song 2's cancelled next page,
        // whose late answer would otherwise replace the next-page token that the comment list shares
        youtube.server.slowComments("song-1", 1000);
        // Scrolling both lists to the end starts Song 2's next pages, which playing Song 1 then
        // cancels.
        related.scrollBy(0, 100000);
        comments.scrollBy(0, 100000);
        play(info, "song-1");
        Host.waitFor(() -> relatedPage.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Song 1's related list shows Song 2 first, and its next page and its comments (25, then
        // 30) must load with Song 1's own tokens.
        assertEquals("Song 2", row(related, 0).get(1));
        scrollToEnd(related);
        waitForRows(related, 23);
        waitForRows(comments, 25);
        assertEquals(Arrays.asList("author 1", "comment 1"), row(comments, 0));
        scrollToEnd(comments);
        waitForRows(comments, 30);
    }

    @Test
    public void aVideoWithoutRelatedVideosOrCommentsOrAFailedRequestShowsNoResult() {
        MainActivity main = openMain();
        // game-1 is alone in its channel and in category 20 and has no comments, so both lists end
        // empty.
        VideoInfoActivity info = openVideoInfo(main, "game-1", "Game 1", 5);
        for (Class<? extends android.support.v4.app.Fragment> type : Arrays.asList(RelatedVideosFragment.class,
                CommentFragment.class)) {
            Host.waitFor(() -> fragment(info, type).getView().findViewById(R.id.txt_empty).isShown());
        }

        // With the server stopped, both lists' requests fail and must show the same empty text.
        youtube.stop();
        VideoInfoActivity failed = openVideoInfo(main, "song-1", "Song 1", 1000000);
        for (Class<? extends android.support.v4.app.Fragment> type : Arrays.asList(RelatedVideosFragment.class,
                CommentFragment.class)) {
            Host.waitFor(() -> fragment(failed, type).getView().findViewById(R.id.txt_empty).isShown());
        }
    }
}
