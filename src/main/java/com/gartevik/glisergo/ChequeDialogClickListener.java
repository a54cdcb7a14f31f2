/*
 * Handles a click in a cheque dialog, choosing the action by the mode fixed at construction rather
 * than by which button was pressed. Modes 0 through 3 start the scanner, but only once
 * checkPermissions returns true. Any other mode saves the cheque.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ChequeDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ClienteEreciboMediopagoCheque cheque;

    public ChequeDialogClickListener(ClienteEreciboMediopagoCheque cheque, int mode) {
        this.mode = mode;
        this.cheque = cheque;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is never read, so every button of the dialog does the same thing for
        // a given mode. When checkPermissions returns false, this click ends without starting the
        // scanner.
        switch (mode) {
            case 0 -> {
                int requestCodeCameraPermissionSignature = ClienteEreciboMediopagoCheque.DEFAULT_SELECTION;
                if (cheque.checkPermissions())
                    cheque.launchScanner();
            }
            case 1 -> {
                int requestCodeCameraPermissionSignature = ClienteEreciboMediopagoCheque.DEFAULT_SELECTION;
                if (cheque.checkPermissions())
                    cheque.launchScanner();
            }
            case 2 -> {
                int requestCodeCameraPermissionSignature = ClienteEreciboMediopagoCheque.DEFAULT_SELECTION;
                if (cheque.checkPermissions())
                    cheque.launchScanner();
            }
            case 3 -> {
                int requestCodeCameraPermissionSignature = ClienteEreciboMediopagoCheque.DEFAULT_SELECTION;
                if (cheque.checkPermissions())
                    cheque.launchScanner();
            }
            // Any mode outside 0..3, negative values included, reaches saveCheque with no
            // permission check.
            default -> {
                int requestCodeCameraPermissionSignature = ClienteEreciboMediopagoCheque.DEFAULT_SELECTION;
                cheque.saveCheque();
            }
        }
    }
}
