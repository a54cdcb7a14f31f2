/*
 * One class serves several dialog buttons, told apart by the mode given at construction rather
 * than by the button index.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Routes cheque option dialog actions back to the parent activity.
 */
public final class ChequeOptionListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ClienteEreciboMediopagoChequeElectronico parent;

    public ChequeOptionListener(ClienteEreciboMediopagoChequeElectronico parent, int mode) {
        this.mode = mode;
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Mode 0 saves the cheque; any other mode, not only 1, returns to the recibo screen, and
        // which is ignored.
        switch (mode) {
            case 0:
                parent.saveCheque();
                break;
            default:
                parent.returnToRecibo();
                break;
        }
    }
}
