package com.welvabex.playings;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.helper.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import standin.YouTubeStandIn;
import unnamed.AppPreferences;
import unnamed.YouTubeConfig;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host, Robolectric (the README's start command runs it). Not a test: it does
 * what the device and the user would do, saves a screenshot of each screen under target/screens and
 * prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.closeNetwork();
        // the launcher's part: open the activity that the manifest names as launcher
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        // the remote configuration can't be reached here; the start button shows when its fetch ends
        View startButton = home.findViewById(R.id.btn_start_app);
        Host.waitFor(() -> startButton.getVisibility() == View.VISIBLE);
        show(home, "1-home");

        // the user has let the app draw over other apps (the system's overlay permission)
        ShadowSettings.setCanDrawOverlays(true);
        startButton.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // the host creates the player service that MainActivity started
        Robolectric.buildService(PlayerService.class, shadowOf(main.getApplication()).getNextStartedService()).create();
        Host.waitFor(() -> true);
        // MainActivity's tabs, one after the other
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            Host.waitFor(() -> true);
            show(main, (i + 2) + "-main-" + tabs.getTabAt(i).getText().toString().toLowerCase());
        }

        // the account tab: "Sign in with Youtube" as the data file's user, through AppAuth and the stand-ins
        // (the host does the browser's part), then the signed-in rows and an account feed
        YouTubeStandIn youtube = YouTubeStandIn.start("stubs/youtube-data.json", 0);
        YouTubeConfig.rootUrl = youtube.rootUrl();
        YouTubeConfig.suggestUrl = youtube.suggestUrl();
        new SignInHost(youtube).server.signInAs("u1");
        tabs.getTabAt(3).select();
        Host.waitFor(() -> true);
        RecyclerView rows = main.findViewById(R.id.recycler_view_account);
        rows.findViewHolderForAdapterPosition(5).itemView.performClick();
        open(shadowOf(main).getNextStartedActivity());
        SignInHost.browse();
        AppPreferences preferences = new AppPreferences(main);
        Host.waitFor(preferences::isConnected);
        show(main, "7-main-account-signed-in");
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity feed = open(shadowOf(main).getNextStartedActivity());
        Host.waitFor(() -> ((RecyclerView) feed.findViewById(R.id.recycle_view)).getChildCount() > 0);
        show(feed, "8-what-to-watch");
    }

    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + ": "
                + Host.screenshot(activity, name));
        for (String text : Host.texts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
    }
}
