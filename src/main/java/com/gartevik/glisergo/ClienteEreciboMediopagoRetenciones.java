/*
 * Collects one tax withholding (retención) for a receipt that is being built, either as a new
 * entry or as an edit of an existing one. onCreate unpacks every payment list and the receipt
 * state from the launching Intent, gives ids to retentions that lack one and, when editing, fills
 * the form from the incoming retention. The check menu action validates the form and, when adding,
 * rejects a certificate number already used for the same type. It then writes the form into a
 * model through fillRetencion, and startReceiptActivity sends all the carried state back to the
 * previous screen. The attach action opens a preview dialog keyed by the retention id, with a
 * callback that is handed this activity; its public imagenPath and deleteOldImage fields are read
 * when saving.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import adaptadores.UiHelpers;
import adaptadores.OptionSpinnerAdapter;

import dialogs.AttachPreviewDialog;


import helper.HelperApp;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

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

public class ClienteEreciboMediopagoRetenciones extends AppCompatActivity {

    /**
     * The retention being added. In edit mode the form is saved into retenciones.get(indice), so
     * this model only receives form data when adding.
     */
    public RetencionModel retencion;
    public Spinner tipoRetencion, tipoRetencionProv;
    /**
     * True whenever the Intent carries an "editar" extra, whatever its value. It decides whether
     * saving modifies an entry or appends one, whether the duplicate check runs, and which
     * activity is returned to.
     */
    public Boolean editar;
    /**
     * indice is the position of the first retention flagged seleccionado, and stays 0 if none is
     * flagged. origen is the "from" extra, returned unchanged.
     */
    public int indice, origen;

    public ClienteModel cliente;
    public UsuarioModel usuario;
    public ArrayList<RetencionModel> retenciones;
    public ArrayList<ChequeModel> cheques;
    public ArrayList<ChequeElectronicoModel> chequesElectronicos;
    public ArrayList<MercadoPagoModelTarjeta> mercadoPagoTarjetas;
    public ArrayList<MercadoPagoModelQr> mercadoPagoQr;
    public ArrayList<TransferenciasModel> transferencias;
    public EfectivoModel efectivo;
    public String comentarioInterno, observaciones;
    public ArrayList<DescuentoModel> descuentos;
    public ArrayList<ComprobanteModel> comprobantes;
    public EditText importe;
    public EditText nroCertificado;
    public DatePicker fechaCertificado;

    public static final int DEFAULT_INDEX = 0;

    /**
     * May be null; when present, its retenciones array is replaced with the updated list on save.
     */
    public ReciboModel recibo;
    public int home;

    public AttachPreviewDialog dialogoImagen;
    /**
     * Path of the attached image that is copied into the saved retention. In edit mode it starts
     * from the incoming retention's path.
     */
    public String imagenPath = "";
    /**
     * When true at save time, the file at the retention's previous image path is deleted before
     * that path is overwritten.
     */
    public boolean deleteOldImage;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_erecibo_mediopago_retenciones_act);
        // Phones are locked to portrait; tablets may rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        cheques = intent.getParcelableArrayListExtra("cheques");
        // Missing lists become empty so later loops and adds cannot hit null; comprobantes and
        // descuentos are not defaulted and are passed back as received.
        cheques = (cheques == null ? new ArrayList<>() : cheques);
        chequesElectronicos = intent.getParcelableArrayListExtra("cheques electronicos");
        chequesElectronicos = (chequesElectronicos == null ? new ArrayList<ChequeElectronicoModel>() : chequesElectronicos);
        mercadoPagoTarjetas = intent.getParcelableArrayListExtra("mercadopago tarjeta");
        mercadoPagoTarjetas = (mercadoPagoTarjetas == null ? new ArrayList<MercadoPagoModelTarjeta>() : mercadoPagoTarjetas);
        mercadoPagoQr = intent.getParcelableArrayListExtra("mercadopago qr");
        mercadoPagoQr = (mercadoPagoQr == null ? new ArrayList<MercadoPagoModelQr>() : mercadoPagoQr);
        transferencias = intent.getParcelableArrayListExtra("transferencias");
        transferencias = (transferencias == null ? new ArrayList<TransferenciasModel>() : transferencias);
        comprobantes = intent.getParcelableArrayListExtra("comprobantes");
        efectivo = intent.hasExtra("efectivo") ? (EfectivoModel) intent.getExtras().get("efectivo") : new EfectivoModel();
        comentarioInterno = intent.hasExtra("comentariointerno") ? (String) intent.getExtras().get("comentariointerno") : "";
        observaciones = intent.hasExtra("observaciones") ? (String) intent.getExtras().get("observaciones") : "";
        descuentos = intent.getParcelableArrayListExtra("descuentos");
        // Without a "retencion" extra, a blank model is used. An empty id is replaced by the
        // current epoch milliseconds, and that id later serves as the attach dialog's token.
        retencion = intent.hasExtra("retencion") ? (RetencionModel) intent.getExtras().get("retencion") : new RetencionModel();
        if (retencion != null && retencion.getId().equals("")) {
            retencion.setId(String.valueOf(new Date().getTime()));
        }
        retenciones = intent.getParcelableArrayListExtra("retenciones");
        retenciones = (retenciones == null ? new ArrayList<RetencionModel>() : retenciones);
        // indice is still 0 here because the selected-entry loop runs further down, so only the
        // first retention is checked for a missing id here. The loop below checks the selected one.
        if (retenciones.size() > 0 && retenciones.get(indice) != null) {
            if (retenciones.get(indice).getId().equals("")) {
                retenciones.get(indice).setId(String.valueOf(new Date().getTime()));
            }
        }
        ((TextView) findViewById(R.id.textView5)).setText("Importe (" + HelperApp.getCurrency(this).getSymbol() + ")");
        editar = intent.hasExtra("editar");
        // Takes the first selected entry only; for flags [false, true, true] indice becomes 1.
        for (int i = 0; i < retenciones.size(); i++) {
            if (retenciones.get(i).isSeleccionado()) {
                indice = i;
                // "+ i" keeps it apart from the first retention's id, set in the same millisecond.
                if (retenciones.get(i).getId().equals("")) {
                    retenciones.get(i).setId(String.valueOf(new Date().getTime() + i));
                }
                break;
            }
        }
        cliente = intent.getParcelableExtra("cliente");
        usuario = intent.getParcelableExtra("usuario");
        origen = intent.getIntExtra("from", 0);
        recibo = intent.getParcelableExtra("recibo");
        home = intent.getIntExtra("home",0);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Retención");
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        // The toolbar arrow returns exactly like the system back button.
        toolbar.setNavigationOnClickListener(v -> startReceiptActivity());

        // Both adapters map positions to stored keys: getKey turns a position into a key, and
        // findPosition turns a saved key back into a position.
        OptionSpinnerAdapter tipoRetencionAdapter = new OptionSpinnerAdapter(this);
        tipoRetencionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tipoRetencionAdapter.addEntries(RetencionModel.RETENCION_KEY, RetencionModel.RETENCION);
        OptionSpinnerAdapter tipoRetencionProvAdapter = new OptionSpinnerAdapter(this);
        tipoRetencionProvAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tipoRetencionProvAdapter.addEntries(RetencionModel.PROVINCIA_KEY, RetencionModel.PROVINCIA);

        fechaCertificado = findViewById(R.id.add_rete_fecha_certificado);
        importe = findViewById(R.id.add_rete_importe);
        nroCertificado = findViewById(R.id.add_rete_nro_certificado);
        tipoRetencion = findViewById(R.id.add_rete_tipo_retencion);
        // Making the spinner focusable in touch mode lets focus arrive from keyboard navigation,
        // and the listener then opens the dropdown. The window-token check only clicks once the
        // view is attached to a window.
        tipoRetencion.setFocusableInTouchMode(true);
        tipoRetencion.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && tipoRetencion.getWindowToken() != null) {
                tipoRetencion.performClick();
            }
        });

        tipoRetencionProv = findViewById(R.id.add_rete_tipo_retencion_prov);
        tipoRetencionProv.setFocusableInTouchMode(true);
        tipoRetencionProv.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && tipoRetencionProv.getWindowToken() != null) {
                tipoRetencionProv.performClick();
            }
        });
        final TextView mProvincia = findViewById(R.id.textViewiibb);
        tipoRetencion.setAdapter(tipoRetencionAdapter);
        tipoRetencionProv.setAdapter(tipoRetencionProvAdapter);

        // Only position 1 enables the province spinner and preselects its entry 21. Any other type
        // resets the province to position 0 and disables it, which is why validateProvincia
        // demands a province only for position 1.
        tipoRetencion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    tipoRetencionProv.setEnabled(true);
                    tipoRetencionProv.setSelection(21);
                } else {
                    tipoRetencionProv.setSelection(0);
                    tipoRetencionProv.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The stored date starts with "dd-MM-yyyy", so after dropping any time part, index 2 is
        // the year, index 1 the 1-based month (reduced by 1 for DatePicker) and index 0 the day.
        // The form is filled from the "retencion" extra, while saving writes into
        // retenciones.get(indice).
        if (retencion != null && editar) {
            String[] fecha = retencion.getFechaCertificado().split(" ")[0].split("-");
            fechaCertificado.updateDate(Integer.parseInt(fecha[2]), Integer.parseInt(fecha[1]) - 1, Integer.parseInt(fecha[0]));
            importe.setText(HelperApp.formatAmount(this, retencion.getImporteRetencion()));
            nroCertificado.setText(retencion.getNroCertificado());
            tipoRetencion.setSelection(OptionSpinnerAdapter.findPosition(tipoRetencion, retencion.getTipoRetencion()));
            tipoRetencionProv.setSelection(OptionSpinnerAdapter.findPosition(tipoRetencionProv, retencion.getProvincia()));
            imagenPath = retencion.imagenRetencionPath;
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        // Reuses the receipt-voucher menu with its photo action hidden.
        getMenuInflater().inflate(R.menu.menu_add_comprobante, menu);
        MenuItem item = menu.findItem(R.id.action_foto);
        item.setVisible(false);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_check:
                // "&=" rather than "&&" makes all three validators run, so every empty field shows
                // its own error at once.
                boolean isValid = validateImporte();
                isValid &= validateRetencion();
                isValid &= validateProvincia();

                boolean repetida;
                if (editar) {
                    repetida = false;
                } else {
                    // The duplicate check runs only when adding: an entry with the same
                    // certificate text and the same type key blocks the save. For example,
                    // certificate "123" is rejected if "123" already exists under the same type
                    // key, but is accepted under a different one.
                    repetida = false;
                    for (RetencionModel mRetenciones : retenciones) {
                        String tipo = ((OptionSpinnerAdapter) tipoRetencion.getAdapter()).getKey(tipoRetencion.getSelectedItemPosition());
                        if (mRetenciones.getNroCertificado().equals(nroCertificado.getText().toString()) && tipo.equals(mRetenciones.getTipoRetencion())) {
                            repetida = true;
                            isValid = false;
                            break;
                        }
                    }
                }
                // isValid is already false here, so the dialog only explains why nothing was
                // saved.
                if (repetida) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(R.mipmap.ic_warning_black_24dp);
                    builder.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
                    builder.setMessage(String.format("Imposible realizar la operación. La retención número %s ya se ha ingresado", nroCertificado.getText().toString()));
                    builder.setCancelable(false);
                    builder.setPositiveButton("Aceptar", (dialog, which) -> {
                    });
                    Dialog alert = builder.create();
                    alert.show();
                    TextView msgTxt = (TextView) alert.findViewById(android.R.id.message);
                    Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                    //noinspection ConstantConditions
                    msgTxt.setTypeface(Typeface.DEFAULT);
                }
                if (isValid) {
                    // The amount is rounded to two decimals and must be positive; an input such as
                    // 0.004 rounds to 0 and is refused with a toast.
                    if (HelperApp.roundTo(HelperApp.parseDouble(importe, editar), 2) <= 0) {
                        Toast.makeText(getApplicationContext(), "El importe es requerido", Toast.LENGTH_SHORT).show();
                    } else {
                        // Editing modifies the selected entry in place; adding fills the new model
                        // and appends it.
                        if (editar) {
                            fillRetencion(retenciones.get(indice));
                        } else {
                            fillRetencion(retencion);
                            retenciones.add(retencion);
                        }
                        // Rebuilds the receipt's array from the list so the receipt matches what
                        // is sent back.
                        if (recibo != null) {
                            recibo.retenciones = retenciones.toArray(new RetencionModel[retenciones.size()]);
                        }
                        if (editar) {
                            // The old file is deleted while imagenRetencionPath still holds the
                            // old path; overwriting the path first would lose the reference to
                            // that file.
                            if (deleteOldImage){
                                //noinspection ResultOfMethodCallIgnored
                                new File(retenciones.get(indice).imagenRetencionPath).delete();
                            }
                            retenciones.get(indice).imagenRetencionPath = imagenPath;
                        }else{
                            if (deleteOldImage){
                                //noinspection ResultOfMethodCallIgnored
                                new File(retencion.imagenRetencionPath).delete();
                            }
                            retencion.imagenRetencionPath = imagenPath;
                        }
                        // Leaves only after a successful save; a failed validation keeps the user
                        // on the form.
                        startReceiptActivity();
                    }
                }
                break;

            case R.id.action_adjuntar:
                // The dialog token is the id of the retention being edited or added, matching the
                // ids assigned in onCreate.
                String token = editar ? retenciones.get(indice).getId() : retencion.getId();
                dialogoImagen = new AttachPreviewDialog(imagenPath, token);
                dialogoImagen.show(getSupportFragmentManager(), "dialogo");
                dialogoImagen.listener = new RetencionesCallback(this);
                break;
        }

        // The superclass is called for every item, including those handled above.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Requires a province only when the type is at position 1. The error is set on the spinner's
     * selected view, which is cast to TextView.
     */
    private boolean validateProvincia() {
        if (tipoRetencion.getSelectedItemPosition() == 1 && tipoRetencionProv.getSelectedItemPosition() == 0) {
            ((TextView) tipoRetencionProv.getSelectedView()).setError("Debe seleccionar una provincia");
            return false;
        }
        return true;
    }

    /**
     * Fails only on empty text; the format of the number is not checked.
     */
    private boolean validateRetencion() {
        if (UiHelpers.textLength(nroCertificado) == 0) {
            nroCertificado.setError("Debe ingresar un nro de certificado");
            return false;
        }
        return true;
    }

    /**
     * Checks only that something was typed; the positive-amount rule is applied later, when
     * saving.
     */
    private boolean validateImporte() {
        if (UiHelpers.textLength(importe) == 0) {
            importe.setError("Debe ingresar un importe");
            return false;
        }
        return true;
    }

    /**
     * Copies the form into the given model. The type and province are stored as adapter keys
     * rather than positions, so findPosition can restore them when editing.
     */
    public final void fillRetencion(RetencionModel model) {
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        int day = fechaCertificado.getDayOfMonth();
        int month = fechaCertificado.getMonth();
        int year = fechaCertificado.getYear();
        Calendar calendar = Calendar.getInstance();
        // DatePicker months are 0-based like Calendar's, so they pass straight through. The
        // 23:59:59 time is set, but the "dd-MM-yyyy" pattern leaves it out of the stored string.
        calendar.set(year, month, day, 23, 59, 59);
        model.setFechaCertificado(df.format(calendar.getTime()));

        // The amount is parsed with the same editar flag used in the positivity check, so the
        // stored value matches the one that was validated.
        model.setImporteRetencion(HelperApp.parseDouble(importe, editar));
        model.setNroCertificado(nroCertificado.getText().toString());
        model.setTipoRetencion(((OptionSpinnerAdapter) tipoRetencion.getAdapter()).getKey(tipoRetencion.getSelectedItemPosition()));
        model.setProvincia(((OptionSpinnerAdapter) tipoRetencionProv.getAdapter()).getKey(tipoRetencionProv.getSelectedItemPosition()));
    }

    @Override
    public final void onBackPressed() {
        // Back discards nothing already saved: the lists as they stand are returned.
        startReceiptActivity();
    }

    /**
     * Editing returns to the retentions view; adding returns to receipt generation. CLEAR_TOP plus
     * finish() keeps this form off the back stack, and every list and field is resent because the
     * target activity rebuilds its state from these extras.
     */
    public final void startReceiptActivity() {
        Intent intent = new Intent(getApplicationContext(), editar ? ClienteEreciboMediopagoRetencionesVer.class : ClienteGeneracionReciboActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putParcelableArrayListExtra("cheques", cheques);
        intent.putParcelableArrayListExtra("cheques electronicos", chequesElectronicos);
        intent.putParcelableArrayListExtra("mercadopago tarjeta", mercadoPagoTarjetas);
        intent.putParcelableArrayListExtra("mercadopago qr", mercadoPagoQr);
        intent.putParcelableArrayListExtra("descuentos", descuentos);
        intent.putExtra("cliente", cliente);
        intent.putExtra("usuario", usuario);
        intent.putParcelableArrayListExtra("retenciones", retenciones);
        intent.putParcelableArrayListExtra("transferencias", transferencias);
        intent.putParcelableArrayListExtra("comprobantes", comprobantes);
        intent.putExtra("efectivo", efectivo);
        intent.putExtra("comentariointerno", comentarioInterno);
        intent.putExtra("observaciones", observaciones);
        // Selects tab 1 on the receiving screen.
        intent.putExtra("tab", 1);
        intent.putExtra("from", origen);
        intent.putExtra("recibo", recibo);
        // "enable" is copied from the receipt, or is an empty string when there is no receipt.
        if (recibo != null) {
            intent.putExtra("enable", recibo.getEnable());
        } else {
            intent.putExtra("enable", "");
        }
        intent.putExtra("home",home);

        startActivity(intent);
        finish();
    }

}
