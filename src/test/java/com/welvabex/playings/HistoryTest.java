/*
 * Drives the app's history features end to end on a Robolectric device. Library seeds the real
 * database with played or liked videos, opens MainActivity on its library tab and HistoryActivity,
 * and reads rows back only after every background load has settled. Each test checks one change in
 * several views at once: the library tab's recent list and count column, a freshly opened
 * HistoryActivity and, where it matters, FavoriteActivity and the player's queue. setUp closes the
 * database the app keeps open, so each test reads only what it seeded itself.
 */
package com.welvabex.playings;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.helper.PlayerService;
import com.welvabex.playings.ui.FavoriteActivity;
import com.welvabex.playings.ui.HistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.welvabex.playings.Library.column;
import static com.welvabex.playings.Library.list;
import static com.welvabex.playings.Library.open;
import static com.welvabex.playings.Library.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** History: what the player records, the library tab and HistoryActivity, on the real database; sharing. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void setUp() {
        // Closes the network to other machines and any database left open by an earlier test.
        Host.newDevice();
    }

    @Test
    public void playedVideoIsRecordedAndTheLibraryShowsIt() {
        Library.liked("a", "b");
        MainActivity main = Library.library();
        Library.player();
        RecyclerView counts = main.findViewById(R.id.recycler_view_2);
        // The count column lists history first, then favorites: nothing has been played yet, while
        // both liked videos count.
        assertEquals(asList("0 video", "2 videos"), column(counts, R.id.txt_number_video));

        // liked("a", "b") puts a on top, so row 1 of the favorites list is b; tapping it plays b
        // through the started player service, and the assertions below show it was recorded.
        Library.row(list(open(FavoriteActivity.class)), 1).performClick();

        assertEquals(asList("Title b"), titles(main.findViewById(R.id.recycler_view_recent)));
        assertEquals(asList("1 video", "2 videos"), column(counts, R.id.txt_number_video));
        // Row 0 of the count list is the history entry, and tapping it starts HistoryActivity;
        // started() returns that intent and forgets the others.
        Library.row(counts, 0).performClick();
        Intent next = Library.started();
        assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
        // Opening the activity with that very intent shows the same single recorded video.
        assertEquals(asList("Title b"), titles(list(open(HistoryActivity.class, next))));
    }

    @Test
    public void tapPlaysFromHistoryAndTheReplayedVideoMovesOnTopOnce() {
        // played("a", "b") gives a the higher history order, so history reads a then b.
        Library.played("a", "b");
        MainActivity main = Library.library();
        PlayerService player = Library.player();

        Library.row(list(open(HistoryActivity.class)), 1).performClick();

        // playing() lists the up-next queue, then the current video: the whole history is queued
        // and b, the tapped row, plays.
        assertEquals(asList("a", "b", "b"), Library.playing(player));
        // b moves to the top and is not duplicated, both in a reopened HistoryActivity and in the
        // library tab's recent list.
        assertEquals(asList("Title b", "Title a"), titles(list(open(HistoryActivity.class))));
        assertEquals(asList("Title b", "Title a"), titles(main.findViewById(R.id.recycler_view_recent)));
        Library.row(main.findViewById(R.id.recycler_view_recent), 1).performClick();
        // Tapping a from the recent list queues the reordered history b, a and plays a.
        assertEquals(asList("b", "a", "a"), Library.playing(player));
        // History still counts two videos, and playing added no favorite.
        assertEquals(asList("2 videos", "0 video"), column(main.findViewById(R.id.recycler_view_2), R.id.txt_number_video));
    }

    @Test
    public void menuAndSwipeRemoveOnlyTheHistoryEntry() throws Exception {
        Library.liked("a");
        Library.played("a", "b", "c");
        MainActivity main = Library.library();
        RecyclerView list = list(open(HistoryActivity.class));

        // Deletes a through its row menu; a stays a favorite, as the last assertion checks.
        Library.menu(list, 0, R.id.menu_delete_video);
        assertEquals(asList("Title b", "Title c"), titles(list));
        // Swiping row 0, now b, to the right through the screen's own touch callback removes it
        // too.
        Library.touch(list).onSwiped(Library.holder(list, 0), ItemTouchHelper.RIGHT);

        assertEquals(asList("Title c"), titles(main.findViewById(R.id.recycler_view_recent)));
        // One entry is left in history and the favorite count is untouched.
        assertEquals(asList("1 video", "1 video"), column(main.findViewById(R.id.recycler_view_2), R.id.txt_number_video));
        assertEquals(asList("Title c"), titles(list(open(HistoryActivity.class))));
        assertEquals(asList("Title a"), titles(list(open(FavoriteActivity.class))));
    }

    @Test
    public void dragReorders() throws Exception {
        Library.played("a", "b", "c");
        RecyclerView list = list(open(HistoryActivity.class));
        ItemTouchHelper.Callback touch = Library.touch(list);

        // Moves a down twice, from 0 to 1 and then from 1 to 2, giving b, c, a.
        touch.onMove(list, Library.holder(list, 0), Library.holder(list, 1));
        touch.onMove(list, Library.holder(list, 1), Library.holder(list, 2));

        // A freshly opened activity shows the new order, so the moves are stored and not only
        // shown.
        assertEquals(asList("Title b", "Title c", "Title a"), titles(list(open(HistoryActivity.class))));
    }

    @Test
    public void aDragToTheTopShowsInTheLibraryWhenItEnds() throws Exception {
        Library.played("a", "b", "c");
        MainActivity main = Library.library();
        RecyclerView list = list(open(HistoryActivity.class));
        ItemTouchHelper.Callback touch = Library.touch(list);

        // Moves c up twice to the top, giving c, a, b.
        touch.onMove(list, Library.holder(list, 2), Library.holder(list, 1));
        touch.onMove(list, Library.holder(list, 1), Library.holder(list, 0));
        // clearView ends the drag; settle() then waits for any load still running, so the library
        // tab's reload is done before it is read.
        touch.clearView(list, Library.holder(list, 0));
        Library.settle();

        assertEquals(asList("Title c", "Title a", "Title b"), titles(main.findViewById(R.id.recycler_view_recent)));
        assertEquals(asList("Title c", "Title a", "Title b"), titles(list));
    }

    @Test
    public void clearAllEmptiesHistoryAndKeepsFavorites() {
        Library.liked("a");
        Library.played("a", "b");
        MainActivity main = Library.library();
        HistoryActivity history = open(HistoryActivity.class);

        // action_menu asks for confirmation, and the positive button clears the whole history.
        shadowOf(history).clickMenuItem(R.id.action_menu);
        Library.press(Library.dialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals(Collections.emptyList(), titles(main.findViewById(R.id.recycler_view_recent)));
        // The history count drops to zero while the favorite a, though it was also played, is
        // kept.
        assertEquals(asList("0 video", "1 video"), column(main.findViewById(R.id.recycler_view_2), R.id.txt_number_video));
        assertEquals(Collections.emptyList(), titles(list(open(HistoryActivity.class))));
        assertEquals(asList("Title a"), titles(list(open(FavoriteActivity.class))));
    }

    @Test
    public void rowMenuAndPlayerOptionsShareTheWatchUrl() {
        Library.played("a", "b");
        Library.library();
        PlayerService player = Library.player();
        HistoryActivity history = open(HistoryActivity.class);

        // Shares row 0, video a, from its row menu; assertShares checks the chooser it starts.
        Library.menu(list(history), 0, R.id.menu_share);
        assertShares("a", Library.started());
        Library.row(list(history), 1).performClick();
        // Tapping row 1 played b, so row 3 of the player's options popup shares b, the video now
        // playing.
        Library.playerOption(player, 3);
        assertShares("b", Library.started());
    }

    /**
     * Checks for a chooser titled "Complete With" that wraps a plain-text ACTION_SEND whose text
     * is the YouTube watch URL of the id.
     */
    private static void assertShares(String id, Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Complete With", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://www.youtube.com/watch?v=" + id, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
