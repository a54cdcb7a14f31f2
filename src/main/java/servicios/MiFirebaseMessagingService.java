/*
 * Receives push messages and, while a session is open, acts on the data field "tipo". Depending on
 * that value it refreshes data, applies sync or delete payloads to the local database, stores
 * authorization requests, marks QR payments as paid, shows notifications or logs the user out.
 * Every branch reads the message's data map. State is shared with the rest of the app through
 * AppDatabase, HelperApp and the SharedPreferences files "sesion", "PrimerLogin", "Firebase",
 * "geo" and "generar_recibo". Notifications and the logout branch both open the Login activity
 * with message fields as extras. When the token is refreshed, the matching Firestore user document
 * gets the new token through TokenUpdateListener.
 */
package servicios;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.Gson;
import com.gartevik.glisergo.R;

import helper.AppController;
import helper.HelperApp;
import helper.AppDatabase;

import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import modelos.AutorizacionModel;
import modelos.GenericModel;
import modelos.PedidoModel;
import modelos.PendingModel;
import modelos.ReciboModel;
import modelos.UsuarioFirebaseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MiFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Used as the PendingIntent flags below API 23 (M), where PendingIntent.FLAG_IMMUTABLE does
     * not exist yet.
     */
    public static final int DEFAULT_FLAGS = 0;

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        GenericModel genericModel=null;
        // The "open" flag in "sesion" gates every message type. While it is false, nothing below
        // runs, not even the logout branch. Case "2" sets it to false, so after a remote logout
        // later messages are dropped until a login sets it again.
        boolean sesion = getSharedPreferences("sesion", Context.MODE_PRIVATE).getBoolean("open", false);

        if (!sesion)
            return;

        LocalBroadcastManager.getInstance(this.getApplicationContext());

        AppDatabase db = AppDatabase.getInstance(this.getApplicationContext());
        String email = "";

        try {
            // If the data has no "usuarioFirebaseModel" entry, the empty default makes the
            // JSONObject constructor throw. The exception is caught, email stays "", and the
            // sender check below is skipped.
            JSONObject jsonObject = new JSONObject(remoteMessage.getData().getOrDefault("usuarioFirebaseModel", ""));
            email = jsonObject.get("email").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UsuarioFirebaseModel usuarioFirebaseModel = HelperApp.getUsuarioFirebaseModel(getApplicationContext());

        // Messages sent by the current user are ignored, except for the fixed address below
        if (!email.equals("") && usuarioFirebaseModel != null && !email.equals("admin@empresa.example")) {
            if (email.equals(usuarioFirebaseModel.email)) {
                return;
            }
        }
        HelperApp helperApp = new HelperApp(getApplicationContext());
        // genericModel is the saved user. Only case "7" uses it, to build the "recibo_" code of
        // this device's own receipts.
        genericModel = helperApp.getSavedUser();

        // Each "tipo" value selects one branch. A value with no matching case does nothing.
        switch (remoteMessage.getData().getOrDefault("tipo",null)) {
            case "1":
                // Type 1 only asks HelperApp to refresh its data. The argument true is passed
                // as-is.
                helperApp.updateData(true);
                break;

            case "3":
                // Before the notification is built, type 3 records in the "Firebase" preferences
                // that a notification arrived, so other screens can read the flag.
                getSharedPreferences("Firebase", MODE_PRIVATE).edit().putBoolean("Notificacion", true).apply();
                showNotification(remoteMessage, "", "", "", "", null);

                break;
            case "8":
                try {
                    // The "json" payload is a single object. Its first key is taken as the table
                    // name, and the whole object goes to processSyncResponse along with the
                    // company saved at first login ("-1" if none is stored).
                    JSONObject jsonObject = new JSONObject(remoteMessage.getData().getOrDefault("json",null));


                    String tabla = jsonObject.keys().next();

                    String empresa = getSharedPreferences("PrimerLogin", MODE_PRIVATE).getString("empresa", "-1");


                    HelperApp.processSyncResponse(getApplicationContext(), db, jsonObject.toString(), tabla, empresa);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "4":
                showNotification(remoteMessage, "", "", "", "", null);

                break;

            case "5":

                // "cliente" and "vendedor" arrive as "id_name". For example, "42_Perez" gives id
                // "42" and name "Perez". Only the first two parts are kept, so "42_Ana_Gomez"
                // gives the name "Ana".
                String clienteV = remoteMessage.getData().getOrDefault("cliente", null);

                String clienteidArray = clienteV;
                String clienteId = clienteidArray.split("_")[0];
                String clienteNombre = clienteidArray.split("_")[1];

                String vendedorV = remoteMessage.getData().getOrDefault("vendedor", null);

                String vendedoridArray = vendedorV;
                String vendedorId = vendedoridArray.split("_")[0];
                String vendedorNombre = vendedoridArray.split("_")[1];

                // The returned notification id is stored in the row below as "notificacionid". It
                // is returned even when "notificar" is not "true" and no notification is posted.
                int notificationId = showNotification(remoteMessage, clienteId, clienteNombre, vendedorId, vendedorNombre, null);

                AutorizacionModel autorizacionModel = new AutorizacionModel("",
                        remoteMessage.getData().getOrDefault("title", null),
                        remoteMessage.getData().getOrDefault("body", null),
                        remoteMessage.getData().getOrDefault("empresa", null),
                        remoteMessage.getData().getOrDefault("estadoautoriza", null),
                        remoteMessage.getData().getOrDefault("notificar", null),
                        remoteMessage.getData().getOrDefault("numero", null),
                        remoteMessage.getData().getOrDefault("idpedido", null),
                        remoteMessage.getData().getOrDefault("idusuario", null),
                        clienteId,
                        clienteNombre,
                        vendedorId,
                        vendedorNombre,
                        "" + notificationId,
                        remoteMessage.getData().getOrDefault("idinterno", null),
                        remoteMessage.getData().getOrDefault("nombreempresa", null));

                // The authorization is saved as a new row in "autorizaciones". Nothing here checks
                // for an existing row, so a repeated message adds another row.
                SQLiteDatabase dbWritable = db.getWritableDatabase();
                ContentValues valores = new ContentValues();
                valores.put("title", autorizacionModel.getTitle());
                valores.put("subtitle", autorizacionModel.getSubtitle());
                valores.put("empresa", autorizacionModel.getEmpresa());
                valores.put("estadoautoriza", autorizacionModel.getEstadoautoriza());
                valores.put("notificar", autorizacionModel.getNotificar());
                valores.put("numero", autorizacionModel.getNumero());
                valores.put("idpedido", autorizacionModel.getIdpedido());
                valores.put("idusuario", autorizacionModel.getIdusuario());
                valores.put("idcliente", autorizacionModel.getIdcliente());
                valores.put("nombrecliente", autorizacionModel.getNombrecliente());
                valores.put("idvendedor", autorizacionModel.getIdvendedor());
                valores.put("nombrevendedor", autorizacionModel.getNombrevendedor());
                valores.put("notificacionid", autorizacionModel.getNotificacionId());
                valores.put("idinterno", autorizacionModel.getIdinterno());
                valores.put("nombreempresa", autorizacionModel.getNombreempresa());
                dbWritable.insert("autorizaciones", null, valores);

                Intent intent;
                // The "recargar" broadcast is sent after the insert, so receivers that reload the
                // list see the new row.
                intent = new Intent("recargar");

                db.context.sendBroadcast(intent);

                String estado = remoteMessage.getData().getOrDefault("estadoautoriza", null);

                // For any state other than "1", pending orders with the same internal id are
                // rewritten. The message body becomes the authorization note and the state is
                // copied onto the order.
                if (!estado.equals("1")) {
                    List<PendingModel> pendingModelList = new ArrayList();

                    SQLiteDatabase dbRead = db.getReadableDatabase();

                    // Selects the queued pending rows whose pendingCodeID equals the message's
                    // "idinterno". PendingModel.fromCursor turns each row into a model with type
                    // and data.
                    Cursor cursor = dbRead.rawQuery("SELECT pendingCodeID as _id, pendingData as data,pendingCode, pendingMode as mode from pending WHERE pendingCodeID=?", new String[]{String.valueOf(remoteMessage.getData().getOrDefault("idinterno", null))});
                    pendingModelList = PendingModel.fromCursor(cursor);

                    for (PendingModel pendingModel : pendingModelList) {

                        try {
                            String code = pendingModel.type;
                            String response = pendingModel.data;
                            // Rows without a pending code are skipped. Data in the others is
                            // parsed as a PedidoModel, changed and written back through
                            // updatePending under the same internal id.
                            if (code != null) {
                                Gson gson = new Gson();
                                PedidoModel pedidoModel;
                                pedidoModel = gson.fromJson(response, PedidoModel.class);
                                pedidoModel.setObsautoriza(remoteMessage.getData().getOrDefault("body", null));
                                pedidoModel.setEstadoautoriza(remoteMessage.getData().getOrDefault("estadoautoriza", null));

                                db.updatePending(remoteMessage.getData().getOrDefault("idinterno", null), gson.toJson(pedidoModel));

                            }
                        } catch (Exception ex) {
                            Log.e("Firebase serv", "Error al actualizar el estado");
                            ex.printStackTrace();
                        }
                    }
                }

                break;
            case "9":
                // Type 9 removes the queued pending entry for this internal id, if one exists. The
                // statement runs through execSQL with the id bound as a parameter.
                String idInterno = remoteMessage.getData().getOrDefault("idinterno", null);
                SQLiteDatabase dbRead = db.getReadableDatabase();
                String sql = "DELETE FROM pending WHERE pendingCodeID=?";
                dbRead.execSQL(sql, new Object[]{String.valueOf(idInterno)});
                break;

            case "10":
                // Type 10 cancels every job this app has scheduled. It then restarts the
                // background service only if HelperApp reports that it is not already running.
                JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.cancelAll();
                if (!helperApp.isServiceRunning()) {
                    helperApp.restartService();
                }
                break;

            case "11":
                AppController appController = AppController.getInstance();
                // Type 11 only sets the shared AppController's initialized flag.
                appController.initialized = true;
                break;

            case "2":
                // The topic name comes from column 3 of the "SERVER" app-master row. It is "" when
                // that row is missing and stays "ocupado" if the query throws. The unsubscribe
                // call runs in every one of these cases.
                String keyServer = "ocupado";
                try {
                    Cursor cursor1 = AppDatabase.getInstance(getApplicationContext()).getAppMaster("SERVER");

                    if (cursor1 != null && cursor1.getCount() > 0) {
                        cursor1.moveToFirst();
                        keyServer = cursor1.getString(3);
                    } else {
                        keyServer = "";
                    }
                    if (cursor1 != null) {
                        cursor1.close();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                HelperApp.unsubscribeFromTopic(keyServer);

                // The same "SERVER" lookup is repeated to build the per-user topic, for example
                // "<key>_id_<idGliser>". This topic is dropped as well as the server-wide one.
                String keyServerId = "ocupado";
                try {
                    Cursor cursor2 = AppDatabase.getInstance(getApplicationContext()).getAppMaster("SERVER");

                    if (cursor2 != null && cursor2.getCount() > 0) {
                        cursor2.moveToFirst();
                        keyServerId = cursor2.getString(3);
                    } else {
                        keyServerId = "";
                    }
                    if (cursor2 != null) {
                        cursor2.close();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                HelperApp.unsubscribeFromTopic(keyServerId + "_id_" + usuarioFirebaseModel.idGliser);

                Context mContext = getApplicationContext();
                boolean id = false;
                SharedPreferences.Editor preferencias = mContext.getSharedPreferences("sesion",
                        Context.MODE_PRIVATE).edit();
                // Closing the session here makes the check at the start of this method reject
                // every later message.
                preferencias.putBoolean("open", id);
                preferencias.apply();
                // Unless HelperApp says to keep them, the first-login settings go back to their
                // initial values and all "geo" preferences are removed.
                if (!HelperApp.shouldKeepPreferences()) {
                    SharedPreferences.Editor editor = getSharedPreferences("PrimerLogin", MODE_PRIVATE).edit();
                    editor.putInt("day", 0);
                    editor.putBoolean("enpoint", false);
                    editor.putBoolean("show", true);
                    editor.putBoolean("processoff", false);
                    editor.apply();
                    getSharedPreferences("geo", MODE_PRIVATE).edit().clear().apply();
                }

                Intent loginIntent = new Intent().setClassName(mContext, "com.gartevik.glisergo.Login");
                // Both flags are needed. CLEAR_TASK discards the current activity stack, and
                // NEW_TASK is required with it and when starting from a service context. Login
                // receives "sincronizar" true together with the type and title.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                loginIntent.putExtra("sincronizar", true);
                loginIntent.putExtra("tipo", remoteMessage.getData().getOrDefault("tipo", null));
                loginIntent.putExtra("title", remoteMessage.getData().getOrDefault("title", null));

                PendingIntent pendingLoginIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingLoginIntent = PendingIntent.getActivity(mContext, 0, loginIntent,
                            PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingLoginIntent = PendingIntent.getActivity(mContext, 0, loginIntent,
                            DEFAULT_FLAGS);
                }

                try {
                    // The PendingIntent is sent right away instead of being attached to a
                    // notification, so Login opens as soon as the logout message arrives.
                    pendingLoginIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

                break;

            case "7":
                try {
                    // The "json" payload is an array of deletion orders. Each element holds a
                    // "sentencia" object, whose first key is a receipt id and whose value is the
                    // record id to delete, plus "tabla" and "empresa".
                    JSONArray jsonArray = new JSONArray(remoteMessage.getData().getOrDefault("json",null));
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonElement = jsonArray.optJSONObject(i);
                        JSONObject jsonObject = jsonElement.optJSONObject("sentencia");
                        String idRecibo = jsonObject.keys().next();
                        String sentencia = jsonObject.optString(idRecibo);
                        String tabla = jsonElement.optString("tabla");
                        String empresa = jsonElement.optString("empresa");


                        // Rows of any table other than "comprobantes" are deleted at once.
                        boolean containsRecibo = tabla.equals("comprobantes");
                        if (!containsRecibo) {
                            db.deleteRecord(sentencia, tabla, empresa);
                        } else {
                            // A comprobante that is still part of this device's own recibo is not deleted
                            Cursor cursor = db.queryReportesByEmpresa(usuarioFirebaseModel.idGliser, empresa);
                            boolean codeHasyTemp = false;
                            if (cursor != null) {
                                // Only report rows whose code (column 2) equals "recibo_" plus the
                                // saved user's identifier are parsed. Column 0 holds that
                                // receipt's JSON, and a comprobante with the same identifier as
                                // the record keeps the record in place.
                                while (cursor.moveToNext()) {

                                    try {
                                        String reporteJson = cursor.getString(0);
                                        String codigoRecibo = cursor.getString(2);

                                        if (codigoRecibo != null) {
                                            if (codigoRecibo.equals("recibo_" + genericModel.getIdentificador())) {
                                                Gson gsonB = new Gson();
                                                ReciboModel reciboModel;
                                                reciboModel = gsonB.fromJson(reporteJson, ReciboModel.class);

                                                for (int j = 0; j < reciboModel.comprobantes.length; j++) {
                                                    String comprobanteId = reciboModel.comprobantes[j].getIdentificador();

                                                    if (comprobanteId.equals(sentencia)) {
                                                        codeHasyTemp = true;
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }


                                }
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                            if (!codeHasyTemp) {
                                db.deleteRecord(sentencia, tabla, empresa);
                            }

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
                break;

            case "6":
                // Type 6 marks a QR payment as done. The "cliente" value is passed for both client
                // parameters, and only the first row returned is used: column 0 is the receipt
                // JSON and column 1 its code.
                Cursor cursor = db.queryReporte("recibo", remoteMessage.getData().getOrDefault("cliente", null),
                        remoteMessage.getData().getOrDefault("cliente", null),
                        remoteMessage.getData().getOrDefault("idinterno", null),
                        remoteMessage.getData().getOrDefault("empresa", null));
                if (cursor != null && cursor.moveToFirst()) {

                    String JsonRecibo = cursor.getString(0);
                    String code = cursor.getString(1);

                    ReciboModel reciboModel;
                    reciboModel = (ReciboModel) adaptadores.StringViewUtils.parseJson(ReciboModel.class,JsonRecibo);

                    // Every QR entry whose id equals "idqr" gets the "payment_id" and pago "1".
                    // The receipt is then saved again under the same code, client, internal id and
                    // company.
                    for (int i = 0; i < reciboModel.mercadoPagoQrs.length; i++) {
                        if (reciboModel.mercadoPagoQrs[i].getIdqr().equals(remoteMessage.getData().getOrDefault("idqr", null))) {
                            reciboModel.mercadoPagoQrs[i].setPaymentId(remoteMessage.getData().getOrDefault("payment_id", null));
                            reciboModel.mercadoPagoQrs[i].setPago("1");
                        }
                    }

                    Gson gson = new Gson();

                    db.saveReciboReporte(gson.toJson(reciboModel), code, remoteMessage.getData().getOrDefault("cliente", null),
                            remoteMessage.getData().getOrDefault("idinterno", null),
                            remoteMessage.getData().getOrDefault("empresa", null));

                    // If the app is in the foreground and the receipt being generated (the
                    // "generar_recibo" preference) is this one, Login opens directly with the
                    // updated receipt. In every other case a notification is shown.
                    if (HelperApp.isAppInForeground(getApplicationContext())) {
                        if (getSharedPreferences("generar_recibo", Context.MODE_PRIVATE).getString("idinterno", "").equals(reciboModel.idinterno)) {

                            Intent loging2Intent = new Intent().setClassName(getApplicationContext(), "com.gartevik.glisergo.Login");
                            loging2Intent.putExtra("tipo", remoteMessage.getData().getOrDefault("tipo", null));
                            loging2Intent.putExtra("title", remoteMessage.getData().getOrDefault("title", null));
                            loging2Intent.putExtra("usuarioFirebaseModel", remoteMessage.getData().getOrDefault("usuarioFirebaseModel", null));
                            loging2Intent.putExtra("empresa", remoteMessage.getData().getOrDefault("empresa", null));
                            loging2Intent.putExtra("idusuario", remoteMessage.getData().getOrDefault("idusuario", null));
                            loging2Intent.putExtra("cliente", remoteMessage.getData().getOrDefault("cliente", null));
                            loging2Intent.putExtra("vendedor", remoteMessage.getData().getOrDefault("vendedor", null));
                            loging2Intent.putExtra("idinterno", remoteMessage.getData().getOrDefault("idinterno", null));
                            loging2Intent.putExtra("idqr", remoteMessage.getData().getOrDefault("idqr", null));
                            loging2Intent.putExtra("reciboModel", reciboModel);

                            // NEW_TASK is required for startActivity from a service context.
                            // CLEAR_TOP reuses an existing Login instance by clearing the
                            // activities above it.
                            loging2Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(loging2Intent);

                        } else {
                            showNotification(remoteMessage, "", "", "", "", reciboModel);
                        }
                    } else {
                        showNotification(remoteMessage, "", "", "", "", reciboModel);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }

                break;
        }
    }

    @Override
    public final void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);
        try {
            UsuarioFirebaseModel usuarioFirebaseModel = HelperApp.getUsuarioFirebaseModel(getApplicationContext());
            if (usuarioFirebaseModel != null) {
                FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
                firebaseFirestore.collection("usuarios").whereEqualTo("endPoint", usuarioFirebaseModel.endPoint)
                        .whereEqualTo("idGliser", usuarioFirebaseModel.idGliser)
                        .get().addOnCompleteListener(new TokenUpdateListener(token, firebaseFirestore));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /** The id of the last notification built here (read by helper.OnCancelBroadcast). */
    public static int notificationId;

    /**
     * Posts a notification only when the data field "notificar" equals "true", but always computes
     * and returns an id and stores it in notificationId. The id is the current time as "ddHHmmss":
     * the 25th at 14:03:07 gives 25140307. The largest value, 31235959, fits in an int. Two calls
     * in the same second get the same id, so the later notification takes the earlier one's place.
     * The client and seller arguments and reciboModel are passed only as extras for Login.
     */
    public final int showNotification(RemoteMessage remoteMessage, String clienteId, String clienteNombre, String vendedorId, String vendedorNombre, ReciboModel reciboModel) {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("ddHHmmss",
                Locale.US);
        String dateString = formatter.format(currentTime);
        int id = Integer.parseInt(dateString);
        notificationId = id;
        if (remoteMessage.getData().getOrDefault("notificar", null) != null) {
            if (remoteMessage.getData().getOrDefault("notificar", null).equals("true")) {

                NotificationManager manager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);

                Notification.Builder builder = null;

                String CHANNEL_ID = "firebase";

                String nameChannel = "channel firebase";

                String descriptionChannel = "descripcion";

                // Notification channels are required from API 26 (O). Calling
                // createNotificationChannel again with the same id on every call is allowed. Older
                // versions use the builder without a channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    int importance = NotificationManager.IMPORTANCE_DEFAULT;

                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, nameChannel, importance);

                    channel.setDescription(descriptionChannel);

                    manager.createNotificationChannel(channel);

                    builder = new Notification.Builder(this, channel.getId());

                } else {
                    builder = new Notification.Builder(this);
                }

                builder.setSmallIcon(R.mipmap.small_icon_notificacion_foreground).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

                builder.setContentTitle(remoteMessage.getData().getOrDefault("title", null));

                builder.setContentText(remoteMessage.getData().getOrDefault("body", null));
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                builder.setVibrate(new long[]{100, 100, 100, 100, 100, 100});

                Context mContext = getApplicationContext();
                // Login receives every message field it may need, whichever type produced the
                // notification. Fields missing from the message become null extras.
                Intent loginIntent = new Intent().setClassName(mContext, "com.gartevik.glisergo.Login");
                loginIntent.putExtra("tipo", remoteMessage.getData().getOrDefault("tipo", null));
                loginIntent.putExtra("title", remoteMessage.getData().getOrDefault("title", null));
                loginIntent.putExtra("body", remoteMessage.getData().getOrDefault("body", null));
                loginIntent.putExtra("usuarioFirebaseModel", remoteMessage.getData().getOrDefault("usuarioFirebaseModel", null));
                loginIntent.putExtra("reclamoModel", remoteMessage.getData().getOrDefault("reclamoModel", null));
                loginIntent.putExtra("notificacionModel", remoteMessage.getData().getOrDefault("notificacionModel", null));
                loginIntent.putExtra("empresa", remoteMessage.getData().getOrDefault("empresa", null));

                loginIntent.putExtra("estadoautoriza", remoteMessage.getData().getOrDefault("estadoautoriza", null));
                loginIntent.putExtra("notificar", remoteMessage.getData().getOrDefault("notificar", null));
                loginIntent.putExtra("numero", remoteMessage.getData().getOrDefault("numero", null));
                loginIntent.putExtra("idpedido", remoteMessage.getData().getOrDefault("idpedido", null));
                loginIntent.putExtra("idusuario", remoteMessage.getData().getOrDefault("idusuario", null));
                loginIntent.putExtra("cliente", remoteMessage.getData().getOrDefault("cliente", null));
                loginIntent.putExtra("vendedor", remoteMessage.getData().getOrDefault("vendedor", null));
                loginIntent.putExtra("idcliente", clienteId);
                loginIntent.putExtra("nombrecliente", clienteNombre);
                loginIntent.putExtra("idvendedor", vendedorId);
                loginIntent.putExtra("nombrevendedor", vendedorNombre);
                loginIntent.putExtra("idinterno", remoteMessage.getData().getOrDefault("idinterno", null));
                loginIntent.putExtra("idqr", remoteMessage.getData().getOrDefault("idqr", null));
                loginIntent.putExtra("reciboModel", reciboModel);

                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingLoginIntent;
                // The notification id is also the request code, so notifications posted in
                // different seconds get separate PendingIntents instead of sharing one with the
                // same Intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingLoginIntent = PendingIntent.getActivity(getApplicationContext(), id, loginIntent,
                            PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingLoginIntent = PendingIntent.getActivity(getApplicationContext(), id, loginIntent,
                            DEFAULT_FLAGS);
                }

                builder.setContentIntent(pendingLoginIntent);
                // Auto-cancel removes the notification when the user taps it.
                builder.setAutoCancel(true);

                NotificationManager notif = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notif.notify(id, builder.build());
            }
        }
        return id;
    }

}
