/*
 * Checks the channel and playlist screens reached from search results and from a video's channel
 * name, under Robolectric against a YouTubeFixture seeded in setUp. Alpha has 23 videos and 21
 * playlists, more than the 20 rows each list first shows, so scrolling to the end must load the
 * rest. Beta has two playlists plus an empty one. Each test taps a row, follows the activity it
 * started, and checks the texts and counts of the rows.
 */
package com.welvabex.playings;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.ui.DetailChannelActivity;
import com.welvabex.playings.ui.PlaylistByChannelIdActivity;
import com.welvabex.playings.ui.VideoByPlaylistIdActivity;
import com.welvabex.playings.ui.VideoInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import unnamed.ChannelPlaylistsFragment;
import unnamed.ChannelSearchFragment;
import unnamed.ChannelVideosFragment;
import unnamed.PlaylistSearchFragment;

import static com.welvabex.playings.YouTubeFixture.follow;
import static com.welvabex.playings.YouTubeFixture.fragment;
import static com.welvabex.playings.YouTubeFixture.list;
import static com.welvabex.playings.YouTubeFixture.openMain;
import static com.welvabex.playings.YouTubeFixture.openVideoInfo;
import static com.welvabex.playings.YouTubeFixture.row;
import static com.welvabex.playings.YouTubeFixture.scrollToEnd;
import static com.welvabex.playings.YouTubeFixture.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A channel's page with its videos and playlists tabs, a playlist's videos, and a channel's playlists. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPagesTest {
    private final YouTubeFixture youtube = new YouTubeFixture();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.newDevice();
        // The third argument of each playlists call matches the row counts asserted: 21 Alpha
        // lists, 2 Beta lists and 1 Empty; each Alpha list holds the 22 songs listed, shown as "22
        // videos".
        youtube.channels("UCalpha", "Alpha", 1).channels("UCbeta", "Beta", 1)
                .videos("song", "UCalpha-1", "10", "Song", 23).videos("tune", "UCbeta-1", "10", "Tune", 1)
                .playlists("PLalpha", "UCalpha-1", "Alpha list", 21, "song-1", "song-2", "song-3", "song-4",
                        "song-5", "song-6", "song-7", "song-8", "song-9", "song-10", "song-11", "song-12", "song-13",
                        "song-14", "song-15", "song-16", "song-17", "song-18", "song-19", "song-20", "song-21", "song-22")
                .playlists("PLbeta", "UCbeta-1", "Beta list", 2, "tune-1").playlists("PLempty", "UCbeta-1", "Empty", 1)
                .start();
        main = openMain();
    }

    @After
    public void tearDown() {
        youtube.stop();
    }

    /**
     * Selects the search tab, submits the query with the keyboard's search action, then picks a
     * result tab: 1 for channels and 2 for playlists, as the fragments read in the tests show.
     */
    private void search(String query, int tab) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        EditText box = main.findViewById(R.id.edt_search);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ((TabLayout) main.findViewById(R.id.tab_layout_search)).getTabAt(tab).select();
    }

    @Test
    public void channelRowOpensItsPageWithItsVideosAndPlaylists() {
        search("alpha", 1);
        RecyclerView channels = list(fragment(main, ChannelSearchFragment.class), R.id.recycler_view);
        waitForRows(channels, 1);
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        DetailChannelActivity channel = follow(main, DetailChannelActivity.class);
        assertEquals("Alpha 1", ((TextView) channel.findViewById(R.id.txt_channel_name)).getText().toString());
        // The subscriber count is shown with thousands separators.
        assertEquals("Subscribers : 1,000,000", ((TextView) channel.findViewById(R.id.txt_subscribed)).getText().toString());

        RecyclerView videos = list(fragment(channel, ChannelVideosFragment.class), R.id.recycler_view);
        // The first page holds 20 videos; all 23 rows appear only after the scroll loads the next
        // page.
        waitForRows(videos, 20);
        // A video row reads duration, title, channel and view count, in that order.
        assertEquals(Arrays.asList("03:00", "Song 1", "Alpha 1", "1M views"), row(videos, 0).subList(0, 4));
        scrollToEnd(videos);
        waitForRows(videos, 23);

        ((TabLayout) channel.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView playlists = list(fragment(channel, ChannelPlaylistsFragment.class), R.id.recycler_view);
        // Playlists page the same way: 20 rows first, then 21 after the scroll.
        waitForRows(playlists, 20);
        assertEquals(Arrays.asList("Alpha list 1", "22 videos"), row(playlists, 0).subList(0, 2));
        scrollToEnd(playlists);
        waitForRows(playlists, 21);
    }

    @Test
    public void playlistRowOpensItsVideos() {
        search("list 12", 2);
        RecyclerView playlists = list(fragment(main, PlaylistSearchFragment.class), R.id.recycler_view);
        // Row 0 is expected to be Alpha list 12, whose title the playlist screen then takes.
        waitForRows(playlists, 1);
        playlists.findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoByPlaylistIdActivity playlist = follow(main, VideoByPlaylistIdActivity.class);
        assertEquals("Alpha list 12", playlist.getTitle().toString());

        RecyclerView videos = playlist.findViewById(R.id.recycle_view);
        waitForRows(videos, 20);
        assertEquals(Arrays.asList("03:00", "Song 1", "Alpha 1", "1M views"), row(videos, 0).subList(0, 4));
        scrollToEnd(videos);
        // The playlist's 22 items come over two pages, with song-22 last at row 21.
        waitForRows(videos, 22);
        assertEquals("Song 22", row(videos, 21).get(1));
    }

    @Test
    public void channelNameInVideoInformationOpensItsPlaylistsWithoutRepeats() {
        VideoInfoActivity info = openVideoInfo(main, "song-1", "Song 1", 1000000);
        TextView channelName = info.findViewById(R.id.txt_channel);
        Host.waitFor(() -> channelName.getText().toString().equals("Alpha 1"));
        channelName.performClick();
        PlaylistByChannelIdActivity alpha = follow(info, PlaylistByChannelIdActivity.class);
        assertEquals("Alpha 1", alpha.getTitle().toString());
        RecyclerView playlists = alpha.findViewById(R.id.recycle_view);
        waitForRows(playlists, 20);
        assertEquals(Arrays.asList("Alpha list 1", "22 videos"), row(playlists, 0).subList(0, 2));
        scrollToEnd(playlists);
        // After the scroll this shows 21 rows, the same count the channel page's playlists tab
        // reaches.
        waitForRows(playlists, 21);

        // the last page: an empty playlist is left out, and the others come once
        info = openVideoInfo(main, "tune-1", "Tune 1", 1000);
        TextView betaName = info.findViewById(R.id.txt_channel);
        Host.waitFor(() -> betaName.getText().toString().equals("Beta 1"));
        betaName.performClick();
        PlaylistByChannelIdActivity beta = follow(info, PlaylistByChannelIdActivity.class);
        RecyclerView betaPlaylists = beta.findViewById(R.id.recycle_view);
        // Beta owns three playlists, Beta list 1, Beta list 2 and Empty 1, but only two rows are
        // expected.
        waitForRows(betaPlaylists, 2);
        scrollToEnd(betaPlaylists);
        // The count is checked after scrolling too, so any further page load must add no row.
        assertEquals(2, betaPlaylists.getAdapter().getItemCount());
        assertTrue(Host.texts(betaPlaylists).containsAll(Arrays.asList("Beta list 1", "Beta list 2")));
    }
}
