/*
 * Replaces the click handling of a shown dialog's positive and negative buttons with custom
 * listeners, which then decide for themselves whether the dialog closes. For PickingProductos,
 * both listeners get mode 1, the stored text and the article. For the preview receiver, the
 * positive button goes to MultiActionClickListener with the text, and the negative button goes to
 * PreviewOpenListener with the intent.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

/**
 * Wires the buttons of an already shown dialog; `kind` picks which screen and listeners are used.
 * With kind 0, `target` must be a PickingProductos and `extra` a String; with any other kind, they
 * must be a PresupuestoPreview.PresupuestoPreviewReceiver and an Intent, or the casts throw.
 */
public final class DialogButtonBinder implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final Object target;
    public final String text;
    public final int kind;
    public final Object extra;

    public DialogButtonBinder(Object target, AlertDialog dialog, String text, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.dialog = dialog;
        this.text = text;
        this.extra = extra;
    }

    @Override
    public void onShow(DialogInterface dialog1) {
        // The stored AlertDialog is used rather than the argument. getButton returns the buttons
        // only after the dialog is shown, which is why this work sits in onShow.
        int kind = this.kind;
        AlertDialog dialog = this.dialog;
        String text = this.text;
        Object extra = this.extra;
        Object target = this.target;
        switch (kind) {
            case 0: {
                PickingProductos target1 = (PickingProductos) target;
                String article = (String) extra;

                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                positiveButton.setOnClickListener(new ListaOptionClickListener(target1, text, article, dialog, 1));

                negativeButton.setOnClickListener(new PickingDialogListener(target1, dialog, 1));
                break;
            }
            // Every kind other than 0 lands here, so any nonzero value casts to the preview types.
            default: {
                final PresupuestoPreview.PresupuestoPreviewReceiver receiver = (PresupuestoPreview.PresupuestoPreviewReceiver) target;
                final Intent intent = (Intent) extra;
                Button emailButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                emailButton.setOnClickListener(new MultiActionClickListener(receiver, text, dialog));

                negativeButton.setOnClickListener(new PreviewOpenListener(receiver, dialog, intent));
                break;
            }
        }
    }
}
