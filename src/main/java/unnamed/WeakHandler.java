/*
 * A Handler base class that holds its target only weakly; getRef returns null once the target has
 * been garbage-collected.
 */
package unnamed;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {

    private WeakReference<T> ref;

    public WeakHandler(T cls) {
        super();
        this.ref = new WeakReference<T>(cls);
    }

    public T getRef() {
        return ref.get();
    }
}
