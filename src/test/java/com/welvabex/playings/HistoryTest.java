package com.welvabex.playings;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.ui.FavoriteActivity;
import com.welvabex.playings.ui.HistoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.welvabex.playings.Library.list;
import static com.welvabex.playings.Library.open;
import static com.welvabex.playings.Library.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** History: HistoryActivity, on the real database. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void setUp() {
        Host.closeNetwork();
    }

    @After
    public void tearDown() {
        Library.closeDatabase();
    }

    @Test
    public void menuAndSwipeRemoveOnlyTheHistoryEntry() throws Exception {
        Library.liked("a");
        Library.played("a", "b", "c");
        RecyclerView list = list(open(HistoryActivity.class));

        Library.menu(list, 0, R.id.menu_delete_video);
        assertEquals(asList("Title b", "Title c"), titles(list));
        Library.touch(list).onSwiped(Library.holder(list, 0), ItemTouchHelper.RIGHT);

        assertEquals(asList("Title c"), titles(list(open(HistoryActivity.class))));
        assertEquals(asList("Title a"), titles(list(open(FavoriteActivity.class))));
    }

    @Test
    public void dragReorders() throws Exception {
        Library.played("a", "b", "c");
        RecyclerView list = list(open(HistoryActivity.class));
        ItemTouchHelper.Callback touch = Library.touch(list);

        touch.onMove(list, Library.holder(list, 0), Library.holder(list, 1));
        touch.onMove(list, Library.holder(list, 1), Library.holder(list, 2));

        assertEquals(asList("Title b", "Title c", "Title a"), titles(list(open(HistoryActivity.class))));
    }

    @Test
    public void clearAllEmptiesHistoryAndKeepsFavorites() {
        Library.liked("a");
        Library.played("a", "b");
        HistoryActivity history = open(HistoryActivity.class);

        shadowOf(history).clickMenuItem(R.id.action_menu);
        Library.press(Library.dialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals(Collections.emptyList(), titles(list(open(HistoryActivity.class))));
        assertEquals(asList("Title a"), titles(list(open(FavoriteActivity.class))));
    }

    @Test
    public void rowMenuSharesTheWatchUrl() {
        Library.played("a");
        HistoryActivity history = open(HistoryActivity.class);

        Library.menu(list(history), 0, R.id.menu_share);

        Intent chooser = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Complete With", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://www.youtube.com/watch?v=a", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
