/*
 * Robolectric tests of the theme picker. Each test starts MainActivity, reaches ThemeActivity
 * through the settings tab's first row and the intent that click starts, then taps a theme row.
 * Colours are read from the toolbar's ColorDrawable and the window's status bar. The stored choice
 * is read through AppPreferences' colour index, which stays 7 (the eighth theme) until Done writes
 * the tapped position.
 */
package com.welvabex.playings;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.ui.FavoriteActivity;
import com.welvabex.playings.ui.ThemeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import unnamed.AppPreferences;
import unnamed.ColorThemes;
import unnamed.ThemeColors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    private Application app;
    /**
     * Reads the same stored preferences the app writes, so tests see the index that Done saves.
     */
    private AppPreferences preferences;
    private MainActivity main;

    @Before
    public void setUp() {
        Host.newDevice();
        app = RuntimeEnvironment.getApplication();
        preferences = new AppPreferences(app);
        // Reports the overlay permission as granted before MainActivity is built and resumed
        // below.
        ShadowSettings.setCanDrawOverlays(true);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    /** Opens ThemeActivity from the settings row "Themes" as the user does. */
    private ThemeActivity openThemes() {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(4).select();
        Host.waitFor(() -> true);
        ((RecyclerView) main.findViewById(R.id.recycler_view_settings))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the started intent instead of opening the screen, so the activity is
        // built by hand from that intent with whatever extras the settings row put in it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        Host.waitFor(() -> true);
        return themes;
    }

    /**
     * position is the zero-based adapter position in the theme list, so 2 is the third theme.
     */
    private static void tapTheme(ThemeActivity themes, int position) {
        ((RecyclerView) themes.findViewById(R.id.recycler_view))
                .findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Assumes the toolbar's background is a ColorDrawable; any other drawable makes the cast throw
     * ClassCastException.
     */
    private static int toolbarColor(android.app.Activity activity) {
        return ((ColorDrawable) ((Toolbar) activity.findViewById(R.id.toolbar)).getBackground()).getColor();
    }

    @Test
    public void pickedThemeIsPreviewedAndStoredOnDone() {
        ThemeActivity themes = openThemes();
        // the stored (default) theme is the current one
        assertEquals(ColorThemes.eighthTheme().getToolbarColor(), toolbarColor(themes));

        // Tapping only previews: toolbar and status bar take the third theme while the stored
        // index keeps 7.
        tapTheme(themes, 2);
        assertEquals(ColorThemes.thirdTheme().getToolbarColor(), toolbarColor(themes));
        assertEquals(ColorThemes.thirdTheme().getStatusBarColor(), themes.getWindow().getStatusBarColor());
        assertEquals(7, preferences.getColorStore().getIndex());

        // Done stores the tapped position (2) and finishes the screen.
        shadowOf(themes).clickMenuItem(R.id.action_done);

        assertEquals(2, preferences.getColorStore().getIndex());
        assertTrue(themes.isFinishing());
        // a screen opened later takes the stored colours
        ThemeActivity again = openThemes();
        assertEquals(ColorThemes.thirdTheme().getToolbarColor(), toolbarColor(again));
    }

    @Test
    public void upArrowLeavesWithoutStoring() {
        ThemeActivity themes = openThemes();
        tapTheme(themes, 4);

        // The up arrow is the toolbar's navigation ImageButton, found here by type rather than by
        // id.
        Toolbar toolbar = themes.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }

        assertTrue(themes.isFinishing());
        // The preferences file must hold no colorStore key at all, so leaving wrote nothing and
        // the read falls back to index 7.
        assertFalse(app.getSharedPreferences("MySharedPreferences", 0).contains("colorStore"));
        assertEquals(7, preferences.getColorStore().getIndex());
    }

    @Test
    public void openScreensRestyleOnTheBroadcast() {
        // Opened before the change and never recreated, so it can only take the new colours while
        // it stays open.
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ThemeActivity themes = openThemes();
        tapTheme(themes, 5);
        shadowOf(themes).clickMenuItem(R.id.action_done);
        Host.waitFor(() -> true);

        // Position 5 is the sixth theme; MainActivity, still open under the picker, and the
        // favourites screen both take its colours.
        ThemeColors sixth = ColorThemes.sixthTheme();
        assertEquals(sixth.getToolbarColor(), toolbarColor(main));
        assertEquals(sixth.getStatusBarColor(), main.getWindow().getStatusBarColor());
        assertEquals(sixth.getStatusBarColor(), favorites.getWindow().getStatusBarColor());
    }
}
