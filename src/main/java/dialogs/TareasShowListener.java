/*
 * When the task sheet is shown, finds its design_bottom_sheet frame, gets the BottomSheetBehavior
 * for it and registers a SheetStateListener. That listener reaches the sheet through this object's
 * sheet field to resize its list.
 */
package dialogs;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.gartevik.glisergo.R;

public final class TareasShowListener implements DialogInterface.OnShowListener {

    public final TareasBottomSheetDialog sheet;

    public TareasShowListener(TareasBottomSheetDialog sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        BottomSheetDialog d = (BottomSheetDialog) dialog;
        FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        // A new callback is added each time the dialog is shown.
        behavior.addBottomSheetCallback(new SheetStateListener(this));
    }
}
