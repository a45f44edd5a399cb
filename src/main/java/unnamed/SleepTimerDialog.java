/*
 * Shows a sleep-timer dialog with a circular seek bar and an on/off switch. The seek bar picks a
 * duration in milliseconds, up to two hours. Both controls write to AppPreferences first and then
 * send a start or end broadcast, so anything listening reads values that are already stored. While
 * the dialog exists, a receiver listens for a timer broadcast and moves the seek bar, unless the
 * user is dragging it, to the millisecond value in its "timer" extra. The receiver is registered
 * when the dialog is created and unregistered in onDestroy.
 */
package unnamed;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.widget.CircularSeekBar;

public class SleepTimerDialog extends DialogFragment {

    Switch timerSwitch;
    TextView onText, offText, minuteView;
    CircularSeekBar seekBar;
    final int grayColor = 0xffb4b4b4;
    final int dimColor = 0xff656565;
    /**
     * Defaults only; buildDialog replaces both with the theme's colors before any listener reads
     * them.
     */
    int activeColor = 0xffff1744;
    int pointerColor = 0xffdb002b;
    int timerValue = 0;
    AlertDialog.Builder builder;
    private AppPreferences prefs;
    boolean isDragging = false;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Registration happens once per created dialog and is paired with the unregister call in
        // onDestroy.
        registerTimerReceiver();
        return buildDialog(getActivity());
    }

    private Dialog buildDialog(final FragmentActivity activity) {
        prefs = new AppPreferences(activity);
        final ThemeColors colors = prefs.getColorStore();
        // Every later read of the duration goes back to prefs, not to this copy.
        timerValue = prefs.getTimeSleep();
        View root = LayoutInflater.from(activity).inflate(R.layout.sleep_time_dialog, null);
        builder = new AlertDialog.Builder(activity);
        builder.setTitle("Time sleep");
        builder.setView(root);
        onText = root.findViewById(R.id.txt_on);
        offText = root.findViewById(R.id.txt_off);
        minuteView = root.findViewById(R.id.txt_minute);
        // The label starts from the stored duration, formatted by TimeFormatter; for example,
        // 1800000 ms is thirty minutes.
        minuteView.setText(TimeFormatter.formatMillis(prefs.getTimeSleep()));
        pointerColor = colors.getPointerColor();
        activeColor = colors.getActiveColor();
        seekBar = root.findViewById(R.id.seek_timer);
        // The pointer keeps the theme color in both branches. Only the progress arc switches,
        // between the theme's active color and dimColor, so an off timer opens with a dim arc.
        if (prefs.isEnableSleep()) {
            seekBar.setPointerColor(pointerColor);
            seekBar.setCircleProgressColor(activeColor);
        } else {
            seekBar.setPointerColor(pointerColor);
            seekBar.setCircleProgressColor(dimColor);
        }
        //1 giờ = 3600000ms
        //2 giờ = 7200000ms
        seekBar.setMax(7200000);
        // Progress and max are both in milliseconds, so the stored value maps straight onto the
        // arc; for example, 3600000 fills half the circle.
        seekBar.setProgress(prefs.getTimeSleep());
        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {
            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                isDragging = false;
                int value = seekBar.getProgress();
                minuteView.setText(TimeFormatter.formatMillis(value));
                prefs.setTimeSleep(value);
                if (prefs.isEnableSleep()) {
                    activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_SLEEP_TIMER_START"));
                } else {
                    activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_SLEEP_TIMER_END"));
                }
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
                isDragging = true;
            }

            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                // Live label update while dragging; nothing is saved until onStopTrackingTouch.
                minuteView.setText(TimeFormatter.formatMillis(progress));
            }
        });
        timerSwitch = root.findViewById(R.id.switch_time);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timerSwitch.setThumbTintList(AppUtils.getThemeColorStateList(getActivity()));
            timerSwitch.setTrackTintList(AppUtils.getThemeColorStateList(getActivity()));
        }
        timerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored before any broadcast below, so receivers see the new state.
                prefs.setEnableSleep(isChecked);
                if (isChecked) {
                    // The start broadcast and active colors need a stored duration above 1000 ms.
                    // With a zero or near-zero duration, the switch turns on without starting
                    // anything and the arc keeps its previous color.
                    if (prefs.getTimeSleep() > 1000) {
                        seekBar.setPointerColor(pointerColor);
                        seekBar.setCircleProgressColor(activeColor);
                        activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_SLEEP_TIMER_START"));
                    }
                    timerSwitch.getThumbDrawable().setColorFilter(colors.getActiveColor(), PorterDuff.Mode.MULTIPLY); //Bật--->active_color
                    timerSwitch.getTrackDrawable().setColorFilter(colors.getActiveColor(), PorterDuff.Mode.MULTIPLY);

                } else {
                    // Turning off dims both pointer and arc. This differs from the initial off
                    // state in buildDialog, where the pointer keeps the theme color.
                    seekBar.setPointerColor(dimColor);
                    seekBar.setCircleProgressColor(dimColor);
                    activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_SLEEP_TIMER_END"));

                    timerSwitch.getThumbDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);      //Tất--->grey
                    timerSwitch.getTrackDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
            }
        });
        // setChecked runs the listener above only when the stored state differs from the switch's
        // current state. An enabled timer can therefore get two start broadcasts, because the
        // broadcast below is sent every time the dialog is built.
        timerSwitch.setChecked(prefs.isEnableSleep());
        if (prefs.isEnableSleep()) {
            activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_SLEEP_TIMER_START"));
        } else {
            activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_SLEEP_TIMER_END"));
        }
        // The handler is empty; AlertDialog itself dismisses the dialog after a button click.
        builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setType(AppUtils.getWindowType());
        // The positive button exists only once the dialog is shown, so its text color is set in
        // onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colors.getActiveColor());
            }
        });
        return dialog;
    }

    private void registerTimerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.welvabex.playings.INTENT_TIMER_SENDER");
        getActivity().registerReceiver(timerReceiver, filter);
    }

    private BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.welvabex.playings.INTENT_TIMER_SENDER") && !isDragging) {
                // A missing "timer" extra reads as 0 and empties the bar.
                int value = intent.getIntExtra("timer", 0);
                seekBar.setProgress(value);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Relies on the fragment still being attached to the same activity that registered the
        // receiver.
        getActivity().unregisterReceiver(timerReceiver);
        super.onDestroy();
    }
}
