package listeners;

/**
 * Asked to refresh what a screen shows (ui.ActivityStateListener).
 */
public interface RefreshCallback {
    void onRefreshRequested();
}
