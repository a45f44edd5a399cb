/*
 * Runs doWork on its own thread, then posts onFinished to the owning activity's UI thread unless
 * the task was cancelled in between.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public abstract class UiThreadTask extends Thread {

    private Context context;
    private boolean cancelled = false;

    /**
     * The activity is stored as a plain Context and cast back to Activity in run to reach
     * runOnUiThread.
     */
    public UiThreadTask(Activity context) {

        this.context = context;


        cancelled = false;

    }

    @Override
    public void run() {
        super.run();


        if (!cancelled) doWork();

        if (!cancelled && null != context) {
            ((Activity)context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A cancel made after this was posted still stops it.
                    if (!cancelled) onFinished();


                }

            });

        }


    }

    /**
     * while working do not touch UI
     */
    protected abstract void doWork();

    protected void onFinished() {
        // update UI
    }

    /**
     * The interrupt affects doWork only if it blocks or checks the thread's interrupt flag.
     */
    public void cancel() {

        cancelled = true;
        this.interrupt();


    }


}
