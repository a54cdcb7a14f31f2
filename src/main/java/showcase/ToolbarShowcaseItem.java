package showcase;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

/** A tour step that points at an item of a toolbar's menu. */
public class ToolbarShowcaseItem extends ShowcaseItem {
    public final Toolbar toolbar;
    public final int menuItemId;

    public ToolbarShowcaseItem(Toolbar toolbar, int menuItemId, CharSequence title, CharSequence description) {
        super(title, description);
        this.toolbar = toolbar;
        this.menuItemId = menuItemId;
    }

    @Override
    public View target() {
        return toolbar == null ? null : toolbar.findViewById(menuItemId);
    }
}
