/*
 * Lets the user pick a color theme from a list, previewing it on the toolbar and status bar, and
 * stores it only when the done action is chosen. onCreate reads the stored theme and the theme
 * list, builds the list view, then marks and previews the stored theme's index. Each tap goes
 * through selectTheme, which replaces selectedTheme and repaints the bars. saveTheme writes
 * selectedTheme through AppPreferences and sends a change-color broadcast; leaving by the up arrow
 * drops the choice.
 */
package com.welvabex.playings.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.welvabex.musciplaying.floating.miniplayer.R;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ThemeAdapter;
import unnamed.ThemeColors;

public class ThemeActivity extends AppCompatActivity {
    Toolbar toolbar;
    private AppPreferences themeStore;
    private ArrayList<ThemeColors> themeList;
    /**
     * Starts as the stored theme and is then replaced by the themeList entry at each chosen
     * position; saveTheme persists whichever entry is held last.
     */
    private ThemeColors selectedTheme;
    private ThemeAdapter themeAdapter;
    private RecyclerView recyclerView;
    /**
     * Derived from the usable screen height and handed to ThemeAdapter.
     */
    private int itemHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_activity);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle("Theme");
        themeStore = new AppPreferences(this);
        this.selectedTheme = themeStore.getColorStore();
        // For example, a 1920 px display with a 72 px status bar and a 144 px navigation bar gives
        // (1920 - 72 - 144) / 8 = 213.
        itemHeight = getAvailableHeight() / 8;
        // Must run before the adapter is built, because themeList is passed to its constructor.
        loadThemes();
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        themeAdapter = new ThemeAdapter(this, itemHeight, themeList);
        themeAdapter.setListener(new ThemeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                themeAdapter.setSelectedPosition(position);
                selectTheme(position);
            }
        });
        recyclerView.setAdapter(themeAdapter);
        // The stored theme's getIndex is used as a position in themeList, so it has to fall inside
        // the list from AppUtils.getNavigationItems or themeList.get throws.
        themeAdapter.setSelectedPosition(selectedTheme.getIndex());
        selectTheme(selectedTheme.getIndex());

    }

    /**
     * Previews only: it changes the toolbar and status bar colors but writes nothing to
     * AppPreferences.
     */
    public void selectTheme(int position) {
        selectedTheme = themeList.get(position);
        toolbar.setBackgroundColor(selectedTheme.getToolbarColor());
        applyStatusBarColor(selectedTheme);

    }

    @TargetApi(android.os.Build.VERSION_CODES.M)
    private void applyStatusBarColor(ThemeColors theme) {
        // Window.setStatusBarColor exists only from API 21, so on older devices a theme changes
        // only the toolbar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The bar-backgrounds flag must be set and the translucent flag cleared, or the status
            // bar color set below is not drawn.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_theme, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only this item saves; the navigation arrow calls finish without saving.
        if (id == R.id.action_done) {
            saveTheme();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveTheme() {
        themeStore.setColorStore(selectedTheme);
        Toast.makeText(this, "Change theme successfully", Toast.LENGTH_SHORT).show();
        // Receivers listening for this action can restyle themselves after the theme is stored.
        Intent intent = new Intent("action.welvabex.playings.INTENT_CHANGE_COLOR_STYLE");
        sendBroadcast(intent);
    }

    /**
     * Full display height minus the status bar and navigation bar heights reported by AppUtils.
     */
    public int getAvailableHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        return outSize.y - AppUtils.getStatusBarHeight(this) - AppUtils.getNavigationBarHeight(this);
    }

    private void loadThemes(){
        themeList = AppUtils.getNavigationItems();
    }
}
