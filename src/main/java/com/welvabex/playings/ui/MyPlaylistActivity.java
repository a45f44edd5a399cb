/*
 * Lists the user's playlists from PlaylistRepository in a themed RecyclerView screen. onCreate
 * sets up the toolbar and adapter, starts a background load through loadPlaylists and then
 * registers a receiver. That receiver reloads the list whenever a refresh-myplaylist broadcast
 * arrives. Tapping a row opens VideoDetailsOfMyPlaylistIdActivity, and the add menu opens
 * PlaylistDialogs' new-playlist dialog. Back broadcasts the float-show action instead of finishing
 * while the saved float status is positive.
 */
package com.welvabex.playings.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.MyPlaylistAdapter;
import unnamed.PlayListObject;
import unnamed.PlaylistDialogs;
import unnamed.PlaylistRepository;
import unnamed.ThemeColors;
import unnamed.UiThreadTask;

public class MyPlaylistActivity extends BaseAppCompatActivity {

    private RecyclerView recyclerView;
    private ArrayList<PlayListObject> playlists;
    private MyPlaylistAdapter adapter;

    AppPreferences settings;
    Toolbar toolbar;
    View rootView;

    private PlaylistRepository playlistStore;

    private ProgressBar progressBar;
    private View emptyView;
    private TextView emptyText;

    private UiThreadTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_recycleview);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is checked for null before the up button is enabled.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toolbar navigation goes through onBackPressed, so the float-status check applies
                // here too.
                onBackPressed();
            }
        });
        setTitle("My Playlist");

        settings = new AppPreferences(this);
        playlistStore = new PlaylistRepository(this);
        rootView = findViewById(R.id.view_root);

        emptyView = findViewById(R.id.view_empty);
        emptyText = findViewById(R.id.txt_empty);
        progressBar = findViewById(R.id.progressbar);

        adapter = new MyPlaylistAdapter(this);
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new MyPlaylistAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the item from the adapter's own list, so the position indexes what is
                // actually shown rather than the playlists field.
                openPlaylist(adapter.getItems().get(position));
            }
        });

        applyStatusBarStyle();
        // The load starts before the receiver is registered, so a refresh broadcast arriving in
        // between is not received.
        loadPlaylists();
        registerActionReceiver();
    }

    // Reloads the playlists in the background and shows the empty view when there are none.
    private void loadPlaylists() {
        // Cancels any load still in progress so that a refresh restarts it.
        if (loadTask != null) {
            loadTask.cancel();
        }
        // The field is reset to an empty list while the task runs.
        playlists = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        loadTask = new UiThreadTask(MyPlaylistActivity.this) {
            @Override
            public void doWork() {
                playlists = playlistStore.getAll();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progressBar.setVisibility(View.GONE);
                adapter.setItems(playlists);
                // A null or empty result shows the empty view, and any non-empty list hides it.
                emptyView.setVisibility(playlists != null && playlists.size() > 0 ?
                        View.GONE : View.VISIBLE);
            }
        };
        loadTask.start();
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver
            () {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also includes the hidden-ads action, but those intents fail this check
            // and are ignored.
            if (intent.getAction().equals("action.welvabex.playings.ACTION_REFRESH_MYPLAYLIST")
                    ) {
                loadPlaylists();
            }
        }
    };

    private void registerActionReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.welvabex.playings.ACTION_REFRESH_MYPLAYLIST");
        intentFilter.addAction("action.welvabex.playings.INTENT_HIDDEN_ADS_WHEN_PLAYING");
        // Registered once in onCreate and unregistered in onDestroy.
        registerReceiver(refreshReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A positive float status sends the float-show broadcast with that status and leaves this
        // screen open; only a status of 0 or below finishes.
        if (settings.getFloatStatus() > 0) {
            Intent intent = new Intent("action.welvabex.playings.INTENT_FLOAT_SHOW");
            intent.putExtra("showFloat", settings.getFloatStatus());
            sendBroadcast(intent);
        } else {
            finish();
        }
    }

    /**
     * Tints the toolbar with the theme's primary colour and then applies the status-bar colour.
     */
    private void applyStatusBarStyle() {
        ThemeColors store = settings.getColorStore();
        toolbar.setBackgroundColor(store.getPrimaryColor());
        applyStatusBar(store);
    }

    private void applyStatusBar(ThemeColors store) {
        // The status-bar colour is set only on API 21 and above, after enabling system bar
        // backgrounds and clearing translucent status.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(store.getStatusBarColor());
        }
    }

    private void openPlaylist(PlayListObject item) {
        // Only playlists with an empty YouTube playlist id are opened, passing their playlistId and name as
        // extras; tapping any other item does nothing.
        if (TextUtils.isEmpty(item.getYoutubePlaylistId())) {
            Intent intent = new Intent(
                    MyPlaylistActivity.this,
                    VideoDetailsOfMyPlaylistIdActivity.class);
            intent.putExtra("playlistId", item.getPlaylistId());
            intent.putExtra("playlistName", item.getName());
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        // Returning true makes the add item appear in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            // The add action opens the new-playlist dialog and returns true, so the event is not
            // passed to the base class.
            PlaylistDialogs.showNewPlaylistDialog(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
