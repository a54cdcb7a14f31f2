/*
 * Resizes the contact sheet's list and options row each time the bottom sheet settles expanded or
 * collapsed, using values the sheet computed in onCreate. Only BottomSheetBehavior states 3
 * (expanded) and 4 (collapsed) change anything; other states such as dragging, settling and hidden
 * are ignored.
 */
package dialogs;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class ContactSheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final ContactSheetShowListener showListener;
    public ContactSheetStateCallback(ContactSheetShowListener sheet) {
        super();
        this.showListener = sheet;
    }

    @Override
    public final void onSlide(View bottomSheet, float slideOffset) {
    }

    @Override
    public final void onStateChanged(View bottomSheet, int state) {
        ContactSheetShowListener listener;
        ViewGroup.LayoutParams params;
        switch(state) {
            case 3:
                listener = this.showListener;
                params = listener.sheet.contactList.getLayoutParams();
                // -1 is MATCH_PARENT, so the expanded list fills the sheet and its bottom padding
                // is removed.
                params.height = -1;
                listener.sheet.contactList.setLayoutParams(params);
                listener.sheet.optionsLayout.setPadding(0, 0, 0, 0);
                if (listener.sheet.callMode) {
                    // In call mode the options row leaves the layout while expanded, and it comes
                    // back as INVISIBLE on collapse.
                    listener.sheet.optionsLayout.setVisibility(View.GONE);
                }
                break;
            case 4:
                listener = this.showListener;
                params = listener.sheet.contactList.getLayoutParams();
                // Restores exactly what onCreateView set at the start, so collapsing returns to
                // the first layout.
                params.height = listener.sheet.expandedHeight;
                listener.sheet.contactList.setLayoutParams(params);
                listener.sheet.optionsLayout.setPadding(0, 0, 0, listener.sheet.collapsedPadding);
                if (listener.sheet.callMode) {
                    listener.sheet.optionsLayout.setVisibility(View.INVISIBLE);
                }
        }

    }
}
