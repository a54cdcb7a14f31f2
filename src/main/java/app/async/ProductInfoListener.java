package app.async;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gartevik.glisergo.FinishActivityListener;
import com.gartevik.glisergo.ImageDownloadActivity;
import com.gartevik.glisergo.PickingPreparaciones;
import com.gartevik.glisergo.R;

import dialogs.ProgressWaitDialog;

import helper.HelperApp;

import modelos.Media;

import org.json.JSONArray;
import org.json.JSONObject;

// Listener de respuesta del servidor para la consulta de información de productos
public final class ProductInfoListener implements Response.Listener, Response.ErrorListener {
    /**
     * Stored untyped: onErrorResponse casts activity to PickingPreparaciones, onResponse casts it
     * to ImageDownloadActivity, and both cast dialog to ProgressWaitDialog; a mismatch throws
     * ClassCastException.
     */
    public final Object activity;
    public final Object dialog;
    public ProductInfoListener(Object activity, Object dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public final void onErrorResponse(VolleyError error) {
        PickingPreparaciones activity = (PickingPreparaciones) this.activity;
        Dialog dialog = (ProgressWaitDialog) this.dialog;
        int i = PickingPreparaciones.INITIAL_MODE;
        Log.e("LOG_VOLLEY", error.toString());
        dialog.dismiss();
        Toast.makeText(activity, "No se pudo obtener la información, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
    @Override
    public final void onResponse(Object response) {
        ImageDownloadActivity activity = (ImageDownloadActivity) this.activity;
        Dialog dialog = (ProgressWaitDialog) this.dialog;
        // The response must be a String, and this cast sits outside the try block.
        String response1 = (String) response;
        int i = ImageDownloadActivity.INITIAL_COUNT;
        try {
            JSONObject resp = new JSONObject(response1);
            // A missing res, or any value other than "1", leaves images untouched and only closes
            // the progress dialog with a message.
            if (resp.has("res") && resp.getString("res").equals("1")) {
                // Cleared first so a repeated response replaces the list instead of appending to
                // it.
                activity.images.clear();
                // Parseo de la información de productos para descargar imagenes
                JSONArray productos = resp.getJSONArray("productos");
                for(int i1=0;i1<productos.length();i1++){
                    // A missing codigo, empresa or imagen throws into the catch, leaving images
                    // partly filled.
                    JSONObject pro = productos.getJSONObject(i1);
                    Media media = new Media();
                    // id
                    media.setProductcodigo(pro.getString("codigo"));
                    media.setObs(pro.getString("empresa"));
                    // URL
                    media.setUrl(pro.getString("imagen"));
                    media.setImage(true);
                    activity.images.add(media);
                }
                dialog.dismiss();
                // Muestra Dialog de descarga de imagenes
                activity.showDownloadConfirmation();
            } else {
                dialog.dismiss();
                Toast.makeText(activity, "No se pudo obtener la información, intenta más tarde", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
            // Carga dialog de error al obtener la información desde el servidor
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Carga el titulo con nuestro TextView personalizado
            TextView textView = HelperApp.createDialogTitle(activity, activity.getString(R.string.dialog_pago_tit), false, false);
            builder.setCustomTitle(textView);
            builder.setIcon(R.mipmap.ic_warning_black_24dp);
            // mensaje
            builder.setMessage("¡Error en la información obtenida desde el servidor!");
            // Not cancelable, so only the button can close it.
            builder.setCancelable(false);
            // Botón cerrar
            builder.setPositiveButton("De acuerdo", new FinishActivityListener(activity));
            Dialog dialog1 = builder.create();
            // The message view is looked up only after show(), once the dialog's content exists.
            dialog1.show();
            // Configuración del tipo de fuente en mensaje del AlertDialog
            TextView tvdialog01=(TextView)dialog1.findViewById(android.R.id.message);
            Typeface digi = Typeface.createFromAsset(activity.getAssets(),
                    "fonts/coolvetica_rg.ttf");
            tvdialog01.setTypeface(Typeface.DEFAULT);
        }
    }
}
