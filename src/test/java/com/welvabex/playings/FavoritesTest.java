/*
 * Exercises favorites under Robolectric: adding them from the library, history and player menus,
 * playing from the list, deleting by menu, swipe or clear-all, and reordering by drag. The Library
 * helpers seed played and liked videos, open screens and read their rows. Most tests check a
 * screen reopened after the action, so changes must have been stored. In the library's count
 * column, row 0 follows the played videos and row 1, which opens FavoriteActivity, follows the
 * favorites.
 */
package com.welvabex.playings;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.helper.PlayerService;
import com.welvabex.playings.ui.FavoriteActivity;
import com.welvabex.playings.ui.HistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static com.welvabex.playings.Library.column;
import static com.welvabex.playings.Library.list;
import static com.welvabex.playings.Library.open;
import static com.welvabex.playings.Library.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Favorites: the library tab, FavoriteActivity and the "Add to favorite" entries, on the real database. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Before
    public void setUp() {
        Host.newDevice();
    }

    @Test
    public void libraryRowMenuAddsAFavoriteThatTheLibraryCountsAndOpens() {
        Library.played("a");
        MainActivity main = Library.library();
        RecyclerView counts = main.findViewById(R.id.recycler_view_2);
        // Row 0 counts the one played video, and the favorites row starts empty.
        assertEquals(asList("1 video", "0 video"), column(counts, R.id.txt_number_video));

        Library.menu(main.findViewById(R.id.recycler_view_recent), 0, R.id.menu_add_favorite);

        assertEquals("Video added to favorites successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("1 video", "1 video"), column(counts, R.id.txt_number_video));
        Library.row(counts, 1).performClick();
        Intent next = Library.started();
        assertEquals(FavoriteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(asList("Title a"), titles(list(open(FavoriteActivity.class, next))));
    }

    @Test
    public void playerOptionsAddThePlayingVideo() {
        Library.played("a", "b");
        Library.library();
        PlayerService player = Library.player();
        // Tapping history row 1 plays b, which the player's first option then adds.
        Library.row(list(open(HistoryActivity.class)), 1).performClick();

        Library.playerOption(player, 0);

        assertEquals("Video added to favorites successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Title b"), titles(list(open(FavoriteActivity.class))));
    }

    @Test
    public void tapPlaysTheFavoritesFromTheTappedRow() {
        Library.liked("a", "b");
        Library.library();
        PlayerService player = Library.player();

        Library.row(list(open(FavoriteActivity.class)), 1).performClick();

        // Row 1 was tapped; the expected list is a and b, then b.
        assertEquals(asList("a", "b", "b"), Library.playing(player));
    }

    @Test
    public void aTapWhileTheListReloadsPlaysTheRowsShown() {
        Library.liked("a", "b");
        Library.library();
        PlayerService player = Library.player();
        FavoriteActivity favorites = open(FavoriteActivity.class);
        View row = Library.row(list(favorites), 1);

        // the refresh reaches the screen, whose reload is still running at the tap
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action.welvabex.playings.ACTION_REFESH_BOOKMARKS"));
        // Runs queued main-thread tasks one at a time and stops as soon as the progress bar shows,
        // so the reload is still running when the old row is tapped; the loop never ends if the
        // bar never appears.
        while (favorites.findViewById(R.id.progressbar).getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        row.performClick();

        // The same result as the plain tap, so a reload in progress does not change what plays.
        assertEquals(asList("a", "b", "b"), Library.playing(player));
    }

    @Test
    public void menuAndSwipeRemoveOnlyTheFavorite() throws Exception {
        Library.played("a");
        Library.liked("a", "b", "c");
        RecyclerView counts = Library.library().findViewById(R.id.recycler_view_2);
        RecyclerView list = list(open(FavoriteActivity.class));

        // Deleting row 0 removes a from favorites only; the swipe then removes b, which is now at
        // row 0.
        Library.menu(list, 0, R.id.menu_delete_video);
        assertEquals(asList("Title b", "Title c"), titles(list));
        Library.touch(list).onSwiped(Library.holder(list, 0), ItemTouchHelper.LEFT);

        // History keeps a and favorites keep c, one video each.
        assertEquals(asList("1 video", "1 video"), column(counts, R.id.txt_number_video));
        assertEquals(asList("Title c"), titles(list(open(FavoriteActivity.class))));
        assertEquals(asList("Title a"), titles(list(open(HistoryActivity.class))));
    }

    @Test
    public void dragReorders() throws Exception {
        Library.liked("a", "b", "c");
        RecyclerView list = list(open(FavoriteActivity.class));
        ItemTouchHelper.Callback touch = Library.touch(list);

        // Each move swaps neighbours: a, b, c becomes a, c, b and then c, a, b; reopening shows
        // the order was saved.
        touch.onMove(list, Library.holder(list, 2), Library.holder(list, 1));
        touch.onMove(list, Library.holder(list, 1), Library.holder(list, 0));

        assertEquals(asList("Title c", "Title a", "Title b"), titles(list(open(FavoriteActivity.class))));
    }

    @Test
    public void clearAllEmptiesFavoritesAndKeepsHistory() {
        Library.played("a");
        Library.liked("a", "b");
        RecyclerView counts = Library.library().findViewById(R.id.recycler_view_2);
        FavoriteActivity favorites = open(FavoriteActivity.class);

        shadowOf(favorites).clickMenuItem(R.id.action_menu);
        // The menu action asks first, and Ok clears every favorite.
        Library.press(Library.dialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals(asList("1 video", "0 video"), column(counts, R.id.txt_number_video));
        FavoriteActivity reopened = open(FavoriteActivity.class);
        assertEquals(Collections.emptyList(), titles(list(reopened)));
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.view_empty).getVisibility());
        assertEquals(asList("Title a"), titles(list(open(HistoryActivity.class))));
    }

    @Test
    public void newestFavoriteComesFirstAndIsAddedOnce() {
        Library.played("a", "b");
        RecyclerView history = list(open(HistoryActivity.class));

        Library.menu(history, 1, R.id.menu_add_favorite);
        Library.menu(history, 0, R.id.menu_add_favorite);
        // The third add repeats b and is refused with a toast; a was added after b, so it comes
        // first.
        Library.menu(history, 1, R.id.menu_add_favorite);

        assertEquals("This video already exists in the favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Title a", "Title b"), titles(list(open(FavoriteActivity.class))));
        // Adding favorites leaves the order of history unchanged.
        assertEquals(asList("Title a", "Title b"), titles(list(open(HistoryActivity.class))));
    }
}
