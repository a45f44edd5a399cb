package unnamed;

/**
 * called for start and stop action.
 */
public interface ActionListener {

    /**
     * Called when the action begins.
     */
    void onStart();
    void onStop();
}
