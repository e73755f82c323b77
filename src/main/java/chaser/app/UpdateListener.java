package chaser.app;

/**
 * Interface for refreshing list view
 */
public interface UpdateListener {
    /**
     * Called to make the implementer reload and redraw its list.
     */
    public void updateList();
}
