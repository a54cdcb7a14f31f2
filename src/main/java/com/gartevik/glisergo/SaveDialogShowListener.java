/*
 * Holds the state of one open product edit dialog: the quantity input and the five discount texts
 * at open time. It also holds the edited line's index, the maximum discount and the database. Once
 * the dialog is shown, it swaps the positive button's handler for a SaveButtonClickListener that
 * reads all of this.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import helper.AppDatabase;

public final class SaveDialogShowListener implements DialogInterface.OnShowListener {
    public final ProductPickerActivity fragment;
    public final EditText input;
    /**
     * discount1 to discount5 are the discount texts when the dialog opened; the save path compares
     * them with the live fields to detect changes.
     */
    public final String discount1;
    public final String discount2;
    public final String discount3;
    public final String discount4;
    public final String discount5;
    public final int lineIndex;
    /**
     * A value of 0.0 means no limit in ConfirmSaveListener.
     */
    public final double maxDiscount;
    public final AppDatabase database;

    public SaveDialogShowListener(final ProductPickerActivity fragment, final EditText input,
                           final String discount1, final String discount2,
                           final String discount3, final String discount4,
                           final String discount5, final int lineIndex,
                           final double maxDiscount, final AppDatabase database) {
        this.fragment = fragment;
        this.input = input;
        this.discount1 = discount1;
        this.discount2 = discount2;
        this.discount3 = discount3;
        this.discount4 = discount4;
        this.discount5 = discount5;
        this.lineIndex = lineIndex;
        this.maxDiscount = maxDiscount;
        this.database = database;
    }

    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        // The button is taken from fragment.activeDialog, not the argument, so activeDialog must
        // already point to this dialog when it shows.
        final Button b = this.fragment.activeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new SaveButtonClickListener(this));
    }
}
