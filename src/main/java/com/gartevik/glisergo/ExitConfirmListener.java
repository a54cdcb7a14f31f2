/*
 * Handles the form's close click: closes ContactoFormActivity at once when it is unmodified, and
 * otherwise asks for confirmation first.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import helper.HelperApp;

public final class ExitConfirmListener implements View.OnClickListener {
    public final ContactoFormActivity activity;

    public ExitConfirmListener(ContactoFormActivity contactoFormActivity) {
        this.activity = contactoFormActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ContactoFormActivity contactoFormActivity = this.activity;
        // modificado is the activity's changed-since-load flag; when it is false the screen
        // finishes without a dialog.
        if (!contactoFormActivity.modificado) {
            contactoFormActivity.finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(contactoFormActivity);
        builder.setCustomTitle(HelperApp.createDialogTitle(contactoFormActivity, "Atención", false, false));
        // The dialog cannot be cancelled, so the user must choose. SI goes to
        // ContactoFormFinishListener, which receives the activity, and NO goes to
        // DismissClickListener2.
        builder.setCancelable(false);
        builder.setMessage(contactoFormActivity.getString(R.string.dialog_amclientes_back));
        builder.setIcon(R.mipmap.ic_warning_black_24dp);
        builder.setPositiveButton("SI", new ContactoFormFinishListener(contactoFormActivity));
        builder.setNegativeButton("NO", new DismissClickListener2());
        Dialog dialog = builder.create();
        dialog.show();
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        Typeface.createFromAsset(contactoFormActivity.getAssets(), "fonts/coolvetica_rg.ttf");
        textView.setTypeface(Typeface.DEFAULT);
    }
}
