/*
 * Builds a screen with three lists. The first holds the user's saved playlists, the second is a
 * fixed two-entry menu for history and favorites, and the third is a horizontal row of recent
 * videos from the history repository. Playlists and recent videos load in UiThreadTask jobs, and
 * each job is kept in a field so a reload cancels the one before it. A receiver registered in
 * onCreateView reloads lists, redraws the menu or restyles the section titles when refresh or
 * color broadcasts arrive. It is unregistered in onDestroy.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.VideoObject;
import com.welvabex.playings.ui.FavoriteActivity;
import com.welvabex.playings.ui.HistoryActivity;
import com.welvabex.playings.ui.VideoDetailsOfMyPlaylistIdActivity;
import com.welvabex.playings.ui.VideoDetailsOfPlaylistActivity;

import java.util.ArrayList;

public class MoreFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private FavoriteAdapter menuAdapter;
    private MyPlaylistAdapter playlistAdapter;
    private HorizontalVideoAdapter recentAdapter;
    private PlaylistRepository playlistRepo;
    /**
     * Holds the running playlist load so loadPlaylists can cancel it before starting another.
     */
    UiThreadTask playlistLoadTask;

    private TextView playlistTitle, recentTitle;
    private VideoRepository historyRepo;
    private AppPreferences prefs;
    /**
     * Holds the running recent-videos load for the same cancel-then-restart pattern as
     * playlistLoadTask.
     */
    private UiThreadTask recentTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.view_fragment_more, container, false);
        activity = getActivity();
        playlistRepo = new PlaylistRepository(activity);
        prefs = new AppPreferences(activity);
        historyRepo = new VideoRepository(activity);
        // The setup calls must come first. They assign playlistTitle, recentTitle and the
        // adapters, which applyColorStyle and the receiver's handlers use.
        setupPlaylistList(root);
        setupMenuList(root);
        setupRecentList(root);
        registerReceiver();
        applyColorStyle();
        return root;
    }

    private void setupRecentList(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view_recent);
        recyclerView.hasFixedSize();
        // Horizontal orientation, not reversed, so the recent videos form a single
        // sideways-scrolling row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false );
        recyclerView.setLayoutManager( layoutManager);
        // With nested scrolling off, the list does not take part in a parent's nested scroll,
        // which matters because this screen stacks three lists.
        recyclerView.setNestedScrollingEnabled(false);
        recentAdapter = new HorizontalVideoAdapter(activity);
        recyclerView.setAdapter(recentAdapter);
        recentAdapter.setListener(new HorizontalVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // Passes the adapter's whole list and the tapped index, not just the single tapped
                // video.
                AppUtils.sendVideoList(activity, recentAdapter.getVideos(), pos);
            }
        });
        recentTitle = root.findViewById(R.id.txt_recent);
        loadRecent();
    }

    private void loadRecent() {
        // Cancels an earlier load still running so only the newest result reaches the adapter.
        if (recentTask != null) {
            recentTask.cancel();
        }
        recentTask = new UiThreadTask(activity) {

            // Filled by doWork and read by onFinished within the same task instance.
            ArrayList<VideoObject> recentVideos = new ArrayList<>();
            @Override
            protected void doWork() {
                recentVideos = historyRepo.getRecentHistory();
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                // The adapter is updated only in onFinished, after doWork has produced the list.
                recentAdapter.setVideos(recentVideos);
            }
        };
        recentTask.start();
    }


    private void setupMenuList(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view_2);
        recyclerView.hasFixedSize();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity );
        recyclerView.setLayoutManager( layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        menuAdapter = new FavoriteAdapter(activity);
        recyclerView.setAdapter(menuAdapter);
        menuAdapter.setListener(new FavoriteAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // Positions follow the order loadMenuItems adds items: 0 is History, 1 is
                // Favorite. Reordering there means changing these cases too.
                switch (pos) {
                    case 0:
                        activity.startActivity(new Intent(activity, HistoryActivity.class));
                        break;

                    case 1:
                        activity.startActivity(new Intent(activity, FavoriteActivity.class));
                        break;
                }
            }
        });
        loadMenuItems();
    }

    private void loadMenuItems() {
        // The menu is built in memory and is not loaded from a repository.
        ArrayList<PlayListObject> items = new ArrayList<>();
        items.add(createHistoryItem());
        items.add(createFavoriteItem());
        menuAdapter.setItems(items);
    }

    private PlayListObject createHistoryItem() {
        PlayListObject object = new PlayListObject();
        object.setName("History");
        // The fixed ids 5000 and 5001 tell the two built-in entries apart. Their clicks go through
        // the switch above, never through openPlaylist.
        object.setPlaylistId(5000);
        return object;

    }

    private PlayListObject createFavoriteItem() {
        PlayListObject object = new PlayListObject();
        object.setName("Favorite");
        object.setPlaylistId(5001);
        return object;
    }

    private void setupPlaylistList(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view_playlist);
        recyclerView.hasFixedSize();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        playlistAdapter = new MyPlaylistAdapter(activity);
        recyclerView.setAdapter(playlistAdapter);
        playlistAdapter.setListener(new MyPlaylistAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // Reads the item from the adapter's current list at the tapped position.
                openPlaylist(playlistAdapter.getItems().get(pos));
            }
        });

        ImageView addNewBtn = root.findViewById(R.id.btn_add_new);
        addNewBtn.setOnClickListener(this);
        playlistTitle = root.findViewById(R.id.txt_playlist);
        loadPlaylists();
    }

    private void openPlaylist(PlayListObject object) {
        // The YouTube playlist id decides which screen opens. With an empty one, the numeric id goes as
        // "playlistId" to VideoDetailsOfMyPlaylistIdActivity. Otherwise the YouTube id goes as
        // "playlistId" and the numeric id goes as "local" to VideoDetailsOfPlaylistActivity. For
        // example, "" with id 7 opens the first screen with playlistId 7.
        if (TextUtils.isEmpty(object.getYoutubePlaylistId())) {
            Intent intent = new Intent(activity, VideoDetailsOfMyPlaylistIdActivity.class);
            intent.putExtra("playlistId", object.getPlaylistId());
            intent.putExtra("playlistName", object.getName());
            activity.startActivity(intent);
        }else{
            Intent intent = new Intent(activity, VideoDetailsOfPlaylistActivity.class);
            intent.putExtra("playlistId", object.getYoutubePlaylistId());
            intent.putExtra("playlistName", object.getName());
            intent.putExtra("local", object.getPlaylistId());
            activity.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the add button uses this listener, so any other id is ignored.
        int id = v.getId();
        if (id == R.id.btn_add_new) {
            PlaylistDialogs.showNewPlaylistDialog(activity);
        }
    }

    /**
     * Public so code outside this fragment can reload the playlists; it follows the same
     * cancel-then-restart pattern as loadRecent.
     */
    public void loadPlaylists() {
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel();
        }
        playlistLoadTask = new UiThreadTask(activity) {
            ArrayList<PlayListObject> playlists = new ArrayList<>();
            @Override
            protected void doWork() {
                playlists = playlistRepo.getAll();
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                playlistAdapter.setItems(playlists);
            }
        };
        playlistLoadTask.start();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // These four action strings must match the sending side exactly as written, including the
        // spelling of the bookmarks action.
        filter.addAction("action.welvabex.playings.ACTION_REFRESH_MYPLAYLIST");
        filter.addAction("action.welvabex.playings.INTENT_CHANGE_COLOR_STYLE");
        filter.addAction("action.welvabex.playings.ACTION_REFESH_BOOKMARKS");
        filter.addAction("action.welvabex.playings.ACTION_REFRESH_HISTORY");
        activity.registerReceiver(actionReceiver, filter);
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.welvabex.playings.ACTION_REFRESH_MYPLAYLIST")) {
                loadPlaylists();
            } else if (action.equals("action.welvabex.playings.ACTION_REFESH_BOOKMARKS")) {
                // A bookmark change only redraws the menu, because its two entries are fixed and
                // nothing needs reloading.
                menuAdapter.notifyDataSetChanged();
            } else if (action.equals("action.welvabex.playings.ACTION_REFRESH_HISTORY")) {
                // A history change reloads the recent row and also redraws the menu.
                loadRecent();
                menuAdapter.notifyDataSetChanged();
            } else if (action.equals("action.welvabex.playings.INTENT_CHANGE_COLOR_STYLE")) {
                applyColorStyle();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Uses the activity saved in onCreateView, which is the same one the receiver was
        // registered on.
        activity.unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    private void applyColorStyle() {
        ThemeColors colors = prefs.getColorStore();
        // Builds a separate drawable for each title from the content background color and the
        // theme's active color. The two titles never share one drawable instance, since a drawable
        // keeps state per view.
        Drawable drawable = AppUtils.createLayerDrawable(ContextCompat.getColor(activity, R.color.view_content_background),
                colors.getActiveColor());
        playlistTitle.setBackground(drawable);
        Drawable drawable2 = AppUtils.createLayerDrawable(ContextCompat.getColor(activity, R.color.view_content_background),
                colors.getActiveColor());
        recentTitle.setBackground(drawable2);
    }

    public boolean isRefreshable() {
        // Always true; the screen reports itself as refreshable with no conditions.
        return true;
    }
}
