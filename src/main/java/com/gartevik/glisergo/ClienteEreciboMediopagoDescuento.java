/*
 * An Android screen for entering one receipt discount, as an amount or a percentage, either as a
 * general discount over the selected vouchers' balance or against one voucher picked in a
 * searchable spinner. onCreate reads the receipt state from Intent extras and per-company limits
 * from AppDatabase. It then builds the spinner items and attaches two text watchers, which keep
 * amount and percentage in step through sincronizarImporteDescuento, using calcularSaldo as the
 * base. On confirm, onOptionsItemSelected validates the input and aplicarDescuento writes the form
 * into a DescuentoModel and spreads it onto the vouchers' descuentoAplicado. irAGeneracionRecibo
 * then hands every list back in a new Intent and closes the screen. The listeners share state
 * through mutable fields such as posicionSeleccionada, primeraSeleccion, tipoCalculo and
 * sincronizacionHabilitada.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import adaptadores.MensajeClickListener;
import adaptadores.MultiClickListener;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;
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

import tech.hibk.searchablespinnerlibrary.SearchableSpinner;
import tech.hibk.searchablespinnerlibrary.SearchableItem;

public class ClienteEreciboMediopagoDescuento extends AppCompatActivity {
    /**
     * Id given to the GENERAL spinner item (0L); a selected item with this id means the discount
     * is not tied to a voucher.
     */
    public static final int NO_VALUE = 0;
    public EditText etImporte, etDescuento, etDescripcion;
    public ClienteModel cliente;
    public UsuarioModel usuario;
    public Boolean editar;
    public EfectivoModel efectivo;
    public String comentarioInterno;
    public String observaciones;
    public DescuentoModel descuentoActual;
    public TextView tvImporteACobrar;
    /**
     * Copied into the model's fromImporte by aplicarDescuento; stays "1" if neither field is ever
     * edited.
     */
    public String tipoCalculo = "1";
    public ArrayList<ChequeModel> cheques;
    public ArrayList<MercadoPagoModelTarjeta> mercadoPagoTarjetas;
    public ArrayList<MercadoPagoModelQr> mercadoPagoQrs;
    public ArrayList<ChequeElectronicoModel> chequesElectronicos;
    public ArrayList<TransferenciasModel> transferencias;
    public ArrayList<RetencionModel> retenciones;
    public ArrayList<DescuentoModel> descuentos;
    public ArrayList<ComprobanteModel> comprobantes;
    /**
     * Upper limit for the amount; onCreate sets 1000 and may override it from configuration, and
     * checks only apply while it is above zero.
     */
    public double importeMaximo;
    /**
     * Upper limit for the percentage; defaults to 10 in onCreate, and a value of zero or less
     * disables the check.
     */
    public double descuentoMaximo;
    /**
     * Index in descuentos of the first entry flagged seleccionado, or 0 if none is; only read when
     * editing.
     */
    public int indiceDescuentoEditado;
    public int from;
    public int home;
    public SearchableSpinner spinnerComprobantes;
    /**
     * Raw list of ComprobanteModel in the same order as the spinner's voucher items, which follow
     * GENERAL when that item is present.
     */
    public ArrayList comprobantesDescuento;
    // evita que los cambios de texto hechos al sincronizar vuelvan a disparar la sincronizacion
    public boolean sincronizacionHabilitada;
    public ReciboModel recibo;
    /**
     * True until the first spinner callback finishes; while true, calcularSaldo may show the
     * negative-balance dialog and onItemSelected keeps the prefilled fields.
     */
    public boolean primeraSeleccion = true;
    /**
     * Spinner position, counted with GENERAL included when it is present.
     */
    public int posicionSeleccionada = 0;
    public CheckBox checkBoxDescuentoGral;
    public ImageView imgInfoSaldoNegativo;
    public boolean hayComprobantesSeleccionados;

    /**
     * The size test short-circuits, so getSelectedItem is never called on an empty spinner; an
     * empty spinner counts as general.
     */
    public final boolean isDescuentoGeneral(){
        return spinnerComprobantes.getItems().size() <= 0 || spinnerComprobantes.getSelectedItem().getId() == NO_VALUE;
    }

    /**
     * A true argument means the percentage changed and the amount is recomputed, and false means
     * the reverse. Bad input sets an error and returns, leaving the other field untouched. Example
     * with saldo 2000: a percentage of 5 gives an amount of 100.00, and an amount of 150 gives
     * 7.5%.
     */
    public final void sincronizarImporteDescuento(boolean sincronizarImporte) {

        if (sincronizarImporte){ // importe = descuento
            boolean errores = false;
            double valor = HelperApp.parseDouble(etDescuento, editar);
            // The 100% cap is tested first; the configured cap only applies when positive, so with
            // descuentoMaximo 10 an input of 15 fails here.
            if(valor > 100){
                errores = true;
                etDescuento.setError("Debe ingresar un descuento menor o igual a 100%");
                etDescuento.requestFocus();
                etDescuento.selectAll();
            }else if (descuentoMaximo > 0 && valor > descuentoMaximo){
                errores = true;
                etDescuento.setError("Debe ingresar un descuento menor o igual a "+descuentoMaximo+"%");
                etDescuento.requestFocus();
                etDescuento.selectAll();
            }
            if (errores)
                return;
        }

        if (!sincronizarImporte){ // valida que importe <= saldo
            boolean errores = false;
            double valor = HelperApp.parseDouble(etImporte, editar);
            // The balance cap applies only when vouchers are selected and the balance isn't
            // negative; each calcularSaldo call recomputes the sum and may touch the checkbox.
            if(HelperApp.haySeleccionados(comprobantes) && calcularSaldo() >= 0 && valor > calcularSaldo()){
                errores = true;
                etImporte.setError("Debe ingresar un importe menor o igual a $"+calcularSaldo());
                etImporte.requestFocus();
                etImporte.selectAll();
            }else if (importeMaximo > 0 && valor > importeMaximo){
                errores = true;
                etImporte.setError("Debe ingresar un importe menor o igual a "+importeMaximo+"%");
                etImporte.requestFocus();
                etImporte.selectAll();
            }

            if (errores)
                return;
        }

        // Records which field drove the calculation. The setText below calls back in from the
        // other field's watcher, whose value is the one kept: "1" when the amount was typed, "0"
        // when the percentage was (the model's fromImporte). aplicarDescuento copies it.
        this.tipoCalculo = sincronizarImporte ? "1" : "0";
        // The flag is dropped just before each setText, so the other field's watcher, which calls
        // back in here, skips its own update instead of looping between the two fields.
        if (sincronizacionHabilitada) {
            try {
                if (sincronizarImporte) {
                    // An emptied field sets the other one to zero instead of parsing an empty
                    // string.
                    if (etDescuento.length() == 0) {
                        sincronizacionHabilitada = false;
                        etImporte.setText(String.valueOf(HelperApp.roundTo(0d, 2)));
                    } else {
                        double descuento = HelperApp.parseDouble(etDescuento, editar);
                        double importeCalculado = descuento * calcularSaldo() / 100;
                        sincronizacionHabilitada = false;
                        etImporte.setText(String.valueOf(HelperApp.roundTo(importeCalculado,2)));
                    }
                } else {
                    if (etImporte.length() == 0) {
                        sincronizacionHabilitada = false;
                        etDescuento.setText(String.valueOf(HelperApp.roundTo(0d, 2)));
                    } else {
                        double importe = HelperApp.parseDouble(etImporte,editar);
                        // A zero balance yields 0% instead of dividing by zero.
                        double descuentoCalculado = calcularSaldo() != 0 ? ((importe * 100) / calcularSaldo()) : 0d;
                        sincronizacionHabilitada = false;
                        etDescuento.setText(String.valueOf(HelperApp.roundTo(descuentoCalculado, 2)));
                    }
                }
                // Restored once the nested watcher call has returned, so the next user edit syncs
                // again.
                sincronizacionHabilitada = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For a general discount, sums the selected vouchers that accept a general discount; otherwise
     * returns the importe of the voucher picked in the spinner, unrounded.
     */
    public final double calcularSaldo(){
        if (isDescuentoGeneral()){
            Double result = 0d;
            // A null voucher list gives a balance of zero.
            for (int i = 0 ; comprobantes!=null && i < comprobantes.size() ; i++){
                ComprobanteModel comprobante = comprobantes.get(i);
                if (comprobante.seleccionado && comprobante.aplicaDtoGeneral) {
                    // Example: a type "1" voucher of 1000 with 200 partial and 100 already
                    // discounted, plus a type "2" of 300 with aplicarSobreSaldo on, gives 1000 -
                    // 200 - 100 - 300 = 400.
                    switch (comprobante.tipo){
                        case "1":
                            result += comprobante.importe;
                            result -= comprobante.importeParcial;
                            if (descuentoActual.isSinComprobante()){
                                if (editar){ // si estoy editando resto el descuento de ese recibo solo
                                    result -= HelperApp.descuentoDelComprobante(comprobante,descuentos);
                                }else
                                    result -= comprobante.descuentoAplicado;
                            }
                            break;
                        case "2":
                            // Type "2" amounts reduce the balance only when the discount applies
                            // over the balance.
                            if (descuentoActual.isAplicarSobreSaldo()) {
                                result -= comprobante.importe;
                                result -= comprobante.importeParcial;
                            }
                            break;
                    }
                }
            }

            // un saldo negativo se informa y se toma como cero
            double saldo = 0d;
            // Besides returning zero, a negative sum unchecks and disables checkBoxDescuentoGral,
            // which onItemSelected later reads to decide whether the info icon shows.
            if (result < 0){
                checkBoxDescuentoGral.setChecked(false);
                checkBoxDescuentoGral.setEnabled(false);
                if(primeraSeleccion)
                    HelperApp.createMessageDialog(this, "Con los comprobantes actualmente seleccionados el saldo es negativo. Por ende, solo podrá aplicar el descuento sobre los comprobantes adeudados por el cliente. ", "Entendido","").show();
            } else
                saldo = result;

            // Rounds to cents: 1234.567 becomes 123456.7, rounds to 123457, and gives 1234.57.
            return  Math.round(saldo * 100d) / 100d;
        }
        // si el primer item es GENERAL, las posiciones del spinner estan corridas en uno
        int index = spinnerComprobantes.getItems().get(0).getId() == NO_VALUE ? posicionSeleccionada -1 : posicionSeleccionada;
        // Example: with GENERAL at position 0, spinner position 2 maps to comprobantesDescuento
        // index 1.
        ComprobanteModel comprobante = (ComprobanteModel) comprobantesDescuento.get(index);
        return  comprobante.importe;

    }

    /**
     * Goes back to the view screen when editing, otherwise to receipt generation. CLEAR_TOP drops
     * screens stacked above the target if it is already in the task. The extra keys must match the
     * ones onCreate reads, since both screens pass the same state around. finish keeps this screen
     * off the back stack.
     */
    public final void irAGeneracionRecibo() {
        Intent intent = new Intent(getApplicationContext(), editar ? ClienteEreciboMedioPagoDescuentoVer.class : ClienteGeneracionReciboActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("efectivo",efectivo);
        intent.putExtra("comentariointerno",comentarioInterno);
        intent.putExtra("observaciones",observaciones);
        intent.putExtra("descuentos",descuentos);
        intent.putParcelableArrayListExtra("mercadopago tarjeta", mercadoPagoTarjetas);
        intent.putParcelableArrayListExtra("mercadopago qr", mercadoPagoQrs);
        intent.putExtra("cliente", cliente);
        intent.putExtra("cliente",cliente);
        intent.putExtra("usuario",usuario);
        intent.putParcelableArrayListExtra("cheques",  cheques);
        intent.putParcelableArrayListExtra("cheques electronicos", chequesElectronicos);
        intent.putParcelableArrayListExtra("transferencias", transferencias);
        intent.putParcelableArrayListExtra("retenciones", retenciones);
        intent.putParcelableArrayListExtra("comprobantes", comprobantes);
        intent.putExtra("from", from);
        intent.putExtra("tab", 1);
        intent.putExtra("recibo", recibo);
        // An absent receipt sends an empty string as the enable value.
        intent.putExtra("enable", recibo != null ? recibo.getEnable() : "");
        intent.putExtra("home", home);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_erecibo_mediopago_descuento_act);
        // Phones are locked to portrait; tablets keep any orientation.
        if(!getResources().getBoolean(R.bool.isTablet)){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        retenciones = intent.getParcelableArrayListExtra("retenciones");
        // Missing extras fall back to empty models or strings, so later code can call methods on
        // them.
        efectivo = intent.hasExtra("efectivo") ? (EfectivoModel) intent.getExtras().get("efectivo") : new EfectivoModel();
        comentarioInterno =  intent.hasExtra("comentariointerno") ? (String) intent.getExtras().get("comentariointerno") : "";
        observaciones =  intent.hasExtra("observaciones") ? (String) intent.getExtras().get("observaciones") : "";
        descuentoActual = intent.hasExtra("descuento") ? (DescuentoModel) intent.getExtras().get("descuento") : new DescuentoModel();
        mercadoPagoTarjetas = intent.getParcelableArrayListExtra("mercadopago tarjeta");
        mercadoPagoTarjetas = mercadoPagoTarjetas != null ? mercadoPagoTarjetas : new ArrayList<MercadoPagoModelTarjeta>();
        mercadoPagoQrs = intent.getParcelableArrayListExtra("mercadopago qr");
        mercadoPagoQrs = mercadoPagoQrs != null ? mercadoPagoQrs : new ArrayList<MercadoPagoModelQr>();
        cheques = intent.getParcelableArrayListExtra("cheques");
        chequesElectronicos = intent.getParcelableArrayListExtra("cheques electronicos");
        chequesElectronicos = chequesElectronicos != null ? chequesElectronicos : new ArrayList<ChequeElectronicoModel>();
        comprobantes = intent.getParcelableArrayListExtra("comprobantes");
        transferencias = intent.getParcelableArrayListExtra("transferencias");
        cheques = cheques!= null ? cheques : new ArrayList<>();
        transferencias = transferencias!= null ? transferencias : new ArrayList<>();
        cliente = intent.getParcelableExtra("cliente");
        usuario = intent.getParcelableExtra("usuario");
        // Edit mode depends only on the extra being present, not on its value.
        editar = intent.hasExtra("editar");
        from = intent.getIntExtra("from",0);
        recibo = intent.getParcelableExtra("recibo");
        home = intent.getIntExtra("home",0);
        descuentos = intent.getParcelableArrayListExtra("descuentos");
        descuentos = descuentos != null ? descuentos : new ArrayList<DescuentoModel>();
        indiceDescuentoEditado = 0;
        for (int i = 0; i< descuentos.size(); i++){
            if (descuentos.get(i).isSeleccionado()){
                indiceDescuentoEditado = i;
                break;
            }
        }

        hayComprobantesSeleccionados = HelperApp.haySeleccionados(comprobantes);

        ((TextView)findViewById(R.id.textView)).setText("Importe ("+ HelperApp.getCurrency(this).getSymbol() +")");
        // All four settings are keyed by the user's company code, so usuario must arrive in the
        // Intent.
        String importeMaximoConfig = AppDatabase.getInstance(this).getConfigValue("MAXIMOIMPORTEDESCUENTO", usuario.getPermisos().codigoempresa);
        String descuentoMaximoConfig = AppDatabase.getInstance(this).getConfigValue("MAXIMODTODESCUENTO", usuario.getPermisos().codigoempresa);
        boolean recibodtoMultiple = AppDatabase.getInstance(this).isConfigEnabled("RECIBODTOMULTIPLE", usuario.getPermisos().codigoempresa);
        boolean checkSaldoDisabled = AppDatabase.getInstance(this).isConfigEnabled("CHECKSALDODISABLED", usuario.getPermisos().codigoempresa);

        // The voucher spinner row is shown only when multiple discounts per receipt are enabled.
        if(recibodtoMultiple)
            findViewById(R.id.llSpinnerComprobantes).setVisibility(View.VISIBLE);

        importeMaximo = 1000.00;
        descuentoMaximo = 10.00;
        // Both limits are parsed in one try: if only the percentage fails to parse, the new amount
        // limit is kept and the percentage limit stays at 10.
        if (!importeMaximoConfig.equals("")) {
            try {
                importeMaximo = HelperApp.parseDouble(importeMaximoConfig, editar);
                descuentoMaximo = HelperApp.parseDouble(descuentoMaximoConfig, editar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Descuento");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new DescuentoButtonListener(this, 0));

        tvImporteACobrar = findViewById(R.id.textView0);
        tvImporteACobrar.setVisibility(View.VISIBLE);
        etImporte = (EditText) findViewById(R.id.add_efectivo_importe);
        etDescuento = (EditText) findViewById(R.id.add_efectivo_descuento);

        etDescripcion = (EditText) findViewById(R.id.etDescripcion);
        spinnerComprobantes = (SearchableSpinner) findViewById(R.id.spinnerComprobantes);
        checkBoxDescuentoGral = findViewById(R.id.checkBoxDescuentoGral);
        imgInfoSaldoNegativo = findViewById(R.id.imgInfoSaldoNegativo);




        // When editing, the stored amount, percentage and description are shown as cents-rounded
        // values.
        if (descuentoActual != null && editar){
            etImporte.setText(String.valueOf(HelperApp.roundTo(descuentoActual.getImporte(),2)));
            etDescuento.setText(String.valueOf(HelperApp.roundTo(descuentoActual.getDescuento(),2)));
            etDescripcion.setText(descuentoActual.getDescription());
        }
        etImporte.selectAll();
        sincronizacionHabilitada = true;

        etImporte.setOnFocusChangeListener(new FocusChangeHandler3(this,2));
        etDescuento.setOnFocusChangeListener(new FocusChangeHandler(this, 0));

        etImporte.addTextChangedListener(new TextWatcher(){
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after){
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count){ }
            // Clears the old error and recomputes the percentage from the typed amount.
            public void afterTextChanged(Editable s) {
                etImporte.setError(null);
                sincronizarImporteDescuento(false);
            }
        });
        etImporte.setOnKeyListener(new KeyBackspaceListener(this,2));

        etDescuento.addTextChangedListener(new TextWatcher(){

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after){
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count){ }
            // Clears the old error and recomputes the amount from the typed percentage.
            public void afterTextChanged(Editable s) {
                etDescuento.setError(null);
                sincronizarImporteDescuento(true);
            }
        });
        etDescuento.setOnKeyListener(new KeyBackspaceListener(this,2));

        comprobantesDescuento = HelperApp.obtenerComprobantesDescuento(comprobantes, descuentos, descuentoActual.getNroComprobante());

        ImageView imageViewInfo = findViewById(R.id.info_descuento);
        imageViewInfo.setVisibility(View.VISIBLE);
        imageViewInfo.setOnClickListener(new MultiClickListener(3, this));

        ArrayList comprobantesSpinner = comprobantesDescuento;
        ArrayList<SearchableItem> items = new ArrayList<>();
        boolean hayDescuentosindoc = HelperApp.hayDescuentosIndividuales(descuentos);
        // GENERAL is offered when nothing is selected or HelperApp reports a general discount
        // applies. When editing, it is offered only if there are no individual discounts or the
        // edited one is itself general.
        if (!hayComprobantesSeleccionados || HelperApp.aplicaDescuentoGeneral(comprobantes, descuentos))
        {
            SearchableItem general = new SearchableItem(0L, "GENERAL");
            if (editar){
                if (!hayDescuentosindoc)
                    items.add(general);
                else if (descuentoActual.isSinComprobante())
                    items.add(general);
            }else
                items.add(general);
        }

        // Each nro must leave a digit string that Long.parseLong accepts once other characters are
        // stripped; selection and aplicarDescuento both match vouchers by this id.
        for (int i = 0; i < comprobantesSpinner.size(); i++){
            ComprobanteModel compro = (ComprobanteModel) comprobantesSpinner.get(i);
            // The spinner id is the receipt number's digits (its dashes dropped).
            items.add(new SearchableItem(Long.parseLong(compro.nro.replaceAll("[^\\d.]", "")),compro.nro+ " - "+compro.formulario));
        }

        // When editing an individual discount, the spinner starts on the item whose id equals its
        // voucher number; for a general one it stays at 0.
        if (editar)
            for (int i = 0; i < items.size(); i++) {
                if (descuentos.size() > 0 && descuentos.get(indiceDescuentoEditado).isSinComprobante() == false)
                    if (items.get(i).getId() == Long.parseLong(descuentos.get(indiceDescuentoEditado).getNroComprobante().replaceAll("[^\\d.]", "")))
                        posicionSeleccionada = i;
            }
        else posicionSeleccionada = 0;

        spinnerComprobantes.setItems(items);
        spinnerComprobantes.setSelection(posicionSeleccionada);
        // Re-armed so that the first onItemSelected callback, the initial selection, keeps the
        // prefilled values.
        primeraSeleccion = true;

        spinnerComprobantes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                posicionSeleccionada = position;
                // The label is refreshed on every selection, because the balance base differs
                // between GENERAL and a single voucher.
                tvImporteACobrar.setText("Importe a cobrar: $" + HelperApp.formatAmount(ClienteEreciboMediopagoDescuento.this, calcularSaldo()));

                if ( isDescuentoGeneral() && HelperApp.esSaldoNegativo(descuentoActual, comprobantes, descuentos, editar) && HelperApp.haySeleccionados(comprobantes)){
                    checkBoxDescuentoGral.setChecked(false);
                    checkBoxDescuentoGral.setEnabled(false);

                    HelperApp.createMessageDialog(ClienteEreciboMediopagoDescuento.this, "Con los comprobantes actualmente seleccionados el saldo es negativo. Por ende, solo podrá aplicar el descuento sobre los comprobantes adeudados por el cliente. ", "Entendido","").show();
                }

                boolean okComprobantes = true;
                // The over-balance checkbox only matters for general discounts with a selected
                // type "2" voucher, the only case where calcularSaldo reads aplicarSobreSaldo.
                if (isDescuentoGeneral() ){
                    for (int i = 0; i< comprobantes.size(); i++){
                        if (comprobantes.get(i).seleccionado && comprobantes.get(i).tipo.equals("2")){
                            okComprobantes = false;
                            break;
                        }
                    }
                }

                if (okComprobantes)
                    checkBoxDescuentoGral.setVisibility(View.GONE);
                else
                    checkBoxDescuentoGral.setVisibility(View.VISIBLE);

                // The negative-balance icon shows only when the checkbox is visible but disabled
                // and GENERAL sits at position 0.
                if (checkBoxDescuentoGral.isEnabled() == true || checkBoxDescuentoGral.getVisibility() != View.VISIBLE || posicionSeleccionada != 0)
                    imgInfoSaldoNegativo.setVisibility(View.GONE);
                else
                    imgInfoSaldoNegativo.setVisibility(View.VISIBLE);

                // en el descuento general, el porcentaje solo se habilita si hay algun comprobante seleccionado de tipo distinto de 2
                boolean habilitarDescuento = true;
                if (items.get(posicionSeleccionada).getId() == NO_VALUE) {
                    habilitarDescuento = false;
                    for (int i = 0; i < comprobantes.size(); i++) {
                        if (comprobantes.get(i).seleccionado && !comprobantes.get(i).tipo.equals("2")) {
                            habilitarDescuento = true;
                            break;
                        }
                    }
                }
                etDescuento.setEnabled(habilitarDescuento);

                // On later selections both fields are cleared. The watchers zero the other field,
                // and the explicit sync leaves the amount at zero and the percentage empty.
                if (!primeraSeleccion) {
                    etImporte.setText("");
                    etDescuento.setText("");
                    sincronizarImporteDescuento(true);
                    etDescripcion.setText("");
                }

                primeraSeleccion = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A single item leaves nothing to choose, so the spinner is locked.
        if (spinnerComprobantes.getItems().size() == 1)
            spinnerComprobantes.setEnabled(false);

        ImageView imageView = findViewById(R.id.imgInfoComprobantes);
        String mensajeInformativo = "";

        // Later checks overwrite this text, except the general-discount one, which appends. The
        // last check replaces everything and also shows a dialog at once.
        if (!hayComprobantesSeleccionados) {
            mensajeInformativo = "No hay comprobantes seleccionados. Solo se va a permitir cargar un descuento general.";
        }

        if (hayComprobantesSeleccionados && !HelperApp.aplicaDescuentoIndividual(comprobantes)) {
            mensajeInformativo = "Ninguno de los comprobantes seleccionados aplica descuento individual. Solo se va a permitir cargar un descuento general.";
        }

        if (hayComprobantesSeleccionados) {
            for (int i = 0; i < comprobantes.size(); i++){
                if (comprobantes.get(i).seleccionado && !comprobantes.get(i).aplicaDtoGeneral){
                    mensajeInformativo += "Alguno de los comprobantes seleccionados no aplica descuento general.";
                    break;
                }
            }
        }

        if (hayComprobantesSeleccionados)
            if (!HelperApp.aplicaDescuentoGeneral(comprobantes, descuentos)){
                mensajeInformativo = "Ninguno de los comprobantes seleccionados aplica descuento general. Solo se va a permitir cargar descuentos individuales.";
                HelperApp.createMessageDialog(this, "Ninguno de los comprobantes seleccionados aplica descuento general. Solo se va a permitir cargar descuentos individuales.", "Entendido","").show();
            }


        if (mensajeInformativo.equals(""))
            imageView.setVisibility(View.GONE);
        else{
            imageView.setVisibility(View.VISIBLE);
            String finalMensajeInformativo = mensajeInformativo;
            imageView.setOnClickListener(new MensajeClickListener(6, this, finalMensajeInformativo));
        }

        // Initial checkbox state: edit mode keeps the stored flag, CHECKSALDODISABLED forces it
        // off, and otherwise it is checked only if the balance is positive. That calcularSaldo
        // call may itself disable the box and show the dialog, since primeraSeleccion is still
        // true.
        if(editar) {
            checkBoxDescuentoGral.setChecked(descuentoActual.isAplicarSobreSaldo());
            descuentoActual.setAplicarSobreSaldo(descuentoActual.isAplicarSobreSaldo());
        }
        else if (checkSaldoDisabled) {
            checkBoxDescuentoGral.setChecked(false);
            descuentoActual.setAplicarSobreSaldo(false);
        }else {
            boolean saldoPositivo = calcularSaldo() > 0;
            checkBoxDescuentoGral.setChecked(saldoPositivo);
            descuentoActual.setAplicarSobreSaldo(saldoPositivo);
        }

        checkBoxDescuentoGral.setOnCheckedChangeListener(new MediopagoCheckedListener(this,2));

        imgInfoSaldoNegativo.setOnClickListener(new DescuentoButtonListener(this, 1));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_comprobante, menu);
        // Photo and attach actions are hidden and the info action shown; the confirm action is
        // handled in onOptionsItemSelected.
        menu.findItem(R.id.action_foto).setVisible(false);
        StringViewUtils.setMenuItemsVisible(menu, R.id.action_adjuntar, false, R.id.action_info, true);

        return true;
    }

    /**
     * The HelperApp adjustments run first, on the model's previous voucher and amount, before the
     * form values are copied in. Then the voucher number and type are taken from the spinner
     * selection, cleared for a general discount, and the amount is added to the vouchers'
     * descuentoAplicado.
     */
    public final void aplicarDescuento(DescuentoModel modelo) {
        if (modelo.isSinComprobante())
            HelperApp.ajustarDescuentosGenerales(comprobantes, descuentos);
        else{
            String comprobanteSeleccionado = modelo.getNroComprobante();
            HelperApp.ajustarDescuentoComprobante(modelo.getImporte(), comprobanteSeleccionado, comprobantes);
        }

        if (comprobantesDescuento.size() > 0){
           // Matches the selected spinner id against each voucher's digit-only number; the last
           // match wins.
           for(ComprobanteModel comprobanteModel : (ArrayList<ComprobanteModel>) comprobantesDescuento){
               if (Long.parseLong(comprobanteModel.nro.replaceAll("[^\\d.]", "")) == spinnerComprobantes.getItems().get(posicionSeleccionada).getId()){
                   modelo.setNroComprobante(comprobanteModel.nro);
                   modelo.setTipoComprobante(comprobanteModel.formulario);
               }
           }
        }

        if (isDescuentoGeneral()){
            modelo.setNroComprobante("");
            modelo.setTipoComprobante("");
        }


        modelo.setFromImporte(tipoCalculo);
        modelo.setDescription(etDescripcion.getText().toString());
        modelo.setImporte(HelperApp.parseDouble(etImporte, editar));
        modelo.setDescuento(HelperApp.parseDouble(etDescuento, editar));
        modelo.setAplicarSobreSaldo(checkBoxDescuentoGral.isChecked());

        // Individual discount: the first voucher with the same nro gets the amount added to its
        // descuentoAplicado.
        if (!modelo.isSinComprobante()){
            ArrayList<ComprobanteModel> lista = comprobantes;
            String nro = modelo.getNroComprobante();
            int index = 9999;
            for (int idx = 0; idx < lista.size(); idx++){
                if (nro.equals(lista.get(idx).nro)){
                    index = idx;
                    break;
                }
            }

            ComprobanteModel comprobanteSeleccionado = lista.get(index);
            double descuentoAplicado = lista.get(index).descuentoAplicado;
            comprobanteSeleccionado.descuentoAplicado = descuentoAplicado + modelo.getImporte();
        }else {
            ArrayList<ComprobanteModel> lista = comprobantes;

            double rest = modelo.getImporte();

            // With aplicarSobreSaldo, only the selected vouchers are walked.
            if (modelo.isAplicarSobreSaldo()){
                ArrayList<ComprobanteModel> nuevaLista = new ArrayList<>();
                for (ComprobanteModel comprobanteModel : comprobantes) {
                    if (comprobanteModel.seleccionado)
                        nuevaLista.add(comprobanteModel);
                }
                lista = nuevaLista;
            }

            // reparte el descuento general entre los comprobantes hasta agotarlo
            for (ComprobanteModel comprobanteModel : lista) {
                if (comprobanteModel.seleccionado && comprobanteModel.aplicaDtoGeneral) {
                    if (!comprobanteModel.tipo.equals("2")){
                        // Example: a rest of 500 fully covers a voucher of 300 with nothing
                        // applied (descuentoAplicado becomes 300, rest 200). A next voucher of
                        // 1000 with 100 applied then goes to 300 and rest to 0. Type "2" vouchers
                        // are never charged.
                        double neto = comprobanteModel.importe -  comprobanteModel.descuentoAplicado;
                        if (rest > 0 && neto > 0) {
                            if (rest >= neto) {
                                comprobanteModel.descuentoAplicado = comprobanteModel.importe;
                                rest = HelperApp.roundTo(rest - neto, 2);
                            } else {
                                comprobanteModel.descuentoAplicado = UiHelpers.addDoubles(comprobanteModel.descuentoAplicado,rest);
                                rest = 0;
                            }
                        }
                    }
                }
            }
        }



    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_check) {
            boolean hayErrores = false;
            double valorImporte = HelperApp.parseDouble(etImporte,editar);
            double saldo = calcularSaldo();
            // In the general case calcularSaldo never returns below zero, so with selected
            // vouchers and a negative balance any positive amount fails here.
            if (HelperApp.haySeleccionados(comprobantes) && valorImporte > saldo){
                hayErrores = true;
                etImporte.setError("Debe ingresar un importe menor o igual a $"+saldo);
                etImporte.requestFocus();
            }

            // Both fields empty is an error; otherwise the amount cap is checked, and the
            // percentage cap only if the amount passed.
            if (UiHelpers.textLength(etImporte) == 0 && UiHelpers.textLength(etDescuento) ==0){
                hayErrores = true;
                etImporte.setError("Debe ingresar un importe o un descuento");
                etImporte.requestFocus();
            }else{
                try {
                    if (importeMaximo > 0 && valorImporte > importeMaximo) {
                        hayErrores = true;
                        etImporte.setError("Debe ingresar un importe menor o igual a $"+importeMaximo);
                        etImporte.requestFocus();
                    } else {
                        double valorDescuento = HelperApp.parseDouble(etDescuento, editar);
                        if (descuentoMaximo > 0 && valorDescuento > descuentoMaximo) {
                            hayErrores = true;
                            etDescuento.setError("Debe ingresar un descuento menor o igual a " + descuentoMaximo + "%");
                            etDescuento.requestFocus();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!hayErrores)
            {
                // A zero amount, including one derived from a 0% discount, shows a toast and keeps
                // the user on this screen.
                if(HelperApp.parseDouble(etImporte, editar) == 0){
                    Toast.makeText(getApplicationContext(),"El importe es requerido",Toast.LENGTH_LONG).show();
                }else {
                    // Editing updates the existing entry in place, while a new discount is applied
                    // and then appended to the list passed on.
                    if (editar){
                        aplicarDescuento(descuentos.get(indiceDescuentoEditado));
                    }
                    else {
                        aplicarDescuento(descuentoActual);
                        descuentos.add(descuentoActual);
                    }

                    if (recibo != null) {
                        // The receipt's array is rebuilt from the list, so it includes the
                        // discount just added or changed.
                        recibo.descuentos = new DescuentoModel[descuentos.size()];
                        recibo.descuentos = descuentos.toArray(recibo.descuentos);
                    }

                    irAGeneracionRecibo();
                }
            }
        }
        else if (id == R.id.action_info){
            HelperApp.createMessageDialog(this, "Es necesario ingresar los descuentos individuales antes del descuento general, ya que la app va a aplicar los descuento individuales en primera instancia y el descuento general se va a calcular a partir del saldo obtenido.", "Entendido","").show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onBackPressed()
    {
        // Back returns through the same navigation without applying the form, so descuentos goes
        // out as it came in.
        irAGeneracionRecibo();
    }
}
