/*
 * Checks the code typed into the password dialog. On a match, it saves the line with the values
 * held by PasswordDialogOnShowListener.
 */
package com.gartevik.glisergo;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import adaptadores.UiUtils;

import com.google.android.material.textfield.TextInputLayout;

public final class PasswordConfirmClickListener implements android.view.View.OnClickListener {
    public final com.gartevik.glisergo.PasswordDialogOnShowListener dialogListener;

    @Override
    public final void onClick(View view) {
        final PasswordDialogOnShowListener dlg = this.dialogListener;
        Wizard_order_2_pro_p1 wizard = dlg.wizard;
        TextView codeInput = (TextView) dlg.view.findViewById(R.id.txtinvisible);
        String code = codeInput.getText().toString();

        // An empty code is rejected before any comparison; otherwise UiUtils.textEquals decides
        // the match against expectedView.
        if (!code.equals("") && UiUtils.textEquals(dlg.expectedView, code)) {
            // After a correct code, the code is handed to the order before the line is updated.
            Wizard_order_2_pro_p1.order.getUserCode(code);
            wizard.updateLineDiscounts(dlg.index, dlg.value1, dlg.value2, dlg.value3, dlg.value4, dlg.value5, dlg.value6);
            Dialog alertDlg = dlg.dialog;
            alertDlg.dismiss();
            wizard.adjustSoftInput();
            if (wizard.barcodeMode) wizard.launchBarcodeScanner();
            return;
        }

        TextInputLayout codeHolder = dlg.inputLayout;
        // On a mismatch the dialog stays open and the error appears under the input field.
        codeHolder.setError("La contraseña es incorrecta");
    }

    public PasswordConfirmClickListener(PasswordDialogOnShowListener passwordDialogOnShowListener) {
        dialogListener = passwordDialogOnShowListener;
    }
}
