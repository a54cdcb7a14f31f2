/*
 * Interprets the server's reply after a survey is sent. onPostExecute reads res, numero and mje
 * from the JSON reply, treating a null, empty or unparsable reply as no result. res then decides
 * whether the survey status is saved, and sets the notification title, text and color. Two local
 * broadcasts carry mje, res and numero to listeners. A notification is posted only when
 * survey.enviada is non-null and not "3".
 */
package helper;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gartevik.glisergo.R;

import modelos.EncuestaModel;

import org.json.JSONException;
import org.json.JSONObject;

public final class SurveySendTask extends HttpRequestTask {
	public final EncuestaModel survey;
	public final int mode;
	public final String empresa, usuario, accion;
	public final int notificationId;
	public final Context context;

	@Override
	public final void onPostExecute(Object result) {
		String res = "", mje = "", numero = "";
		if (result != null && !((String)result).isEmpty()) {
			try {
				HelperApp.log("servicio", (String)result);
				JSONObject debug = new JSONObject((String)result);
				res = debug.has("res") ? debug.getString("res") : "";
				numero = debug.has("numero") ? debug.getString("numero") : "";
				mje = debug.has("mje") ? debug.getString("mje") : "";
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		// Defaults: the title is "Encuesta | " plus numero and the text is "<fecha> | Pendiente";
		// both are kept when res is "3".
		String accion = this.accion, numero2 = numero, msjTitulo = "Encuesta | " + numero2, msj = String.format("%s | Pendiente", survey.fecha);
		int tipoColor;
		switch (res) {
			case "1":
				HelperApp.saveSurveyStatus("1", survey, context, empresa, usuario, accion);
				msj = AppDatabase.getInstance(context).currentDateTime() + " | Enviada";
				tipoColor = R.color.noti_verde;
				break;
			// Code "2" saves no status; its message tells the user to sync and handle the survey
			// again.
			case "2":
				msjTitulo = "Se ha producido un error crítico";
				msj = String.format("La encuesta %s no será enviada. Deberá Sincronizar y gestionarla nuevamente.", survey.id);
				tipoColor = R.color.noti_rojo;
				break;
			// Code "3" saves the status and shows a toast only in mode 1; in other modes nothing
			// is saved.
			case "3":
				if (mode == 1) {
					if (!accion.equals("Borrar")) {
						Toast.makeText(context, HelperApp.isOnline(context, true) ? "No se pudo enviar la encuesta." : context.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
					}
					HelperApp.saveSurveyStatus("3", survey, context, empresa, usuario, accion);
				}
				tipoColor = R.color.noti_amarillo;
				break;
			// Any other res, including the empty one from a missing reply, is treated as "3": a
			// toast unless the action is Borrar, status 3 is saved, and res is rewritten so the
			// broadcasts report "3".
			default:
				if (!accion.equals("Borrar")) {
					Toast.makeText(context, HelperApp.isOnline(context, true) ? "No se pudo enviar la encuesta." : context.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
				}
				HelperApp.saveSurveyStatus("3", survey, context, empresa, usuario, accion);
				res = "3";
				tipoColor = R.color.noti_amarillo;
				break;
		}
		// A server message in mje, when present, replaces the computed notification text.
		String msjFinal = mje.equals("") ? msj : mje;
		Intent intent = new Intent("Actualizar Mis Actividades");
		intent.putExtra("msj", mje);
		intent.putExtra("res", res);
		intent.putExtra("numero", numero2);

		Intent intent2 = new Intent("Actualizar Encuesta");
		intent2.putExtra("msj", mje);
		intent2.putExtra("res", res);
		intent2.putExtra("numero", numero2);

		LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
		broadcaster.sendBroadcast(intent);
		broadcaster.sendBroadcast(intent2);

		if (survey.enviada != null && !survey.enviada.equals("3")) {
			HelperApp.showNotification(context, msjTitulo, msjFinal, notificationId, tipoColor, false, "", "encuesta", "", survey.enviada, -1, "", "", survey.enviada, null, "");
		}
	}

	public SurveySendTask(EncuestaModel survey, int mode, String empresa, String usuario, String accion, int notificationId, Context context) {
		super();
		this.survey = survey;
		this.mode = mode;
		this.empresa = empresa;
		this.usuario = usuario;
		this.accion = accion;
		this.notificationId = notificationId;
		this.context = context;
	}
}
