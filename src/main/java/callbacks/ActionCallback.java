package callbacks;

/**
 * A single action to run when asked (NoopCallback does nothing).
 */
public interface ActionCallback {
    void onAction();
}
