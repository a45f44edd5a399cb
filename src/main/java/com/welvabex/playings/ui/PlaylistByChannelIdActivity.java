/*
 * Shows the playlists of one channel, whose id and name arrive as the channelId and channelName
 * extras, through YouTubeHelper's channel search and page calls. loadPlaylists fetches the first
 * page and keeps fetching pages until about 20 rows are ready before anything is shown.
 * loadMorePlaylists adds one page at a time when the scroll listener finds the user within five
 * rows of the end. Both run as UiThreadTask objects held in loadTask, and each start cancels the
 * one before. A tap opens the playlist through AppUtils.openPlaylist.
 */
package com.welvabex.playings.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.ChannelObject;
import com.welvabex.playings.model.PlaylistObject;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.PlaylistAdapter2;
import unnamed.ThemeColors;
import unnamed.UiThreadTask;
import unnamed.YouTubeHelper;

public class PlaylistByChannelIdActivity extends BaseAppCompatActivity {
    public UiThreadTask loadTask;
    Context appContext;
    Toolbar toolbar;
    private RecyclerView recyclerView;
    private PlaylistAdapter2 adapter;
    private ArrayList<PlaylistObject> playlists;
    private ProgressBar progressBar;
    private View emptyView;
    private TextView emptyText;
    private YouTubeHelper repository;
    private AppPreferences settings;
    private ChannelObject channel;
    /**
     * Here true also means that paging has stopped. Each early return in loadMorePlaylists
     * leaves it set, so no further request starts until a reload clears it.
     */
    private boolean loading;
    /**
     * With 20 rows loaded, a last visible row of 15 (zero-based) gives 20 <= 15 + 5 and triggers a
     * page request; 14 does not.
     */
    private int visibleThreshold = 5;
    private int totalItemCount, lastVisibleItem;

    /**
     * Registered for the hidden-ads action only. Since onReceive changes nothing, only the
     * registration in onCreate and the unregistration in onDestroy affect this screen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.welvabex.playings.INTENT_HIDDEN_ADS_WHEN_PLAYING".equals(intent.getAction())) {
                // No handling for this action.
            }
        }
    };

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
        setTitle("Playlist");
        appContext = this;
        channel = new ChannelObject();
        // getExtras returns null when the launching Intent has no extras, so this screen must be
        // started with extras. A missing channelName later shows as the title text null, because
        // "" + null yields "null".
        Bundle bundle = getIntent().getExtras();
        channel.setTitle(bundle.getString("channelName"));
        // The channel id is later passed as the search key.
        channel.setId(bundle.getString("channelId"));
        repository = new YouTubeHelper(appContext);
        settings = new AppPreferences(appContext);
        adapter = new PlaylistAdapter2(this);

        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // The listener only sets loading and delegates; every stop condition lives in
                // loadMorePlaylists.
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    Log.e("PlByChannelIdActivity", "onScrolled()---> : ");
                    loading = true;
                    loadMorePlaylists();
                }
            }
        });
        adapter.setListener(new PlaylistAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the adapter's own list, not the playlists field.
                AppUtils.openPlaylist(PlaylistByChannelIdActivity.this, adapter.getPlaylists().get(position));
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
        loadPlaylists();
        registerHiddenAdsReceiver();
    }

    private void loadPlaylists() {
        setTitle("" + channel.getTitle());
        if (loadTask != null) {
            loadTask.cancel();
        }
        playlists = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        // Cleared before the task starts rather than in onFinished, so scrolling may already
        // trigger loadMorePlaylists while this load is still running.
        loading = false;
        loadTask = new UiThreadTask(this) {
            @Override
            public void doWork() {
                // loadMorePlaylistsOfChannel below takes no token, so the helper moves to each
                // next page itself.
                playlists = repository.searchPlaylistsOfChannel(channel.getId());
                // Fetch further pages until about 20 playlists are shown
                if (playlists.size() < 20 && playlists.size() < repository.getTotalResults()) {
                    // At most 10 extra pages, stopping at 20 rows or at the last page. For example, 8
                    // per page gives 8, 16 and then 24, after which the loop breaks.
                    for (int i = 0; i < 10; i++) {
                        // Stops as soon as no next-page token remains, even if fewer than 20 rows
                        // were collected.
                        if (playlists.size() >= 20 || repository.getNextPageToken() == null) {
                            break;
                        }
                        ArrayList<PlaylistObject> morePlaylists = repository.loadMorePlaylistsOfChannel();
                        playlists.addAll(morePlaylists);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progressBar.setVisibility(View.GONE);
                // loading is left alone here because it was already cleared before the task began.
                adapter.setPlaylists(playlists);
                if (playlists.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        loadTask.start();
    }

    /**
     * Called with loading already true. It cancels the current task first, even on the paths that
     * then return without a request. With 30 results reported, 12 rows hit the 20-row limit and
     * stop paging; 24 rows with a next-page token append a null row and fetch one page.
     */
    private void loadMorePlaylists() {
        if (loadTask != null) {
            loadTask.cancel();
        }
        if (repository == null) {
            loading = true;
            return;
        }
        long total = repository.getTotalResults();
        // Every row the server reports is already shown.
        if (total <= adapter.getItemCount()) {
            loading = true;
            return;
        }
        long limit = 20;
        // Lists shorter than 20 rows are never grown by scrolling, so the loop in loadPlaylists is
        // the only place that extends them.
        if (limit > adapter.getItemCount()) {
            loading = true;
            return;
        }
        String nextPageToken = repository.getNextPageToken();
        if (nextPageToken == null) {
            loading = true;
            return;
        }
        // The null row marks where the next page will go. onFinished removes the last element, so
        // nothing else may be appended to playlists while the request runs.
        playlists.add(null);
        adapter.notifyItemInserted(playlists.size() - 1);
        loadTask = new UiThreadTask(this) {
            ArrayList<PlaylistObject> morePlaylists = new ArrayList<>();

            @Override
            public void doWork() {
                morePlaylists = repository.loadMorePlaylistsOfChannel();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Only a completed page request re-enables paging; the early returns above leave
                // loading set.
                loading = false;
                playlists.remove(playlists.size() - 1);
                // After removal, size() equals the null row's old index, for example index 24 when
                // 24 real rows preceded it.
                adapter.notifyItemRemoved(playlists.size());
                adapter.addPlaylists(morePlaylists);
            }
        };
        loadTask.start();
    }

    private void applyTheme() {
        ThemeColors themeColors = settings.getColorStore();
        toolbar.setBackgroundColor(themeColors.getToolbarColor());
        applyStatusBarTheme(themeColors);
    }

    /**
     * setStatusBarColor exists only from API 21, hence the runtime check. The color shows only
     * with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void applyStatusBarTheme(ThemeColors themeColors) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(themeColors.getStatusBarColor());
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver that registerHiddenAdsReceiver registered at the end of
        // onCreate. A second unregister without a registration would throw
        // IllegalArgumentException.
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        int status = settings.getFloatStatus();
        if (status > 0) {
            Intent intent = new Intent("action.welvabex.playings.INTENT_FLOAT_SHOW");
            intent.putExtra("showFloat", status);
            sendBroadcast(intent);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    private void registerHiddenAdsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.welvabex.playings.INTENT_HIDDEN_ADS_WHEN_PLAYING");
        registerReceiver(receiver, filter);
    }
}
