/*
 * Exercises local playlists end to end. Videos and playlists are seeded through Library into the
 * real database, then the library tab's playlist list, a freshly opened MyPlaylistActivity, the
 * per-playlist video screen and the create, add, rename, delete and clear dialogs are driven by
 * taps and typed names. Most tests check one change in several places, often reopening a screen so
 * the assertion reads what was stored rather than what one adapter holds. Toast texts are compared
 * exactly, so they pin the app's wording. The last test calls PlaylistDialogs directly to check
 * the count and cover image a playlist keeps.
 */
package com.welvabex.playings;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.helper.PlayerService;
import com.welvabex.playings.model.VideoObject;
import com.welvabex.playings.ui.HistoryActivity;
import com.welvabex.playings.ui.MyPlaylistActivity;
import com.welvabex.playings.ui.VideoDetailsOfMyPlaylistIdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import unnamed.MyPlaylistAdapter;
import unnamed.PlayListObject;
import unnamed.PlaylistDialogs;
import unnamed.PlaylistRepository;
import unnamed.VideoRepository;

import static com.welvabex.playings.Library.column;
import static com.welvabex.playings.Library.list;
import static com.welvabex.playings.Library.open;
import static com.welvabex.playings.Library.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local playlists: the library tab, MyPlaylistActivity, VideoDetailsOfMyPlaylistIdActivity and the playlist dialogs. */
@RunWith(RobolectricTestRunner.class)
public class LocalPlaylistsTest {

    @Before
    public void setUp() {
        // Starts with the network closed and no database left open by an earlier test.
        Host.newDevice();
    }

    private static RecyclerView playlists() {
        // Opens a new MyPlaylistActivity on each call, so its list is loaded from storage and not
        // taken from an earlier screen.
        return list(open(MyPlaylistActivity.class));
    }

    private static VideoDetailsOfMyPlaylistIdActivity videosOf(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailsOfMyPlaylistIdActivity.class);
        // The screen picks its playlist from the "playlistId" int extra.
        intent.putExtra("playlistId", id);
        return open(VideoDetailsOfMyPlaylistIdActivity.class, intent);
    }

    /** Opens "Add to Playlist" from the first history row. */
    private static AlertDialog addToPlaylistDialog() {
        // History must hold a video first, so callers run Library.played before this.
        Library.menu(list(open(HistoryActivity.class)), 0, R.id.menu_add_playlist);
        return Library.dialog();
    }

    @Test
    public void libraryButtonAndMyPlaylistsMenuCreateEmptyPlaylists() {
        MainActivity main = Library.library();
        RecyclerView library = main.findViewById(R.id.recycler_view_playlist);

        // The library tab's add button opens a name dialog; typing into it and pressing the
        // positive button creates the playlist and shows a toast.
        main.findViewById(R.id.btn_add_new).performClick();
        Library.type("Road", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Create playlist Road successed", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Road"), titles(library));
        MyPlaylistActivity screen = open(MyPlaylistActivity.class);
        // The same creation, this time from MyPlaylistActivity's own menu item.
        shadowOf(screen).clickMenuItem(R.id.action_add);
        Library.type("Trip", AlertDialog.BUTTON_POSITIVE);

        // The newer playlist is listed first, and the library tab, still open, picks up a playlist
        // made on another screen.
        assertEquals(asList("Trip", "Road"), titles(list(screen)));
        assertEquals(asList("Trip", "Road"), titles(library));
        // Both playlists are created empty.
        assertEquals(asList("0 video", "0 video"), column(playlists(), R.id.txt_number_video));
    }

    @Test
    public void libraryOpensAPlaylistThatPlaysFromTheTappedVideo() {
        Library.playlist(7, "Mix", "a", "b");
        MainActivity main = Library.library();
        PlayerService player = Library.player();
        RecyclerView library = main.findViewById(R.id.recycler_view_playlist);

        // a tap right after the list reloads, before it is laid out again, opens nothing
        View row = Library.row(library, 0);
        // Drains the intents started so far, so the null check below sees only this tap.
        Library.started();
        MyPlaylistAdapter adapter = (MyPlaylistAdapter) library.getAdapter();
        // Setting the same items again reloads the adapter while the old row view is still held
        // and not yet laid out.
        adapter.setItems(adapter.getItems());
        row.performClick();
        assertNull(Library.started());

        // row() lays the list out again first, and this time the tap starts the playlist's video
        // screen.
        Library.row(library, 0).performClick();
        Intent next = Library.started();
        assertEquals(VideoDetailsOfMyPlaylistIdActivity.class.getName(), next.getComponent().getClassName());
        VideoDetailsOfMyPlaylistIdActivity screen = open(VideoDetailsOfMyPlaylistIdActivity.class, next);
        // The screen takes the playlist's name as its title.
        assertEquals("Mix", screen.getTitle());
        Library.row(list(screen), 1).performClick();

        // The whole playlist is queued and b, the tapped row, plays.
        assertEquals(asList("a", "b", "b"), Library.playing(player));
    }

    @Test
    public void createFromAddDialogHoldsTheVideo() {
        Library.played("a");
        // The add dialog's neutral button leads to a name dialog, and the name typed there creates
        // a playlist that already holds the history's video.
        Library.press(addToPlaylistDialog(), AlertDialog.BUTTON_NEUTRAL);
        Library.type("Mix", AlertDialog.BUTTON_POSITIVE);

        RecyclerView playlists = playlists();
        assertEquals(asList("Mix"), titles(playlists));
        assertEquals(asList("1 video"), column(playlists, R.id.txt_number_video));
        // A tap on the new playlist opens its videos, which hold the one added.
        Library.row(playlists, 0).performClick();
        Intent next = Library.started();
        assertEquals(VideoDetailsOfMyPlaylistIdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(asList("Title a"), titles(list(open(VideoDetailsOfMyPlaylistIdActivity.class, next))));
    }

    @Test
    public void renameKeepsTheVideos() {
        Library.playlist(7, "Old", "a");

        // Renames through the row menu; a fresh screen shows the new name with the video count
        // kept.
        Library.menu(playlists(), 0, R.id.menu_rename);
        Library.type("New", AlertDialog.BUTTON_POSITIVE);

        RecyclerView playlists = playlists();
        assertEquals(asList("New"), titles(playlists));
        assertEquals(asList("1 video"), column(playlists, R.id.txt_number_video));
    }

    @Test
    public void deleteRemovesThePlaylistAndItsLinks() {
        Library.playlist(7, "Old", "a");
        Library.playlist(8, "Keep", "a");

        // The later-added Keep is listed first, so row 1 is Old.
        Library.menu(playlists(), 1, R.id.menu_delete);
        Library.press(Library.dialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals(asList("Keep"), titles(playlists()));
        // Old's links are gone, yet video a still shows in Keep, so only the deleted playlist's
        // own links were removed.
        assertEquals(Collections.emptyList(), titles(list(videosOf(7))));
        assertEquals(asList("Title a"), titles(list(videosOf(8))));
    }

    @Test
    public void addDialogPutsTheVideoInTheChosenPlaylist() {
        Library.playlist(7, "First");
        Library.playlist(8, "Second");
        Library.played("a");
        AlertDialog dialog = addToPlaylistDialog();
        // The dialog shows the playlists as a ListView of checkable rows.
        ListView rows = Host.find(dialog.getWindow().getDecorView(), ListView.class);

        // Position 1 is First, listed second as in MyPlaylistActivity; the click must leave that
        // row checked before the positive button adds to it, as the toast confirms.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertTrue(((CheckedTextView) rows.getAdapter().getView(1, null, rows)).isChecked());
        Library.press(dialog, AlertDialog.BUTTON_POSITIVE);

        assertEquals("Add Title a to Playlist First successed", ShadowToast.getTextOfLatestToast());
        // In MyPlaylistActivity order, Second then First, only First now counts the video.
        assertEquals(asList("0 video", "1 video"), column(playlists(), R.id.txt_number_video));
        assertEquals(asList("Title a"), titles(list(videosOf(7))));
    }

    @Test
    public void removeVideoFromOpenPlaylist() {
        Library.playlist(7, "Mix", "a", "b");
        // The library tab stays open while another screen edits, so its count can be checked for
        // updating too.
        RecyclerView library = Library.library().findViewById(R.id.recycler_view_playlist);
        VideoDetailsOfMyPlaylistIdActivity screen = videosOf(7);

        // Removes a, row 0, from the open playlist screen; b is left.
        Library.menu(list(screen), 0, R.id.menu_delete_video);

        assertEquals(asList("Title b"), titles(list(screen)));
        // The still-open library tab and a newly opened MyPlaylistActivity both count the one
        // video left.
        assertEquals(asList("1 video"), column(library, R.id.txt_number_video));
        assertEquals(asList("1 video"), column(playlists(), R.id.txt_number_video));
    }

    @Test
    public void clearEmptiesThePlaylistAndKeepsItsName() {
        Library.playlist(7, "Mix", "a", "b");
        RecyclerView library = Library.library().findViewById(R.id.recycler_view_playlist);
        VideoDetailsOfMyPlaylistIdActivity screen = videosOf(7);

        // action_menu asks for confirmation, and the positive button removes every video.
        shadowOf(screen).clickMenuItem(R.id.action_menu);
        Library.press(Library.dialog(), AlertDialog.BUTTON_POSITIVE);

        // A reopened screen is empty while the name stays on both lists with a zero count.
        assertEquals(Collections.emptyList(), titles(list(videosOf(7))));
        assertEquals(asList("Mix"), titles(library));
        assertEquals(asList("0 video"), column(library, R.id.txt_number_video));
        RecyclerView playlists = playlists();
        assertEquals(asList("Mix"), titles(playlists));
        assertEquals(asList("0 video"), column(playlists, R.id.txt_number_video));
    }

    @Test
    public void aTakenOrEmptyNameIsRefused() {
        MyPlaylistActivity screen = open(MyPlaylistActivity.class);

        shadowOf(screen).clickMenuItem(R.id.action_add);
        // Creates Mix, then tries the same name padded with spaces; it is refused as taken, so
        // names are compared after trimming.
        Library.type("Mix", AlertDialog.BUTTON_POSITIVE);
        shadowOf(screen).clickMenuItem(R.id.action_add);
        Library.type(" Mix ", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Playlist Mix already existed. Please try again", ShadowToast.getTextOfLatestToast());
        // Each further type() works on the latest dialog without picking the menu item again; an
        // empty name gets its own toast, and Road is then accepted.
        Library.type("", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Invalid playlist name", ShadowToast.getTextOfLatestToast());
        Library.type("Road", AlertDialog.BUTTON_POSITIVE);
        // Road, the newest, is row 0; renaming it to Mix is refused the same way, which leaves
        // Road and Mix.
        Library.menu(list(screen), 0, R.id.menu_rename);
        Library.type("Mix", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Playlist Mix already existed. Please try again", ShadowToast.getTextOfLatestToast());

        assertEquals(asList("Road", "Mix"), titles(playlists()));
    }

    @Test
    public void aVideoIsAddedOnceAndTheImageFollowsTheVideosLeft() {
        Application app = RuntimeEnvironment.getApplication();
        PlaylistRepository repository = new PlaylistRepository(app);
        Library.playlist(7, "Mix");
        for (String id : new String[]{"a", "b", "a"}) {
            VideoObject video = Library.video(id);
            // Thumbnails point at port 1 on this machine, which the closed network reaches
            // directly and where nothing listens.
            video.setThumbnail("http://127.0.0.1:1/" + id + ".jpg");
            // Adds a, b and then a again to Mix.
            PlaylistDialogs.addVideoToPlaylist(app, video, repository.getById(7));
        }
        // The second a is refused with a toast, so the count stays at two.
        assertEquals("Video already exists in Playlist Mix", ShadowToast.getTextOfLatestToast());
        assertEquals(2, repository.getById(7).getCount());
        // The cover is the thumbnail of b, the video added last.
        assertEquals("http://127.0.0.1:1/b.jpg", repository.getById(7).getImage());

        // getPlaylistVideos(7) lists a then b, so index 1 is b; removing it turns the cover to a,
        // the video left.
        PlaylistDialogs.removeVideoFromPlaylists(app, new VideoRepository(app).getPlaylistVideos(7).get(1));
        assertEquals("http://127.0.0.1:1/a.jpg", repository.getById(7).getImage());
        // Removes the last video, a.
        PlaylistDialogs.removeVideoFromPlaylists(app, new VideoRepository(app).getPlaylistVideos(7).get(0));

        PlayListObject mix = repository.getById(7);
        // An emptied playlist keeps its name, counts zero and has an empty cover.
        assertEquals(asList("Mix", 0, ""), asList(mix.getName(), mix.getCount(), mix.getImage()));
        assertEquals(Collections.emptyList(), new VideoRepository(app).getPlaylistVideos(7));
    }
}
