/*
 * Shows the viewing history as a themed list. onCreate builds the toolbar and RecyclerView,
 * colours the bars from the saved theme and registers a receiver for the refresh-history action.
 * It then starts a UiThreadTask that fills historyList from VideoRepository and updates the
 * adapter, the empty view and the clear menu item. The clear action asks for confirmation, then
 * writes every listed video back with history order 0 and broadcasts the refresh action, which this same
 * receiver hears and answers with a reload. historyList is shared by the load task, the item click
 * listener, the menu and the clear routine.
 */
package com.welvabex.playings.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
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
import unnamed.FavoriteTouchCallback;
import unnamed.ThemeColors;
import unnamed.UiThreadTask;
import unnamed.VideoListAdapter;
import unnamed.VideoRepository;

/**
 * The views and stores are set once in onCreate. loadTask keeps the most recent load so that a
 * later load can cancel it first.
 */
public class HistoryActivity extends BaseAppCompatActivity {

    Activity activity;
    AppPreferences settings;
    Toolbar toolbar;
    View rootView;

    /**
     * Stays null until onCreateOptionsMenu runs, which may be before or after the first load ends.
     * For that reason both onCreateOptionsMenu and the load callback set its visibility and check
     * it for null.
     */
    MenuItem clearMenuItem;

    private VideoRepository historyStore;
    /**
     * Each load and the clear routine assign a new list rather than editing this one. The click
     * listener, the menu and saveClearedHistory always read whichever list is current.
     */
    private ArrayList<VideoObject> historyList;

    private VideoListAdapter adapter;
    private ProgressBar progressBar;
    private View emptyView;

    UiThreadTask loadTask;

    private ItemTouchHelper touchHelper;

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
                // The exit animation is overridden straight after finish() so that it applies to
                // this activity's close.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });

        activity = this;
        settings = new AppPreferences(activity);
        historyStore = new VideoRepository(this);
        adapter = new VideoListAdapter(this);
        historyList = new ArrayList<>();

        RecyclerView recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter.setListener(new VideoListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes the whole list the rows show together with the tapped index, not just the
                // single item.
                AppUtils.sendVideoList(activity, adapter.getItems(), position);
            }
        });
        recyclerView.setAdapter(adapter);
        progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        rootView = findViewById(R.id.view_root);
        emptyView = findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        TextView txtEmpty = findViewById(R.id.txt_empty);
        txtEmpty.setText("No result");
        // applyThemeColors colours the toolbar and status bar here, and registerRefreshReceiver
        // registers refreshReceiver. The receiver is in place before loadHistory starts the
        // first load, so a refresh broadcast that arrives during the load starts another one.
        applyThemeColors();
        registerRefreshReceiver();
        setTitle("History");
        loadHistory();

        // FavoriteTouchCallback is given the adapter, and the helper is attached only after the
        // adapter is set on the RecyclerView. When a drag ends, its new order is stored and the
        // library tab is told, as after a removal; told at each step, this list would reload under
        // the finger and end the drag.
        FavoriteTouchCallback touchCallback = new FavoriteTouchCallback(adapter) {
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                sendBroadcast(new Intent("action.welvabex.playings.ACTION_REFRESH_HISTORY"));
            }
        };
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Reads the saved ThemeColors once and uses its primary colour for the toolbar and its
     * status-bar colour for the window.
     */
    private void applyThemeColors() {
        ThemeColors store = settings.getColorStore();
        toolbar.setBackgroundColor(store.getPrimaryColor());
        applyStatusBar(store);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyStatusBar(ThemeColors store) {
        // setStatusBarColor exists only from API 21. The colour is drawn only when the window
        // draws system bar backgrounds and translucent status is cleared, so both flags are set
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(store.getStatusBarColor());
        }
    }

    /**
     * Registers refreshReceiver for the refresh-history action only; onCreate calls it.
     */
    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.welvabex.playings.ACTION_REFRESH_HISTORY");
        registerReceiver(refreshReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
        // The reference is set to null after unregister so that it is unregistered only once.
        if (hardwareReceiver != null) {
            hardwareReceiver.unregister();
            hardwareReceiver = null;
        }
    }

    // Reloads the history list in the background and toggles the empty view and clear action.
    private void loadHistory() {
        // Cancels the previous task before starting a new one, so repeated refresh broadcasts
        // restart the load.
        if (loadTask != null) {
            loadTask.cancel();
        }
        progressBar.setVisibility(View.VISIBLE);
        historyList = new ArrayList<>();
        loadTask = new UiThreadTask(HistoryActivity.this) {
            @Override
            public void doWork() {
                historyList = historyStore.getHistory();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progressBar.setVisibility(View.GONE);
                adapter.setItems(historyList);
                // With a non-empty result the empty view is hidden and the clear action is shown;
                // with an empty list the opposite happens.
                if (historyList.size() > 0) {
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
        // A float status above 0 keeps the activity open and broadcasts the float-show action
        // carrying that same status value, for example showFloat=2. Only a status of 0 or below
        // finishes the screen.
        if (settings.getFloatStatus() > 0) {
            Intent intent = new Intent("action.welvabex.playings.INTENT_FLOAT_SHOW");
            intent.putExtra("showFloat", settings.getFloatStatus());
            sendBroadcast(intent);
        } else {
            finish();
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver
            () {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only this action, so every delivered intent passes the check.
            if (intent.getAction().equals("action.welvabex.playings.ACTION_REFRESH_HISTORY")) {
                loadHistory();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_clear, menu);
        clearMenuItem = menu.findItem(R.id.action_menu);
        // If the menu is built before the first load ends, historyList is still the empty list set
        // in loadHistory. The item starts hidden, and onFinished shows it once entries
        // arrive.
        if (historyList.size() > 0) {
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
        // The clear item only opens the confirmation dialog; nothing is changed until Ok is
        // pressed.
        if (item.getItemId() == R.id.action_menu) {
            confirmClear();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog can be dismissed with the Cancel button or by the cancelable back or outside tap,
     * and neither does anything. Ok hands over to clearHistory.
     */
    private void confirmClear() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.confirm));
        builder.setMessage(getResources().getString(R.string.message_confirm_delete_all_item_of_history));
        builder.setCancelable(true);
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                clearHistory();
            }
        });
        builder.show();
    }

    private void clearHistory() {
        // doWork runs saveClearedHistory. onFinished then empties the adapter and shows the
        // empty view at once, and the reload triggered by the broadcast later hides the clear
        // item.
        new UiThreadTask(HistoryActivity.this) {
            @Override
            public void doWork() {
                saveClearedHistory();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                historyList = new ArrayList<>();
                adapter.setItems(historyList);
                emptyView.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    // Resets every history entry, saves it and tells listeners to reload.
    public void saveClearedHistory() {
        // Only the entries held in historyList when this is called are written back. For example,
        // three listed videos give three updateHistory calls and then one broadcast.
        for (VideoObject video : historyList) {
            video.setHistoryOrder(0);
            historyStore.updateHistory(video);
        }
        Intent intent = new Intent("action.welvabex.playings.ACTION_REFRESH_HISTORY");
        // This activity's own refreshReceiver also receives this broadcast and calls
        // loadHistory.
        activity.sendBroadcast(intent);
    }
}
