/*
 * Forwards a click on a contact row to the owning dialog's listener as action 1, reading the row
 * position from the clicked view's Integer tag.
 */
package dialogs;

import android.view.View;

public final class ActionOneClickListener implements View.OnClickListener {
        public final ContactSheetDialog.ContactAdapter adapter;

        public ActionOneClickListener(ContactSheetDialog.ContactAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            int position = ((Integer)(v.getTag())).intValue();
            adapter.owner.listener.onContactSelected(adapter.contacts.get(position), 1, position);
        }
    }
