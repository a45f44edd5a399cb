/*
 * Shows the videos of one online playlist passed in the intent, loading the first page on open and
 * more pages as the user nears the end. onCreate reads the playlist extra, sets up the list,
 * scroll listener and theme colors, then starts the first load and registers a broadcast receiver
 * that onDestroy unregisters. Both loads run as UiThreadTask objects, fetching in doWork and
 * updating views in onFinished. They share videos, loadTask and isLoading. getNextPageToken and
 * loadMorePlaylistVideos take no playlist argument, so paging depends on state the YouTubeHelper
 * keeps from getPlaylistVideos.
 */
package com.welvabex.playings.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import unnamed.YouTubeHelper;

public  class VideoByPlaylistIdActivity extends BaseAppCompatActivity {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Replaced by the first load's result; the paging step then appends and removes a null
     * placeholder on it and tells the adapter about rows by their positions in this list.
     */
    private ArrayList<VideoObject> videos;
    private YouTubeHelper videoSource;
    private int lastVisibleItem, totalItemCount;
    /**
     * Lets the scroll listener start at most one page request at a time. The listener sets it, a
     * finished page clears it, and it stays true for good once no next page token exists.
     */
    private boolean isLoading;
    /**
     * Paging starts when the last visible row is within five rows of the end.
     */
    private int visibleThreshold = 5;
    private VideoAdapter2 videoAdapter;
    private PlaylistObject playlist;
    private View emptyView;
    private TextView emptyText;
    private AppPreferences themeManager;
    public UiThreadTask loadTask;
    Toolbar toolbar;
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
        // Without the extra an empty PlaylistObject is used, so the title falls back to
        // "PlayLists" and, if its id is empty, loadPlaylistVideos starts no load.
        if (getIntent().hasExtra("playlistObject")) {
            this.playlist = getIntent().getParcelableExtra("playlistObject");
        } else {
            this.playlist = new PlaylistObject();
        }
        setTitle(!TextUtils.isEmpty(this.playlist.getTitle()) ? this.playlist.getTitle() : "PlayLists");
        this.videoSource = new YouTubeHelper(activity);
        this.themeManager = new AppPreferences(activity);
        this.videoAdapter = new VideoAdapter2(this);
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // This is the same manager set just above, kept in a final local so the anonymous listener
        // can read it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // With 20 items and row 15 last visible, 20 <= 15 + 5 holds and a page is
                // requested; with row 14 last visible, 20 <= 19 fails.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    isLoading = true;
                    // Cancels any running task and requests the next page.
                    loadMoreVideos();
                }
            }
        });
        videoAdapter.setListener(new VideoAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Sends the adapter's current list and the tapped position.
                AppUtils.sendVideoList(activity, videoAdapter.getVideos(), position);
            }
        });
        recyclerView.setAdapter(videoAdapter);
        progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        this.emptyView = findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        this.emptyText = findViewById(R.id.txt_empty);
        emptyText.setText("No result");
        applyStatusBarStyle();
        // Starts the first page load, so the progress bar, empty view and
        // adapter must already exist.
        loadPlaylistVideos();
        // Registers hiddenAdsReceiver; onDestroy unregisters it.
        registerHiddenAdsReceiver();
    }

    /**
     * Runs only when the playlist has a url; it cancels any task in flight, resets videos and
     * isLoading, and shows the progress bar until onFinished.
     */
    private void loadPlaylistVideos() {
        if (!TextUtils.isEmpty(this.playlist.getId())) {
            if (loadTask != null) {
                loadTask.cancel();
            }
            videos = new ArrayList<>();
            progressBar.setVisibility(View.VISIBLE);
            isLoading = false;
            loadTask = new UiThreadTask(this) {
                @Override
                public void doWork() {
                    videos = videoSource.getPlaylistVideos(playlist.getId());
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    progressBar.setVisibility(View.GONE);
                    videoAdapter.setVideos(videos);
                    // An empty result shows the "No result" view instead of the list.
                    if (videos.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            };
            loadTask.start();
        }
    }
    /**
     * When there is no helper or no next page token, isLoading stays true, so the scroll listener
     * never asks again on this screen.
     */
    private void loadMoreVideos() {
        if (loadTask != null) {
            loadTask.cancel();
        }
        if (videoSource == null) {
            isLoading = true;
        } else if (videoSource.getNextPageToken() == null) {
            isLoading = true;
        } else {
            // null item shows the loading row at the end of the list
            videos.add(null);
            // The placeholder was just appended, so its position is size - 1.
            videoAdapter.notifyItemInserted(videos.size() - 1);

            loadTask = new UiThreadTask(this) {

                ArrayList<VideoObject> moreVideos = new ArrayList<>();

                @Override
                public void doWork() {
                    moreVideos = videoSource.loadMorePlaylistVideos();
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    isLoading = false;
                    // The last element is the null placeholder added before the task started.
                    // After removal the size equals its old index: with 20 videos plus the
                    // placeholder at 20, removing it leaves size 20 and row 20 is notified as
                    // removed.
                    videos.remove(videos.size() - 1);
                    videoAdapter.notifyItemRemoved(videos.size());
                    // Appended only after the placeholder is gone, so new rows follow the real
                    // ones.
                    videoAdapter.addVideos(moreVideos);
                }
            };
            loadTask.start();
        }
    }
    private void applyStatusBarStyle() {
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

    private BroadcastReceiver hiddenAdsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.welvabex.playings.INTENT_HIDDEN_ADS_WHEN_PLAYING".equals(intent.getAction())) {
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in registerHiddenAdsReceiver from onCreate.
        unregisterReceiver(hiddenAdsReceiver);
    }

    @Override
    public void onBackPressed() {
        // A positive float status sends the float-show broadcast carrying that value and keeps
        // this screen open; otherwise the screen closes with the slide animation.
        if (themeManager.getFloatStatus() > 0) {
            Intent sendIntent = new Intent("action.welvabex.playings.INTENT_FLOAT_SHOW");
            sendIntent.putExtra("showFloat", themeManager.getFloatStatus());
            sendBroadcast(sendIntent);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    /**
     * Registers hiddenAdsReceiver for the hidden-ads action only.
     */
    private void registerHiddenAdsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.welvabex.playings.INTENT_HIDDEN_ADS_WHEN_PLAYING");
        registerReceiver(hiddenAdsReceiver, filter);
    }



}
