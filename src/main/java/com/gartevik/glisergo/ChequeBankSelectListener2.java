/*
 * Handles a pick in a bank list dialog. It clears any error on the bank field, writes the chosen
 * name into the field and may open a follow-up dialog. The sizes of the lists given at
 * construction decide which dialog follows.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public final class ChequeBankSelectListener2 implements DialogInterface.OnClickListener {
    public final ClienteEreciboMediopagoCheque activity;
    public final List bankNames;
    public final List names;
    public final AlertDialog.Builder builder;
    public final List banks;
    public final AlertDialog.Builder bankBuilder;

    public ChequeBankSelectListener2(ClienteEreciboMediopagoCheque activity, ArrayList bankNames, ArrayList names, AlertDialog.Builder builder, ArrayList banks, AlertDialog.Builder bankBuilder) {
        this.activity = activity;
        this.bankNames = bankNames;
        this.names = names;
        this.builder = builder;
        this.banks = banks;
        this.bankBuilder = bankBuilder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ClienteEreciboMediopagoCheque activity = this.activity;
        AlertDialog.Builder builder1;
        activity.bankLayout.setError(null);
        // which indexes bankNames, so that list must be in the same order as the items of the
        // dialog that uses this listener.
        activity.bankInput.setText((CharSequence) this.bankNames.get(which));
        // names is checked first: with more than one entry, builder is shown. Otherwise
        // bankBuilder is shown only if banks has more than one entry. With one entry or none in
        // each, no dialog follows.
        if (this.names.size() > 1) {
            builder1 = this.builder;
            builder1.show();
        } else if (this.banks.size() > 1) {
            builder1 = this.bankBuilder;
            builder1.show();
        }
    }
}
