/*
 * Runs doWork on its own thread, then reports completion back to the thread that created the task,
 * where onFinished runs. The handler binds to that thread's Looper during construction, so the
 * task must be created on a thread that has one, such as the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class MessageTask extends Thread {

    private Context context;
    private boolean cancelled = false;

    public MessageTask(Context context) {

        this.context = context;
        cancelled = false;

    }

    // Create handler to update UI
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only status 1, which run sends after doWork, triggers onFinished; other values
            // passed to sendStatus are ignored.
            int status = Integer.valueOf(msg.getData().getInt("message1"));
            if (status == 1) {
                onFinished();
            }
        }
    };

    public void sendStatus(int status) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("message1", status);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void run() {
        super.run();
        if (!cancelled) {
            doWork();


            // A cancel during doWork suppresses the completion message, but doWork itself stops
            // early only if it reacts to the interrupt.
            if (!cancelled && null != context) {
                sendStatus(1);
            }

        }


    }

    /**
     * while working do not touch UI
     */
    protected abstract void doWork();

    protected void onFinished() {
        // update UI
    }

    public void cancel() {

        cancelled = true;
        this.interrupt();


    }


}
