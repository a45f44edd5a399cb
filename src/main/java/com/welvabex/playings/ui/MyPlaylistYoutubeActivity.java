/*
 * Shows the playlists that YouTubeClient.refreshPlaylists returns in a RecyclerView, and pages in
 * more through loadMorePlaylists when the user scrolls near the end of the list. Both loads run as
 * UiThreadTask objects held in loadTask, and starting one cancels the one before, so only the
 * newest request writes to playlists and the adapter. The scroll listener appends a null row and
 * sets loading, and the page task's onFinished removes that row and clears loading, so those steps
 * must stay paired. A broadcast receiver reloads the whole list on two actions, a tap opens
 * VideoDetailsOfPlaylistActivity, and the add menu item hands the same client to PlaylistDialogs.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.PlaylistObject;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.PlaylistAdapter;
import unnamed.PlaylistDialogs;
import unnamed.ThemeColors;
import unnamed.UiThreadTask;
import unnamed.YouTubeClient;

public class MyPlaylistYoutubeActivity extends BaseAppCompatActivity {

    Toolbar toolbar;
    private RecyclerView recyclerView;
    private PlaylistAdapter adapter;
    private ArrayList<PlaylistObject> playlists;
    private ProgressBar progressBar;
    private YouTubeClient playlistRepository;
    private View rootView;
    private TextView emptyText;
    private AppPreferences settings;
    public UiThreadTask loadTask;
    private View emptyView;
    /**
     * True from the moment the scroll listener asks for another page until that page's onFinished
     * runs; while it is set, further scroll events request nothing. The reload's onFinished also
     * clears it.
     */
    private boolean loading;
    /**
     * Rows left below the last visible one at which the next page is requested. With 20 rows
     * loaded, row 15 (zero-based) as the last visible row gives 20 <= 15 + 5 and fires, while row
     * 14 gives 20 <= 19 and does not.
     */
    private int visibleThreshold = 5;
    private int totalItemCount, lastVisibleItem;
    private Activity activity;
    /**
     * Reloads the full list from the first page on the video-info and remove-account actions. The
     * hidden-ads action, which registerActionReceiver also subscribes to, matches neither branch
     * and does nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.welvabex.playings.INTENT_VIEW_VIDEO_INFO")) {
                loadPlaylists();
            } else if (action.equals("action.welvabex.playings.INTENT_REMOVE_VIDEO_ACCOUNT")) {
                loadPlaylists();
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
        // Up navigation finishes with the same slide-out animation as the finishing branch of
        // onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
        activity = this;
        settings = new AppPreferences(activity);
        playlistRepository = new YouTubeClient(activity);
        setTitle("My Playlists");
        adapter = new PlaylistAdapter(this);
        playlists = new ArrayList<>();
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The same object as layoutManager, held in a final local so the anonymous scroll listener
        // can read it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (playlistRepository == null) {
                        return;
                    }
                    // Paging stops once the adapter already holds as many rows as the server
                    // reports in total, for example 50 of 50, so no request goes past the last
                    // page.
                    long total = playlistRepository.getTotalResults();
                    if (total <= adapter.getItemCount()) {
                        return;
                    }
                    // The null row marks the slot of the next page. loadMorePlaylists's onFinished
                    // removes the last element before adding the new items, so nothing else may be
                    // appended to playlists in between.
                    playlists.add(null);
                    adapter.notifyItemInserted(playlists.size() - 1);
                    // Set before the request starts so that the next scroll event, which can
                    // arrive at once, does not append a second null row.
                    loading = true;
                    loadMorePlaylists();
                }
            }
        });
        adapter.setListener(new PlaylistAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the adapter's own item list, not the playlists field.
                openPlaylistDetails(adapter.getItems().get(position));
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
        // Registers the broadcast receiver, which onDestroy unregisters.
        registerActionReceiver();
        loadPlaylists();
    }

    private void applyTheme() {
        ThemeColors themeColors = settings.getColorStore();
        toolbar.setBackgroundColor(themeColors.getToolbarColor());
        applyStatusBarTheme(themeColors);
    }

    /**
     * setStatusBarColor exists only from API 21, hence the runtime check. The status bar takes the
     * color only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared.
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

    /**
     * Sends the tapped row as the playlistObject extra, so PlaylistObject must be a type an Intent
     * can carry, and slides the new screen in from the right.
     */
    protected void openPlaylistDetails(PlaylistObject object) {
        Intent intent = new Intent(this, VideoDetailsOfPlaylistActivity.class);
        intent.putExtra("playlistObject", object);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Restarts from the first page. It cancels any running load or page request, swaps in a fresh
     * list, and shows the progress bar until onFinished hands the result to the adapter. The empty
     * view appears only when the result has no rows.
     */
    private void loadPlaylists() {
        if (loadTask != null) {
            loadTask.cancel();
        }
        playlists = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        loadTask = new UiThreadTask(this) {
            @Override
            public void doWork() {
                playlists = playlistRepository.refreshPlaylists();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Clearing loading here lets paging resume even when this reload cancelled a page
                // request whose own onFinished would have cleared it.
                loading = false;
                progressBar.setVisibility(View.GONE);
                adapter.setItems(playlists);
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
     * The client's loadMorePlaylists takes no arguments, so which page comes next is decided
     * inside YouTubeClient and not here.
     */
    private void loadMorePlaylists() {
        if (loadTask != null) {
            loadTask.cancel();
        }
        loadTask = new UiThreadTask(this) {
            ArrayList<PlaylistObject> moreItems = new ArrayList<>();

            @Override
            public void doWork() {
                moreItems = playlistRepository.loadMorePlaylists();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                loading = false;
                // Removes the null row the scroll listener appended. After removal, size() equals
                // that row's old index: with 20 rows plus the null row at index 20, index 20 is
                // reported as removed.
                playlists.remove(playlists.size() - 1);
                adapter.notifyItemRemoved(playlists.size());
                adapter.addItems(moreItems);
            }
        };
        loadTask.start();
    }

    /**
     * When the stored float status is above zero, back broadcasts that status with the float-show
     * action and leaves this screen open. Only at zero or below does back finish the activity.
     */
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


    @Override
    public void onResume() {
        super.onResume();
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.welvabex.playings.INTENT_VIEW_VIDEO_INFO");
        filter.addAction("action.welvabex.playings.INTENT_REMOVE_VIDEO_ACCOUNT");
        filter.addAction("action.welvabex.playings.INTENT_HIDDEN_ADS_WHEN_PLAYING");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate. Android throws IllegalArgumentException
        // when a receiver is unregistered without a matching registration.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only action_add is handled here; any other item goes to the superclass.
        if (id == R.id.action_add) {
            PlaylistDialogs.showNewAccountPlaylistDialog(MyPlaylistYoutubeActivity.this, playlistRepository);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
