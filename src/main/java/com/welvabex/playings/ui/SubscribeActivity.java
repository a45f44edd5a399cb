/*
 * Shows the channels that YouTubeClient.getSubscriptions returns in a RecyclerView, pages in more
 * through loadMoreSubscriptions when the user scrolls within five rows of the end, and opens
 * DetailChannelActivity for a tapped channel. Both loads are UiThreadTask objects held in
 * loadTask; each start cancels the one before, so only the newest request writes to channels and
 * the adapter. The scroll listener appends a null row and sets loading, and the page task's
 * onFinished removes that row and clears loading, so those steps must stay paired. The broadcast
 * receiver listens for the hidden-ads action only and changes nothing.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.ChannelObject;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.ChannelAdapter;
import unnamed.ThemeColors;
import unnamed.UiThreadTask;
import unnamed.YouTubeClient;

public class SubscribeActivity extends BaseAppCompatActivity {

    Toolbar toolbar;
    private RecyclerView recyclerView;
    private ChannelAdapter adapter;
    private ArrayList<ChannelObject> channels;
    private ProgressBar progressBar;
    private YouTubeClient subscriptionRepository;
    private View rootView;
    private TextView emptyText;
    private AppPreferences settings;
    public UiThreadTask loadTask;
    private View emptyView;
    /**
     * Set by the scroll listener when a page request starts and cleared in the onFinished of
     * either load. While it is true, scroll events request nothing.
     */
    private boolean loading;
    /**
     * With 20 rows loaded, a last visible row of 15 (zero-based) gives 20 <= 15 + 5 and requests a
     * page; 14 does not.
     */
    private int visibleThreshold = 5;
    private int totalItemCount, lastVisibleItem;
    private Activity activity;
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
        activity = this;
        settings = new AppPreferences(activity);
        subscriptionRepository = new YouTubeClient(activity);
        setTitle("Subscriptions");
        adapter = new ChannelAdapter(this);
        channels = new ArrayList<>();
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
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (subscriptionRepository == null) {
                        return;
                    }
                    // No request is made once the adapter holds as many rows as the server
                    // reports, for example 40 of 40.
                    long total = subscriptionRepository.getTotalResults();
                    if (total <= adapter.getItemCount()) {
                        return;
                    }
                    // The null row marks the slot of the next page, and loadMoreSubscriptions's
                    // onFinished removes the last element. Because of this, nothing else may be
                    // appended to channels in between.
                    channels.add(null);
                    adapter.notifyItemInserted(channels.size() - 1);
                    // Set before the request so that a scroll event arriving at once cannot append
                    // a second null row.
                    loading = true;
                    loadMoreSubscriptions();
                }
            }
        });
        adapter.setOnItemClickListener(new ChannelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the adapter's own channel list, not the channels field.
                openChannelDetails(adapter.getChannels().get(position));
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
        registerHiddenAdsReceiver();
        loadSubscriptions();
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

    /**
     * Sends the tapped channel as the channelObject extra, so ChannelObject must be a type an
     * Intent can carry, and slides the new screen in from the right.
     */
    protected void openChannelDetails(ChannelObject object) {
        Intent intent = new Intent(this, DetailChannelActivity.class);
        intent.putExtra("channelObject", object);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate. Android throws IllegalArgumentException
        // when unregistering a receiver that has no matching registration.
        unregisterReceiver(receiver);
        super.onDestroy();
    }


    /**
     * Restarts from the first page. It cancels any running load or page request, replaces channels
     * with the result of getSubscriptions, and lets onFinished choose between the list and the
     * empty view.
     */
    private void loadSubscriptions() {
        if (loadTask != null) {
            loadTask.cancel();
        }
        channels = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        loadTask = new UiThreadTask(this) {
            @Override
            public void doWork() {
                channels = subscriptionRepository.getSubscriptions();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Clearing loading here lets paging resume even when this reload cancelled a page
                // request before that request's own onFinished ran.
                loading = false;
                progressBar.setVisibility(View.GONE);
                adapter.setChannels(channels);
                if (channels.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        loadTask.start();
    }

    /**
     * The client's loadMoreSubscriptions takes no arguments, so YouTubeClient itself decides which
     * page comes next.
     */
    private void loadMoreSubscriptions() {
        if (loadTask != null) {
            loadTask.cancel();
        }
        loadTask = new UiThreadTask(this) {
            ArrayList<ChannelObject> moreChannels = new ArrayList<>();

            @Override
            public void doWork() {
                moreChannels = subscriptionRepository.loadMoreSubscriptions();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                loading = false;
                // Removes the null row the scroll listener appended. With 20 channels plus the
                // null row at index 20, index 20 is reported as removed, since size() drops back
                // to 20.
                channels.remove(channels.size() - 1);
                adapter.notifyItemRemoved(channels.size());
                adapter.addChannels(moreChannels);
            }
        };
        loadTask.start();
    }

    @Override
    public void onBackPressed() {
        // Above zero, back broadcasts this float status and keeps the screen open; otherwise it
        // finishes with the slide-out animation used by Up navigation.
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

    private void registerHiddenAdsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.welvabex.playings.INTENT_HIDDEN_ADS_WHEN_PLAYING");
        registerReceiver(receiver, filter);
    }

}
