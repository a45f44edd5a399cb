package com.welvabex.playings;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.ui.FavoriteActivity;
import com.welvabex.playings.ui.HistoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static com.welvabex.playings.Library.list;
import static com.welvabex.playings.Library.open;
import static com.welvabex.playings.Library.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Favorites: FavoriteActivity and the "Add to favorite" entries, on the real database. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Before
    public void setUp() {
        Host.closeNetwork();
    }

    @After
    public void tearDown() {
        Library.closeDatabase();
    }

    @Test
    public void videoRowMenuAddsToFavorites() {
        Library.played("a");
        Library.menu(list(open(HistoryActivity.class)), 0, R.id.menu_add_favorite);

        assertEquals("Video added to favorites successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Title a"), titles(list(open(FavoriteActivity.class))));
    }

    @Test
    public void menuAndSwipeRemoveOnlyTheFavorite() throws Exception {
        Library.played("a");
        Library.liked("a", "b", "c");
        RecyclerView list = list(open(FavoriteActivity.class));

        Library.menu(list, 0, R.id.menu_delete_video);
        assertEquals(asList("Title b", "Title c"), titles(list));
        Library.touch(list).onSwiped(Library.holder(list, 0), ItemTouchHelper.LEFT);

        assertEquals(asList("Title c"), titles(list(open(FavoriteActivity.class))));
        assertEquals(asList("Title a"), titles(list(open(HistoryActivity.class))));
    }

    @Test
    public void dragReorders() throws Exception {
        Library.liked("a", "b", "c");
        RecyclerView list = list(open(FavoriteActivity.class));
        ItemTouchHelper.Callback touch = Library.touch(list);

        touch.onMove(list, Library.holder(list, 2), Library.holder(list, 1));
        touch.onMove(list, Library.holder(list, 1), Library.holder(list, 0));

        assertEquals(asList("Title c", "Title a", "Title b"), titles(list(open(FavoriteActivity.class))));
    }

    @Test
    public void clearAllEmptiesFavoritesAndKeepsHistory() {
        Library.played("a");
        Library.liked("a", "b");
        FavoriteActivity favorites = open(FavoriteActivity.class);

        shadowOf(favorites).clickMenuItem(R.id.action_menu);
        Library.press(Library.dialog(), AlertDialog.BUTTON_POSITIVE);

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
        Library.menu(history, 1, R.id.menu_add_favorite);

        assertEquals("This video already exists in the favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Title a", "Title b"), titles(list(open(FavoriteActivity.class))));
        assertEquals(asList("Title a", "Title b"), titles(list(open(HistoryActivity.class))));
    }
}
