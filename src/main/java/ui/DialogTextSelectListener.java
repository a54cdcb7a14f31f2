/*
 * When a dialog button is pressed, copies the typed endpoint name into the NotificacionesFragment,
 * shows its menu items again and reloads its notifications.
 */
package ui;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;

public final class DialogTextSelectListener implements DialogInterface.OnClickListener {
    public final AutoCompleteTextView input;
    public final NotificacionesFragment owner;

    public DialogTextSelectListener(NotificacionesFragment owner, AutoCompleteTextView input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String m_Text = input.getText().toString();
        // The name is stored before loadNotifications is called.
        owner.endPointNombre = m_Text;
        owner.setMenuItemsVisible(true);
        owner.loadNotifications();
    }
}
