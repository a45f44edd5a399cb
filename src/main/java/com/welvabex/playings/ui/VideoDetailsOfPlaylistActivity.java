/*
 * Shows the videos of one playlist, received in the launching intent, as a vertical list that
 * fetches further pages as the user scrolls near the end. onCreate wires up the toolbar, list,
 * scroll and click listeners and theme colors, then starts the first load and registers a
 * broadcast receiver that onDestroy unregisters. Each load is a UiThreadTask: doWork asks
 * YouTubeClient for videos, and onFinished hands them to the adapter and the progress and empty
 * views. Only one task is kept in loadTask, and every new load cancels the one before it. The
 * loading flag stops the scroll listener from starting a page request while one is pending or
 * after paging has ended.
 */
package com.welvabex.playings.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.PlaylistObject;
import com.welvabex.playings.model.VideoObject;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ThemeColors;
import unnamed.UiThreadTask;
import unnamed.VideoAdapter2;
import unnamed.YouTubeClient;

public class VideoDetailsOfPlaylistActivity extends BaseAppCompatActivity {
    Toolbar toolbar;
    Activity activity;
    private RecyclerView recyclerView;
    private VideoAdapter2 adapter;
    private YouTubeClient repository;
    private ProgressBar progressBar;
    private View emptyView;
    private TextView emptyText;
    private ArrayList<VideoObject> videos;
    public UiThreadTask loadTask;
    private boolean loading;
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private int loadThreshold = 5;
    private int lastVisiblePosition;
    private int itemCount;
    private AppPreferences preferences;
    private PlaylistObject playlist;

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
        activity = this;
        // Without the extra, a new PlaylistObject is used, so the title falls back to "PlayLists",
        // and loadPlaylistVideos returns at once if that object's id is empty.
        if (getIntent().hasExtra("playlistObject")) {
            this.playlist = getIntent().getParcelableExtra("playlistObject");
        } else {
            this.playlist = new PlaylistObject();
        }
        setTitle(!TextUtils.isEmpty(this.playlist.getTitle()) ? this.playlist.getTitle() : "PlayLists");
        repository = new YouTubeClient(activity);
        preferences = new AppPreferences(activity);
        adapter = new VideoAdapter2(this);
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Kept final so the anonymous scroll listener below can read positions from it.
        final LinearLayoutManager finalManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                itemCount = finalManager.getItemCount();
                lastVisiblePosition = finalManager.findLastVisibleItemPosition();
                // For example, with 20 rows and the last visible row at position 15, 20 <= 15 + 5
                // holds, so a page is requested. Setting loading first keeps the many onScrolled
                // calls that follow from starting a second request.
                if (!loading && itemCount <= (lastVisiblePosition + loadThreshold)) {
                    loading = true;
                    loadMoreVideos();
                }
            }
        });

        adapter.setListener(new VideoAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Hands the adapter's whole list and the tapped index to AppUtils.sendVideoList.
                AppUtils.sendVideoList(activity, adapter.getVideos(), position);
            }
        });
        recyclerView.setAdapter(adapter);
        progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        emptyView = findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        emptyText = findViewById(R.id.txt_empty);
        emptyText.setText("No result");
        applyTheme();
        loadPlaylistVideos();
        registerHiddenAdsReceiver();
    }

    /**
     * Does nothing without a playlist id, so the progress bar stays hidden and the list stays
     * empty. Otherwise it cancels any running task, starts a fresh list and clears loading so
     * scrolling can page again.
     */
    private void loadPlaylistVideos() {
        if (TextUtils.isEmpty(playlist.getId())) return;
        if (loadTask != null) loadTask.cancel();
        videos = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        loading = false;
        loadTask = new UiThreadTask(this) {
            @Override
            public void doWork() {
                videos = repository.getPlaylistVideos(playlist.getId());
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progressBar.setVisibility(View.GONE);
                adapter.setVideos(videos);
                // The empty view appears only when the first page comes back with no videos.
                if (videos.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        loadTask.start();
    }

    /**
     * When there is no repository or no next page token, loading is left true, so the scroll
     * listener asks for nothing more until loadPlaylistVideos clears the flag.
     */
    private void loadMoreVideos() {
        if (loadTask != null) loadTask.cancel();
        if (repository == null) {
            loading = true;
            return;
        }
        if (repository.getNextPageToken() == null) {
            loading = true;
            return;
        }
        // The null entry adds one extra trailing row while the page loads. onFinished removes
        // whatever sits at index size - 1, so nothing else may append to videos while a page is
        // loading.
        this.videos.add(null);
        adapter.notifyItemInserted(videos.size() - 1);
        loadTask = new UiThreadTask(this) {
            ArrayList<VideoObject> results = new ArrayList<>();

            @Override
            public void doWork() {
                results = repository.loadMorePlaylistVideos();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                loading = false;
                videos.remove(videos.size() - 1);
                // After the removal the size equals the placeholder's old index: with 21 entries,
                // the null at 20 is removed, the size drops to 20 and row 20 is reported removed.
                adapter.notifyItemRemoved(videos.size());
                adapter.addVideos(results);
            }
        };
        loadTask.start();
    }

    /**
     * Reads the stored ThemeColors and applies its primary color to the toolbar and its status bar
     * color to the window.
     */
    private void applyTheme() {
        ThemeColors theme = preferences.getColorStore();
        toolbar.setBackgroundColor(theme.getPrimaryColor());
        applyStatusBarColor(theme);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyStatusBarColor(ThemeColors theme) {
        // setStatusBarColor exists only from Lollipop on. It takes effect only when the window
        // draws system bar backgrounds and the translucent status flag is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }
    }


    /**
     * Registered by registerHiddenAdsReceiver at the end of onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver hiddenAdsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The broadcast is received but nothing is done with it here.
            if ("action.welvabex.playings.INTENT_HIDDEN_ADS_WHEN_PLAYING".equals(action)) {}
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must stay paired with the registration in onCreate, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(this.hiddenAdsReceiver);
    }

    @Override
    public void onBackPressed() {
        // When the stored float status is positive, this broadcasts INTENT_FLOAT_SHOW carrying
        // that status and leaves the activity open. Otherwise it finishes with the same slide
        // animation as the toolbar's up button.
        int showFloat = preferences.getFloatStatus();
        if (showFloat > 0) {
            Intent intent = new Intent("action.welvabex.playings.INTENT_FLOAT_SHOW");
            intent.putExtra("showFloat", preferences.getFloatStatus());
            sendBroadcast(intent);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    private void registerHiddenAdsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.welvabex.playings.INTENT_HIDDEN_ADS_WHEN_PLAYING");
        registerReceiver(this.hiddenAdsReceiver, filter);
    }
}
