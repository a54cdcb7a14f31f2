/*
 * Forwards every dialog button click to the held HelperApp's confirmAction with true, whichever
 * button was pressed.
 */
package dialogs;

import android.content.DialogInterface;

import helper.HelperApp;

public final class AppClickListener implements DialogInterface.OnClickListener {
    public final HelperApp app;
    public AppClickListener(HelperApp app){

        this.app = app;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        app.confirmAction(true);
    }
}
