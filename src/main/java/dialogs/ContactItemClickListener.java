/*
 * Handles the delete icon of a contact row. It reads the row position from the view's tag and
 * reports that contact to the sheet's listener with action 2.
 */
package dialogs;

import android.view.View;

public final class ContactItemClickListener implements View.OnClickListener {
    public final ContactSheetDialog.ContactAdapter adapter;

    @Override
    public final void onClick(View view) {
        int position = (Integer) view.getTag();
        this.adapter.owner.listener.onContactSelected(this.adapter.contacts.get(position), 2, position);
    }

    public ContactItemClickListener(ContactSheetDialog.ContactAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
