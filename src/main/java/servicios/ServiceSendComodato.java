/*
 * Runs as a started Android service that sends one comodato record to the server for insert, edit
 * or delete on a background thread, then reconciles the local pending queue with the reply. The
 * record arrives as a parcelable extra and is serialized with Gson into a form-encoded POST. The
 * POST goes to a base address read from the local database. The reply's "res" code then decides
 * whether the pending row in AppDatabase is removed, requeued or replaced. It also decides which
 * HelperApp notification is shown and which local broadcasts ("Generar Comodato", "comodato
 * pendientes", "Actualizar Mis Actividades") are sent. Each start runs its own thread, and that
 * thread ends by stopping the service for its own start id.
 */
package servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.gartevik.glisergo.R;

import helper.HelperApp;
import helper.AppConstants;
import helper.AppDatabase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import modelos.ComodatoModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The service is only started, never bound; all state lives in locals of the per-start thread, so
 * concurrent starts do not share fields.
 */
public class ServiceSendComodato extends Service {

	public ServiceSendComodato() {
	}
	
	/**
	 * Binding always throws, so callers must use startService with the extras read in
	 * onStartCommand.
	 */
	@Override
	public final IBinder onBind(Intent intent) {
		// TODO: Return the communication channel to the service.
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	@Override
	public final int onStartCommand(final Intent intent, int flags, int startId) {
		// Network and database work runs off the main thread because onStartCommand is called on
		// it and must return at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The record extra must be present, since it is dereferenced right away outside
				// the guarded block.
				ComodatoModel currentComodato = intent.getParcelableExtra("comprobante padre");
				// The permission string is blanked before any Gson serialization, so it never
				// travels in the posted JSON or in the queued copy.
				currentComodato.getUsuario().getPermisos().allpermisos = "";
				// Stays -1 unless "onlyone" is given, and is only forwarded to the pending-state
				// notification.
				int pos = -1;
				// Defaults to true, so only an explicit false in "update actividades" suppresses
				// the activities broadcast at the end.
				boolean updateActividades = true;

				int posNotification;
				if (intent.hasExtra("onlyone")) {
					pos = intent.getIntExtra("onlyone", -1);
				}

				if (intent.hasExtra("update actividades")) {
					updateActividades = intent.getBooleanExtra("update actividades", false);
				}

				// Obtener el Context
				Context context = getApplicationContext();
				String tipo;
				String url;
				String parametros = "";
				String comodatosJSON = "";
				String authorization = "";
				String idinterno = "";
				String enabled = "";
				String numero = "(XXXX-XXXXXXXX)";
				String pass = "";
				String res = "", msj = "";
				String comodato_server = "";
				String mensaje_server = "";
				int pendiente = 0;
				boolean aceptado = false;

				// Expected modes are "Enviar", "Editar" and "Borrar"; any other value leaves the
				// URL path empty.
				String opcion = intent.getStringExtra("mode");
				// The "from" value is posted only with inserts, as the pendiente field.
				pendiente = intent.getIntExtra("from", 0);
				Log.d("SRV - Envio Comodato","--------- Inicio");

				currentComodato.getUsuario().getPermisos().allpermisos = "";
				comodatosJSON = new Gson().toJson(currentComodato);
				AppDatabase db = AppDatabase.getInstance(context);
				// The title falls back to the literal shown when the record has no number yet.
				String tituloProcesando = currentComodato.getNumero() == null || currentComodato.getNumero().equals("") ? "(XXXX-XXXXXXXX)" : currentComodato.getNumero();
				String titulo = String.format("Comodato | %s", tituloProcesando),
						tituloFinal = String.format("%s | Enviado", currentComodato.getCliente().getName());

				// This intent is broadcast only from the non-delete branch, after the reply has
				// filled in res, comentario and the flags.
				Intent shareIntent = new Intent("Generar Comodato");
				shareIntent.putExtra("preview", true);
				shareIntent.putExtra("share", true);

				posNotification = HelperApp.getNotificationId(currentComodato.getNumero());

				try {

					authorization = HelperApp.getAuthorization(context);

					switch (opcion) {
						case "Enviar":
							tipo = "insert";

							// tipo is reused: here it is the path segment, and after the request
							// it holds the record date.
							url = "/apph/comodatos/" + tipo;
							parametros = "authorization=" + authorization +
									"&mac=" + HelperApp.getMacAddress() +
									"&pendiente=" + pendiente +
									"&data=" + comodatosJSON +
									"&idusuario=" + currentComodato.getUsuario().getIdUsuario();
							break;
						case "Editar":
							url = "/apph/comodatos/editar";
							parametros = "authorization=" + authorization +
									"&mac=" + HelperApp.getMacAddress() +
									"&data=" + comodatosJSON +
									"&id=" + currentComodato.getId() +
									"&idusuario=" + currentComodato.getUsuario().getIdUsuario();
							break;
						case "Borrar":
							UsuarioModel usuarioSinPermisos = currentComodato.getUsuario();
							// For deletes the data field carries only the user JSON, not the whole
							// record.
							comodatosJSON = new Gson().toJson(usuarioSinPermisos);
							parametros = "authorization=" + authorization +
									"&mac=" + HelperApp.getMacAddress() +
									"&id=" + currentComodato.getId() +
									"&data=" + comodatosJSON +
									"&idusuario=" + currentComodato.getUsuario().getIdUsuario();
							url = "/apph/comodatos/eliminar";
							break;
						default:
							url = "";
					}

					// Prepara los parametros para enviar al servidor
					parametros = HelperApp.encodeParams(context, parametros);

					JSONObject jsonObject = new JSONObject();
					HttpURLConnection httpConn = null;

					try {
						// Dirección del servidor guardada en la base local
						String servidor;
						try {
							// The base address is column 3 of the "SERVER" master row, or "" when
							// absent; a database error substitutes "ocupado". The base is then
							// prefixed to the path, e.g. base plus "/apph/comodatos/editar".
							Cursor cursor = AppDatabase.getInstance(context).getAppMaster("SERVER");
							if (cursor != null && cursor.getCount() > 0) {
								cursor.moveToFirst();
								servidor = cursor.getString(3);
							} else {
								servidor = "";
							}
							if (cursor != null) {
								cursor.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
							servidor = "ocupado";
						}
						URL u = HelperApp.createUrl(String.format("%s%s", servidor, url));

						// The connection is wrapped by Firebase Performance so the request is
						// recorded as a network trace.
						httpConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());

						// Setea que se envía contenido en el cuerpo del POST
						httpConn.setDoOutput(true);

						httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

						httpConn.setRequestMethod("POST");

						httpConn.setConnectTimeout(AppConstants.CONNECTION_TIMEOUT);
						httpConn.setReadTimeout(AppConstants.CONNECTION_TIMEOUT);

						// Escribe en el cuerpo del POST
						OutputStreamWriter out = new OutputStreamWriter(
								httpConn.getOutputStream());
						out.write(parametros);
						out.flush();
						out.close();

						//Obtiene la respuesta del WS
						int responseCode = 999;
						try {
							responseCode = httpConn.getResponseCode();
						}
						catch(Exception ex) {
						}
						if (responseCode == HttpURLConnection.HTTP_OK) {
							String respuesta = "";

							InputStreamReader inStream = new InputStreamReader(
									httpConn.getInputStream());
							BufferedReader buff = new BufferedReader(inStream);
							StringBuilder sb = new StringBuilder();
							String line = "";
							// Lines are rejoined with "\n", so the JSON text is kept apart from
							// trailing whitespace.
							while ((line = buff.readLine()) != null) {
								sb.append(line + "\n");
							}
							respuesta = sb.toString();
							inStream.close();
							buff.close();

							try {
								// Parsear JSON si hay respuesta
								if (respuesta != null
										&& respuesta.trim().length() > 0) {
									// A reply without "res" throws here; the catch at the end of
									// this block keeps res "", which later counts as pending.
									jsonObject = new JSONObject(respuesta);
									res = jsonObject.getString("res");
								} else {
									Log.i("SRV - Envio Comodato",
											"Respuesta del servidor NULA");
								}

								try {
									// "comentario" and "mje" are optional and default to "".
									if (jsonObject.has("comentario")) {
										comodato_server = jsonObject.getString("comentario");
									} else {
										comodato_server = "";
									}
									if (jsonObject.has("mje")) {
										mensaje_server = jsonObject.getString("mje");
									} else {
										mensaje_server = "";
									}

								} catch (JSONException e) {
									e.printStackTrace();
									mensaje_server = "";
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Log.i("INFO", "ERROR");
						}
					} catch (Exception ex) {
						// Any transport failure resets the reply fields to "", so the record is
						// handled below as still pending.
						Log.i("INFO EX", String.valueOf(ex.getMessage()));
						res = "";
						comodato_server = "";
						mensaje_server = "";
					} finally {
						if (httpConn != null) httpConn.disconnect();
					}
					shareIntent.putExtra("res", res);
					shareIntent.putExtra("comentario", comodato_server);
					LocalBroadcastManager lb = LocalBroadcastManager.getInstance(context);
					idinterno = currentComodato.getIdInterno();
					// From here tipo holds the record date, which is used both as notification
					// text and as a pending-row argument.
					tipo = currentComodato.getDate();
					enabled = currentComodato.getEnable();

					// Deletes are resolved by res code. "2" and "1" remove the local pending row
					// and show a green notice. "3" shows "Imposible borrar". Any other code shows
					// the red error.
					switch(opcion) {

						case "Borrar":
							if (res != null && res.equals("2")) {
								// A second delete attempt is made when the first removed no rows;
								// only if that also removes none is the error shown.
								if (db.deletePending(idinterno, "", "comodato", enabled, true) > 0) {
									HelperApp.showNotification(context, titulo, String.format("%s | Borrado", tipo), posNotification, R.color.noti_verde, false, tipo, "comodato", opcion, enabled, -1, "", "", "", null, currentComodato);
								} else {
									if (db.deletePending(idinterno, "", "comodato", enabled, true) > 0) {
										HelperApp.showNotification(context, titulo, String.format("%s | Borrado", tipo), posNotification, R.color.noti_verde, false, tipo, "comodato", opcion, enabled, -1, "", "", "", null, currentComodato);
									} else {
										HelperApp.showNotification(context, titulo, String.format("%s | Error al borrar", tipo), posNotification, R.color.noti_rojo, false, tipo, "comodato", opcion, enabled, -1, "", "", "", null, currentComodato);
									}
								}
								aceptado = true;
							}
							if (res != null && res.equals("3")) { // imposible borrar
								HelperApp.showNotification(context, titulo, String.format("%s | Imposible borrar", tipo), posNotification, R.color.noti_rojo, false, tipo, "comodato", opcion, enabled, -1, "", "", "", null, currentComodato);
								aceptado = true;
							}
							if (res != null && res.equals("1")) { // Borrado exitoso en el server
								db.deletePending(idinterno, "", "comodato", enabled, true);
								HelperApp.showNotification(context, titulo, String.format("%s | Borrado", tipo), posNotification, R.color.noti_verde, false, tipo, "comodato", opcion, enabled, -1, "", "", "", null, currentComodato);
								aceptado = true;
							}
							if (!opcion.equals("Borrar")) { // Siempre que no sea un borrado, borrar de la base y grabar el nuevo
								db.deletePending(idinterno, "", "comodato", enabled, true);
								AppDatabase.insertPending(idinterno, comodatosJSON, "comodato", tipo, opcion);
							}
							if (!aceptado) {
								HelperApp.showNotification(context, titulo, String.format("%s | Error al borrar", tipo), posNotification, R.color.noti_rojo, false, tipo, "comodato", opcion, enabled, -1, "", "", "", null, currentComodato);
							}

							if (jsonObject.has("mje")) {
								msj = jsonObject.getString("mje");
							}
							break;

						default:
							// "1" and "7" mean the server accepted the record. The pending row is
							// replaced by a copy carrying estado "1", any server number and any
							// server message.
							if (res != null && (res.equals("1") || res.equals("7"))) {
								db.deletePending(idinterno, "", "comodato", enabled, true);
								// The copy kept queued is marked sent, so the pending pass and the
								// activities list (which take "" as not sent) leave it.
								currentComodato.setEstado("1");
								comodatosJSON = new Gson().toJson(currentComodato);
								if (res.equals("7")) {
									// Code "7" also marks the record authorized before it is
									// serialized again below.
									currentComodato.markAuthorized("1");
								}
								if (jsonObject.has("numero")) {
					                numero = jsonObject.getString("numero");
					                titulo = "Comodato | " + numero;
					                try {
										currentComodato.setNumero(numero);
										comodatosJSON = new Gson().toJson(currentComodato);
									} catch (Exception ex) {
										// If the number cannot be set, the notification id becomes
										// epoch seconds modulo Integer.MAX_VALUE, e.g. 123456789
										// ms gives 123456.
										posNotification = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);
									}
								} else if (res.equals("7")) {
									comodatosJSON = new Gson().toJson(currentComodato);
								}
								if (!mensaje_server.equals("")) {
                                    currentComodato.setMensajeServer(mensaje_server);
                                    comodatosJSON = new Gson().toJson(currentComodato);
                                }
								// Records already flagged for resending get extra deletes before
								// the single insert below.
								if (currentComodato.getReenvio() == 1) {
									db.deletePending(idinterno, "", "comodato", enabled, true);
									db.deletePending(idinterno, "", "comodato", enabled, true);
								}
								AppDatabase.insertPending(idinterno, comodatosJSON, "comodato", tipo, opcion);
								HelperApp.showNotification(context, titulo, tituloFinal, posNotification, R.color.noti_verde, false, tipo, "comodato", opcion, enabled, -1, "", "", res, null, currentComodato);
							} else {
								// "2" and "5" mean the record was rejected. The pending row is
								// dropped for sends and edits, the message comes from "mje" or the
								// default text, only "2" raises a notification, and preview is
								// turned off.
								if (res != null && (res.equals("2") || res.equals("5"))) {
									if (opcion.equals("Enviar") || opcion.equals("Editar")) {
										db.deletePending(idinterno, "", "comodato", enabled, true);
									}
									String mensajeDefecto = String.format("El Comodato %s no será enviado. Deberá Sincronizar y rehacer el Comodato.", currentComodato.getNumero() == null || currentComodato.getNumero().equals("") ? "(XXXX-XXXXXXXX)" : currentComodato.getNumero());
									msj = jsonObject.has("mje") ? jsonObject.getString("mje") : mensajeDefecto;
									if (res.equals("2")) { // Muestro mensaje de error al usuario
										HelperApp.showNotification(context, "Se ha producido un error crítico", msj, posNotification, R.color.noti_rojo, false, tipo, "comodato", opcion, enabled, -1, "", "", "", null, currentComodato);
									}
									shareIntent.putExtra("preview", false);
									shareIntent.putExtra("msj", msj);
								} else {
									// Every other code, including the "" left by failures, keeps
									// the record pending with a yellow notification.
									String mensajePendiente = String.format("%s | Pendiente", tipo);
									if (res != null && (res.equals("9") || res.equals("4")  || res.equals("6"))) {
										shareIntent.putExtra("preview", false);
										if (jsonObject.has("mje")) {
											msj = jsonObject.getString("mje");
											mensajePendiente = msj;
											shareIntent.putExtra("msj", msj);
										} else {
											msj = "";
										}
									}
									// For "4" and "6" the record is flagged for resending, keeps
									// the server comment and is requeued with mode "Enviar"
									// whatever the original mode was.
									if (res.equals("4") || res.equals("6")) {  // Queda pendiente para reenvío
										currentComodato.setReenvio(1);
										currentComodato.setComServer(comodato_server);
										comodatosJSON = (new Gson()).toJson(currentComodato);
										db.deletePending(idinterno, "", "comodato", enabled, true);
										AppDatabase.insertPending(idinterno, comodatosJSON, "comodato", tipo, "Enviar");
									} else {
										// Other pending codes requeue the JSON under the original
										// mode.
										if (! opcion.equals("Borrar")) { // Siempre que no sea un borrado, borrar de la base y grabar el pendiente nuevo
											db.deletePending(idinterno, "", "comodato", enabled, true);
											AppDatabase.insertPending(idinterno, comodatosJSON, "comodato", tipo, opcion);
										}
									}
									if (jsonObject.has("pass")) {
										pass = jsonObject.getString("pass");
										shareIntent.putExtra("pass", pass);
									}
									// The boolean argument is true only for "4" and "6"; the start
									// position, internal id, server pass and stored notification
									// data are passed along for the pending notice.
									HelperApp.showNotification(context, titulo, mensajePendiente, posNotification, R.color.noti_amarillo, (res.equals("4") || res.equals("6")), tipo, "comodato", opcion, enabled, pos, idinterno, pass, res, new HelperApp<>(context).getNotificationData(), currentComodato);
									// Pending records are not offered for sharing; the receiver
									// gets the id, type and enabled value instead.
									shareIntent.putExtra("share", false);
									shareIntent.putExtra("idinterno", idinterno);
									shareIntent.putExtra("tipo", "comodato");
									shareIntent.putExtra("enabled", enabled);
								}
							}
							// numero keeps its initial literal unless the reply carried "numero".
							shareIntent.putExtra("numero", numero);
							lb.sendBroadcast(shareIntent);
							break;

					}
					Intent actividades = new Intent("Actualizar Mis Actividades");
					actividades.putExtra("msj", msj);
					actividades.putExtra("res", res);
					actividades.putExtra("idinterno", idinterno);
					actividades.putExtra("tipo", "comodato");
					actividades.putExtra("enabled", enabled);
					actividades.putExtra("pass", pass);
					// Envia un broadcast de comodatos pendientes
					lb.sendBroadcast(new Intent("comodato pendientes").putExtra("msj", msj));

					// Actualiza la tabla de actividades, sólo si tiene que hacerlo
					if (updateActividades) {
						lb.sendBroadcast(actividades);
					}

				} catch(Exception ex) {
					Log.i("SRV - Envio Comodato", String.valueOf(ex.getMessage()));
				}
				Log.d("SRV - Envio Comodato","FirstService Finished");
				// stopSelf(startId) stops the service only if no newer start has arrived, so one
				// finished thread does not end the others.
				stopSelf(startId);
			}
		}).start();
		// The worker thread stops the service for this start id once it finishes; the intent is
		// redelivered if the process is killed before that.
		return START_REDELIVER_INTENT;
	}
}
