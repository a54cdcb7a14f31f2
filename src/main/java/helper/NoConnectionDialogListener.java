/*
 * Click listener that shows a non-cancelable alert with the no-connection string, a title built by
 * HelperApp, an info icon and one "Entendido" button.
 */
package helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.gartevik.glisergo.R;

public final class NoConnectionDialogListener implements View.OnClickListener {
    public final Context context;

    public NoConnectionDialogListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // A context that is not an Activity always shows the dialog; an Activity shows it only
        // while it is not finishing.
        if (!(this.context instanceof Activity) || !((Activity) this.context).isFinishing()) { //para no mostrar si está cerrando
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context, android.R.style.Theme_Material_Light_Dialog_Alert);
            alertDialogBuilder.setCustomTitle(HelperApp.createDialogTitle(this.context, "Información", false, false));
            alertDialogBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);
            alertDialogBuilder.setMessage(this.context.getString(R.string.sinConexion));
            // Back presses and outside taps do not dismiss it, which leaves the positive button to
            // close it.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("Entendido", new NoOpDialogListener());
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }
}
