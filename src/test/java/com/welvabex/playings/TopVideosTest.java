/*
 * Robolectric tests of the home tab against the YouTubeStandIn server, which YouTubeFixture fills
 * with 24 music videos and 2 car videos. Each test opens MainActivity and waits for the first page
 * of 20 rows, then scrolls, picks categories or stops the server, reading each row as the texts of
 * its views. A video's views are 1000 × (1000 − its place in the data), so Song 1 has 1,000,000
 * and Car 2, the 26th, has 975,000.
 */
package com.welvabex.playings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvabex.musciplaying.floating.miniplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import unnamed.TopVideosFragment;

import static com.welvabex.playings.YouTubeFixture.fragment;
import static com.welvabex.playings.YouTubeFixture.openMain;
import static com.welvabex.playings.YouTubeFixture.row;
import static com.welvabex.playings.YouTubeFixture.scrollToEnd;
import static com.welvabex.playings.YouTubeFixture.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home tab: top videos by category, the next page on scroll. */
@RunWith(RobolectricTestRunner.class)
public class TopVideosTest {
    /**
     * A new fixture per test, so no test shares data or a server with another.
     */
    private final YouTubeFixture youtube = new YouTubeFixture();

    @Before
    public void setUp() throws Exception {
        Host.newDevice();
        // Songs are in category 10 and cars in category 2; durations default to PT3M, shown as
        // 03:00.
        youtube.channels("UCmusic", "Harbor", 1).channels("UCcars", "Wheels", 1)
                .videos("song", "UCmusic-1", "10", "Song", 24).videos("car", "UCcars-1", "2", "Car", 2).start();
    }

    @After
    public void tearDown() {
        youtube.stop();
    }

    @Test
    public void homeTabShowsTopVideosByCategoryWithTheNextPageOnScroll() {
        MainActivity main = openMain();
        RecyclerView videos = main.findViewById(R.id.recyclerView);
        // "All" holds all 26 videos, so the first page has 20 rows and scrolling brings the other
        // 6.
        waitForRows(videos, 20);
        assertEquals(Arrays.asList("03:00", "Song 1", "Harbor 1", "1M views"), row(videos, 0).subList(0, 4));

        scrollToEnd(videos);
        waitForRows(videos, 26);
        assertEquals(Arrays.asList("03:00", "Car 2", "Wheels 1", "975K views"), row(videos, 25).subList(0, 4));
        // the last page is shown: no more pages
        scrollToEnd(videos);
        // Still 26 rows, with no loading row last, after scrolling past the last page.
        waitForRows(videos, 26);

        // "Autos & Vehicles" (category 2)
        RecyclerView categories = main.findViewById(R.id.recyclerViewCate);
        // Position 1 of the category list is category 2, which holds only car-1 and car-2, with
        // Car 1 first by views.
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitForRows(videos, 2);
        assertEquals("Car 1", row(videos, 0).get(1));
    }

    @Test
    public void aCountOfFiveCharactersLosesItsDecimalPoint() {
        // Index 25 is car-2; 10,500 views must read "10K views", not "10.5K".
        youtube.data.videos.get(25).views = 10500;
        View home = fragment(openMain(), TopVideosFragment.class).getView();
        RecyclerView videos = home.findViewById(R.id.recyclerView);
        waitForRows(videos, 20);
        RecyclerView categories = home.findViewById(R.id.recyclerViewCate);
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitForRows(videos, 2);
        // Car 2 comes second in its category because car-1 keeps 976,000 views.
        assertEquals(Arrays.asList("Car 2", "10K views"), Arrays.asList(row(videos, 1).get(1), row(videos, 1).get(3)));
    }

    @Test
    public void aCategoryPickedWhileALoadRunsShowsOnlyItsOwnVideosAndPages() throws Exception {
        View home = fragment(openMain(), TopVideosFragment.class).getView();
        RecyclerView categories = home.findViewById(R.id.recyclerViewCate);
        RecyclerView videos = home.findViewById(R.id.recyclerView);
        waitForRows(videos, 20);
        // the details of "All"'s second page and of "Autos & Vehicles" answer 1 s late
        youtube.server.slowVideo("car-1", 1000);

        // "Comedy" is picked when the next page of "All" has come back but is not shown yet
        scrollToEnd(videos);
        // car-1 is on All's second page, so its 1 s delay falls inside this 2.5 s sleep: the
        // page's details have answered but the page is not yet displayed.
        Thread.sleep(2500);
        categories.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Comedy, at position 2, has no videos, so the empty text shows.
        Host.waitFor(() -> home.findViewById(R.id.txt_empty).isShown());

        // "All" is picked while "Autos & Vehicles" still loads; that load ends later
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.waitFor(() -> true);
        // its search has answered (the shared next-page token is written then); its details still load
        Thread.sleep(500);
        // The slow Autos & Vehicles load is still running when All is picked, and its answer
        // arrives during the next 2.5 s sleep.
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForRows(videos, 20);
        Thread.sleep(2500);
        // The next page must be fetched with All's token: 21 rows mean 20 plus the loading row,
        // and 26 rows ending in Car 2 show that no Autos & Vehicles page took its place.
        scrollToEnd(videos);
        // the loading row ends the list shown
        Host.waitFor(() -> videos.getAdapter().getItemCount() == 21);
        waitForRows(videos, 26);
        assertEquals("Car 2", row(videos, 25).get(1));
    }

    @Test
    public void categoryWithoutVideosOrAFailedRequestShowsNoResult() {
        View home = fragment(openMain(), TopVideosFragment.class).getView();
        RecyclerView categories = home.findViewById(R.id.recyclerViewCate);
        waitForRows(home.findViewById(R.id.recyclerView), 20);
        // "Comedy" (category 23) has no video
        categories.findViewHolderForAdapterPosition(2).itemView.performClick();
        Host.waitFor(() -> home.findViewById(R.id.txt_empty).isShown());

        // With the server stopped the category request fails; once the progress bar hides, the
        // empty text must show, as it does for a category without videos.
        youtube.stop();
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.waitFor(() -> !home.findViewById(R.id.progressBar).isShown());
        assertTrue(home.findViewById(R.id.txt_empty).isShown());
    }
}
