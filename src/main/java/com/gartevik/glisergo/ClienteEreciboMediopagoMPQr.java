/*
 * Collects one Mercado Pago QR payment for a receipt, either as a new entry or as an edit of an
 * entry already in the receipt's QR list. onCreate reads the receipt's payment lists, client, user
 * and receipt from the intent extras. It fills three linked spinners from the local database:
 * account, then the account's locals, then the selected local's QRs, preselecting the ids stored
 * in the payment being edited. The amount field is prefilled from that payment or from the
 * receipt's unpaid balance. Confirming validates the input, writes the selections into the model,
 * adds or updates it in the list, and returns everything to the receipt screen through
 * goToReceipt, which the back key also uses.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import helper.AppDatabase;
import helper.HelperApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import modelos.ChequeElectronicoModel;
import modelos.ChequeModel;
import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.DescuentoModel;
import modelos.EfectivoModel;
import modelos.MPCuentaModel;
import modelos.MPLocalModel;
import modelos.MPQrModel;
import modelos.MercadoPagoModelQr;
import modelos.MercadoPagoModelTarjeta;
import modelos.ReciboModel;
import modelos.RetencionModel;
import modelos.TransferenciasModel;
import modelos.UsuarioModel;

public class ClienteEreciboMediopagoMPQr extends AppCompatActivity {

    public static final int DEFAULT_POSITION = 0;
    public EditText add_mercadopago_importe;
    public AppDatabase dbHelper;
    public UsuarioModel usuarioModel;
    public ArrayList<MPCuentaModel> mpCuentas;
    public Spinner spCuenta, spLocal, spQR;
    public TextView tvQR;
    public Button btnConfirmarPago;
    public ArrayList<MPLocalModel> mpLocalModels;
    public ArrayList<MPQrModel> mpQrModels;
    public MercadoPagoModelQr mercado_pago;
    public ArrayList<ChequeModel> cheques;
    public ArrayList<ChequeElectronicoModel> chequesElectronicos;
    public ArrayList<MercadoPagoModelTarjeta> mercadoPagoModelTarjeta;
    public ArrayList<MercadoPagoModelQr> mercadoPagoModelQr;
    public ArrayList<TransferenciasModel> transferencias;
    public ClienteModel clienteModel;
    public EfectivoModel efectivo;
    public String comentariointerno;
    public String observaciones;
    public ArrayList<RetencionModel> retenciones;
    public ArrayList<DescuentoModel> descuentos;
    /**
     * selected is the index in mercadoPagoModelQr that edit mode overwrites; from and home are
     * only carried through to the next screen.
     */
    public int selected = -1, from, home;
    /**
     * Both come from intent extras and default to 0.00; their difference is the amount prefilled
     * in add mode.
     */
    public Double total, parcial;
    public ReciboModel recibo;
    public ArrayList<ComprobanteModel> comprobantes;
    /**
     * True whenever the intent has an "editar" extra, whatever its value; it chooses between
     * update and append and picks the screen goToReceipt opens.
     */
    public Boolean editar;
    public TextView tvCuenta, tvLocal;

    /**
     * Sends every payment list and the receipt data back to the view screen (edit mode) or to the
     * receipt generation screen, then finishes this one. CLEAR_TOP removes any activities above
     * the target if it is already in the task. The confirm path and the back path both end here,
     * so the lists that go back either include the confirmed QR payment or are exactly what came
     * in.
     */
    public final void goToReceipt() {
        Intent intent = new Intent(getApplicationContext(), editar ? ClienteEreciboMediopagoMPQrsVer.class : ClienteGeneracionReciboActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putParcelableArrayListExtra("cheques", cheques);
        intent.putParcelableArrayListExtra("cheques electronicos", chequesElectronicos);
        intent.putParcelableArrayListExtra("mercadopago qr", mercadoPagoModelQr);
        intent.putParcelableArrayListExtra("mercadopago tarjeta", mercadoPagoModelTarjeta);
        intent.putParcelableArrayListExtra("transferencias", transferencias);
        intent.putExtra("efectivo", efectivo);
        intent.putExtra("comentariointerno", comentariointerno);
        intent.putExtra("observaciones", observaciones);
        intent.putExtra("descuentos", descuentos);
        intent.putExtra("cliente", clienteModel);
        intent.putExtra("usuario", usuarioModel);
        intent.putParcelableArrayListExtra("retenciones", retenciones);
        intent.putParcelableArrayListExtra("comprobantes", comprobantes);
        intent.putExtra("tab", 1);
        intent.putExtra("from", from);
        intent.putExtra("recibo", recibo);
        // Sends an empty string when no receipt was passed in.
        intent.putExtra("enable", recibo != null ? recibo.getEnable() : "");
        intent.putExtra("home", home);
        startActivity(intent);
        finish();
    }

    /**
     * Copies the current choices into the model. The account, local and QR ids are read from the
     * lists at the same positions the spinners have selected, because each list is filled in the
     * same order as its adapter. All three spinners must have a selection; addQrPayment checks
     * this before calling.
     */
    public final void populateQr(MercadoPagoModelQr mercadoPagoModelQr) {
        mercadoPagoModelQr.setCuenta((mpCuentas.get(spCuenta.getSelectedItemPosition())).getId());
        mercadoPagoModelQr.setNombreCuenta(spCuenta.getSelectedItem().toString());
        mercadoPagoModelQr.setLocal((mpLocalModels.get(spLocal.getSelectedItemPosition())).getId());
        mercadoPagoModelQr.setNombreLocal(spLocal.getSelectedItem().toString());

        MPQrModel aux = mpQrModels.get(spQR.getSelectedItemPosition());
        mercadoPagoModelQr.setQr(aux.getId());
        mercadoPagoModelQr.setNombreQr(spQR.getSelectedItem().toString());
        mercadoPagoModelQr.setImporte(HelperApp.parseDouble(add_mercadopago_importe, editar));

        // set idqr if it isn't set
        if (mercadoPagoModelQr.getIdqr().equals("")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            mercadoPagoModelQr.setIdqr(format.format(new Date()));
        }
    }

    /**
     * Rebuilds the local list for the account currently selected in spCuenta, preselects the local
     * whose id matches mercado_pago's stored local, and then rebuilds the QR list. It runs from
     * onCreate and again every time the account selection changes.
     */
    public final void loadLocalSpinner() {
        List<String> opciones = new ArrayList<>();
        mpLocalModels = new ArrayList<>();
        int index = 0;

        // With no accounts the list stays empty, so the spinner is cleared and the toast below is
        // shown.
        if (mpCuentas.size() > 0) {

            Cursor c = dbHelper.queryMpLocales(mpCuentas.get(spCuenta.getSelectedItemPosition()).getId(), usuarioModel);

            if (c != null && c.moveToFirst()) {
                do {
                    MPLocalModel local = new MPLocalModel(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4));
                    mpLocalModels.add(local);
                    opciones.add(c.getString(3));

                    // Despite its name, this holds the local's id from column 0; column 3 is the
                    // name shown in the spinner.
                    String cuenta_id = c.getString(0);

                    if (cuenta_id.equals(mercado_pago.getLocal())) {
                        // index stays 0 when nothing matches, so the first local is chosen; if
                        // several rows match, the last one wins.
                        index = opciones.size() - 1;
                    }

                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }

        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, opciones);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spLocal.setAdapter(dataAdapter);

        if (opciones.size() > 0) {
            spLocal.setSelection(index);
        } else {
            Toast.makeText(ClienteEreciboMediopagoMPQr.this, "No tienes locales cargados, selecciona otra cuenta", Toast.LENGTH_SHORT).show();
        }

        // Any later change of local rebuilds the QR list for that local.
        spLocal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                loadQrSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                loadQrSpinner();
            }
        });
        // Called directly so the QR list is ready right away instead of waiting for a selection
        // event.
        loadQrSpinner();
        // With exactly one local there is nothing to choose, so the row is hidden, but the spinner
        // still holds that item for populateQr to read. With no locals the empty spinner stays
        // visible.
        if (opciones.size() == 1) {
            tvLocal.setVisibility(View.GONE);
            spLocal.setVisibility(View.GONE);
        } else {
            tvLocal.setVisibility(View.VISIBLE);
            spLocal.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Same pattern as loadLocalSpinner, one level down: it lists the QRs of the selected local and
     * preselects the one matching mercado_pago's stored QR.
     */
    public final void loadQrSpinner() {
        List<String> opciones = new ArrayList<>();
        mpQrModels = new ArrayList<>();
        int index = 0;
        if (mpLocalModels.size() > 0) {

            // The bound arguments limit the rows to the user's company code and the selected
            // local's id.
            Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM mpqr WHERE empresa=? AND idlocal=?", new String[]{usuarioModel.getPermisos().codigoempresa, mpLocalModels.get(spLocal.getSelectedItemPosition()).getId()});

            if (c != null && c.moveToFirst()) {
                do {
                    MPQrModel qrModel = new MPQrModel(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6));
                    mpQrModels.add(qrModel);
                    // Column 4 is the displayed name; column 0 is the id compared with the stored
                    // QR.
                    opciones.add(c.getString(4));

                    String qr_id = c.getString(0);

                    if (qr_id.equals(mercado_pago.getQr())) {
                        index = opciones.size() - 1;
                    }

                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }

        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, opciones);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spQR.setAdapter(dataAdapter);
        if (opciones.size() > 0) {
            spQR.setSelection(index);
        } else {
            Toast.makeText(ClienteEreciboMediopagoMPQr.this, "No tienes QRs cargados, selecciona otro local", Toast.LENGTH_SHORT).show();
        }
        // A QR choice needs no follow-up action, because populateQr reads the position only at
        // confirm time.
        spQR.setOnItemSelectedListener(new NoOpItemSelectedListener());
        if (opciones.size() == 1) {
            tvQR.setVisibility(View.GONE);
            spQR.setVisibility(View.GONE);
        } else {
            tvQR.setVisibility(View.VISIBLE);
            spQR.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validates in order and stops at the first failure with a toast, leaving the user on this
     * screen. The amount is rounded to two decimals before the check, so an input of 0.004 becomes
     * 0.00 and is rejected.
     */
    public final void addQrPayment() {
// validate all entries
        final EditText import_edt = add_mercadopago_importe;


        double pago = HelperApp.roundTo(HelperApp.parseDouble(import_edt, editar), 2);

        if (pago <= 0) {
            Toast.makeText(getApplicationContext(), "El importe es requerido", Toast.LENGTH_SHORT).show();
            return;
        }
        if (spCuenta.getSelectedItem() == null) {
            Toast.makeText(ClienteEreciboMediopagoMPQr.this, "Debe seleccionar una cuenta", Toast.LENGTH_SHORT).show();
            return;
        }
        if (spLocal.getSelectedItem() == null) {
            Toast.makeText(ClienteEreciboMediopagoMPQr.this, "Debe seleccionar un local", Toast.LENGTH_SHORT).show();
            return;
        }
        if (spQR.getSelectedItem() == null) {
            Toast.makeText(ClienteEreciboMediopagoMPQr.this, "Debe seleccionar un QR", Toast.LENGTH_SHORT).show();
            return;
        }


        // Edit mode overwrites the entry at selected in place. Add mode fills mercado_pago (the
        // received model or a new one) and appends it. Both branches need the "mercadopago qr"
        // extra to have been supplied.
        if (editar) {
            MercadoPagoModelQr mercadoPagoModelQr1 = mercadoPagoModelQr.get(selected);
            populateQr(mercadoPagoModelQr1);

        } else {
            populateQr(mercado_pago);
            mercadoPagoModelQr.add(mercado_pago);
        }

        // The receipt keeps its own array of QR payments, rebuilt here so the receipt that is sent
        // back matches the updated list.
        if (recibo != null) {
            MercadoPagoModelQr[] qr = new MercadoPagoModelQr[mercadoPagoModelQr.size()];
            qr = mercadoPagoModelQr.toArray(qr);
            recibo.mercadoPagoQrs = qr;
        }
        goToReceipt();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_erecibo_mediopago_mercadopago_qr_act);
        // Phones are locked to portrait; tablets can rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        dbHelper = AppDatabase.getInstance(this);
        Intent intent = this.getIntent();
        retenciones = intent.getParcelableArrayListExtra("retenciones");

        efectivo = new EfectivoModel();
        if (intent.hasExtra("efectivo")) {
            efectivo = (EfectivoModel) intent.getExtras().get("efectivo");
        }


        comentariointerno = "";
        if (intent.hasExtra("comentariointerno")) {
            comentariointerno = (String) intent.getExtras().get("comentariointerno");
        }
        observaciones = "";
        if (intent.hasExtra("observaciones")) {
            observaciones = (String) intent.getExtras().get("observaciones");
        }

        descuentos = intent.getParcelableArrayListExtra("descuentos");


        // When the "mercadopago qr model" extra is present, this is the payment being edited. Its
        // account, local and QR ids drive the spinner preselection, and its amount and payment id
        // drive the amount field.
        mercado_pago = new MercadoPagoModelQr();
        if (intent.hasExtra("mercadopago qr model")) {
            mercado_pago = (MercadoPagoModelQr) intent.getExtras().get("mercadopago qr model");
        }


        cheques = intent.getParcelableArrayListExtra("cheques");

        chequesElectronicos = intent.getParcelableArrayListExtra("cheques electronicos");

        if (chequesElectronicos == null) {
            chequesElectronicos = new ArrayList<>();
        }

        mercadoPagoModelTarjeta = intent.getParcelableArrayListExtra("mercadopago tarjeta");
        mercadoPagoModelQr = intent.getParcelableArrayListExtra("mercadopago qr");
        comprobantes = intent.getParcelableArrayListExtra("comprobantes");
        transferencias = intent.getParcelableArrayListExtra("transferencias");


        if (cheques == null) {
            cheques = new ArrayList<>();
        }
        if (transferencias == null) {
            transferencias = new ArrayList<>();
        }
        clienteModel = intent.getParcelableExtra("cliente");
        usuarioModel = intent.getParcelableExtra("usuario");

        // Finds the first entry flagged as selected. For flags [false, true, false] this gives 1;
        // with none flagged the loop ends at size, and the fallback below resets it to 0.
        int i = 0;
        for (i = 0; i < mercadoPagoModelQr.size(); i++) {

            if (mercadoPagoModelQr.get(i).isSeleccionado()) {
                break;
            }
        }
        // fall back to the first item when none is selected
        if (i >= mercadoPagoModelQr.size()) {
            i = 0;
        }
        selected = i;

        // Only the extra's presence matters.
        editar = intent.hasExtra("editar");
        from = intent.getIntExtra("from", 0);
        recibo = intent.getParcelableExtra("recibo");
        total = intent.getDoubleExtra("recibo_total", 0.00);
        parcial = intent.getDoubleExtra("recibo_parcial", 0.00);
        home = intent.getIntExtra("home", 0);

        TextView importeView = (TextView) findViewById(R.id.textView);
        String importetitle = "Importe (" + HelperApp.getCurrency(this).getSymbol() + ")";
        importeView.setText(importetitle);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle("Mercado Pago | QR");
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        add_mercadopago_importe = (EditText) findViewById(R.id.add_mercadopago_importe);
        tvCuenta = (TextView) findViewById(R.id.tvCuenta);
        tvLocal = (TextView) findViewById(R.id.tvLocal);
        tvQR = (TextView) findViewById(R.id.tvQR);

        spCuenta = (Spinner) findViewById(R.id.spCuenta);
        spLocal = (Spinner) findViewById(R.id.spLocal);
        spQR = (Spinner) findViewById(R.id.spQR);

        btnConfirmarPago = (Button) findViewById(R.id.btnConfirmarPago);

        List<String> opciones = new ArrayList<>();
        mpCuentas = new ArrayList<>();
        int index = 0;

        // Each row gives an account; column 0 is the id matched against the stored account and
        // column 4 is the displayed name.
        Cursor c = dbHelper.getMercadoPagoAccounts(usuarioModel);
        if (c != null && c.moveToFirst()) {
            do {
                MPCuentaModel cuentaModel = new MPCuentaModel(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7));
                mpCuentas.add(cuentaModel);
                opciones.add(c.getString(4));
                String cuenta_id = c.getString(0);

                if (cuenta_id.equals(mercado_pago.getCuenta())) {
                    index = opciones.size() - 1;
                }


            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, opciones);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCuenta.setAdapter(dataAdapter);

        // With no accounts, the dialog offers to open the account setup screen, which also closes
        // this one. "Cerrar" only dismisses the dialog, leaving empty spinners, so addQrPayment
        // then rejects the payment.
        if (opciones.size() > 0) {
            spCuenta.setSelection(index);
        } else {
            new AlertDialog.Builder(ClienteEreciboMediopagoMPQr.this)
                    .setTitle("ATENCIÓN")
                    .setMessage("No se encuentra una cuenta de Mercadopago.\nPuede configurarla desde el botón \"Configurar\", o desde el menú de la aplicación, opción Medios de cobro electrónicos.")
                    .setPositiveButton("Cerrar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNeutralButton("Configurar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(ClienteEreciboMediopagoMPQr.this, CuentasMercadoPago.class).putExtra("usuario", usuarioModel));
                            finish();
                        }
                    })
                    .show();
        }

        // Changing the account cascades into rebuilding both the locals and the QRs.
        spCuenta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                loadLocalSpinner();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                loadLocalSpinner();
            }
        });


        // Filled explicitly so the lists exist before any listener fires. loadLocalSpinner already
        // calls loadQrSpinner, so the next line rebuilds the same QR list a second time.
        loadLocalSpinner();
        loadQrSpinner();
        // A single account is hidden the same way as a single local or QR.
        if (opciones.size() == 1) {
            tvCuenta.setVisibility(View.GONE);
            spCuenta.setVisibility(View.GONE);
        } else {
            tvCuenta.setVisibility(View.VISIBLE);
            spCuenta.setVisibility(View.VISIBLE);
        }

        // This only makes the button visible, and only when the stored amount is positive;
        // otherwise the button keeps its layout visibility.
        if (mercado_pago != null) {
            if (mercado_pago.getImporte() > 0) {
                btnConfirmarPago.setVisibility(View.VISIBLE);

            }
        }
        // Opens a dialog asking for a numbers-only operation code and passes the input field to
        // VerifyPaymentClickListener, which handles "Verificar". "Cancelar" just closes the
        // dialog.
        btnConfirmarPago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ClienteEreciboMediopagoMPQr.this);
                builder.setTitle("Verificar pago");
                builder.setMessage("Ingrese el CÓDIGO DE OPERACIÓN");

// Set up the input
                final EditText input = new EditText(ClienteEreciboMediopagoMPQr.this);
// Specify the type of input expected: numbers only
                input.setInputType(InputType.TYPE_CLASS_NUMBER);

                FrameLayout container = new FrameLayout(ClienteEreciboMediopagoMPQr.this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
                input.setLayoutParams(params);
                container.addView(input);
                builder.setView(container);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Opens the soft keyboard so the code can be typed as soon as the dialog appears.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                builder.setPositiveButton("Verificar", new VerifyPaymentClickListener(ClienteEreciboMediopagoMPQr.this, input));
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });


                builder.show();

            }
        });
        // Edit mode shows the stored amount. Otherwise it shows total minus parcial, floored at
        // zero: 1500.00 − 1200.50 shows "299.50", and a parcial above the total shows "0.00". The
        // comma replacement handles locales whose format uses a comma as the decimal separator.
        if (mercado_pago != null && editar) {
            add_mercadopago_importe.setText(String.format("%.2f", mercado_pago.getImporte()).replace(",", "."));
        } else {
            Double saldo = total - parcial;
            if (!(saldo > 0)) {
                saldo = 0.00;
            }
            add_mercadopago_importe.setText(String.format("%.2f", saldo).replace(",", "."));
        }
        // Selecting the text lets typing replace the prefilled value.
        add_mercadopago_importe.selectAll();

        // Once the payment carries a payment id, its amount can no longer be edited.
        if (!mercado_pago.getPaymentId().equals("")) {
            add_mercadopago_importe.setEnabled(false);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_comprobante, menu);
        // The shared menu keeps only its check action here; the photo and attach items are hidden.
        menu.findItem(R.id.action_foto).setVisible(false);
        menu.findItem(R.id.action_adjuntar).setVisible(false);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the check action does anything here: it rejects empty text, and addQrPayment then
        // does the full validation. Every item still falls through to the superclass.
        if (id == R.id.action_check) {

            boolean retorno = true;

            if (add_mercadopago_importe.length() == 0) {
                add_mercadopago_importe.setError("Debe ingresar un importe");
                retorno = false;
            }


            if (retorno) {
                addQrPayment();
            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onBackPressed() {
        goToReceipt();
    }
}
