package com.welvabex.playings;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.helper.PlayerService;
import com.welvabex.playings.model.VideoObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.IdNamePair;
import unnamed.PlayListObject;
import unnamed.PlaylistRepository;
import unnamed.PlaylistSongRepository;
import unnamed.UiThreadTask;
import unnamed.VideoRepository;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the library tests (favorites, history, local playlists): videos as the lists carry
 * them, screens opened the way the app opens them, rows, row menus and dialogs.
 */
final class Library {

    private Library() {
    }

    static VideoObject video(String id) {
        VideoObject video = new VideoObject();
        video.setId(id);
        video.setTitle("Title " + id);
        video.setAuthor("Channel " + id);
        video.setThumbnail("");
        video.setPublishedAt("2020-01-01T00:00:00");
        return video;
    }

    /** Stores videos as played, the first one played last (it heads the history). */
    static void played(String... ids) {
        VideoRepository repository = new VideoRepository(RuntimeEnvironment.getApplication());
        for (int i = 0; i < ids.length; i++) {
            VideoObject video = video(ids[i]);
            video.setHistoryOrder(ids.length - i);
            repository.saveVideo(video);
            repository.updateHistory(video);
        }
        new AppPreferences(RuntimeEnvironment.getApplication()).setHistoryCount(ids.length + 1);
    }

    /** Stores favorites, the first one added last (it heads the list). */
    static void liked(String... ids) {
        VideoRepository repository = new VideoRepository(RuntimeEnvironment.getApplication());
        for (int i = 0; i < ids.length; i++) {
            VideoObject video = video(ids[i]);
            video.setFavoriteOrder(ids.length - i);
            repository.saveVideo(video);
            repository.updateFavorite(video);
        }
        new AppPreferences(RuntimeEnvironment.getApplication()).setBookmarkCount(ids.length + 1);
    }

    /** Stores a local playlist holding the videos, in that order. */
    static void playlist(int id, String name, String... ids) {
        Application app = RuntimeEnvironment.getApplication();
        new PlaylistRepository(app).addPlaylist(new PlayListObject(id, name, "", ids.length));
        for (String videoId : ids) {
            new PlaylistSongRepository(app).addSong(new IdNamePair(id, videoId));
            new VideoRepository(app).saveVideo(video(videoId));
        }
        new AppPreferences(app).setPlaylistCount(id + 1);
    }

    /** The touch callback the screen installed on its list. */
    static ItemTouchHelper.Callback touch(RecyclerView list) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                return (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i));
            }
        }
        return null;
    }

    static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        titles(list);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Runs the main looper until no load (UiThreadTask) of the app is left running. */
    static void settle() {
        Host.waitFor(() -> {
            if (loading()) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            return !loading();
        });
    }

    private static boolean loading() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof UiThreadTask && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** MainActivity on its library tab, with the player service it started. */
    static MainActivity library() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = open(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        settle();
        return main;
    }

    /** The latest activity the app started (from any of its screens or the player); forgets the others. */
    static Intent started() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent latest = app.getNextStartedActivity();
        app.clearNextStartedActivities();
        return latest;
    }

    static PlayerService player() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(PlayerService.class, started).create().get();
    }

    private static List<View> windows(PlayerService player) {
        return ((ShadowWindowManagerImpl) Shadow.extract(player.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The player's overlay window. */
    private static View playerView(PlayerService player) {
        for (View window : windows(player)) {
            if (window.findViewById(R.id.listview_upnext) != null) {
                return window;
            }
        }
        return null;
    }

    /** The ids of the player's up-next queue, then the id of the video it plays. */
    static List<String> playing(PlayerService player) {
        settle();
        ListView upNext = playerView(player).findViewById(R.id.listview_upnext);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < upNext.getAdapter().getCount(); i++) {
            ids.add(((PlayerService.VideoQueueAdapter) upNext.getAdapter()).getItems().get(i).getId());
        }
        ids.add(player.getCurrentVideo().getId());
        return ids;
    }

    /** Opens the player's options popup and picks the row. */
    static void playerOption(PlayerService player, int row) {
        settle();
        playerView(player).findViewById(R.id.img_option).performClick();
        List<View> windows = windows(player);
        ListView options = Host.find(windows.get(windows.size() - 1), ListView.class);
        options.performItemClick(null, row, row);
        settle();
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycle_view);
    }

    /** The titles the list shows, top to bottom, once its load has ended. */
    static List<String> titles(RecyclerView list) {
        return column(list, R.id.txt_name);
    }

    /** The texts of one view of each row, top to bottom. */
    static List<String> column(RecyclerView list, int viewId) {
        settle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            texts.add(((TextView) row.findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    static View row(RecyclerView list, int position) {
        titles(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the row's option menu and picks the item. */
    static void menu(RecyclerView list, int position, int itemId) {
        row(list, position).findViewById(R.id.btn_option).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        settle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the name into the latest dialog's field and presses its button. */
    static void type(String name, int button) {
        AlertDialog dialog = dialog();
        EditText input = Host.find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText(name);
        press(dialog, button);
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        settle();
    }
}
