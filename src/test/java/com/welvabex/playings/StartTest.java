/*
 * Follows the launcher path when the remote configuration fetch fails. The manifest's launch
 * intent must name HomeActivity, and its start button appears once the fetch ends. A click then
 * starts MainActivity and finishes HomeActivity, and MainActivity shows its toolbar.
 */
package com.welvabex.playings;

import android.content.Intent;
import android.view.View;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesMainActivityThroughStartButtonWhenConfigFetchFails() {
        Host.newDevice();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        View startButton = home.findViewById(R.id.btn_start_app);
        // The button stays hidden until the fetch ends, so the test polls for it before clicking.
        Host.waitFor(() -> startButton.getVisibility() == View.VISIBLE);

        startButton.performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // With the fetch failed, the version passed on to MainActivity is the empty string.
        assertEquals("", next.getStringExtra("strVersionApp"));
        assertTrue(home.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.findViewById(R.id.toolbar).isShown());
    }
}
