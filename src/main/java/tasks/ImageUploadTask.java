package tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.AsyncTask;

import adaptadores.DialogActionListener2;
import dialogs.ProgressWaitDialog;
import helper.HelperApp;

import org.json.JSONObject;

/**
 * Sends what a product card's action gives (product code and the card's second value) to the
 * server, with the company, user and client, and tells the user how it went.
 * Arguments: company code, product code, value, user id, client id.
 */
public class ImageUploadTask extends AsyncTask<String, Void, String> {

    /** The server's last answer: 1 sent, 0 not sent. */
    public static int status = 0;

    public final Activity activity;
    public ProgressWaitDialog progressDialog;

    public ImageUploadTask(Activity activity) {
        this.activity = activity;
    }

    /** The address the values are posted to. */
    public String getPath() {
        return "/apph/put/mensajeproducto";
    }

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressWaitDialog(activity, "Enviando", true);
        progressDialog.show();
    }

    @Override
    public String doInBackground(String... values) {
        try {
            JSONObject data = new JSONObject();
            data.put("empresa", values[0]);
            data.put("codigo", values[1]);
            data.put("valor", values[2]);
            data.put("usuario", values[3]);
            data.put("cliente", values[4]);
            return HelperApp.post(activity, getPath(), "empresa=" + Uri.encode(values[0]) + "&data=" + Uri.encode(data.toString()));
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onPostExecute(String result) {
        String res = "";
        String mje = "";
        try {
            if (result != null && !result.isEmpty()) {
                JSONObject respuesta = new JSONObject(result);
                res = respuesta.optString("res");
                mje = respuesta.optString("mje");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        status = res.equals("1") ? 1 : 0;
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        if (activity.isFinishing()) return;
        if (mje.isEmpty()) mje = status == 1 ? "Enviado correctamente." : "No se pudo enviar.";
        new AlertDialog.Builder(activity).setMessage(mje).setPositiveButton("OK", new DialogActionListener2(2)).show();
    }
}
