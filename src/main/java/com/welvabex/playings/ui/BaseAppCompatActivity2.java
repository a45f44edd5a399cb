/*
 * Abstract base for activities that follow app-wide broadcasts about orientation, full screen,
 * status bar color and shutdown. During onCreate it creates AppPreferences, applies the status bar
 * color, and registers a HardwareReceiver plus an action receiver, both released in onDestroy.
 * Each received action is routed to a helper, and the helpers share the isScreen and locked flags.
 * isScreen and the current orientation together set the full-screen flag. locked pins the
 * orientation and prevents full-screen rotation. A screen change broadcast with change set is
 * answered two seconds later by the same broadcast with change false.
 */
package com.welvabex.playings.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.welvabex.playings.helper.PlayerService;
import com.welvabex.playings.utils.HardwareReceiver;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.UiThreadTask;

/**
 * Implements HardwareListener without defining its callbacks, such as onHardwareIdle and
 * finishActivity, so every concrete subclass must supply them.
 */
@SuppressLint("LongLogTag")
public abstract class BaseAppCompatActivity2 extends AppCompatActivity implements HardwareReceiver.HardwareListener {



    /**
     * Assigned in onCreate and used by the validity check and as the toast context.
     */
    protected Activity activity;

    /**
     * Registered in onCreate and removed in onDestroy, so actions arrive even while the activity
     * is not in the foreground.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("action.welvabex.playings.INTENT_CHANGE_STATUSBAR_COLOR".equals(action)) {
                // status bar color changes are not handled here
            } else if ("action.welvabex.playings.INTENT_IS_SCREEN".equals(action)) {
                // A missing extra reads as false and turns full screen off.
                isScreen = intent.getBooleanExtra("isScreen", false);
                updateFullScreen();
            } else if ("action.welvabex.playings.INTENT_CHANGE_SCREEN".equals(action)) {
                boolean change = intent.getBooleanExtra("change", false);
                if (change) {
                    // The delayed reply has change=false, which this branch ignores, so it fires
                    // once per request.
                    resetScreenChangeAfter(2000);
                }
            } else if ("action.welvabex.playings.INTENT_LOCK_SCREEN".equals(action)) {
                // Alternates between pinning the current orientation and releasing it on
                // successive broadcasts.
                if (!locked) {
                    lockOrientation();
                } else {
                    unlockOrientation();
                }
            } else if ("action.welvabex.playings.ACTION_NOTIFICATION_CLOSE".equals(action)) {
                // Errors stopping the service are logged, and the activity finishes regardless.
                try {
                    stopService(new Intent(getApplicationContext(), PlayerService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            } else if ("action.welvabex.playings.INTENT_SLEEP_TIMER_CLOSE_APP".equals(action)) {
                try {
                    stopService(new Intent(getApplicationContext(), PlayerService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            } else if ("action.welvabex.playings.INTENT_BACK_ROTATE_SCREEN".equals(action)) {
                // Releasing here resets locked and also frees an orientation requested by
                // handleFullScreenChange.
                if (AppUtils.isActivityValid(activity)) {
                    unlockOrientation();
                }
            } else if ("action.welvabex.playings.INTENT_CHANGE_COLOR_STYLE".equals(action)) {
                applyStatusBarStyle();
            } else if ("action.welvabex.playings.INTENT_CHANGE_FULL_SCREEN".equals(action)) {
                boolean full = intent.getBooleanExtra("full", false);
                handleFullScreenChange(full);
            } else if ("action.welvabex.playings.ACTION_FORCE".equals(action)) {
                // The process is terminated right after finishing, not just this activity.
                finish();
                System.exit(0);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // appSettings is created before applyStatusBarStyle, which reads its color store.
        super.onCreate(savedInstanceState);

        activity = this;
        appSettings = new AppPreferences(activity);
        applyStatusBarStyle();
        initHardwareReceiver();
        registerActionReceiver();
    }

    /**
     * Holds a registered receiver only between initHardwareReceiver and onDestroy.
     */
    HardwareReceiver hardwareReceiver;

    /**
     * The null check prevents registering the hardware receiver twice.
     */
    private void initHardwareReceiver() {
        if (hardwareReceiver == null) {
            hardwareReceiver = new HardwareReceiver(this);
            hardwareReceiver.setListener(this);
            hardwareReceiver.register();
        }
    }


    /**
     * Lists ten actions that mirror the branches in actionReceiver; an action left out here never
     * reaches it.
     */
    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.welvabex.playings.INTENT_CHANGE_STATUSBAR_COLOR");
        intentFilter.addAction("action.welvabex.playings.INTENT_IS_SCREEN");
        intentFilter.addAction("action.welvabex.playings.INTENT_CHANGE_SCREEN");
        intentFilter.addAction("action.welvabex.playings.INTENT_LOCK_SCREEN");
        intentFilter.addAction("action.welvabex.playings.INTENT_BACK_ROTATE_SCREEN");
        intentFilter.addAction("action.welvabex.playings.INTENT_CHANGE_FULL_SCREEN");
        intentFilter.addAction("action.welvabex.playings.ACTION_NOTIFICATION_CLOSE");
        intentFilter.addAction("action.welvabex.playings.ACTION_FORCE");
        intentFilter.addAction("action.welvabex.playings.INTENT_SLEEP_TIMER_CLOSE_APP");
        intentFilter.addAction("action.welvabex.playings.INTENT_CHANGE_COLOR_STYLE");
        // From Tiramisu on, a flag is required at registration, and RECEIVER_NOT_EXPORTED limits
        // these actions to broadcasts from this app; before it, the app's signature permission
        // does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, intentFilter, getPackageName() + ".permission.RECEIVER_NOT_EXPORTED", null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionReceiver);

        if (hardwareReceiver != null) {
            hardwareReceiver.unregister();
            hardwareReceiver = null;
        }

    }


    /**
     * Called again on INTENT_CHANGE_COLOR_STYLE, so a color style change takes effect while the
     * activity stays open.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void applyStatusBarStyle() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(appSettings.getColorStore().getStatusBarColor());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Changed only by INTENT_IS_SCREEN and read by updateFullScreen.
     */
    private boolean isScreen = false;

    private AppPreferences appSettings;

    /**
     * When called after rotation, reapplies full screen so it follows landscape while isScreen is
     * true.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateFullScreen();
    }


    private void updateFullScreen() {
        if (isScreen) {

            // Full screen only in landscape.
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Set by lockOrientation and cleared by unlockOrientation; while true, handleFullScreenChange
     * only shows a toast.
     */
    private boolean locked = false;

    /**
     * Rotation 0 or 90 selects plain portrait or landscape, and 180 or 270 selects the reverse
     * ones; for instance ROTATION_270 in landscape pins REVERSE_LANDSCAPE. locked is set even if
     * no case matched.
     */
    private void lockOrientation() {
        if (!locked) {
            int orientation = getResources().getConfiguration().orientation;
            int rotation = this.getWindowManager().getDefaultDisplay().getOrientation();
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }

            locked = true;
        }
    }

    /**
     * Returns orientation control to the system and clears the lock.
     */
    private void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        locked = false;
    }


    /**
     * doWork sleeps delay milliseconds off the UI thread, then onFinished sends
     * INTENT_CHANGE_SCREEN with change=false; an exception from the sleep is logged and the
     * broadcast is sent sooner.
     */
    private void resetScreenChangeAfter(final int delay) {
        new UiThreadTask(BaseAppCompatActivity2.this) {

            @Override
            public void doWork() {
                try {
                    Thread.sleep(delay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                Intent intent = new Intent("action.welvabex.playings.INTENT_CHANGE_SCREEN");
                intent.putExtra("change", false);
                BaseAppCompatActivity2.this.sendBroadcast(intent);
            }

        }.start();
    }

    /**
     * Unless locked, requests the orientation opposite to the current one; an orientation other
     * than portrait or landscape leaves the request as it is.
     */
    private void handleFullScreenChange(final boolean full) {
        if (!locked) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The orientation is forced to portrait, as the portrait case forces landscape;
                // INTENT_BACK_ROTATE_SCREEN releases it. The full extra is read but plays no part
                // in this method.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            Toast.makeText(activity, "In lock screen mode", Toast.LENGTH_SHORT).show();
        }
    }

}
