/*
 * When the sheet dialog appears, finds its material bottom-sheet frame and registers a
 * ContactSheetStateCallback that resizes the list on expand and collapse. The dialog passed in
 * must be a BottomSheetDialog, or the cast fails.
 */
package dialogs;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.gartevik.glisergo.R;


public final class ContactSheetShowListener implements DialogInterface.OnShowListener {
    public final ContactSheetDialog sheet;
    public ContactSheetShowListener(ContactSheetDialog sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        BottomSheetBehavior behavior = BottomSheetBehavior.from(
                (FrameLayout) ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet));
        ContactSheetStateCallback callback = new ContactSheetStateCallback(this);
        behavior.addBottomSheetCallback(callback);
    }
}
