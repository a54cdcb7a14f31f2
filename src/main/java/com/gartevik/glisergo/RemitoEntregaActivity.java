/*
 * Screen where a user completes a delivery note for a remisión. The user picks a delivery reason,
 * writes a comment and an internal comment, can collect a conformity signature, and then sends the
 * note. onCreate builds the note from the intent extras, either as a new RemitoEntregaModel or
 * resumed from one passed in, and fills in totals, counts and the reason spinner according to the
 * PERREMENT setting. While the user edits, guardarBorrador keeps a JSON draft in the local report
 * table until puedeGuardar is cleared. guardarRemito either queues the note offline as a pending
 * record with a notification, or sends it through ServiceDispatcher with a blocking progress
 * dialog. EntregaResultReceiver dismisses that dialog and is registered only between onResume and
 * onPause.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dx.dxloadingbutton.lib.LoadingButton;
import com.google.gson.Gson;

import adaptadores.OptionSpinnerAdapter;
import adaptadores.StringViewUtils;

import config.CommonUtils;

import dialogs.DateTimePickerFragment;
import dialogs.ProgressWaitDialog;
import dialogs.SendConfirmDialog;

import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.Comprobante2Model;
import modelos.ProductMinModel;
import modelos.RemisionesModel;
import modelos.RemitoEntregaModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemitoEntregaActivity extends AppCompatActivity implements DateTimePickerFragment.DateTimeListener {

    public ClienteModel cliente;
    public RemisionesModel remisiones;
    public Comprobante2Model comprobante;
    public UsuarioModel usuario;
    public Toolbar toolbar;
    /**
     * Number of products parsed from comprobante.json, as text. It stays null when that JSON
     * yields no array.
     */
    public String cantidadItems;
    public String modo;
    public int origenHome;
    public Spinner motivoSpinner;
    public EditText comentarioCampo, comentarioInternoCampo;
    public LoadingButton botonSiguiente;
    /**
     * configMotivo holds PERREMENT, and its first character picks the reason mode: 0 or empty
     * hides the spinner, 2 makes a reason required, 3 shows it disabled, and anything else shows
     * it as optional. clienteId is the client identifier, or the idweb when the identifier is
     * empty.
     */
    public String configMotivo, clienteId = "", moneda, totalFormateado;
    /**
     * Last accepted text of each comment field. The watchers revert to it when an edit runs past
     * three lines, and drafts and sends read it instead of the views.
     */
    public String comentarioTexto="", comentarioInternoTexto="";
    public ProgressWaitDialog progresoDialogo;
    /**
     * Gates draft writes. guardarRemito and both receiver branches clear it after deleting the
     * draft, so a later pause or resume doesn't recreate the draft. The cancel and dismiss
     * handlers set it back.
     */
    public boolean puedeGuardar=true;
    public RemitoEntregaModel remito;
    /**
     * Reason key to label, in insertion order, with the blank entry first so that spinner index 0
     * means no reason.
     */
    public LinkedHashMap<String, String> motivos;
    /**
     * Percentage of the last bonus-surcharge entry with concept 001, or 0 when there is none. It
     * drives the per-item bonus in the info dialog.
     */
    public double porcentajeBonificacion;
    /**
     * Created with the activity and listening only between onResume and onPause.
     */
    public final EntregaResultReceiver resultReceiver = new EntregaResultReceiver(this);
    public static final int DEFAULT_POSITION = 0;


    /**
     * Rebuilds motivos and a fresh spinner adapter on every call. The static mode uses the fixed
     * entries a1 to a4; otherwise the company's stored reasons are read, with column 0 as the key
     * and column 1 as the label. Both modes start with the blank entry. Afterwards the reason
     * saved on the note, if any, is selected again.
     */
    public final void cargarMotivos(boolean modoEstatico) {
        if (modoEstatico) {
            motivos = new LinkedHashMap<>();
            motivos.put("", "");
            motivos.put("a1", "ENTREGADO");
            motivos.put("a2", "PENDIENTE");
            motivos.put("a3", "RECHAZADO");
            motivos.put("a4", "OTRO");

        } else {
            motivos = new LinkedHashMap<>();
            motivos.put("", "");
            AppDatabase db = AppDatabase.getInstance(this);
            Cursor cursor = db.getDeliveryReasons(usuario.getPermisos().codigoempresa);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    motivos.put(cursor.getString(0), cursor.getString(1));
                } while (cursor.moveToNext());
            }
            // With no rows, or a null cursor, only the blank entry remains.
            if (cursor != null) cursor.close();
        }
        final OptionSpinnerAdapter spinnerArrayAdapter2 = new OptionSpinnerAdapter(this);
        spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerArrayAdapter2.addEntries(HelperApp.getKeys(motivos), HelperApp.getValues(motivos));
        motivoSpinner.setAdapter(spinnerArrayAdapter2);

        // Every selection change saves a draft, and guardarBorrador skips the write while nothing
        // has been entered.
        motivoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                guardarBorrador();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        if (!remito.motivo.equals("")) {
            // The loop starts at 1 to skip the blank entry and has no break, so with duplicate
            // keys the last match wins. For example, with motivo a3 in static mode, index 3 is
            // selected.
            for (int i = 1; i < motivos.size(); i++) {
                if (((OptionSpinnerAdapter.SpinnerOption) motivoSpinner.getItemAtPosition(i)).key.equals(remito.motivo)) {
                    motivoSpinner.setSelection(i); //0 indice del spinner no me importa porque no tiene codigo
                }
            }
        }
    }



    /**
     * Saves the in-progress note as a local report so it can be recovered. It does nothing in
     * "Editar" mode or after puedeGuardar is cleared. It also skips the write while nothing has
     * been entered, meaning the blank reason or no reason is selected and both comments are empty.
     */
    public final void guardarBorrador() {
        if ("Editar".equals(modo)) return;
        if (puedeGuardar) {
            if (!(motivoSpinner.getSelectedItemPosition() <= 0 && comentarioTexto.equals("") && comentarioInternoTexto.equals(""))) {
                // With no adapter, as when PERREMENT hides the spinner, there is no selected item
                // and the note keeps its previous motivo.
                if (motivoSpinner.getSelectedItem() != null) {
                    remito.motivo = ((OptionSpinnerAdapter.SpinnerOption) motivoSpinner.getSelectedItem()).key;
                }
                remito.comentario = comentarioTexto;
                remito.comentariointerno = comentarioInternoTexto;

                // The draft type is this activity's short class name in lowercase.
                String tipo = getComponentName().getShortClassName().toLowerCase();
                String id = clienteId;
                String usr = usuario.getIdentificador();
                String empresa = usuario.getPermisos().codigoempresa;
                String json = new Gson().toJson(remito);

                // deleteReporte later receives the same report name, client id, user and company
                // to remove this draft.
                AppDatabase.getInstance(this).insertReporte("entrega remitos", json, tipo, id, usr, empresa);
            }
        }
    }

    /**
     * Finalizes the note from the current fields: estado 3, pendiente 1 or 0, and com_server taken
     * from the caller. It then deletes the draft. When the caller asks for offline or the device
     * is offline, it stores a pending record, shows a pending notification and opens the preview.
     * Otherwise it shows a non-cancelable progress dialog and passes the note to
     * ServiceDispatcher, and EntregaResultReceiver handles what follows.
     */
    public final void guardarRemito(String comserver, boolean guardarOffline) {

        final AppDatabase db = AppDatabase.getInstance(getApplicationContext());
        remito.com_server = comserver;
        remito.pendiente = guardarOffline ? "1" : "0";
        if (motivoSpinner.getSelectedItem() != null) {
            remito.motivo = ((OptionSpinnerAdapter.SpinnerOption) motivoSpinner.getSelectedItem()).key;
        }
        remito.comentario = comentarioTexto;
        remito.comentariointerno = comentarioInternoTexto;
        remito.estado = "3";

        final RemitoEntregaModel remito2 = remito;
        // Serialized once after every field is set, so the pending record and the online send
        // carry the same snapshot.
        final String json = new Gson().toJson(remito2);

        db.deleteReporte("entrega remitos", clienteId, usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
        // Cleared before either branch so that onPause, which runs when the preview or the result
        // screens take over, doesn't save the deleted draft again.
        puedeGuardar = false;

        // With guardarOffline false, isOnline alone decides. An offline device lands here too, but
        // without the explicit-save toast below.
        if (guardarOffline || !HelperApp.isOnline(this, true)) {

            String titulo = "";
            // A note without a number yet shows the (XXXX-XXXXXXXX) placeholder in the
            // notification title.
            if (remito.nro == null || remito.nro.equals("")) {
                titulo = String.format("Remito Entrega | %s", "(XXXX-XXXXXXXX)");
            } else {
                titulo = String.format("Remito Entrega | %s", remito.nro);
            }
            String subtitulo = String.format("%s | Pendiente", remito.fecha);
            int nro_notificacion = HelperApp.getNotificationId(remito.nro);
            // Any pending record under this idinterno is removed before the new JSON is inserted
            // with the current mode.
            db.deletePending(remito.idinterno, "", "entrega remitos", remito.getEnable(), true);
            AppDatabase.insertPending(remito.idinterno, json, "entrega remitos", remito.fecha, modo);
            HelperApp.showNotification(getApplicationContext(), titulo, subtitulo, nro_notificacion, R.color.noti_amarillo, false, remito.fecha, "DESTACADONOMBRE", modo, remito.getEnable(), -1, "", "", "", null, remito);

            botonSiguiente.loadingSuccessful();
            botonSiguiente.setEnabled(true);
            botonSiguiente.setClickable(true);
            if (guardarOffline) {
                Toast.makeText(this, "El remito entrega se ha grabado en el dispositivo. Se enviará a la empresa de forma manual o cuando " + getString(R.string.app_name2) + " detecte la conectividad necesaria para hacerlo.", Toast.LENGTH_LONG).show();
            }
            // The preview's share flag is true only for an explicit offline save.
            abrirVistaPrevia(guardarOffline);
            return;
        }

        progresoDialogo = new ProgressWaitDialog(RemitoEntregaActivity.this, getString(R.string.enviando_informacion), true);
        progresoDialogo.setCancelable(false);
        progresoDialogo.show();

        ServiceDispatcher task = new ServiceDispatcher(getApplicationContext());
        task.sendRemitoEntrega(remito2, modo, json);
    }

    /**
     * Passes the note, the share flag and origenHome to the preview, and FLAG_ACTIVITY_CLEAR_TOP
     * closes any activities above an existing preview. This screen then finishes.
     */
    public final void abrirVistaPrevia(boolean guardar) {
        Intent showPreviousScreenIntent = new Intent(getApplicationContext(), RemitosEntregaPreview.class);
        showPreviousScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        showPreviousScreenIntent.putExtra("entrega remitos", remito);
        showPreviousScreenIntent.putExtra("share", guardar);
        showPreviousScreenIntent.putExtra("home", origenHome);
        startActivity(showPreviousScreenIntent);
        finish();
    }


    /**
     * Downloads the company's delivery reasons. When the response has a motEntrega array, the
     * motivosentrega table is replaced and the spinner is reloaded from it. On a network error or
     * a parse failure it falls back to the stored reasons if any exist, or else the static list. A
     * response without motEntrega only shows a toast and leaves the spinner as it was.
     */
    public final void sincronizarMotivos() {
        final ProgressWaitDialog progress = new ProgressWaitDialog(this, getString(R.string.sincronizando), true);
        progress.show();

        String autorizacion = HelperApp.getAuthorization(this);
        String server = "";

        try {
            AppDatabase db = AppDatabase.getInstance(this);
            Cursor cursor = db.getAppMaster("SERVER");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Column 3 of the SERVER row holds the base URL. With no row it stays empty, so
                // the URL starts at the path; if the lookup throws, it becomes ocupado.
                server = cursor.getString(3); //Verificar indice si hay un cambio en app master
            }
            if (cursor != null) cursor.close();
        } catch ( Exception e) {
            e.printStackTrace();
            server = "ocupado";
        }

        // The authorization, MAC address, user id and company all travel in the query string.
        String  url = String.format("%s%s?authorization=%s&mac=%s&usuario=%s&empresa=%s", server, "/apph/remitos/motivosentrega", autorizacion, HelperApp.getMacAddress(),usuario.getIdUsuario(),usuario.getPermisos().codigoempresa);
        StringRequest req = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonBody = new JSONObject(response);

                    if (jsonBody.has("motEntrega")) {

                        AppDatabase db = AppDatabase.getInstance(RemitoEntregaActivity.this);
                        SQLiteDatabase sqldb = db.getWritableDatabase();
                        // Clears every row, not only this company's, before inserting the new
                        // list.
                        sqldb.delete("motivosentrega", null, null);

                        // optJSONArray returns null when motEntrega isn't an array. The loop then
                        // throws, and the outer catch falls back to the stored or static reasons.
                        JSONArray arrayJson = jsonBody.optJSONArray("motEntrega");
                        // A malformed element is logged and skipped, and the remaining ones are
                        // still inserted.
                        for (int i=0; i<arrayJson.length(); i++) {
                            try {
                                JSONObject artObject  = (JSONObject) arrayJson.get(i);
                                db.insertDeliveryReason(artObject.optString("id"), artObject.optString("descripcion"), artObject.optString("empresa"));
                            } catch (JSONException e) {
                                Log.e("Mot entrega", "Json parsing error: " + e.getMessage());
                            }
                        }

                        // Reloads from the table just written, so an empty array leaves only the
                        // blank entry.
                        cargarMotivos(false);

                    } else {
                        Toast.makeText(RemitoEntregaActivity.this, "No se pudieron obtener los motivos de entrega", Toast.LENGTH_SHORT).show();
                    }

                    progress.dismiss();

                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    progress.dismiss();
                    // Any exception, including one from cargarMotivos, ends here: stored reasons
                    // are used if the table has rows, otherwise the static list.
                    Cursor cursor = AppDatabase.getInstance(RemitoEntregaActivity.this).getDeliveryReasons(usuario.getPermisos().codigoempresa);
                    boolean hayMotivos = cursor != null && cursor.moveToFirst();
                    if (cursor != null) cursor.close();
                    cargarMotivos(!hayMotivos);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Mot dev", "Error: " + error.getMessage());
                Toast.makeText(RemitoEntregaActivity.this, "No se pudieron obtener los motivos de entrega", Toast.LENGTH_SHORT).show();
                progress.dismiss();

                AppDatabase db = AppDatabase.getInstance(RemitoEntregaActivity.this);
                Cursor cursor = db.getDeliveryReasons(usuario.getPermisos().codigoempresa);
                boolean hayMotivos = cursor != null && cursor.moveToFirst();
                if (cursor != null) cursor.close();
                // Same fallback as the parse-failure path: stored reasons if there are any,
                // otherwise the fixed list.
                if (hayMotivos) {
                    cargarMotivos(false);
                } else {
                    cargarMotivos(true);
                }
            }
        });

        AppController.getInstance().addToRequestQueue(req);

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the conformity request started from btnSolicitarConformidad. On OK,
        // the encoded signature image and the observation are stored on the note and travel with
        // it; other results leave both untouched.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Toast.makeText(RemitoEntregaActivity.this, "Se realizo la firma", Toast.LENGTH_SHORT).show();
            remito.firma = data.getStringExtra("encodedImage");
            remito.observacion = data.getStringExtra("observacion");
        }
    }

    /**
     * Order matters here. cliente, remisiones, comprobante and usuario are settled at the top, and
     * the views, totals and listeners below all read them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_4_fin);

        Intent databaseIntent = getIntent();
        usuario = databaseIntent.getParcelableExtra("usuario");
        remisiones = databaseIntent.getParcelableExtra("remitos");
        remito = databaseIntent.getParcelableExtra("entrega remitos");

        porcentajeBonificacion = 0;
        // Looks for concept 001 in the remisión's bonus-surcharge list; any other concept is
        // ignored.
        if (remisiones != null && remisiones.getBoniRec().size() > 0) {
            for (BonificacionRecargo bonirecar : remisiones.getBoniRec()) {
                switch (bonirecar.getBrConcept()) {
                    case "001":
                        porcentajeBonificacion = bonirecar.getBrPercentage();
                        break;
                }
            }
        }

        modo = databaseIntent.getStringExtra("mode");
        // The mode extra must be present. Anything other than Editar is normalized to Enviar, and
        // Editar turns guardarBorrador into a no-op.
        modo = modo.equals("Editar") ? modo : "Enviar";
        origenHome = databaseIntent.getIntExtra("home", 0);

        // With no note passed, a new one is built from the remisión, with idinterno set to the
        // current timestamp and importe set to totalCost. A passed note instead supplies cliente,
        // usuario and remisiones, overriding the intent's user and remisión.
        if (remito == null) {
            comprobante = remisiones.getComprobante2Model();

            remito = new RemitoEntregaModel();
            cliente = remisiones.getClienteModel();
            remito.setClienteModel(remisiones.getClienteModel());
            remito.idinterno = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
            remito.setUsuarioModel(usuario);
            remito.setRemisionesModel(remisiones);
            remito.fecha = AppDatabase.getInstance(this).currentDateTime();
            remito.setEmpresa(usuario.getPermisos().codigoempresa);
            remito.importe = remisiones.totalCost;

        } else {
            cliente = remito.getClienteModel();
            usuario = remito.getUsuarioModel();
            comprobante = remito.getRemisionesModel().getComprobante2Model();
            remisiones = remito.getRemisionesModel();
        }

        // Currency symbol for the client's currency, placed before every amount on the screen and
        // in the info dialog.
        moneda = HelperApp.getCurrency(this, cliente.getMoneda()).getSymbol();

        findViewById(R.id.li_comprobante).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.valuecomprobante)).setText("REMITO | " + remisiones.getNumero());

        // totalCost must parse as a double; this formatted value is the total shown both on screen
        // and in the info dialog.
        totalFormateado = HelperApp.formatAmount(this, Double.parseDouble(remisiones.totalCost));
        // articulos is null when comprobante.json is null or empty, and cantidadItems then stays
        // null.
        ProductMinModel articulos[] = new Gson().fromJson(comprobante.json, ProductMinModel[].class);
        if (articulos != null) {
            cantidadItems = String.valueOf(articulos.length);
        }

        // The status line counts the products read just above.
        try {
            // A null or non-numeric count makes parseInt throw, and the catch leaves the status
            // line unset. A count of 1 reads Producto and any other count reads Productos.
            String lista = cantidadItems + (Integer.parseInt(cantidadItems) == 1 ? " Producto" : " Productos") +
                    " " + String.format(getString(R.string.str_lista_de_precios),cliente.getIdentificador(),cliente.getName(),cliente.getListapre());
            ((TextView) findViewById(R.id.estado)).setText(lista);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // Recomputes the breakdown from comprobante.json on every tap: subtotal after line
        // discounts, bonus, net, IVA and, for some configs, internal taxes. The total row does not
        // use these sums; it shows totalFormateado from remisiones.totalCost.
        findViewById(R.id.ic_info2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflaterInfo = LayoutInflater.from(RemitoEntregaActivity.this);
                View vistaInfo = inflaterInfo.inflate(R.layout.dialog_infototal, null);

                final TextView total = vistaInfo.findViewById(R.id.preview_total);
                final TextView bonipor = vistaInfo.findViewById(R.id.bonificaporc_txt);
                final TextView bonificaciones = vistaInfo.findViewById(R.id.preview_bonificaporc);
                final TextView no_articulos = vistaInfo.findViewById(R.id.preview_items);
                final TextView sub_total = vistaInfo.findViewById(R.id.preview_subtotal);
                final TextView subtotal_neto = vistaInfo.findViewById(R.id.preview_neto);
                final TextView impuestos_internos = vistaInfo.findViewById(R.id.preview_impinternos);
                final TextView iva21_imp = vistaInfo.findViewById(R.id.preview_iva21_imp);

                // One client-config marker enables the internal-tax row, and two others hide the
                // bonus and IVA rows.
                boolean soloAdministrador = false;
                AppDatabase db = AppDatabase.getInstance(RemitoEntregaActivity.this);
                String config = db.getClienteConfig(usuario.getPermisos().codigoempresa);
                if (config.contains("clientealfa")) {
                    soloAdministrador = true;
                } else if (config.contains("saint julien") || config.contains("la maison")) {
                    vistaInfo.findViewById(R.id.libon).setVisibility(View.GONE);
                    vistaInfo.findViewById(R.id.li_iva).setVisibility(View.GONE);
                }

                double bonificacion = porcentajeBonificacion;
                ProductMinModel articulos[] = new Gson().fromJson(comprobante.json, ProductMinModel[].class);
                double sumaSubTotal = 0d, sumaBonificaciones = 0d, sumaImpuestosInternos = 0d, sumaIVA = 0d;

                // articulos must be non-null here, and each item's number and preciolista must
                // parse as doubles.
                for (ProductMinModel entity : articulos) {

                    // An item whose discounts text contains 100% counts as a gift and adds no
                    // internal tax.
                    boolean esRegalo = entity.getDescuentos().contains("100%");

                    double cantidad = Double.parseDouble(entity.getNumber());
                    double precioLista = Double.parseDouble(entity.getPreciolista());
                    double porcDesc0 = entity.getDto();
                    double porcDesc1 = entity.getDto1();
                    double porcDesc2 = entity.getDto2();
                    double porcDesc3 = entity.getDto3();
                    double porcDesc4 = entity.getDto4();
                    String tipoCalculo = entity.getDesprea();
                    double porcDescPromo = entity.getDtopromo();
                    double arrayImporteYPorcentaje[] = HelperApp.applyDiscounts(RemitoEntregaActivity.this, precioLista, porcDesc0, porcDesc1, porcDesc2, porcDesc3, porcDesc4, tipoCalculo, porcDescPromo);
                    // Only element 0 of applyDiscounts' result is used, subtracted as the discount
                    // amount, so precioNeto is the unit price after line discounts.
                    double precioNeto = precioLista - arrayImporteYPorcentaje[0];
                    sumaSubTotal += precioNeto * cantidad;

                    // Example: net price 90 with a 5% bonus gives 4.5 per unit. An item with
                    // apboni 0 gets no bonus at all.
                    double importeBonificacion = (bonificacion / 100) * precioNeto;

                    if (entity.getApboni().equals("0")) {
                        importeBonificacion = 0;
                    }

                    // With quantity 2, that example adds 180 to the subtotal and 9 to the bonuses.
                    sumaBonificaciones += importeBonificacion * cantidad;

                    // Impuestos internos solo para ciertas configuraciones de cliente
                    if (soloAdministrador || config.contains("rwsdemo")) {
                        // Internal tax is a fixed amount per unit times quantity; a value of -1 is
                        // skipped.
                        if (!esRegalo && entity.getImpinternos() != -1) {
                            sumaImpuestosInternos += entity.getImpinternos() * cantidad;
                        }
                    }

                    double precioSinBoni = precioNeto - importeBonificacion;

                    double ivaActual = entity.getIva();
                    // IVA is taken on the price after the bonus. Continuing the example with 21%:
                    // 0.21 × 85.5 × 2 = 35.91.
                    sumaIVA += (ivaActual / 100) * precioSinBoni * cantidad;
                }

                vistaInfo.findViewById(R.id.li_subtotal).setVisibility(View.VISIBLE);
                vistaInfo.findViewById(R.id.li_neto).setVisibility(View.VISIBLE);

                if (soloAdministrador || config.contains("rwsdemo")) {
                    vistaInfo.findViewById(R.id.li_impinterno).setVisibility(View.VISIBLE);
                    impuestos_internos.setText(moneda + HelperApp.formatAmount(RemitoEntregaActivity.this, sumaImpuestosInternos));
                }
                // Net is the subtotal minus the bonuses; IVA and internal taxes are shown
                // separately and not added in.
                double neto = sumaSubTotal - sumaBonificaciones;
                sub_total.setText(moneda + HelperApp.formatAmount(RemitoEntregaActivity.this, sumaSubTotal));
                subtotal_neto.setText(moneda + HelperApp.formatAmount(RemitoEntregaActivity.this, neto));
                iva21_imp.setText(moneda + HelperApp.formatAmount(RemitoEntregaActivity.this, sumaIVA));
                no_articulos.setText(cantidadItems);

                // With no concept-001 bonus the bonus row is hidden. Otherwise the %s in the
                // label's existing text is replaced by the formatted percentage.
                if (bonificacion == 0d) {
                    vistaInfo.findViewById(R.id.libon).setVisibility(View.GONE);
                } else {
                    String textOriginal = bonipor.getText().toString();
                    String newText = textOriginal.replace("%s", HelperApp.formatAmount(RemitoEntregaActivity.this, bonificacion));
                    bonipor.setText(newText);
                    bonificaciones.setText(moneda + HelperApp.formatAmount(RemitoEntregaActivity.this, sumaBonificaciones));
                }
                total.setText(moneda + totalFormateado);


                AlertDialog.Builder alertDialogBuilder;
                alertDialogBuilder = new AlertDialog.Builder(RemitoEntregaActivity.this);

                //Custom ViewInfo
                alertDialogBuilder.setView(vistaInfo);
                alertDialogBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                alertDialogBuilder.setCustomTitle(HelperApp.createDialogTitle(RemitoEntregaActivity.this, "Información", false, false));
                alertDialogBuilder.setCancelable(false);
                // An empty handler is enough, since a builder button closes the AlertDialog after
                // its click.
                alertDialogBuilder.setPositiveButton(getString(R.string.txt_bonificacion_info_btn1), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Solo cierra el dialogo
                    }
                });
                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
                TextView textView = alert.findViewById(android.R.id.message);
                Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");

                textView.setTypeface(Typeface.DEFAULT);
            }
        });

        findViewById(R.id.ic_info_items).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperApp.showMessage(RemitoEntregaActivity.this, "Cantidad de items (sku) distintos que forman parte del remito");
            }
        });
        findViewById(R.id.ic_info_cantidad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperApp.showMessage(RemitoEntregaActivity.this, "Cantidad total de items (sku) que forman parte del remito");
            }
        });

        botonSiguiente = findViewById(R.id.btn_next);
        // Blocks the send when PERREMENT starts with 2 and the blank reason is selected. Otherwise
        // it opens SendConfirmDialog with a RemitoEntregaCallback and puts the button into a
        // disabled loading state. The offline branch of guardarRemito and EntregaResultReceiver
        // re-enable the button later.
        botonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean erroneo = false;
                // configMotivo is assigned further down in onCreate, which runs before any click
                // can reach this check.
                if (configMotivo.length() > 0 && StringViewUtils.charEquals(configMotivo, 0, "2") && motivoSpinner.getSelectedItemPosition() == 0) {
                    erroneo = true;
                    Toast.makeText(RemitoEntregaActivity.this, "Debe ingresar un motivo.", Toast.LENGTH_LONG).show();
                } else {
                    final SendConfirmDialog sendDialog = new SendConfirmDialog(RemitoEntregaActivity.this, remito, usuario, botonSiguiente, "", true);
                    sendDialog.callback = new RemitoEntregaCallback(RemitoEntregaActivity.this);
                    sendDialog.show();
                }

                if (!erroneo) {

                    botonSiguiente.setEnabled(false);
                    botonSiguiente.setClickable(false);
                    botonSiguiente.startLoading();
                }
            }
        });

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Remito Entrega");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new BackPressListener(this));

        clienteId = cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador();
        ((TextView) findViewById(R.id.items)).setText("Items: " + cantidadItems);

        /** Motivo de entrega segun el parametro PERREMENT */

        AppDatabase db = AppDatabase.getInstance(this);
        // Read after the button listener is attached but still inside onCreate, so it is set
        // before any click.
        configMotivo = db.getConfigValue("PERREMENT", usuario.getPermisos().codigoempresa);
        motivoSpinner = findViewById(R.id.spinnerEmpresas);

        // An empty PERREMENT, or one starting with 0, keeps the reason row hidden and leaves the
        // spinner without an adapter.
        if (configMotivo.length() > 0 && !StringViewUtils.charEquals(configMotivo, 0, "0")) {

            findViewById(R.id.li_empresas).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvEmpresas)).setText("MOTIVO");

            Cursor cursor = db.getDeliveryReasons(usuario.getPermisos().codigoempresa);
            // When online with an empty reasons table, the reasons are downloaded asynchronously.
            // Otherwise stored reasons are loaded if present, or else the static list. A null
            // cursor also falls through to the static list.
            if (HelperApp.isOnline(this, true) && cursor != null && !cursor.moveToFirst()) {
                sincronizarMotivos();
            } else {
                if (cursor != null && cursor.moveToFirst()) {
                    /* Cargo los motivos que tengo en la tabla SQLite si es que tengo algo */
                    cargarMotivos(false);
                } else {
                    /* Si no tengo nada guardado en la tabla SQLite los cargo de modo estatico */
                    cargarMotivos(true);
                }
            }
            if (cursor != null) cursor.close();
            /* Sin importar el caso que haya usado si la config es 2 ".. es obligatorio!" cambiar el icono de requerido" */
            if (StringViewUtils.charEquals(configMotivo, 0, "2")) {
                ((TextView) findViewById(R.id.tvEmpresas)).setText("MOTIVO *");
            } else if (StringViewUtils.charEquals(configMotivo, 0, "3")) {
                // Code 3 shows the loaded or restored reason but locks the spinner.
                motivoSpinner.setEnabled(false);
            }
        }

        ((TextView) findViewById(R.id.tvTotal)).setText("TOTAL: " + moneda + totalFormateado);
        comentarioCampo = findViewById(R.id.tvComment);
        comentarioInternoCampo = findViewById(R.id.comentariointerno);
        comentarioCampo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An edit that wraps past three lines is reverted to the last accepted text with
                // the cursor at the end. The setText call re-enters this watcher, which then
                // accepts the restored text.
                if (comentarioCampo.getLineCount() > 3) {
                    comentarioCampo.setText(comentarioTexto);
                    comentarioCampo.setSelection(comentarioCampo.getText().length());
                } else {
                    comentarioTexto = comentarioCampo.getText().toString();
                }
            }
        });

        // Role 2 gets no internal comment field and no watcher, so comentarioInternoTexto stays
        // empty, and drafts and sends carry that empty value.
        if (usuario.getRol().equals("2")) {
            comentarioInternoCampo.setVisibility(View.GONE);
            findViewById(R.id.txt_comentariointerno).setVisibility(View.GONE);
        } else {
            comentarioInternoCampo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (comentarioInternoCampo.getLineCount() > 3) {
                        comentarioInternoCampo.setText(comentarioInternoTexto);
                        comentarioInternoCampo.setSelection(comentarioInternoCampo.getText().length());
                    } else {
                        comentarioInternoTexto = comentarioInternoCampo.getText().toString();
                    }
                }
            });
        }

        String configCliente = db.getClienteConfig(usuario.getPermisos().codigoempresa);
        // Certain client-config markers show the box count computed from the same articulos.
        if (configCliente.contains("opcion1") || configCliente.contains("rwsdemo")) {
            findViewById(R.id.cajas).setVisibility(View.VISIBLE);
            TextView cajas = findViewById(R.id.cajas);
            cajas.setText("Cajas: " + HelperApp.getBoxesText(this, articulos));
        }

        TextView cantidades = findViewById(R.id.et_cantidad_seleccionar_cantidad);
        cantidades.setText("Cantidad: " + HelperApp.getTotalQuantity(this, articulos));

        comentarioCampo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard when the field loses focus.
                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                }
            }
        });
        comentarioInternoCampo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                }
            }
        });

        // Must run after the watchers are attached, because restoring the note's text through them
        // is what fills comentarioTexto and comentarioInternoTexto.
        comentarioCampo.setText(remito.comentario);
        comentarioInternoCampo.setText(remito.comentariointerno);


        findViewById(R.id.tvEmpresas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                motivoSpinner.performClick();
            }
        });

        findViewById(R.id.li_cliente).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.add_cliente)).setText("Ver detalle");
        findViewById(R.id.add_cliente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperApp helperApp = new HelperApp(RemitoEntregaActivity.this);
                helper.RemitoDetailResponseListener.showRemision(RemitoEntregaActivity.this, remisiones, usuario, false, true);
            }
        });

        // A conformity signature can be requested only when the user's permission is 1. The
        // current signature and observation are passed in so they can be redone, and the result
        // returns to onActivityResult under request code 1.
        if (usuario.getPermisos().p_main_conformidadclienteremito.equals("1")) {

            findViewById(R.id.li_conformidad).setVisibility(View.VISIBLE);
            Button solicitarConforBtn = findViewById(R.id.btnSolicitarConformidad);
            solicitarConforBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(RemitoEntregaActivity.this, FirmaActivity.class);
                    intent1.putExtra("usuario", usuario);
                    intent1.putExtra("titulo", "Conformidad");
                    intent1.putExtra("confir", "1");
                    intent1.putExtra("conobs", "1");
                    intent1.putExtra("conval", "0");
                    intent1.putExtra("firma", remito.firma);
                    intent1.putExtra("observacion", remito.observacion);
                    intent1.putExtra("valoracion", "");
                    startActivityForResult(intent1, 1);
                }
            });
        }
    }

    /**
     * One client config hides the account item, and otherwise AppUtils decides its visibility from
     * the user. Search items are hidden, refresh and map are shown, and home is hidden when the
     * alternate home is in use.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {  // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_resumen, menu);

        AppDatabase db = AppDatabase.getInstance(this);
        String config = db.getClienteConfig(usuario.getPermisos().codigoempresa);

        if (config.equals("razzini")) {
            menu.findItem(R.id.action_cuentacorriente).setVisible(false);
        } else {
            MenuItem cuentaCorr = menu.findItem(R.id.action_cuentacorriente);
            AppUtils.setMenuItemVisible(usuario, cuentaCorr);
        }

        StringViewUtils.setMenuItemsVisible(menu, R.id.action_search, false, R.id.action_search_code, false);
        StringViewUtils.setMenuItemsVisible(menu, R.id.action_refresh, true, R.id.action_map, true);
        if (HelperApp.usesAlternateHome(this)) {
            HelperApp.hideMenuItem(menu.findItem(R.id.action_home));
        }
        return true;
    }

    @Override
    public final void onValueSelected(String value, boolean positive) {
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_cuentacorriente:

                Intent intent = new Intent(RemitoEntregaActivity.this, FichaActivity.class);
                intent.putExtra("usuario", usuario);
                intent.putExtra("cliente", cliente);
                intent.putExtra("from", -1);
                startActivity(intent);
                break;

            // Re-downloads the reasons and rebuilds the spinner, then reselects the note's saved
            // motivo, which selections have been updating through guardarBorrador.
            case R.id.action_refresh:

                sincronizarMotivos();
                break;

            case R.id.action_home:

                if(HelperApp.usesAlternateHome(this))
                    HelperApp.openHome(this, usuario);
                else
                    HelperApp.openHome(this, HelperApp.buildHomeIntent(this, usuario),"", usuario);
                break;

            case R.id.action_map:

                Intent intent2 = new Intent(this, MultiMapRemitosActivity.class);
                intent2.putExtra("empresa", usuario.getPermisos().codigoempresa);
                ArrayList<RemisionesModel> pedidos = new ArrayList<>();
                pedidos.add(remisiones);
                // The map screen's list is passed through the static CommonUtils.sharedValue, not
                // the intent, and holds only this remisión.
                CommonUtils.sharedValue = pedidos;
                intent2.putExtra("usuario", usuario);
                startActivity(intent2);

                break;

        }
        // Handled items still fall through to the superclass and return whatever it returns.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public final void onPause() {
        super.onPause();
        // Once unregistered, a send result broadcast while the screen is paused is not delivered
        // here. The draft is saved afterwards.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        guardarBorrador();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Listening starts on each resume, and a draft is saved right away when there is already
        // input.
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter("Generar Remito Entrega"));
        guardarBorrador();
    }
}
