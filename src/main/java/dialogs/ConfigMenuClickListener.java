/*
 * Opens the server configuration dialog over the owner's host Activity under the fragment tag
 * "config", then dismisses the AlertDialog passed in.
 */
package dialogs;

import android.app.AlertDialog;
import android.view.View;

public final class ConfigMenuClickListener implements View.OnClickListener {
    public final AppDialogs owner;

    public final AlertDialog dialog;

    public ConfigMenuClickListener(AppDialogs owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        ServerConfigDialog serverConfigDialog = new ServerConfigDialog();
        serverConfigDialog.context = owner.host;
        serverConfigDialog.show(owner.host.getFragmentManager(), "config");
        dialog.dismiss();
    }
}
