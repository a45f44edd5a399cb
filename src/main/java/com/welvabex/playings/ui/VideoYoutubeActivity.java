/*
 * Lists videos from one of three fixed feeds, picked by the "keyword" extra: "What To Watch",
 * "Uploaded" or "Liked Videos". Any other keyword fetches nothing and ends on the empty view.
 * loadVideos fills the list through a UiThreadTask. The scroll listener decides when another page
 * is worth fetching, appends a null placeholder row, sets loading and calls loadMoreVideos, whose
 * task removes the placeholder and appends the results. A receiver for ACTION_REFESH_BOOKMARKS
 * redraws the rows, and onDestroy unregisters it.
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
import com.welvabex.playings.model.VideoObject;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ThemeColors;
import unnamed.UiThreadTask;
import unnamed.VideoAdapter3;
import unnamed.YouTubeClient;

public class VideoYoutubeActivity extends BaseAppCompatActivity {
    Toolbar toolbar;
    Activity activity;
    private RecyclerView recyclerView;
    private VideoAdapter3 adapter;
    private ProgressBar progressBar;
    private View emptyView;
    private ArrayList<VideoObject> videos;
    private View rootView;
    private TextView emptyText;
    private AppPreferences preferences;
    boolean initialized = false;
    private String keyword = "";
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private int loadThreshold = 5;
    private int itemCount;
    private int lastVisiblePosition;
    /**
     * True from the moment a page request starts until its task finishes. While it is true, the
     * scroll listener requests nothing.
     */
    private boolean loading;
    public UiThreadTask loadTask;
    private YouTubeClient repository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_recycleview);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
        activity = this;
        // The launching intent must carry extras, since getExtras() returning null would throw
        // here. The keyword itself may be absent, and the title then falls back to the app name.
        keyword = getIntent().getExtras().getString("keyword");
        setTitle(keyword != null ? "" + keyword : activity.getResources().getString(R.string.app_name));
        preferences = new AppPreferences(activity);
        repository = new YouTubeClient(activity);
        adapter = new VideoAdapter3(this);
        videos = new ArrayList<>();
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        final LinearLayoutManager finalManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                itemCount = finalManager.getItemCount();
                lastVisiblePosition = finalManager.findLastVisibleItemPosition();
                // For example, with 20 rows and the last visible row at 15, 20 <= 15 + 5, so
                // paging is considered.
                if (!loading && itemCount <= (lastVisiblePosition + loadThreshold)) {
                    if (repository == null) return;
                    // Paging stops when the client reports fewer than 20 items, or when the
                    // adapter already holds at least the client's total result count.
                    if (20L > repository.getItemCount()) return;
                    if (repository.getTotalResults() <= adapter.getItemCount()) return;
                    // The placeholder is added here, not in loadMoreVideos, which relies on the
                    // last entry of videos being this null when its task finishes.
                    VideoYoutubeActivity.this.videos.add(null);
                    adapter.notifyItemInserted(videos.size() - 1);
                    loading = true;
                    loadMoreVideos();
                }
            }
        });

        adapter.setOnItemClickListener(new VideoAdapter3.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                AppUtils.sendVideoList(activity, adapter.getVideos(), position);
            }
        });
        recyclerView.setAdapter(adapter);
        progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        rootView = findViewById(R.id.view_root);
        emptyView = findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        emptyText = findViewById(R.id.txt_empty);
        emptyText.setText("No result");
        applyTheme();
        // Registered here and unregistered in onDestroy.
        registerBookmarksReceiver();
        // Runs after the theme and receiver are set up, and with loading still false until the
        // first task finishes.
        loadVideos();
    }

    private void applyTheme() {
        ThemeColors theme = preferences.getColorStore();
        toolbar.setBackgroundColor(theme.getPrimaryColor());
        applyStatusBarColor(theme);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyStatusBarColor(ThemeColors theme) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }
    }

    private void registerBookmarksReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.welvabex.playings.ACTION_REFESH_BOOKMARKS");
        registerReceiver(receiver, intentFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.welvabex.playings.ACTION_REFESH_BOOKMARKS")) {
                // Redraws every row so that bookmark changes made elsewhere show up without
                // reloading the feed.
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Drops the receiver registered by registerBookmarksReceiver in onCreate before the
        // activity is torn down.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Cancels any running task and starts from an empty list. doWork picks the client call by
     * keyword, so an unknown or empty keyword leaves videos empty and shows the empty view.
     */
    private void loadVideos() {
        if (loadTask != null) loadTask.cancel();
        videos = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        loadTask = new UiThreadTask(this) {
            @Override
            public void doWork() {
                if (!TextUtils.isEmpty(keyword)) {
                    if (keyword.equals("What To Watch")) {
                        videos = repository.getHomeActivities();
                    } else if (keyword.equals("Uploaded")) {
                        videos = repository.getUploadedVideos();
                    } else if (keyword.equals("Liked Videos")) {
                        videos = repository.getLikedVideos();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                loading = false;
                progressBar.setVisibility(View.GONE);
                // Replaces the adapter contents with the first page and passes the keyword along
                // with it.
                adapter.replaceVideos(videos, keyword);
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
     * Uses the same keyword dispatch as loadVideos, calling the matching load-more method. For an
     * unknown keyword, results stays an empty list, yet the placeholder is still removed.
     */
    private void loadMoreVideos() {
        if (loadTask != null) loadTask.cancel();
        loadTask = new UiThreadTask(this) {
            ArrayList<VideoObject> results = new ArrayList<>();

            @Override
            public void doWork() {
                if (!TextUtils.isEmpty(keyword)) {
                    if (keyword.equals("What To Watch")) {
                        results = repository.loadMoreHomeActivities();
                    } else if (keyword.equals("Uploaded")) {
                        results = repository.loadMoreUploadedVideos();
                    } else if (keyword.equals("Liked Videos")) {
                        results = repository.loadMoreLikedVideos();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                loading = false;
                // After the null at the last index is removed, the new size equals that index: 21
                // entries become 20, and row 20 is reported removed before the new page is
                // appended.
                videos.remove(videos.size() - 1);
                adapter.notifyItemRemoved(videos.size());
                adapter.appendVideos(results);
            }
        };
        loadTask.start();
    }

    @Override
    public void onBackPressed() {
        // When the float status is positive, only the INTENT_FLOAT_SHOW broadcast is sent and the
        // activity stays open. Otherwise it finishes with the slide animation.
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

    @Override
    public void onResume() {
        super.onResume();
    }
}
