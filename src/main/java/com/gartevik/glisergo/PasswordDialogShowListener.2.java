/*
 * Holds the discount values that are waiting for password authorization. Once the dialog is shown,
 * it gives the positive button a PasswordConfirmClickListener that reads these fields. Setting the
 * handler directly on the button replaces AlertDialog's dismiss-on-click, so a wrong password
 * leaves the dialog open.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

public final class PasswordDialogShowListener implements DialogInterface.OnShowListener {
    public PasswordDialogShowListener(final Wizard_order_2_pro wizard, final AlertDialog dialog, final View dialogView,
                               final TextView textView, final String modeText, final String quantityText,
                               final String priceText, final String discount1Text, final String discount2Text,
                               final String discount3Text, final int mode, final TextInputLayout layout) {
        this.wizard = wizard;
        this.dialog = dialog;
        this.view = dialogView;
        this.textView = textView;
        this.modeText = modeText;
        this.quantityText = quantityText;
        this.priceText = priceText;
        this.discount1Text = discount1Text;
        this.discount2Text = discount2Text;
        this.discount3Text = discount3Text;
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // -1 is DialogInterface.BUTTON_POSITIVE; getButton returns null until the dialog is shown,
        // which is why the handler is attached here.
        final Button button = this.dialog.getButton(-1);
        button.setOnClickListener(new PasswordConfirmClickListener(this));
    }

    public final Wizard_order_2_pro wizard;
    public final AlertDialog dialog;
    public final View view;
    /**
     * Holds the expected password that the typed entry is compared with.
     */
    public final TextView textView;
    /**
     * modeText through discount3Text are passed to applyDiscounts after mode, in the order they
     * are declared.
     */
    public final String modeText;
    public final String quantityText;
    public final String priceText;
    public final String discount1Text;
    public final String discount2Text;
    public final String discount3Text;
    public final int mode;
    /**
     * Receives the error message when the password is rejected.
     */
    public final TextInputLayout layout;
}
