/*
 * Lists the favorite videos read from VideoRepository in a RecyclerView, with an empty-state view,
 * an ItemTouchHelper driven by FavoriteTouchCallback, and a menu item that clears every favorite.
 * Loading runs in a UiThreadTask that replaces the favorites field and the adapter's data;
 * starting a new load cancels the previous one. Clearing writes each item back through the
 * repository and then broadcasts ACTION_REFESH_BOOKMARKS. This activity's own receiver answers
 * that broadcast by reloading, so the list, the empty view and the clear item end up matching
 * storage.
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
import unnamed.VideoAdapter;
import unnamed.VideoRepository;

public class FavoriteActivity extends BaseAppCompatActivity {
    /**
     * Keeps the current load so a newer load can cancel it before starting.
     */
    UiThreadTask loadTask;
    /**
     * Backing list given to the adapter and to sendVideoList; loads and clears replace it rather
     * than edit it.
     */
    private ArrayList<VideoObject> favorites;
    private VideoAdapter favoritesAdapter;
    private VideoRepository favoriteStore;
    View rootView;
    AppPreferences userSession;
    Toolbar toolbar;
    Activity hostActivity;
    /**
     * Null until onCreateOptionsMenu runs. Both that method and a finished load set its
     * visibility, so whichever runs last reflects the current list.
     */
    MenuItem clearMenuItem;
    private ProgressBar progressBar;
    private View emptyView;
    private ItemTouchHelper itemTouchHelper;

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
        hostActivity = this;
        userSession = new AppPreferences(hostActivity);
        favoriteStore = new VideoRepository(this);
        favoritesAdapter = new VideoAdapter(this);
        favorites = new ArrayList<VideoObject>();
        final RecyclerView videoListView = findViewById(R.id.recycle_view);
        videoListView.setHasFixedSize(true);
        videoListView.setLayoutManager(new LinearLayoutManager(hostActivity));
        favoritesAdapter.setOnItemClickListener(new VideoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Hands the whole list the rows show plus the tapped index to the player; a reload
                // empties favorites until it ends.
                AppUtils.sendVideoList(hostActivity, favoritesAdapter.getVideos(), position);
            }
        });
        videoListView.setAdapter(favoritesAdapter);
        progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        rootView = findViewById(R.id.view_root);
        emptyView = findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        TextView emptyTxt = findViewById(R.id.txt_empty);
        emptyTxt.setText("No result");
        // applyThemeColors applies the theme colours to the toolbar and status bar;
        // registerRefreshReceiver registers refreshReceiver.
        applyThemeColors();
        registerRefreshReceiver();
        setTitle("Favorite");
        loadFavorites();
        FavoriteTouchCallback touchCallback = new FavoriteTouchCallback(favoritesAdapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(videoListView);
    }

    private void applyThemeColors() {
        ThemeColors colorStore = userSession.getColorStore();
        toolbar.setBackgroundColor(colorStore.getPrimaryColor());
        applyStatusBar(colorStore);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyStatusBar(ThemeColors colorStore) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(colorStore.getPrimaryDarkColor());
        }
    }

    private void registerRefreshReceiver() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("action.welvabex.playings.ACTION_REFESH_BOOKMARKS");
        registerReceiver(this.refreshReceiver, localIntentFilter);
    }

    /**
     * Reloads the list whenever a bookmark refresh is broadcast, including the one this activity
     * sends after clearing.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.welvabex.playings.ACTION_REFESH_BOOKMARKS")) {
                loadFavorites();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.refreshReceiver);
        // Unregisters the inherited hardwareReceiver, if set, and nulls it so this happens at
        // most once.
        if (hardwareReceiver != null) {
            hardwareReceiver.unregister();
            hardwareReceiver = null;
        }
    }

    private void loadFavorites() {
        // Cancels an older load so its result cannot overwrite a newer one.
        if (loadTask != null) {
            loadTask.cancel();
        }
        progressBar.setVisibility(View.VISIBLE);
        // Reset before loading, so a menu created while the load runs hides the clear item.
        favorites = new ArrayList<VideoObject>();
        loadTask = new UiThreadTask(this) {
            @Override
            public void doWork() {
                favorites = favoriteStore.getFavorites();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progressBar.setVisibility(View.GONE);
                favoritesAdapter.setVideos(favorites);
                // An empty result shows the empty view and hides the clear item; one or more items
                // reverse both.
                if (favorites.size() > 0) {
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
        // With the floating player active, back broadcasts its status instead of closing.
        if (userSession.getFloatStatus() > 0) {
            Intent nextIntent = new Intent("action.welvabex.playings.INTENT_FLOAT_SHOW");
            nextIntent.putExtra("showFloat", userSession.getFloatStatus());
            sendBroadcast(nextIntent);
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
        clearMenuItem = menu.findItem(R.id.action_menu);
        // Uses whatever favorites holds now, which may still be the empty list set when a load
        // started.
        if (favorites.size() > 0) {
            if (clearMenuItem != null)
                clearMenuItem.setVisible(true);
        } else {
            if (clearMenuItem != null)
                clearMenuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_menu:
                confirmClear();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void confirmClear() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.confirm));
        builder.setMessage(getResources().getString(R.string.message_confirm_delete_all_item_of_favorite));
        builder.setCancelable(true);
        // Cancel has no listener, so it only closes the dialog.
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearFavorites();
            }
        });
        builder.show();
    }

    private void clearFavorites() {
        // Runs the clear off the user's tap. When it finishes, shows an empty list at once. Hiding
        // the clear item is left to the reload that the broadcast triggers.
        new UiThreadTask(this) {
            @Override
            public void doWork() {
                saveClearedFavorites();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                favorites = new ArrayList<VideoObject>();
                favoritesAdapter.setVideos(favorites);
                emptyView.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Persists the clear by setting each favorite's favorite order to 0 and saving it. For example, three
     * favorites give three updateFavorite calls and then one broadcast. An empty list makes no
     * updates but still broadcasts the refresh.
     */
    public void saveClearedFavorites() {
        for (VideoObject video : favorites) {
            video.setFavoriteOrder(0);
            favoriteStore.updateFavorite(video);
        }
        Intent intent = new Intent("action.welvabex.playings.ACTION_REFESH_BOOKMARKS");
        hostActivity.sendBroadcast(intent);
    }
}
