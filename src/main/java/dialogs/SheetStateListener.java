/*
 * Keeps the task sheet's list and options area in step with the bottom sheet's state. When the
 * sheet expands, the list fills its parent and the options lose their bottom padding. When it
 * collapses, the list returns to the sheet's collapsedHeight and the padding is restored to
 * optionsBottomPadding. Every other state leaves the layout untouched.
 */
package dialogs;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class SheetStateListener extends BottomSheetBehavior.BottomSheetCallback {
    /**
     * Gives access to the TareasBottomSheetDialog, whose recyclerView, optionsLayout and size
     * fields are changed here.
     */
    public final TareasShowListener showListener;

    public SheetStateListener(TareasShowListener showListener) {

        this.showListener = showListener;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        switch (newState) {
            case BottomSheetBehavior.STATE_EXPANDED:
                ViewGroup.LayoutParams layoutParams = showListener.sheet.recyclerView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                showListener.sheet.recyclerView.setLayoutParams(layoutParams);
                showListener.sheet.optionsLayout.setPadding(0,0,0,0);
                break;
            // These are the same values onCreateView applies at first, so collapsing restores the
            // sheet's initial look.
            case BottomSheetBehavior.STATE_COLLAPSED:
                layoutParams = showListener.sheet.recyclerView.getLayoutParams();
                layoutParams.height = showListener.sheet.collapsedHeight;

                showListener.sheet.recyclerView.setLayoutParams(layoutParams);
                showListener.sheet.optionsLayout.setPadding(0,0,0,showListener.sheet.optionsBottomPadding);
                break;
        }
    }

    @Override
    public void onSlide( View bottomSheet, float slideOffset) {
    }
}
