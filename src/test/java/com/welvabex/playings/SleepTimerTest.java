/*
 * Drives the sleep timer as a user would. setUp grants the overlay permission, opens MainActivity,
 * creates the PlayerService it started, sends a one-video list so something plays, then taps the
 * third settings row to show the dialog tagged "sleep" and keeps its dial and on/off switch. Dial
 * positions are given as angles and turned into touch points, and time moves forward through the
 * main looper's clock. AppPreferences holds the chosen time in milliseconds and the on/off flag,
 * which the tests read next to the dial's progress.
 */
package com.welvabex.playings;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.Switch;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.helper.PlayerService;
import com.welvabex.playings.model.VideoObject;
import com.welvabex.playings.widget.CircularSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.SleepTimerDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sleep timer: SleepTimerDialog from the settings row, and PlayerService's countdown. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    private Application app;
    private AppPreferences prefs;
    private MainActivity main;
    private PlayerService service;
    private CircularSeekBar dial;
    private Switch onOff;

    @Before
    public void setUp() {
        Host.newDevice();
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(app);
        // Set before MainActivity is built, so the activity and the player service run as if the
        // overlay permission were granted.
        ShadowSettings.setCanDrawOverlays(true);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // The player service is created from the intent that MainActivity started, so the
        // countdown runs in the same service the activity talks to.
        service = Robolectric.buildService(PlayerService.class, shadowOf(app).getNextStartedService()).create().get();
        // a video plays (what a list tap sends)
        VideoObject video = new VideoObject();
        video.setId("vid00000001");
        video.setPublishedAt("2020-01-02T03:04:05");
        ArrayList<VideoObject> list = new ArrayList<>();
        list.add(video);
        AppUtils.sendVideoList(main, list, 0);
        // the settings tab's "Sleep Times" row
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(4).select();
        Host.waitFor(() -> true);
        ((RecyclerView) main.findViewById(R.id.recycler_view_settings)).findViewHolderForAdapterPosition(2).itemView.performClick();
        Host.waitFor(() -> true);
        SleepTimerDialog dialog = (SleepTimerDialog) main.getSupportFragmentManager().findFragmentByTag("sleep");
        dial = dialog.getDialog().findViewById(R.id.seek_timer);
        onOff = dialog.getDialog().findViewById(R.id.switch_time);
    }

    /** The user touches the dial at DEGREES clockwise from the top and lets go. */
    private void turnDial(double degrees) {
        touchDial(degrees, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    /** The dial gets the touch events (the actions) at DEGREES clockwise from the top. */
    private void touchDial(double degrees, int... actions) {
        // Centre of the dial's content area, leaving out the padding on each side.
        float x = dial.getPaddingLeft() + (dial.getWidth() - dial.getPaddingLeft() - dial.getPaddingRight()) / 2f;
        float y = dial.getPaddingTop() + (dial.getHeight() - dial.getPaddingTop() - dial.getPaddingBottom()) / 2f;
        // A radius of 1000 fixes only the direction from the centre; at 90 degrees sin is 1 and
        // cos is 0, so the point lies 1000 px to the right at centre height.
        x += (float) (1000 * Math.sin(Math.toRadians(degrees)));
        // Subtracted because screen y grows downward, which makes 0 degrees point straight up.
        y -= (float) (1000 * Math.cos(Math.toRadians(degrees)));
        for (int action : actions) {
            dial.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        }
        Host.waitFor(() -> true);
    }

    private void seconds(int count) {
        // With the paused looper, idleFor moves the clock forward and runs every message that
        // falls due, which includes the countdown's ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(count));
    }

    private String minutes() {
        return ((TextView) dial.getRootView().findViewById(R.id.txt_minute)).getText().toString();
    }

    @Test
    public void aTimeSetAndTurnedOnCountsDownAndAtTheEndClosesThePlayerAndTheScreens() {
        // The other tests show 90 degrees giving 1,800,000 ms and 180 degrees giving 3,600,000 ms,
        // which is 20,000 ms per degree; 0.15 × 20,000 = 3,000 ms.
        turnDial(0.15);
        assertEquals(3000, prefs.getTimeSleep(), 10);
        onOff.performClick();
        Host.waitFor(() -> true);
        assertTrue(prefs.isEnableSleep());
        // 3,000 ms is under one minute, so the toast reports 0 minutes.
        assertEquals("The app will auto close in about 0 minutes from now!", ShadowToast.getTextOfLatestToast());

        seconds(1);
        // One second on the looper takes 1,000 ms off the dial: 3,000 becomes 2,000.
        assertEquals(2000, dial.getProgress(), 10);
        assertEquals("00:01", minutes());

        Host.waitFor(() -> main.isFinishing());
        // When the countdown ends, the service has stopped itself, MainActivity is finishing and
        // the enable flag is cleared.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(prefs.isEnableSleep());
    }

    @Test
    public void aTickWhileTheDialIsHeldLeavesItUnderTheFinger() {
        turnDial(90);
        onOff.performClick();
        Host.waitFor(() -> true);
        touchDial(180, MotionEvent.ACTION_DOWN);
        seconds(1);
        // While the finger is down, the tick does not move the dial: it stays at the 180-degree
        // value of 3,600,000 instead of counting down from 1,800,000.
        assertEquals(3600000, dial.getProgress(), 10);

        touchDial(180, MotionEvent.ACTION_UP);
        // Only the release saves the held position as the new sleep time.
        assertEquals(3600000, prefs.getTimeSleep(), 10);
    }

    @Test
    public void turningItOffStopsTheCountdown() {
        turnDial(90);
        assertEquals(1800000, prefs.getTimeSleep(), 10);
        onOff.performClick();
        Host.waitFor(() -> true);
        seconds(1);
        int left = dial.getProgress();
        // 1,800,000 ms minus the one second that passed gives 1,799,000.
        assertEquals(1799000, left, 10);

        onOff.performClick();
        Host.waitFor(() -> true);
        assertFalse(prefs.isEnableSleep());
        seconds(5);
        // Five more seconds with the timer off leave the dial where it was and do not close the
        // app.
        assertEquals(left, dial.getProgress());
        assertFalse(main.isFinishing());
    }
}
