/*
 * Robolectric tests of the app's search screen against a YouTube server that YouTubeFixture seeds
 * and starts before each test and stops after it. Each test opens MainActivity on its search tab
 * and submits or types a query. It then selects a tab of the results pager and waits until that
 * fragment's RecyclerView holds the expected rows. Scrolling a list to its end loads the next
 * page, and stopping the server makes later requests fail.
 */
package com.welvabex.playings;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.welvabex.musciplaying.floating.miniplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import unnamed.ChannelAdapter;
import unnamed.ChannelSearchFragment;
import unnamed.PlaylistSearchFragment;
import unnamed.VideoSearchFragment;

import static com.welvabex.playings.YouTubeFixture.fragment;
import static com.welvabex.playings.YouTubeFixture.list;
import static com.welvabex.playings.YouTubeFixture.openMain;
import static com.welvabex.playings.YouTubeFixture.row;
import static com.welvabex.playings.YouTubeFixture.scrollToEnd;
import static com.welvabex.playings.YouTubeFixture.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

/** The search tab: suggestions while typing, and the videos, channels and playlists tabs with their next pages. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private final YouTubeFixture youtube = new YouTubeFixture();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.newDevice();
        // The counts set the paging checked below: 25 song videos, 23 Alpha channels and 22
        // playlists each fill a first page of 20 rows plus a shorter second page. The single game
        // video differs in its third argument and is expected to stay out of the 25 video rows.
        youtube.channels("UCalpha", "Alpha", 23).channels("UCbeta", "Beta", 1)
                .videos("song", "UCalpha-1", "10", "Alpha song", 25).videos("game", "UCalpha-1", "20", "Alpha game", 1)
                .videos("tune", "UCbeta-1", "10", "Beta tune", 1)
                .playlists("PLalpha", "UCalpha-1", "Alpha list", 22, "song-1").start();
        // The main activity's tab 1 holds the search box and the results pager used by every test.
        main = openMain();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
    }

    @After
    public void tearDown() {
        youtube.stop();
    }

    private void search(String query) {
        EditText box = main.findViewById(R.id.edt_search);
        box.setText(query);
        // The search runs on the keyboard's search action, not on the text change, which only
        // feeds suggestions.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.waitFor(() -> true);
    }

    /**
     * Results tab indexes are 0 for videos, 1 for channels and 2 for playlists; selecting the tab
     * first lets the fragment be found.
     */
    private RecyclerView results(Class<? extends Fragment> type, int tab) {
        ((TabLayout) main.findViewById(R.id.tab_layout_search)).getTabAt(tab).select();
        return list(fragment(main, type), R.id.recycler_view);
    }

    @Test
    public void typingShowsSuggestionsAndAChosenOneIsSearched() {
        ((EditText) main.findViewById(R.id.edt_search)).setText("bet");
        RecyclerView suggestions = main.findViewById(R.id.recycler_view_suggestion);
        // "bet" matches two entries: the Beta tune video and the Beta channel.
        Host.waitFor(() -> suggestions.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("beta tune 1"), row(suggestions, 0));
        assertEquals(Arrays.asList("beta 1"), row(suggestions, 1));

        suggestions.findViewHolderForAdapterPosition(0).itemView.performClick();
        RecyclerView videos = results(VideoSearchFragment.class, 0);
        waitForRows(videos, 1);
        assertEquals("Beta tune 1", row(videos, 0).get(1));
    }

    @Test
    public void videosChannelsAndPlaylistsTabsShowTheResultsAndTheirNextPages() {
        search("alpha");
        // videos of the music category only, most viewed first
        RecyclerView videos = results(VideoSearchFragment.class, 0);
        waitForRows(videos, 20);
        // The first four cells of a video row are its duration, title, channel and view count.
        assertEquals(Arrays.asList("03:00", "Alpha song 1", "Alpha 1", "1M views"), row(videos, 0).subList(0, 4));
        scrollToEnd(videos);
        // The second page adds the remaining 5 videos to the first 20, giving 25 rows.
        waitForRows(videos, 25);
        assertEquals("Alpha song 25", row(videos, 24).get(1));

        RecyclerView channels = results(ChannelSearchFragment.class, 1);
        waitForRows(channels, 20);
        assertEquals(Arrays.asList("Alpha 1", "1,000,000 Subscribers"), row(channels, 0));
        scrollToEnd(channels);
        waitForRows(channels, 23);
        assertEquals("Alpha 23", row(channels, 22).get(0));

        RecyclerView playlists = results(PlaylistSearchFragment.class, 2);
        waitForRows(playlists, 20);
        assertEquals(Arrays.asList("Alpha list 1", "1 video"), row(playlists, 0).subList(0, 2));
        scrollToEnd(playlists);
        waitForRows(playlists, 22);
        assertEquals("Alpha list 22", row(playlists, 21).get(0));
    }

    @Test
    public void aRecycledRowWithoutAThumbnailDropsTheEarlierPicture() {
        search("alpha");
        RecyclerView channels = results(ChannelSearchFragment.class, 1);
        waitForRows(channels, 20);
        RecyclerView.ViewHolder holder = channels.findViewHolderForAdapterPosition(0);
        ImageView thumb = holder.itemView.findViewById(R.id.img_thumb);
        // the picture that was loaded for the first channel
        BitmapDrawable picture = new BitmapDrawable(main.getResources(),
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Stands for an avatar that an earlier bind loaded into this recycled row.
        thumb.setImageDrawable(picture);

        // the row is bound again, to a channel without a thumbnail
        ChannelAdapter adapter = (ChannelAdapter) channels.getAdapter();
        adapter.getChannels().get(1).setAvatar("");
        // Rebinding the same holder to position 1 mimics recycling; the bind must replace the old
        // drawable when the avatar is empty.
        adapter.onBindViewHolder(holder, 1);
        assertNotSame(picture, thumb.getDrawable());
    }

    @Test
    public void aQueryGivenBeforeThePlaylistTabExistsIsSearchedWhenItAppears() {
        PlaylistSearchFragment playlists = new PlaylistSearchFragment();
        playlists.setQuery("alpha");
        // commitNow attaches the fragment at once, so the query set before its view existed must
        // be searched when the view is created.
        main.getSupportFragmentManager().beginTransaction().add(R.id.view_pages, playlists).commitNow();
        waitForRows(list(playlists, R.id.recycler_view), 20);
    }

    @Test
    public void noMatchOrAFailedRequestShowsNoResultAndAFailedNextPageKeepsTheList() {
        search("nothing");
        for (Class<? extends Fragment> type : Arrays.asList(VideoSearchFragment.class, ChannelSearchFragment.class,
                PlaylistSearchFragment.class)) {
            Host.waitFor(() -> fragment(main, type).getView().findViewById(R.id.txt_empty).isShown());
        }

        search("alpha");
        RecyclerView videos = results(VideoSearchFragment.class, 0);
        waitForRows(videos, 20);
        // With the server stopped, every later request fails.
        youtube.stop();
        scrollToEnd(videos);
        // A failed next page must leave the first 20 rows in place rather than clearing them.
        waitForRows(videos, 20);
        assertEquals("Alpha song 20", row(videos, 19).get(1));

        // This search fails because the server is stopped; it must empty the videos list that the
        // earlier query filled and show the empty message.
        search("alpha song");
        Host.waitFor(() -> fragment(main, VideoSearchFragment.class).getView().findViewById(R.id.txt_empty).isShown());
        assertEquals(0, videos.getAdapter().getItemCount());
    }
}
