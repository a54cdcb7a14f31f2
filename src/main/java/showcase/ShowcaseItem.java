package showcase;

import android.view.View;

/**
 * One step of a guided tour (PreviewEvents): the view it points at, its title and description,
 * and the colours (resource ids) it is drawn with.
 */
public abstract class ShowcaseItem {
    public final CharSequence title;
    public final CharSequence description;
    public int accentColorRes = 0;
    public int targetColorRes = 0;
    public int textColorRes = 0;
    // When true the target is left visible through the step's highlight.
    public boolean transparentTarget = false;
    // When true a touch outside the step ends the tour as skipped.
    public boolean dismissOnTouch = false;
    // When true a tap outside the target closes the step.
    public boolean cancelable = false;

    protected ShowcaseItem(CharSequence title, CharSequence description) {
        this.title = title;
        this.description = description;
    }

    /** The view the step points at, or null when it is not on screen. */
    public abstract View target();
}
