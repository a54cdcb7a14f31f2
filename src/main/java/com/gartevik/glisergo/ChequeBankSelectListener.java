package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * First choice after a cheque reading with several candidates: the cheque number picked goes
 * into the form, then the next list with more than one candidate is offered (bank, branch,
 * postal code).
 */
public final class ChequeBankSelectListener implements DialogInterface.OnClickListener {
    public final ClienteEreciboMediopagoCheque activity;
    public final ArrayList<String> chequeList, bankList, branchList, postalList;
    public final AlertDialog.Builder bankDialog, branchDialog, postalCodeDialog;

    public ChequeBankSelectListener(ClienteEreciboMediopagoCheque activity, ArrayList<String> chequeList, ArrayList<String> bankList,
                                    AlertDialog.Builder bankDialog, ArrayList<String> branchList, AlertDialog.Builder branchDialog,
                                    ArrayList<String> postalList, AlertDialog.Builder postalCodeDialog) {
        this.activity = activity;
        this.chequeList = chequeList;
        this.bankList = bankList;
        this.bankDialog = bankDialog;
        this.branchList = branchList;
        this.branchDialog = branchDialog;
        this.postalList = postalList;
        this.postalCodeDialog = postalCodeDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.numberInput.setText(chequeList.get(which));
        if (bankList.size() > 1) {
            bankDialog.show();
        } else if (branchList.size() > 1) {
            branchDialog.show();
        } else if (postalList.size() > 1) {
            postalCodeDialog.show();
        }
    }
}
