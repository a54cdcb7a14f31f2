/*
 * Forwards a click on a contact row to the owning dialog's listener as action 3, reading the row
 * position from the clicked view's Integer tag.
 */
package dialogs;

import android.view.View;

public final class ActionThreeClickListener implements View.OnClickListener {
        public final ContactSheetDialog.ContactAdapter adapter;

        public ActionThreeClickListener(ContactSheetDialog.ContactAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            int position = ((Integer)(v.getTag())).intValue();
            adapter.owner.listener.onContactSelected(adapter.contacts.get(position), 3, position);
        }
    }
