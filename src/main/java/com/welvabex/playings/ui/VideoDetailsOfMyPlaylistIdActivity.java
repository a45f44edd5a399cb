/*
 * Lists the videos saved in one of the user's local playlists, chosen by an int id from the
 * intent, and lets the user clear them all. onCreate reads the id and name, applies theme colors,
 * sets up the list, starts the load in loadVideos and registers refreshReceiver, which
 * reloads on each refresh broadcast. Clearing goes through a confirmation dialog and then a
 * UiThreadTask whose doWork deletes the rows, resets the playlist record and sends the refresh
 * broadcast, while onFinished empties the view. The clear menu item is shown only while the list
 * is non-empty, checked both when the menu is built and after each load.
 */
package com.welvabex.playings.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.VideoObject;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.LocalVideoAdapter;
import unnamed.PlayListObject;
import unnamed.PlaylistRepository;
import unnamed.PlaylistSongRepository;
import unnamed.ThemeColors;
import unnamed.UiThreadTask;
import unnamed.VideoRepository;

public  class VideoDetailsOfMyPlaylistIdActivity extends BaseAppCompatActivity {
    Toolbar toolbar;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ArrayList<VideoObject> videos;
    private VideoRepository videoSource;
    private LocalVideoAdapter videoAdapter;
    private AppPreferences themeManager;
    /**
     * Stays 0 when the intent has no playlistId, and the load then queries id 0.
     */
    private int playlistId = 0;
    private View rootView;
    PlaylistSongRepository playlistSongStore;
    private PlaylistRepository playlistEditor;
    private View emptyView;
    private TextView emptyText;
    /**
     * Null until onCreateOptionsMenu runs; load results check for null because a load can finish
     * before the menu exists.
     */
    MenuItem clearMenuItem;
    /**
     * Kept so that starting a new load cancels the one in flight.
     */
    UiThreadTask loadTask;
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_recycleview);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
        this.activity = this;
        this.themeManager = new AppPreferences(activity);
        this.videoSource = new VideoRepository(activity);
        this.playlistEditor = new PlaylistRepository(activity);
        this.playlistSongStore = new PlaylistSongRepository(activity);
        readPlaylistExtras();
        this.videoAdapter = new LocalVideoAdapter(this);
        this.videos = new ArrayList<>();
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        recyclerView.setLayoutManager(layoutManager);
        videoAdapter.setOnItemClickListener(new LocalVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Uses the list the rows show, so tapped positions index into it also while a load
                // has emptied the activity's videos field.
                AppUtils.sendVideoList(activity, videoAdapter.getVideos(), position);

            }
        });
        recyclerView.setAdapter(videoAdapter);
        progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        this.rootView = findViewById(R.id.view_root);
        this.emptyView = findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        this.emptyText = findViewById(R.id.txt_empty);
        emptyText.setText("No result");
        applyTheme();
        registerRefreshReceiver();
        loadVideos();

    }

    private void applyTheme() {
        ThemeColors theme = themeManager.getColorStore();
        toolbar.setBackgroundColor(theme.getToolbarColor());
        applyStatusBarColor(theme);
    }

    @TargetApi(android.os.Build.VERSION_CODES.M)
    private void applyStatusBarColor(ThemeColors theme) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }
    }

    /**
     * Reads the playlist id and title from the extras. onCreate calls it
     * before the list is built so the load sees the id, and ignores the returned value.
     */
    private int readPlaylistExtras() {
        Bundle bundle = getIntent().getExtras();
        // True only when the extras exist and contain playlistId; otherwise the id stays 0 and the
        // title is left unchanged.
        if (!(bundle == null || !bundle.containsKey("playlistId"))) {
            this.playlistId = bundle.getInt("playlistId");
            setTitle(bundle.getString("playlistName"));
        }
        return playlistId;
    }
    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.welvabex.playings.ACTION_REFRESH_MYPLAYLIST");
        registerReceiver(refreshReceiver, filter);
    }

    private BroadcastReceiver refreshReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("action.welvabex.playings.ACTION_REFRESH_MYPLAYLIST")) {
                // Reloads the list, including after this screen's own clear broadcasts the refresh
                // action.
                loadVideos();
            }
        }
    };

    @Override
    public void onDestroy() {
        unregisterReceiver(this.refreshReceiver);
        if (this.hardwareReceiver != null) {
            this.hardwareReceiver.unregister();
            this.hardwareReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Cancels any running load, shows the progress bar and empties videos, then fetches the
     * playlist's videos. onFinished shows either the list or the empty view and toggles the clear
     * item to match.
     */
    private void loadVideos() {
        if (loadTask != null) {
            loadTask.cancel();
        }
        progressBar.setVisibility(View.VISIBLE);
        // Emptied before the task starts, so the menu built during a load starts with the clear
        // item hidden.
        videos = new ArrayList<>();
        loadTask = new UiThreadTask(this) {
            @Override
            public void doWork() {
                videos = videoSource.getPlaylistVideos(playlistId);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progressBar.setVisibility(View.GONE);
                videoAdapter.setVideos(videos);
                if (videos.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    if (clearMenuItem != null) {
                        clearMenuItem.setVisible(true);
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    if (clearMenuItem != null) {
                        clearMenuItem.setVisible(false);
                    }
                }
            }
        };
        loadTask.start();
    }

    @Override
    public void onBackPressed() {
        if (themeManager.getFloatStatus() > 0) {
            Intent sendIntent = new Intent("action.welvabex.playings.INTENT_FLOAT_SHOW");
            sendIntent.putExtra("showFloat", themeManager.getFloatStatus());
            sendBroadcast(sendIntent);
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_clear, menu);
        this.clearMenuItem = menu.findItem(R.id.action_menu);
        // The clear item mirrors the current list; if the menu is built before the load ends, it
        // starts hidden and onFinished shows it.
        if (videos.size() > 0) {
            if (clearMenuItem != null) {
                clearMenuItem.setVisible(true);
            }
        } else {
            if (clearMenuItem != null) {
                clearMenuItem.setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only opens the confirmation dialog; nothing is deleted until Ok is pressed.
        if (id == R.id.action_menu) {
            showClearConfirmDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showClearConfirmDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.confirm));
        dialog.setMessage(getResources().getString(R.string.message_confirm_delete_all_item_of_playlist));
        dialog.setCancelable(true);
        // A null listener just dismisses the dialog.
        dialog.setNegativeButton("Cancel", null);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                clearPlaylistAsync();
            }
        });
        dialog.show();
    }
    /**
     * Deletes in doWork and then always resets videos to an empty list, so onFinished always shows
     * the empty view.
     */
    private void clearPlaylistAsync() {
        new UiThreadTask(this) {
            @Override
            public void doWork() {
                clearPlaylist();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                videos = new ArrayList<>();
                videoAdapter.setVideos(videos);
                if (videos.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }.start();
    }
    /**
     * Deletes the song rows for playlistId, then writes a PlayListObject with the same id, two
     * empty strings and 0 through updateCountAndImage, which keeps the name. Last it sends the
     * refresh broadcast, which this screen's receiver also gets, triggering a reload.
     */
    public void clearPlaylist() {
        this.playlistSongStore.deleteByPlaylistId(this.playlistId);
        this.playlistEditor.updateCountAndImage(new PlayListObject(this.playlistId, "", "", 0));
        Intent sendIntent = new Intent("action.welvabex.playings.ACTION_REFRESH_MYPLAYLIST");
        this.activity.sendBroadcast(sendIntent);
    }

}
