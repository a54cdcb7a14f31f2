/*
 * Shows the QR payments attached to a receipt that is being built, lets the user delete or edit
 * the selected one, and hands all receipt state back to the receipt screen. onCreate copies every
 * payment list and receipt field from the launching Intent into fields, and setupRecycler binds
 * the QR list to an adapter. Menu actions work on the first entry whose selection flag is set, as
 * found by findSelectedQr. Unpaid entries (pago "0") are removed locally or opened in the edit
 * screen. Paid entries that have a payment id go through showCancelPaymentDialog, which asks the
 * server to cancel them and removes them on success; paid entries without an id prompt for an
 * operation code. Leaving through the back key or the toolbar rebuilds the Intent with the same
 * keys and restarts the receipt activity.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.QrPaymentAdapter;
import dialogs.ProgressWaitDialog;
import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.ChequeElectronicoModel;
import modelos.ChequeModel;
import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.DescuentoModel;
import modelos.EfectivoModel;
import modelos.MercadoPagoModelQr;
import modelos.MercadoPagoModelTarjeta;
import modelos.ReciboModel;
import modelos.RetencionModel;
import modelos.TransferenciasModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields hold the whole in-progress receipt so it can move between screens. Each list travels
 * under a fixed extra key, and that key must match in onCreate, returnToReceipt and the edit
 * Intent.
 */
public class ClienteEreciboMediopagoMPQrsVer extends AppCompatActivity {
    public RecyclerView recyclerView;
    public ArrayList<ChequeModel> checks;
    public ArrayList<ChequeElectronicoModel> electronicChecks;
    public ArrayList<TransferenciasModel> transfers;
    public ArrayList<RetencionModel> retentions;
    public ArrayList<MercadoPagoModelTarjeta> mercadoPagoCards;
    public ArrayList<MercadoPagoModelQr> mercadoPagoQrs;
    public ArrayList<DescuentoModel> discounts;
    public ArrayList<ComprobanteModel> vouchers;
    public ReciboModel receipt;
    public ClienteModel customer;
    public UsuarioModel user;
    public EfectivoModel cash;
    public String internalComment, observations;
    /**
     * origin is read from the "from" extra and home from "home". Both default to 0 and are passed
     * on unchanged.
     */
    public int origin, home;
    /**
     * These are set in onCreateOptionsMenu from positions 0 and 1 of the inflated menu, so their
     * meaning depends on the item order in that menu resource.
     */
    public MenuItem deleteMenuItem, editMenuItem;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with the cheque view screen and must supply a recycler with id
        // reciclador.
        setContentView(R.layout.cliente_erecibo_mediopago_cheque_ver_act);

        // Portrait is forced only on devices where the isTablet resource is false.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle("Mercado Pago | QR");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar arrow uses the same path as the hardware back key, so receipt state
                // returns the same way.
                returnToReceipt();
            }
        });

        Intent intent = getIntent();

        // Missing check, transfer, retention and payment lists are replaced with empty ones, so
        // the later size(), remove() and toArray() calls and the adapter get a list. Vouchers,
        // discounts and the parcelable objects are kept as delivered and may be null.
        retentions = intent.getParcelableArrayListExtra("retenciones");
        retentions = (retentions != null) ? retentions : new ArrayList<RetencionModel>();
        checks = intent.getParcelableArrayListExtra("cheques");
        checks = (checks != null) ? checks : new ArrayList<ChequeModel>();
        electronicChecks = intent.getParcelableArrayListExtra("cheques electronicos");
        electronicChecks = (electronicChecks != null) ? electronicChecks : new ArrayList<ChequeElectronicoModel>();
        mercadoPagoCards = intent.getParcelableArrayListExtra("mercadopago tarjeta");
        mercadoPagoCards = (mercadoPagoCards != null) ? mercadoPagoCards : new ArrayList<MercadoPagoModelTarjeta>();
        mercadoPagoQrs = intent.getParcelableArrayListExtra("mercadopago qr");
        mercadoPagoQrs = (mercadoPagoQrs != null) ? mercadoPagoQrs : new ArrayList<MercadoPagoModelQr>();
        transfers = intent.getParcelableArrayListExtra("transferencias");
        transfers = (transfers != null) ? transfers : new ArrayList<TransferenciasModel>();
        vouchers = intent.getParcelableArrayListExtra("comprobantes");
        // Cash falls back to a fresh EfectivoModel, and the two text fields fall back to empty
        // strings, when their extras are absent.
        cash = intent.hasExtra("efectivo") ?
                (EfectivoModel) intent.getExtras().get("efectivo") : new EfectivoModel();
        internalComment = intent.hasExtra("comentariointerno") ? (String) intent.getExtras().get("comentariointerno") : "";
        observations = intent.hasExtra("observaciones") ? (String) intent.getExtras().get("observaciones") : "";
        discounts = intent.getParcelableArrayListExtra("descuentos");
        customer = intent.getParcelableExtra("cliente");
        user = intent.getParcelableExtra("usuario");
        origin = intent.getIntExtra("from", 0);
        receipt = intent.getParcelableExtra("recibo");
        home = intent.getIntExtra("home", 0);

        // This must run after mercadoPagoQrs is set, because the adapter is built from that list.
        setupRecycler();
    }

    /**
     * This is called again after every removal; building a new adapter over the current list is
     * how the screen refreshes.
     */
    public final void setupRecycler() {
        recyclerView = findViewById(R.id.reciclador);
        LinearLayoutManager manager = UiHelpers.createLayoutManager(recyclerView, true, 1);
        recyclerView.setLayoutManager(manager);

        // The adapter gets the same list instance that this activity edits and later passes on.
        final QrPaymentAdapter adapter = new QrPaymentAdapter(this, mercadoPagoQrs);
        recyclerView.setAdapter(adapter);
    }

    public static final int DEFAULT_INDEX = 0;

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key triggers returnToReceipt, which starts the receipt screen and finishes this
        // one before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToReceipt();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the receipt screen's Intent with every list and field under the same keys onCreate
     * read, so changes made here, such as removed QR payments, carry over. The "enable" extra
     * comes from the receipt and is an empty string when there is no receipt.
     */
    public final void returnToReceipt() {
        Intent i = new Intent(getApplicationContext(), ClienteGeneracionReciboActivity.class);
        i.putParcelableArrayListExtra("cheques", checks);
        i.putParcelableArrayListExtra("cheques electronicos", electronicChecks);
        i.putParcelableArrayListExtra("mercadopago tarjeta", mercadoPagoCards);
        i.putParcelableArrayListExtra("mercadopago qr", mercadoPagoQrs);
        i.putParcelableArrayListExtra("retenciones", retentions);
        i.putParcelableArrayListExtra("transferencias", transfers);
        i.putParcelableArrayListExtra("descuentos", discounts);
        i.putParcelableArrayListExtra("comprobantes", vouchers);
        i.putExtra("cliente", customer);
        i.putExtra("usuario", user);
        i.putExtra("efectivo", cash);
        i.putExtra("comentariointerno", internalComment);
        i.putExtra("observaciones", observations);
        i.putExtra("tab", 1);
        i.putExtra("from", origin);
        i.putExtra("recibo", receipt);
        i.putExtra("enable", receipt != null ? receipt.getEnable() : "");
        i.putExtra("home", home);
        startActivity(i);

        // The previous receipt activity is finished through its static field. Any exception there,
        // such as one from a null instance, is only printed, so the new screen still opens and
        // this one still finishes.
        try {
            ClienteGeneracionReciboActivity.instance.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cheque_acciones, menu);
        // These index-based lookups assume the menu resource lists delete first and edit second.
        deleteMenuItem = menu.getItem(0);
        editMenuItem = menu.getItem(1);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // This is null when no entry is flagged as selected; both actions then skip straight to
        // the default handling.
        final MercadoPagoModelQr check = findSelectedQr();

        if (id == R.id.action_borrar && check != null) {
            // Pago "0" marks an entry that is not yet paid, which can be dropped locally after
            // confirmation without any server call.
            if (check.getPago().equals("0")) {
                AlertDialog.Builder alerta = new AlertDialog.Builder(this);
                alerta.setIcon(R.mipmap.ic_warning_black_24dp);
                TextView myMsg = HelperApp.createDialogTitle(this, "Confirmación", false, false);
                alerta.setCustomTitle(myMsg);
                alerta.setMessage("¿Está seguro que desea borrar el pago con QR?");
                alerta.setCancelable(false);
                alerta.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The selected entry is looked up again when the user confirms. The list
                        // is then shrunk, the receipt's copy is rebuilt and the recycler is
                        // rebound.
                        MercadoPagoModelQr toRemove = findSelectedQr();
                        mercadoPagoQrs.remove(toRemove);

                        if (receipt != null) {
                            // The receipt keeps its QR payments as an array, so the array is
                            // replaced with a fresh copy of the list. For example, removing one of
                            // three entries leaves a two-element array.
                            receipt.mercadoPagoQrs = mercadoPagoQrs.toArray(new MercadoPagoModelQr[mercadoPagoQrs.size()]);
                        }
                        setupRecycler();
                    }
                });
                alerta.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                AlertDialog dialog = alerta.create();
                dialog.show();
                TextView messageText = dialog.findViewById(android.R.id.message);
                Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                messageText.setTypeface(Typeface.DEFAULT);
            } else {
                // A paid entry with a payment id is cancelled on the server. With an empty id, the
                // user is asked for the operation code instead.
                if (!findSelectedQr().getPaymentId().equals("")) {
                    showCancelPaymentDialog(findSelectedQr().getPaymentId());
                } else {
                    AlertDialog.Builder alerta = new AlertDialog.Builder(this);
                    alerta.setIcon(R.mipmap.ic_warning_black_24dp);
                    TextView myMsg = HelperApp.createDialogTitle(this, "Verificar pago", false, false);
                    alerta.setCustomTitle(myMsg);
                    alerta.setMessage("Ingrese el CÓDIGO DE OPERACIÓN");

                    final EditText pagoQr = new EditText(this);
                    // The field accepts numbers only, and the soft keyboard is forced open so the
                    // code can be typed at once.
                    pagoQr.setInputType(InputType.TYPE_CLASS_NUMBER);
                    alerta.setView(pagoQr);

                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                    // Checking the entered code is left to MercadoPagoVerifyListener, which
                    // receives this activity and the text field.
                    alerta.setPositiveButton("Verificar", new MercadoPagoVerifyListener(this, pagoQr));
                    alerta.setNegativeButton("Cancelar", new CancelDialogListener4());

                    AlertDialog alert = alerta.create();
                    alert.show();
                    TextView messageText = alert.findViewById(android.R.id.message);
                    Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                    messageText.setTypeface(Typeface.DEFAULT);
                }
            }
        } else if (id == R.id.action_editar && check != null) {
            // Only unpaid entries can be edited. The edit screen gets all receipt state, the
            // chosen entry and an "editar" flag, and this screen finishes once the edit screen is
            // started.
            if (check.getPago().equals("0")) {
                Intent i = new Intent(this, ClienteEreciboMediopagoMPQr.class);
                i.putParcelableArrayListExtra("cheques", checks);
                i.putParcelableArrayListExtra("cheques electronicos", electronicChecks);
                i.putParcelableArrayListExtra("mercadopago tarjeta", mercadoPagoCards);
                i.putParcelableArrayListExtra("mercadopago qr", mercadoPagoQrs);
                i.putParcelableArrayListExtra("retenciones", retentions);
                i.putParcelableArrayListExtra("transferencias", transfers);
                i.putParcelableArrayListExtra("comprobantes", vouchers);
                i.putExtra("mercadopago qr model", check);
                i.putExtra("editar", true);
                i.putExtra("efectivo", cash);
                i.putExtra("comentariointerno", internalComment);
                i.putExtra("observaciones", observations);
                i.putExtra("descuentos", discounts);
                i.putExtra("from", origin);
                i.putExtra("usuario", user);
                i.putExtra("cliente", customer);
                i.putExtra("recibo", receipt);
                i.putExtra("home", home);
                startActivity(i);
                finish();
            } else {
                // Toast.LENGTH_LONG gives room for the two-line message.
                Toast.makeText(this, "No se pueden editar pagos ya realizados.\nPara cambiar el importe" +
                        " del pago, debe eliminar el pago actual y realizar uno nuevo.", Toast.LENGTH_LONG).show();
            }
        }
        // The default handling also runs for the two handled actions.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the user to confirm, then sends a cancel request for the given payment id to the server
     * configured in the local app table. The entry is removed from the list only when the server
     * reports success.
     */
    public final void showCancelPaymentDialog(final String paymentId) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setIcon(R.mipmap.ic_warning_black_24dp);
        TextView myMsg = HelperApp.createDialogTitle(this, "Confirmación", false, false);
        alerta.setCustomTitle(myMsg);
        alerta.setMessage("¿Está seguro que desea cancelar el pago con QR?" +
                "\n\nSe va a realizar la devolución del importe correspondiente.");
        alerta.setCancelable(false);
        alerta.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The progress dialog is shown while the request is pending and is hidden in both
                // the success and error callbacks.
                final ProgressWaitDialog dialogCPP = new ProgressWaitDialog(ClienteEreciboMediopagoMPQrsVer.this,
                        getString(R.string.cancelando_pago),
                        true);
                dialogCPP.show();

                String authorization = HelperApp.getAuthorization(ClienteEreciboMediopagoMPQrsVer.this);
                String urlServer = "";

                try {
                    // The server base URL is the fourth column of the SERVER row in the app master
                    // table. If the row is missing, urlServer stays empty; if the lookup throws,
                    // urlServer is set to "ocupado" and the endpoint is built from that text.
                    Cursor c = AppDatabase.getInstance(ClienteEreciboMediopagoMPQrsVer.this).getAppMaster("SERVER");

                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        urlServer = c.getString(3);
                    }
                    if (c != null) {
                        c.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    urlServer = "ocupado";
                }

                // user and customer must be non-null here; they come straight from the launching
                // Intent.
                String mac = HelperApp.getMacAddress();
                String idUser = user.getIdUsuario();
                String enterprise = user.getPermisos().codigoempresa;
                final String APP_SCRIPT = "/apph/mercadopago/cancelarpago";

                try {
                    // The request data is a JSON object with the user, company, customer and
                    // payment id. It is sent URL-encoded in the data query parameter, next to the
                    // encoded authorization and MAC.
                    JSONObject object = new JSONObject();
                    object.put("idusuario", idUser);
                    object.put("empresa", enterprise);
                    object.put("cliente", customer.getIdentificador());
                    object.put("payment_id", paymentId);

                    // For example, with base B the URL is
                    // B/apph/mercadopago/cancelarpago?authorization=…&mac=…&data=…, with each
                    // value passed through Uri.encode.
                    String endpoint = String.format("%s%s?authorization=%s&mac=%s&data=%s",
                            urlServer,
                            APP_SCRIPT,
                            Uri.encode(authorization),
                            Uri.encode(mac),
                            Uri.encode(object.toString()));
                    // The full endpoint carries the authorization token, so only the base path is logged
                    Log.e("endpoint", urlServer + APP_SCRIPT);
                    Log.e("json", object.toString());
                    com.android.volley.toolbox.StringRequest json = new com.android.volley.toolbox.StringRequest(
                            endpoint,
                            new com.android.volley.Response.Listener() {
                                @Override
                                public void onResponse(Object response) {
                                    String respuesta = (String) response;
                                    dialogCPP.hide();
                                    try {
                                        JSONObject jsonObject = new JSONObject(respuesta);
                                        Log.e("respuesta", jsonObject.toString());

                                        // Success needs res equal to "1" and a numero field that
                                        // is not the text "null". If numero is absent, getString
                                        // throws, the catch below only prints the exception, and
                                        // the entry stays in place.
                                        if (jsonObject.has("res") && jsonObject.getString("res").equals("1")
                                                && !jsonObject.getString("numero").equals("null")) {
                                            // The entry removed is whichever one is selected when
                                            // the response arrives, found again at that moment.
                                            MercadoPagoModelQr toRemove = findSelectedQr();
                                            mercadoPagoQrs.remove(toRemove);

                                            if (receipt != null) {
                                                receipt.mercadoPagoQrs = mercadoPagoQrs.toArray(new MercadoPagoModelQr[mercadoPagoQrs.size()]);
                                            }

                                            setupRecycler();
                                        } else {
                                            // Any other reply shows the server's mje message. If
                                            // that key is missing, the exception is only printed.
                                            Toast.makeText(ClienteEreciboMediopagoMPQrsVer.this,
                                                    jsonObject.getString("mje"),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(com.android.volley.VolleyError error) {
                                    // A network or HTTP failure leaves the list untouched and
                                    // shows a generic retry message.
                                    Log.e("LOG_VOLLEY", error.toString());
                                    dialogCPP.hide();
                                    Toast.makeText(ClienteEreciboMediopagoMPQrsVer.this,
                                            "No se pudo cancelar el pago, intenta más tarde",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
                    // The request runs on the shared application queue, so its callbacks arrive
                    // after this method has returned.
                    AppController.getInstance().addToRequestQueue(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        alerta.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog dialog = alerta.create();
        dialog.show();
        TextView messageText = dialog.findViewById(android.R.id.message);
        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
        messageText.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Scans mercadoPagoQrs in order and returns the first entry whose selection flag is set, or
     * null if none is set.
     */
    public final MercadoPagoModelQr findSelectedQr() {
        MercadoPagoModelQr check = null;

        for (int i = 0; i < mercadoPagoQrs.size(); i++) {
            if (mercadoPagoQrs.get(i).isSeleccionado()) {
                check = mercadoPagoQrs.get(i);
                break;
            }
        }

        return check;
    }
}
