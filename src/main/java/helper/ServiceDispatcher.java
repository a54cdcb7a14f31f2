/*
 * Starts the app's upload services and its data-sync service from a stored Context, with one
 * method per kind of record. Each send method builds an explicit Intent for its service, packs the
 * record and flags as extras, and calls startService. Many of them also clear the static
 * config.CommonUtils.sharedTitle and then set it to an id or name, which gives the service a value
 * outside the Intent. sendTarea hands its record over through config.CommonUtils.sharedValue
 * instead. fetchEncuestas is the odd one out: it builds a survey query URL from the stored server
 * address, runs SurveysLoadTask, and keeps the calling activity as the SearchCallback.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.ArrayList;

import modelos.ClienteJsonFormModel;
import modelos.ClienteModel;
import modelos.ComodatoModel;
import modelos.ContactoModel;
import modelos.DevolucionesModel;
import modelos.EncuestaModel;
import modelos.ExpenseModel;
import modelos.MotivoNoCompraModel;
import modelos.PedidoModel;
import modelos.PickingModel;
import modelos.ReciboModel;
import modelos.RemisionesModel;
import modelos.RemitoEntregaModel;
import modelos.TareasModel;

import org.json.JSONArray;

import servicios.ServiceSendCliente;
import servicios.ServiceSendClienteForm;
import servicios.ServiceSendComodato;
import servicios.ServiceSendContactos;
import servicios.ServiceSendDevolucion;
import servicios.ServiceSendEncuesta;
import servicios.ServiceSendExpense;
import servicios.ServiceSendMotivoNoCompra;
import servicios.ServiceSendOrder;
import servicios.ServiceSendPicking;
import servicios.ServiceSendPresupuesto;
import servicios.ServiceSendRecibo;
import servicios.ServiceSendRemision;
import servicios.ServiceSendRemitoEntrega;
import servicios.ServiceSendTarea;
import servicios.ServiceSyncData;

public final class ServiceDispatcher extends Activity {

    /**
     * Assigned in fetchEncuestas from the activity passed in, so that activity must implement
     * SearchCallback.
     */
    public SearchCallback searchCallback;
    public final Context context;

    /**
     * Receives a tag and a JSON array. The failure path in fetchEncuestas calls it with
     * "buscar_encuestas" and an empty array.
     */
    public interface SearchCallback {

        void onResult(final String msj, final JSONArray jArray);
    }

    public ServiceDispatcher(final Context ctx) {
        context = ctx;
    }

    /**
     * The contact name goes both into the "data" extra and into sharedTitle.
     */
    public void sendContacto(final ContactoModel contacto, final String mode, final String nombrecontacto) {
        // sharedTitle is one static value shared by all the send methods, so each call overwrites
        // what an earlier call stored.
        config.CommonUtils.sharedTitle = "";
        final Intent mServiceIntent = new Intent(context, ServiceSendContactos.class);
        mServiceIntent.putExtra("contacto model", contacto);
        mServiceIntent.putExtra("mode", mode);
        mServiceIntent.putExtra("data", nombrecontacto);
        config.CommonUtils.sharedTitle = nombrecontacto;
        context.startService(mServiceIntent);
    }

    /**
     * The "id" extra is the comodato's own number. The id argument only becomes sharedTitle.
     */
    public void sendComodato(final ComodatoModel comodato, final String mode, final String id, final int from, final int onlyone) {
        config.CommonUtils.sharedTitle = "";
        final Intent mServiceIntent = new Intent(context, ServiceSendComodato.class);
        mServiceIntent.putExtra("comprobante padre", comodato);
        mServiceIntent.putExtra("mode", mode);
        config.CommonUtils.sharedTitle = id;
        mServiceIntent.putExtra("id", comodato.getNumero());
        mServiceIntent.putExtra("from",from);
        mServiceIntent.putExtra("onlyone",onlyone);
        context.startService(mServiceIntent);
    }

    /**
     * Forwards onlyone but sets no "from" extra for expenses.
     */
    public void sendExpense(final ExpenseModel expense, final String mode, final String id, final int onlyone) {
        config.CommonUtils.sharedTitle = "";
        final Intent mServiceIntent = new Intent(context, ServiceSendExpense.class);
        mServiceIntent.putExtra("gasto", expense);
        mServiceIntent.putExtra("mode", mode);
        config.CommonUtils.sharedTitle = id;
        mServiceIntent.putExtra("id", expense.nroGasto);
        mServiceIntent.putExtra("onlyone",onlyone);
        context.startService(mServiceIntent);
    }

    /**
     * Survey sends leave sharedTitle untouched and pass the user identifier and company code as
     * extras.
     */
    public void sendEncuesta(final EncuestaModel encuesta, final String mode, final int from, final int onlyone, final String usuarioidentificador, final String codempresa) {
        final Intent mServiceIntent = new Intent(context, ServiceSendEncuesta.class);
        mServiceIntent.putExtra("encuesta", encuesta);
        mServiceIntent.putExtra("from",from);
        mServiceIntent.putExtra("mode", mode);
        mServiceIntent.putExtra("onlyone",onlyone);
        mServiceIntent.putExtra("codempresa",codempresa);
        mServiceIntent.putExtra("usuarioidentificador",usuarioidentificador);
        context.startService(mServiceIntent);
    }

    /**
     * Works like sendEncuesta but with no "from" extra. reenvio is forwarded as an int extra.
     */
    public void sendMotivoNoCompra(final MotivoNoCompraModel motivo, final String mode, final int onlyone, final String usuarioidentificador, final String codempresa, int reenvio) {
        final Intent mServiceIntent = new Intent(context, ServiceSendMotivoNoCompra.class);
        mServiceIntent.putExtra("motivo no compra", motivo);
        mServiceIntent.putExtra("mode", mode);
        mServiceIntent.putExtra("onlyone",onlyone);
        mServiceIntent.putExtra("codempresa",codempresa);
        mServiceIntent.putExtra("usuarioidentificador",usuarioidentificador);
        mServiceIntent.putExtra("reenvio",reenvio);
        context.startService(mServiceIntent);
    }

    /**
     * qe goes into the "usuario" extra, nombre into sharedTitle, and the picking's web id into
     * "id".
     */
    public void sendPicking(final PickingModel picking, final String qe, final String mode, final String nombre) {
        config.CommonUtils.sharedTitle = "";
        final Intent mServiceIntent = new Intent(context, ServiceSendPicking.class);
        mServiceIntent.putExtra("picking", picking);
        mServiceIntent.putExtra("mode", mode);
        mServiceIntent.putExtra("usuario", qe);
        config.CommonUtils.sharedTitle = nombre;
        mServiceIntent.putExtra("id", picking.getIdWeb());
        context.startService(mServiceIntent);
    }
    /**
     * Only the presupuesto identifier string travels, as "id"; no model object is put in the
     * Intent. frompreview is forwarded as a boolean.
     */
    public void sendPresupuesto(final String presupuesto, final String mode, final String id, final int from, final int onlyone, final boolean frompreview) {
        config.CommonUtils.sharedTitle = "";
        final Intent mServiceIntent = new Intent(context, ServiceSendPresupuesto.class);
        mServiceIntent.putExtra("mode", mode);
        config.CommonUtils.sharedTitle = id;
        mServiceIntent.putExtra("id", presupuesto);
        mServiceIntent.putExtra("from", from);
        mServiceIntent.putExtra("onlyone",onlyone);
        mServiceIntent.putExtra("frompreview",frompreview);
        context.startService(mServiceIntent);
    }

    /**
     * Returns, remissions and delivery notes always send from 0 and onlyone -1, whatever the
     * caller's context.
     */
    public void sendDevolucion(final DevolucionesModel devoluciones, final String mode, final String id) {
        config.CommonUtils.sharedTitle = "";
        final Intent mServiceIntent = new Intent(context, ServiceSendDevolucion.class);
        mServiceIntent.putExtra("devoluciones", devoluciones);
        mServiceIntent.putExtra("mode", mode);
        config.CommonUtils.sharedTitle = id;
        mServiceIntent.putExtra("id", devoluciones.getNumero());
        mServiceIntent.putExtra("from", 0);
        mServiceIntent.putExtra("onlyone",-1);
        context.startService(mServiceIntent);
    }

    public void sendRemision(final RemisionesModel remision, final String mode, final String id) {
        config.CommonUtils.sharedTitle = "";
        final Intent mServiceIntent = new Intent(context, ServiceSendRemision.class);
        mServiceIntent.putExtra("remisiones", remision);
        mServiceIntent.putExtra("mode", mode);
        config.CommonUtils.sharedTitle = id;
        mServiceIntent.putExtra("id", remision.getNumero());
        mServiceIntent.putExtra("from", 0);
        mServiceIntent.putExtra("onlyone",-1);
        context.startService(mServiceIntent);
    }

    /**
     * Uses the delivery's nro field as the "id" extra.
     */
    public void sendRemitoEntrega(final RemitoEntregaModel remitoEntrega, final String mode, final String id) {
        config.CommonUtils.sharedTitle = "";
        final Intent mServiceIntent = new Intent(context, ServiceSendRemitoEntrega.class);
        mServiceIntent.putExtra("entrega remitos", remitoEntrega);
        mServiceIntent.putExtra("mode", mode);
        config.CommonUtils.sharedTitle = id;
        mServiceIntent.putExtra("id", remitoEntrega.nro);
        mServiceIntent.putExtra("from", 0);
        mServiceIntent.putExtra("onlyone",-1);
        context.startService(mServiceIntent);
    }

    /**
     * Sends only the JSON form model and the mode. sharedTitle is cleared and left empty.
     */
    public void sendClienteForm(final String mode, final ClienteJsonFormModel clienteJson) {
        config.CommonUtils.sharedTitle = "";
        final Intent mServiceIntent = new Intent(context, ServiceSendClienteForm.class);
        mServiceIntent.putExtra("clientefromjson", clienteJson);
        mServiceIntent.putExtra("mode", mode);
        context.startService(mServiceIntent);
    }


    /**
     * Since sharedValue is a single static slot, a second sendTarea call overwrites the task the
     * first one stored.
     */
    public void sendTarea(final TareasModel tarea, final String mode, final int onlyone, final String usuarioidentificador, final String codempresa, int reenvio) {
        final Intent mServiceIntent = new Intent(context, ServiceSendTarea.class);
        // the task is handed to the service through a shared static field, not as an extra
        config.CommonUtils.sharedValue = tarea;
        mServiceIntent.putExtra("mode", mode);
        mServiceIntent.putExtra("onlyone",onlyone);
        mServiceIntent.putExtra("codempresa",codempresa);
        mServiceIntent.putExtra("usuarioidentificador",usuarioidentificador);
        mServiceIntent.putExtra("reenvio",reenvio);
        context.startService(mServiceIntent);
    }

    /**
     * Same pattern as sendContacto: the client name goes into "data" and into sharedTitle.
     */
    public void sendCliente(final ClienteModel cliente, final String mode, final String nombreCliente) {
        config.CommonUtils.sharedTitle = "";
        final Intent mServiceIntent = new Intent(context, ServiceSendCliente.class);
        mServiceIntent.putExtra("cliente", cliente);
        mServiceIntent.putExtra("mode", mode);
        mServiceIntent.putExtra("data", nombreCliente);
        config.CommonUtils.sharedTitle = nombreCliente;
        context.startService(mServiceIntent);
    }

    /**
     * nroPedido becomes the "id" extra, while the id argument only sets sharedTitle.
     */
    public void sendPedido(final PedidoModel pedido, final String mode, final String id, final int from, final int onlyone) {
        config.CommonUtils.sharedTitle = "";
        final Intent mServiceIntent = new Intent(context, ServiceSendOrder.class);
        mServiceIntent.putExtra("pedido", pedido);
        mServiceIntent.putExtra("mode", mode);
        config.CommonUtils.sharedTitle = id;
        mServiceIntent.putExtra("id", pedido.nroPedido);
        mServiceIntent.putExtra("from",from);
        mServiceIntent.putExtra("onlyone",onlyone);
        context.startService(mServiceIntent);
    }

    /**
     * Puts the receipt's nroRecibo in as "id" and always an empty list as "imagenes". The
     * ReciboModel itself is not placed in the Intent.
     */
    public void sendRecibo(final ReciboModel recibo, final String mode, final String id, final int from, final int onlyone) {
        config.CommonUtils.sharedTitle = "";
        final Intent mServiceIntent = new Intent(context, ServiceSendRecibo.class);
        mServiceIntent.putExtra("mode", mode);
        config.CommonUtils.sharedTitle = id;
        mServiceIntent.putExtra("id", recibo.nroRecibo);
        mServiceIntent.putExtra("from", from);
        mServiceIntent.putExtra("onlyone",onlyone);

        mServiceIntent.putParcelableArrayListExtra("imagenes", new ArrayList<>());
        context.startService(mServiceIntent);
    }

    /**
     * Resets one stored timestamp in the "PrimerLogin" preferences before starting a manual sync:
     * seconds_novedades when appregbor is true, seconds_total otherwise. apply() updates the
     * in-memory preferences at once and writes to disk in the background.
     */
    public void syncData(final boolean appregbor) {
        final SharedPreferences.Editor editor = context.getSharedPreferences("PrimerLogin", MODE_PRIVATE).edit();
        if (appregbor) {
            editor.putLong("seconds_novedades", 0);
        } else {
            editor.putLong("seconds_total", 0);
        }
        editor.apply();
        final Intent mServiceIntent = new Intent(context, ServiceSyncData.class);
        mServiceIntent.putExtra("mode", "manual");
        mServiceIntent.putExtra("appregbor", appregbor);
        context.startService(mServiceIntent);
    }

    /**
     * Builds a POST survey query and runs it asynchronously. act must implement SearchCallback.
     */
    public void fetchEncuestas(String dnicliente, final String cuentacliente, final Activity act, boolean byClient, String empresa) {
        String serverUrl = "";
        final String eventual_int;
        // without a client id the survey is requested for an eventual client
        if (dnicliente.equals("")) {
            eventual_int = "1";
            // The account number stands in for the client id. For example, dnicliente "" with
            // cuentacliente "C12" gives cliente=C12 and eventual=1.
            dnicliente = cuentacliente;
        } else {
            eventual_int = "0";
        }
        // byClient true queries /apph/consultar/encuestasclientes; false queries
        // /apph/consultar/encuesta.
        final String page = "/apph/consultar/".concat(byClient ? "encuestasclientes" : "encuesta");
        final String authorization = HelperApp.getAuthorization(act);
        Cursor cursor = null;
        try {
            // The base URL comes from column 3 of the first "SERVER" row. It stays "" when there
            // is no row and becomes "ocupado" if the lookup throws.
            cursor = AppDatabase.getInstance(this).getAppMaster("SERVER");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                serverUrl = cursor.getString(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            serverUrl = "ocupado";
        } finally {
            // Closing in finally releases the cursor even when the query throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Example: base S, byClient false and empresa E1 give
        // S/apph/consultar/encuesta?authorization=A&cliente=C12&eventual=1&empresa=E1.
        final String sUrlSurveys = String.format("%s%s?authorization=%s&cliente=%s&eventual=%s&empresa=%s", serverUrl, page, authorization, dnicliente, eventual_int, empresa);
        try {
            // The activity is cast and stored before the task starts, and the catch below reports
            // an empty array through it.
            searchCallback = (SearchCallback) act;
            final String[] params = {sUrlSurveys, "POST"};
            // The URL and the method travel as the task's two params; the task is also given this
            // dispatcher and the activity.
            new SurveysLoadTask(this, act).execute(params);
        } catch (Exception e) {
            e.printStackTrace();
            searchCallback.onResult("buscar_encuestas", new JSONArray());
        }
    }


}
