/*
 * Reports every popup menu item click as handled by returning true, whatever the item id, without
 * doing anything else.
 */
package adaptadores;

import android.view.MenuItem;
import android.widget.PopupMenu;

public final class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public PopupMenuItemListener() {
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        return true;
    }
}
