/*
 * Handles the positive button of three password dialogs, one per constructor: the quick-load
 * activity's, the order wizard's paged list's and the quote detail's. onClick dispatches on
 * whichever of showListener, dialogListener or owner is set. Each path reads the typed text from
 * the dialog's txtinvisible field and accepts it only when non-empty and matching the expected
 * password view. It then stores the password, applies the pending discounts and closes the dialog.
 * A wrong entry sets an error on the input layout and leaves the dialog open.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.TextView;

import adaptadores.StringViewUtils;

public final class PasswordConfirmClickListener implements View.OnClickListener {
    /**
     * Null when either other constructor was used.
     */
    public final PasswordDialogShowListener owner;

    @Override
    public final void onClick(View view) {
        // Each constructor sets only one of the three owner fields, so only one path runs per
        // click.
        if (showListener != null) {
            confirmQuotePassword();
            return;
        }
        if (dialogListener != null) {
            confirmOrderPassword();
            return;
        }
        PasswordDialogShowListener parent = this.owner;
        String password2 = ((TextView) parent.dialogView.findViewById(R.id.txtinvisible)).getText().toString();
        if (!password2.equals("") && StringViewUtils.textEquals(parent.passwordView, password2)) {
            // The quick-load order keeps the password through setPassword, while the other two
            // paths use setPassdtomax.
            parent.activity.pedido.setPassword(password2);
            // position comes first, then the six strings exactly as the show listener holds them.
            parent.activity.applyProductChanges(parent.position, parent.discount1, parent.discount2, parent.discount3, parent.discount4, parent.discount5, parent.discount6);
            parent.dialog.dismiss();
            parent.activity.adjustSoftInputMode();
            return;
        }
        parent.inputLayout.setError("La contraseña es incorrecta");
    }

    public PasswordConfirmClickListener(PasswordDialogShowListener owner2) {
        this.owner = owner2;
    }

    /** Set instead of owner when the quote detail's password dialog owns the button. */
    public PasswordConfirmShowListener showListener;

    public PasswordConfirmClickListener(PasswordConfirmShowListener s) {
        this.owner = null;
        showListener = s;
    }

    /** Set instead of owner when the order wizard's paged list (Wizard_order_2_pro_p1) owns the button. */
    public PasswordDialogOnShowListener dialogListener;

    public PasswordConfirmClickListener(PasswordDialogOnShowListener passwordDialogOnShowListener) {
        this.owner = null;
        dialogListener = passwordDialogOnShowListener;
    }

    /**
     * Positive button of the order wizard's max-discount password dialog: an accepted code is
     * stored on the order before the line's discounts are applied.
     */
    private void confirmOrderPassword() {
        final PasswordDialogOnShowListener dlg = this.dialogListener;
        Wizard_order_2_pro_p1 wizard = dlg.wizard;
        TextView codeInput = (TextView) dlg.view.findViewById(R.id.txtinvisible);
        String code = codeInput.getText().toString();

        if (!code.equals("") && StringViewUtils.textEquals(dlg.expectedView, code)) {
            // order is static on Wizard_order_2_pro_p1, so the password is stored on the order
            // shared by that class.
            Wizard_order_2_pro_p1.order.setPassdtomax(code);
            wizard.updateLineDiscounts(dlg.index, dlg.value1, dlg.value2, dlg.value3, dlg.value4, dlg.value5, dlg.value6);
            dlg.dialog.dismiss();
            wizard.adjustSoftInput();
            if (wizard.barcodeMode) wizard.openBarcodeScanner();
            return;
        }

        dlg.inputLayout.setError("La contraseña es incorrecta");
    }

    /**
     * Quote detail: only a password matching passwordView's text is stored, and only then are the
     * card prices refreshed.
     */
    private void confirmQuotePassword() {
        TextView editText = showListener.root.findViewById(R.id.txtinvisible);
        String resutado = editText.getText().toString();
        if (!resutado.equals("") && StringViewUtils.textEquals(showListener.passwordView, resutado)) {
            // The quote keeps the password on the owner's budget.
            showListener.owner.budget.setPassdtomax(resutado);
            showListener.owner.updateCardPrices(showListener.position, showListener.text1,
                    showListener.text2, showListener.text3, showListener.text4,
                    showListener.text5, showListener.text6);
            showListener.dialog.dismiss();
            showListener.owner.setAdjustResizeMode();
        } else {
            showListener.passwordLayout.setError("La contraseña es incorrecta");
        }
    }
}
