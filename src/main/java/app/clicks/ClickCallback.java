package app.clicks;

/**
 * What a ClickDebouncer reports once its delay has passed: one click or a double click.
 */
public interface ClickCallback {
    void onSingleClick();

    void onDoubleClick();
}
