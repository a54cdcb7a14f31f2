/*
 * Shows a dialog with the details of a marked survey. The clicked view's tag holds the survey as
 * JSON text, and its responsable, fecha and tiempo fields fill the dialog_encuestamarcada layout.
 * The dialog has one Ok button with no action and cannot be dismissed by cancelling.
 */
package adaptadores;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import org.json.JSONObject;

public final class EncuestaDetailClickListener implements View.OnClickListener {
    public final EncuestaAdapter2 owner;

    @Override
    public final void onClick(View view) {
        String infoSeleccionado = (String)view.getTag();
        Context context = this.owner.context;
        try {
            JSONObject encuesta = new JSONObject(infoSeleccionado);
            LayoutInflater linf = LayoutInflater.from(context);
            View inflator = linf.inflate(R.layout.dialog_encuestamarcada, null);

            // Converts fecha from the "yyyy-MM-dd HH:mm:ss" pattern to "dd/MM/yyyy HH:mm" and
            // appends " hs".
            String dateFormatted = HelperApp.convertDate(encuesta.getString("fecha"), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm") + " hs";
            String responsable = encuesta.getString("responsable");

            ((TextView)inflator.findViewById(R.id.responsable)).setText(responsable);
            ((TextView)inflator.findViewById(R.id.fecha)).setText(dateFormatted);
            ((TextView)inflator.findViewById(R.id.tiempo)).setText(encuesta.getString("tiempo") + " segundos");

            AlertDialog.Builder al = new AlertDialog.Builder(context);
            al.setView(inflator);
            al.setPositiveButton("Ok", null);
            al.setCancelable(false);
            al.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public EncuestaDetailClickListener(EncuestaAdapter2 owner) { this.owner = owner; }
}
