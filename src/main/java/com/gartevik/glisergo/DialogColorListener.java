/*
 * Runs when a dialog first shows and restyles it according to kind. For kinds 0, 1 and 2 it
 * colours the neutral button of an AlertDialog red; for any other kind it sizes a bottom sheet
 * dialog. The dialog is taken from the field, not from the callback argument.
 */
package com.gartevik.glisergo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DialogColorListener implements DialogInterface.OnShowListener {
    public final Dialog dialog;
    /**
     * Chooses the branch in onShow and must match the dialog's class. Values 0 to 2 cast to
     * AlertDialog and every other value casts to BottomSheetDialog, so a mismatch throws
     * ClassCastException.
     */
    public final int kind;

    public DialogColorListener(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        switch (kind) {
            case 0:
                AlertDialog listDialog = (AlertDialog) dialog;
                listDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
                return;
            case 1:
                AlertDialog clientSearchDialog = (AlertDialog) dialog;
                clientSearchDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
                return;
            case 2:
                AlertDialog filterDialog = (AlertDialog) dialog;
                filterDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
                return;
            default:
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                FrameLayout dialogFrameLayout = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                if (dialogFrameLayout != null) {
                    // Uses the whole display height, not the window's. For a 2000 px screen the
                    // sheet gets a minimum height of 1000 px and a peek height of 500 px.
                    int height = Resources.getSystem().getDisplayMetrics().heightPixels;
                    int halfHeight = height / 2;
                    int quarterHeight = height / 4;
                    dialogFrameLayout.setMinimumHeight(halfHeight);
                    BottomSheetBehavior<FrameLayout> sheetBehavior = BottomSheetBehavior.from(dialogFrameLayout);
                    // With fit-to-contents off, the sheet can rest at a height between collapsed
                    // and fully expanded.
                    sheetBehavior.setFitToContents(false);
                    sheetBehavior.setState(6);
                    sheetBehavior.setPeekHeight(quarterHeight);
                }
                return;
        }
    }
}
