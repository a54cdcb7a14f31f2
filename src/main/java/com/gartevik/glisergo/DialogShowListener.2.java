/*
 * Dialog show hook that, once the dialog is visible, replaces the positive button's click handler,
 * so that button no longer dismisses the dialog on its own. The host and view are cast according
 * to kind.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import adaptadores.DialogButtonClickListener;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AppCompatActivity host;
    public final KeyEvent.Callback view;
    public final int kind;

    @Override
    public final void onShow(DialogInterface dialog) {
        // Kind 0 needs a PickingProductos host with the AlertDialog itself as view; any other kind
        // needs a Wizard_presupuesto_2_pro_p1 host with an EditText as view. The KeyEvent.Callback
        // type lets view hold either one, and a wrong pairing throws ClassCastException.
        switch (kind) {
            case 0:
                PickingProductos picking = (PickingProductos) host;
                AlertDialog alertDialog = (AlertDialog) view;
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(new DialogButtonClickListener(4, picking, alertDialog));
                break;
            default:
                Wizard_presupuesto_2_pro_p1 wizard = (Wizard_presupuesto_2_pro_p1) host;
                wizard.inputDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(new PresupuestoDialogClickListener(wizard, (EditText) view));
                break;
        }
    }

    public DialogShowListener(AppCompatActivity host, KeyEvent.Callback view, int kind) {
        this.kind = kind;
        this.host = host;
        this.view = view;
    }
}
