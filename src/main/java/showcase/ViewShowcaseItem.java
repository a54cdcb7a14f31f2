package showcase;

import android.view.View;

/** A tour step that points at a view. */
public class ViewShowcaseItem extends ShowcaseItem {
    public final View view;

    public ViewShowcaseItem(View view, CharSequence title, CharSequence description) {
        super(title, description);
        this.view = view;
    }

    @Override
    public View target() {
        return view;
    }
}
