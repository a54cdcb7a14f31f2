/*
 * Builds a client add-or-edit form whose fields, image and delivery-address section are shown,
 * hidden or marked mandatory according to a per-company flag string read in onCreate, then
 * validates the input and sends the client. onCreate also loads the local client list, merged with
 * pending offline clients, so duplicate CUITs can be caught, and fills the form when editing. A
 * scanned QR code fills fiscal fields through FetchFiscalDataTask, either from a local cache or by
 * fetching and parsing the code's web page. SendClientTask copies the form into the shared client
 * object and builds JSON, then either dispatches it online or stores it as pending and opens the
 * preview; online results arrive through responseReceiver, which is registered only while the
 * activity is resumed.
 */
package com.gartevik.glisergo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.UiHelpers;
import adaptadores.DomicilioEntregaAdapter;

import base.BaseActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import dialogs.ProgressWaitDialog;
import dialogs.SendConfirmDialog;

import helper.AppDatabase;
import helper.HelperApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import modelos.ClienteModel;
import modelos.DomicilioEntregaModel;
import modelos.PermisoModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Fields are public and are read by the inner tasks, by the broadcast receiver and by listener
 * classes built with this activity. The form views exist only after onCreate has created them.
 */
public class AMClientesActivity extends BaseActivity {

    public LinearLayout mainLayout;
    public FloatingActionButton nextButton;

    public ArrayList<ClienteModel> clients;
    /**
     * The single client being added or edited: a fresh ClienteModel, or the one passed in when
     * editing. Image picks, SendClientTask and responseReceiver all write into it before it is
     * handed to the preview.
     */
    public ClienteModel client;
    /** The server's report message for the client sent, shown by the preview. */
    public String msjReporte = "";
    /**
     * Read from the "nuevo" extra, which defaults to true when absent. It chooses the screen
     * title, the confirm message and the send action ("Enviar" or "Editar"), and decides whether
     * the form is pre-filled and stored addresses are shown.
     */
    public boolean isNew;
    /**
     * Set by addTextField and addSpinnerField whenever a field's flag is not "0". Together with
     * flag_activo not being "0", it decides whether the send button is shown at all.
     */
    public boolean hasRequiredField;

    /**
     * Last content returned by BarCodeActivity. FetchFiscalDataTask uses it as the key for cache
     * lookup and insertion, while the URL it fetches comes from its own parameter.
     */
    public String scannedCode;
    public ImageView imageView;
    /**
     * Request codes for startActivityForResult: camera capture and gallery pick. onActivityResult
     * handles both in one branch.
     */
    private static final int CAMERA_PIC_REQUEST = 2;
    private static final int PICK_IMAGE = 1;
    /**
     * Used only for the runtime permission request and matched in onRequestPermissionsResult, a
     * separate callback from onActivityResult, so sharing PICK_IMAGE's value keeps the two apart.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * Request code for the QR scanner; the map picker uses the literal 4 instead.
     */
    static final int QR_REQUEST = 3;
    public static final String[] CAMERA_PERMISSIONS =
            {
                    Manifest.permission.CAMERA,
            };

    /**
     * Shown by SendClientTask.onPreExecute. It is dismissed by responseReceiver after an online
     * send, or by onPostExecute on the offline and error paths.
     */
    public ProgressWaitDialog progressDialog3;

    public RecyclerView domicilioRecycler;
    /**
     * Rows bound to domicilioAdapter. At least one blank row is created, so the section always has
     * an editable entry.
     */
    public List<DomicilioEntregaModel> domicilios;
    public DomicilioEntregaAdapter domicilioAdapter;

    /**
     * These labels get " *" appended when mandatory; the send check tests endsWith("*") on their
     * text rather than re-reading the flags.
     */
    public TextView imageLabel;
    public TextView domiciliosLabel;
    /**
     * These containers are hidden with GONE when the image or address flag, or flag_activo, is
     * "0". A hidden section skips its mandatory check.
     */
    public LinearLayout imageLayout;
    public LinearLayout domiciliosLayout;

    public EditText cuitField;
    public EditText nombreField;
    public EditText fantasiaField;
    public AutoCompleteTextView mailField;
    public EditText telefonoField;
    public EditText domicilioField;
    public EditText localidadField;
    public AutoCompleteTextView provinciaField;
    public EditText paisField;
    public EditText codigoPostalField;
    public AutoCompleteTextView responsableField;
    public EditText ingresosBrutosField;
    public EditText rubroField;
    public AutoCompleteTextView listaField;
    public EditText versionField;
    public EditText categoriaField;
    public EditText bonificacionField;
    public EditText observacionesField;

    /**
     * Parallel lists filled in the order fields are added in onCreate: editTexts[i] sits inside
     * textInputLayouts[i]. Cuit is index 0, Domicilio 4, Código Postal 7 and Observaciones 13;
     * autoCompleteLayouts holds Mail 0, Provincia 1, Tipo de Responsable 2 and Lista 3. Validation
     * and QR filling rely on these fixed indices, so reordering the add calls breaks both.
     */
    public final ArrayList<EditText> editTexts= new ArrayList<>();
    public final ArrayList<TextInputLayout> textInputLayouts= new ArrayList<>();
    public final ArrayList<TextInputLayout> autoCompleteLayouts= new ArrayList<>();

    /**
     * Coordinates kept as strings. They are empty for a new client, loaded from the client when
     * editing, and replaced by the map picker result; SendClientTask copies them into the client.
     */
    public String latitude = "";
    public String longitude = "";

    /**
     * View ids from View.generateViewId for the fields created in code. addTextField compares
     * against observacionesId, so that id must be assigned before its field is added, as onCreate
     * does.
     */
    public int cuitId;
    public int nombreId;
    public int fantasiaId;
    public int mailId;
    public int telefonoId;
    public int domicilioId;
    public int localidadId;
    public int provinciaId;
    public int paisId;
    public int codigoPostalId;
    public int responsableId;
    public int ingresosBrutosId;
    public int rubroId;
    public int listaId;
    public int versionId;
    public int categoriaId;
    public int bonificacionId;
    public int observacionesId;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Resources resources = this.getResources();
        // Phones are locked to portrait; tablets, as told by the isTablet resource, keep rotating.
        boolean isTablet = resources.getBoolean(R.bool.isTablet);

        if (!isTablet) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        isNew = intent.getBooleanExtra("nuevo", true);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Only editing overrides the title; a new client keeps the screenTitle value it inherits.
        if(!isNew)
        {
            screenTitle = "Modif. Cliente";
        }
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        // Back navigation goes through BackConfirmClickListener2 rather than finishing directly.
        toolbar.setNavigationOnClickListener(new BackConfirmClickListener2(this));

        this.clients = new ArrayList<ClienteModel>();

        this.mainLayout = findViewById(R.id.li_main);
        this.nextButton = findViewById(R.id.btn_next);
        imageView = (ImageView) findViewById(R.id.image);
        imageLabel = (TextView) findViewById(R.id.txt_image);
        domiciliosLabel = (TextView) findViewById(R.id.txt_domicilios);
        imageLayout = (LinearLayout) findViewById(R.id.li_image);
        domiciliosLayout = (LinearLayout) findViewById(R.id.li_dom);

        this.hasRequiredField = false;

        // The button stays hidden until the field flags show at least one active field; it is
        // shown near the end of onCreate.
        this.nextButton.hide();

        // Tapping either the image or its label opens the camera or gallery chooser.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showImageOptions();
            }
        });

        imageLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showImageOptions();
            }
        });

        // Checks run in a fixed order and stop at the first failure: mandatory fields, then CUIT,
        // mail, image and delivery addresses. Only when all pass is the client sent or confirmed.
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing focus first runs the focus listeners (such as the CUIT check) and then
                // wipes any error they set, so each check below starts from a clean state.
                clearErrors();

                boolean correct = true;
                // Only mandatory fields are checked, recognised by a hint ending in "*", and only
                // when visible and empty. The loop stops at the first failure so focus lands on
                // it. Example: a visible "Nombre *" with empty text fails, while a hidden one is
                // skipped.
                for(int i=0; i<editTexts.size(); i++){
                    EditText editText = editTexts.get(i);
                    TextInputLayout textInputLayout = textInputLayouts.get(i);
                    String hint = String.valueOf(textInputLayout.getHint());

                    if(hint.endsWith("*") && editText.getText().length() == 0 && textInputLayout.getVisibility() == View.VISIBLE) {
                        editText.setError("Por favor complete este campo obligatorio.");
                        editText.requestFocus();
                        correct = false;
                        break;
                    }
                }

                if(correct){
                    // Index 0 of textInputLayouts is the CUIT field. Its digits are validated with
                    // dashes removed, so "20-12345678-9" and "20123456789" are checked alike.
                    TextInputLayout textInputLayout = textInputLayouts.get(0);
                    String hint = String.valueOf(textInputLayout.getHint());

                    if(hint.endsWith("*") && !HelperApp.isValidCuit(cuitField.getText().toString().replace("-", "")) && textInputLayout.getVisibility()== View.VISIBLE){
                        cuitField.setError("El cuit ingresado no es válido");
                        cuitField.requestFocus();
                        correct = false;
                    }
                }

                if(correct){
                    // Index 0 of autoCompleteLayouts is the mail field. A mandatory, visible mail
                    // must match the platform EMAIL_ADDRESS pattern.
                    TextInputLayout textInputLayout = autoCompleteLayouts.get(0);
                    String hint = String.valueOf(textInputLayout.getHint());

                    if(hint.endsWith("*") && !Patterns.EMAIL_ADDRESS.matcher(mailField.getText().toString()).matches() && textInputLayout.getVisibility()== View.VISIBLE){
                        mailField.setError("El mail ingresado no es válido");
                        mailField.requestFocus();
                        correct = false;
                    }
                }

                if(correct){
                    String hint = imageLabel.getText().toString();

                    // resetImage sets the tag "t" for the placeholder, and a chosen or loaded
                    // picture sets "f". A mandatory, visible image section therefore fails while
                    // the tag is still "t".
                    if(hint.endsWith("*") && imageView.getTag().equals("t") && imageLayout.getVisibility()== View.VISIBLE){
                        Toast.makeText(AMClientesActivity.this, "Debe ingresar una imagen", Toast.LENGTH_LONG).show();
                        correct = false;
                    }
                }

                if(correct) {
                    String hint = domiciliosLabel.getText().toString();

                    // A mandatory address section needs at least one row with data. A row counts
                    // as empty when address, locality, province and postal code are blank and the
                    // country is blank or the prefilled "ARGENTINA". If every row is empty, the
                    // send is refused. Rows are read by position from the recycler's laid-out
                    // children.
                    if (hint.endsWith("*") && domiciliosLayout.getVisibility() == View.VISIBLE){
                        int total_adapter = domicilioAdapter.getItemCount();
                        int total = 0;
                        for (int i = 0; i < total_adapter; i++){

                            EditText domField, localidadField, paisField, cpField;
                            AutoCompleteTextView provinciaField;

                            domField = (EditText) domicilioRecycler.getChildAt(i).findViewById(R.id.dom);
                            localidadField = (EditText) domicilioRecycler.getChildAt(i).findViewById(R.id.loc);
                            provinciaField = (AutoCompleteTextView) domicilioRecycler.getChildAt(i).findViewById(R.id.prov);
                            paisField = (EditText) domicilioRecycler.getChildAt(i).findViewById(R.id.pais);
                            cpField = (EditText) domicilioRecycler.getChildAt(i).findViewById(R.id.cc);

                            if(domField.length() == 0 && localidadField.length() == 0 && provinciaField.length() == 0
                                    && (paisField.getText().toString().equals("ARGENTINA") || paisField.length() == 0)
                                    && cpField.length() == 0){
                                total++;
                            }
                        }

                        if (total == total_adapter){
                            Toast.makeText(AMClientesActivity.this, "Debe ingresar al menos 1 domicilio de entrega", Toast.LENGTH_LONG).show();
                            correct = false;
                        }
                    }
                }

                if(correct){

                    // Users with p_main_clienteeventual send at once. Others confirm first through
                    // SendConfirmDialog, which shows the message chosen by isNew and uses
                    // ClientesRefreshListener as its callback.
                    if(usuario.getPermisos().p_main_clienteeventual) {

                        new SendClientTask().execute();

                    } else {

                        String msg_dialog = isNew ? getString(R.string.dialog_cliente_confirm_alta) : getString(R.string.dialog_cliente_confirm_mod);

                        SendConfirmDialog confirmDialog = new SendConfirmDialog(
                                AMClientesActivity.this,
                                null,
                                usuario,
                                null,
                                msg_dialog,
                                false);

                        confirmDialog.callback = new ClientesRefreshListener(AMClientesActivity.this);
                        confirmDialog.show();
                    }
                }
            }
        });


        // Created once here and reused by every send attempt.
        this.progressDialog3 = new ProgressWaitDialog(this, getString(R.string.enviando_informacion), true);

        //Configuracion general
        PermisoModel p = usuario.getPermisos();
        // The form flags come from the first appconfig row whose JSON "campo" is FORMCLIOBL and
        // whose "empresa" matches the session company; any such row counts when the configuration
        // is shared. The do-while stops after that match. Rows whose JSON fails to parse are
        // logged and skipped.
        String session_idempresa = p.codigoempresa;
        AppDatabase db = AppDatabase.getInstance(this);
        boolean global = db.isConfigShared(session_idempresa);

        // One flag character per field, 21 in all. Traced through the code, this default hides
        // every field and both sections, because their flags are "0". Since hasRequiredField stays
        // false, the send button stays hidden too.
        String oblig_client = "000000000000000000002"; //definir valores por defecto
        Cursor c = db.getTableRows("appconfig");
        if (c != null && c.moveToFirst()){
            boolean search = true;

            do{
                try {
                    // Column 1 of each appconfig row holds the setting as JSON.
                    JSONObject jsonObject = new JSONObject(c.getString(1));
                    String campo = jsonObject.getString("campo");

                    if (campo.equals("FORMCLIOBL") && (global || jsonObject.getString("empresa").equals(session_idempresa))) {
                        oblig_client = jsonObject.getString("valor");
                        search = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }while(c.moveToNext() && search);
        }
        if (c != null) c.close();

        // Positions 0 to 17 are the 18 form fields, in the order they are added below. Position 18
        // is the image, 19 the delivery addresses, and 20 is flag_activo, which is passed as the
        // enabled argument to every field.
        String flag_imagen = String.valueOf(oblig_client.charAt(18)); //imagen
        String flag_domicilios = String.valueOf(oblig_client.charAt(19)); //domicilios
        String flag_activo = String.valueOf(oblig_client.charAt(20)); //todos los que están activados

        // Each id is generated just before its add call, and the add order fixes the indices in
        // textInputLayouts and autoCompleteLayouts. Per field, "0" hides it, "1" shows it with "
        // *" (mandatory), and any other value shows it without " *". flag_activo "0" hides
        // everything, while "1" marks everything mandatory.
        this.cuitId = View.generateViewId();
        this.addTextField("Cuit", String.valueOf(oblig_client.charAt(0)), flag_activo, cuitId, InputType.TYPE_CLASS_NUMBER);
        this.nombreId = View.generateViewId();
        this.addTextField("Nombre", String.valueOf(oblig_client.charAt(1)), flag_activo, nombreId, InputType.TYPE_CLASS_TEXT);
        this.fantasiaId = View.generateViewId();
        this.addTextField("Nombre de Fantasía", String.valueOf(oblig_client.charAt(2)), flag_activo, fantasiaId, InputType.TYPE_CLASS_TEXT);
        this.mailId = View.generateViewId();
        this.addSpinnerField("Mail", String.valueOf(oblig_client.charAt(3)), flag_activo, 0, mailId);
        this.telefonoId = View.generateViewId();
        this.addTextField("Teléfono", String.valueOf(oblig_client.charAt(4)), flag_activo, telefonoId, InputType.TYPE_CLASS_PHONE);
        this.domicilioId = View.generateViewId();
        this.addTextField("Domicilio", String.valueOf(oblig_client.charAt(5)), flag_activo, domicilioId, InputType.TYPE_CLASS_TEXT);
        this.localidadId = View.generateViewId();
        this.addTextField("Localidad", String.valueOf(oblig_client.charAt(6)), flag_activo, localidadId, InputType.TYPE_CLASS_TEXT);
        this.provinciaId = View.generateViewId();
        this.addSpinnerField("Provincia", String.valueOf(oblig_client.charAt(7)), flag_activo, 1, provinciaId);
        this.paisId = View.generateViewId();
        this.addTextField("País", String.valueOf(oblig_client.charAt(8)), flag_activo, paisId, InputType.TYPE_CLASS_TEXT);
        this.codigoPostalId = View.generateViewId();
        this.addTextField("Código Postal", String.valueOf(oblig_client.charAt(9)), flag_activo, codigoPostalId, InputType.TYPE_CLASS_NUMBER);
        this.responsableId = View.generateViewId();
        this.addSpinnerField("Tipo de Responsable", String.valueOf(oblig_client.charAt(10)), flag_activo, 2, responsableId);
        this.ingresosBrutosId = View.generateViewId();
        this.addTextField("Ingresos Brutos", String.valueOf(oblig_client.charAt(11)), flag_activo, ingresosBrutosId, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        this.rubroId = View.generateViewId();
        this.addTextField("Rubro", String.valueOf(oblig_client.charAt(12)), flag_activo, rubroId, InputType.TYPE_CLASS_TEXT);
        this.listaId = View.generateViewId();
        this.addSpinnerField("Lista", String.valueOf(oblig_client.charAt(13)), flag_activo, 3, listaId);
        this.versionId = View.generateViewId();
        this.addTextField("Versión", String.valueOf(oblig_client.charAt(14)), flag_activo, versionId, InputType.TYPE_CLASS_NUMBER);
        this.categoriaId = View.generateViewId();
        this.addTextField("Categoría", String.valueOf(oblig_client.charAt(15)), flag_activo, categoriaId, InputType.TYPE_CLASS_TEXT);
        this.bonificacionId = View.generateViewId();
        this.addTextField("Bonificación (%)", String.valueOf(oblig_client.charAt(16)), flag_activo, bonificacionId, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        this.observacionesId = View.generateViewId();
        this.addTextField("Observaciones", String.valueOf(oblig_client.charAt(17)), flag_activo, observacionesId, InputType.TYPE_CLASS_TEXT);

        // The image section follows the same rule: hidden if its flag or flag_activo is "0",
        // mandatory when either is "1".
        int visibility = flag_imagen.equals("0") || flag_activo.equals("0") ? View.GONE : View.VISIBLE;
        imageLayout.setVisibility(visibility);
        String required = (flag_imagen.equals("1") || flag_activo.equals("1")) ? " *" : "";
        UiHelpers.appendToView(new StringBuilder("Imagen | Constancia de Inscripción AFIP"), required, imageLabel);

        visibility = flag_domicilios.equals("0") || flag_activo.equals("0") ? View.GONE : View.VISIBLE;
        domiciliosLayout.setVisibility(visibility);
        required = (flag_domicilios.equals("1") || flag_activo.equals("1")) ? " *" : "";
        UiHelpers.appendToView(new StringBuilder("Domicilios de Entrega"), required, domiciliosLabel);

        // The fields are looked up by their generated ids once they are attached to mainLayout.
        cuitField                   = findViewById(this.cuitId);
        nombreField                 = findViewById(this.nombreId);
        fantasiaField               = findViewById(this.fantasiaId);
        mailField                   = findViewById(this.mailId);
        ingresosBrutosField         = findViewById(this.ingresosBrutosId);
        rubroField                  = findViewById(this.rubroId);
        domicilioField              = findViewById(this.domicilioId);
        localidadField              = findViewById(this.localidadId);
        provinciaField              = findViewById(this.provinciaId);
        paisField                   = findViewById(this.paisId);
        telefonoField               = findViewById(this.telefonoId);
        responsableField            = findViewById(this.responsableId);
        codigoPostalField           = findViewById(this.codigoPostalId);
        listaField                  = findViewById(this.listaId);
        versionField                = findViewById(this.versionId);
        categoriaField              = findViewById(this.categoriaId);
        bonificacionField           = findViewById(this.bonificacionId);
        observacionesField          = findViewById(this.observacionesId);

        // New clients default to ARGENTINA, which the empty-row check treats as blank. The version
        // field can be filled only by code.
        paisField.setText("ARGENTINA");
        versionField.setEnabled(false);

        // The send button appears only when some field flag is non-zero and flag_activo does not
        // disable everything.
        if(this.hasRequiredField && !flag_activo.equals("0")) {
            this.nextButton.show();
        }

        this.client = new ClienteModel();

        AppDatabase db_clientes = AppDatabase.getInstance(this);
        String codigoEmpresa = usuario.getPermisos().codigoempresa;
        // Whether clients are shared across companies; passed to listFromCursor as a filter
        // argument.
        boolean compartido = db_clientes.isConfigEnabled("CLIENTESCOMPARTIR", codigoEmpresa);

        try {
            String vendedor = "";
            // This builds the list CUIT duplicates are checked against. Superusers get all
            // clients, other profiles get their own clients (their id used as vendedor), and a
            // profile id equal to giraActiva gets the tour's clients. vendedor stays empty in the
            // superuser and tour cases.
            if (usuario.isSuperUser()) {
                c = db_clientes.getTableRows("client");
                clients = ClienteModel.listFromCursor(c, "", codigoEmpresa, compartido);
            } else {

                String giraActiva = "6";
                if (!usuario.getIdPerfil().equals(giraActiva)) {
                    vendedor = usuario.getIdUsuario();
                    c = db_clientes.getTableRows("client");
                    this.clients = ClienteModel.listFromCursor(c, vendedor, codigoEmpresa, compartido);
                } else {
                    // A tour-mode user's number names the tour (gira) whose clients are listed.
                    String nrogira = usuario.getNumber();
                    c = db_clientes.getGiraClients(nrogira, codigoEmpresa);
                    clients = ClienteModel.listFromCursor(c, "", codigoEmpresa, compartido);
                }
            }

            //COMPARO CON PENDIENTES LOCALES
            ArrayList<ClienteModel> clients_pend = db_clientes.getPendingClientes(vendedor);

            // Pending local clients for vendedor are merged into the list, so unsent CUITs also
            // count as existing.
            for (int i = 0; i < clients_pend.size(); i++ ) {

                boolean exists = false;

                //se fija si el cliente existe en la lista de clientes final
                for (ClienteModel nr : clients) {
                    if (nr.getCuit().equals(clients_pend.get(i).getCuit())) {
                        exists = true;
                        break;
                    }
                }

                // A pending client already in the synced list has its pending record deleted. If
                // deletePending reports 0 rows, or the client is not in the list at all, it is put
                // at the front with enable "3".
                if (exists) {
                    //si existe intenta borrar el registro en pendientes
                    int delete = db_clientes.deletePending(clients_pend.get(i).getCuit(), clients_pend.get(i).getFechagestion(), "REC", clients_pend.get(i).getEnable(), false);
                    if (delete == 0) {
                        clients_pend.get(i).setEnable("3");
                        clients.add(0, clients_pend.get(i));
                    }

                } else {
                    //si no existe lo incorpora a la lista como pendiente
                    clients_pend.get(i).setEnable("3");
                    clients.add(0, clients_pend.get(i));
                }

            }

        } catch (Exception e) {
            // A failure while loading leaves clients as loaded so far, so the duplicate check may
            // see fewer entries.
            Log.e("AMClientesActivity", e.toString());
        }

        if (!isNew) {

            // The client comes from the "cliente" extra, falling back to
            // ClienteLista.selectedCliente when the extra is missing.
            this.client = intent.getParcelableExtra("cliente");
            if (this.client == null) {
                this.client = ClienteLista.selectedCliente;
            }

            cuitField.setText(client.getCuit());
            // Turns a stored undashed CUIT into dashed form for display.
            formatCuit();
            nombreField.setText(client.getName());
            fantasiaField.setText(client.getNombrefantasia());
            mailField.setText(client.getMail());
            telefonoField.setText(client.getTelephone());
            domicilioField.setText(client.getAddress());
            localidadField.setText(client.getLocation());
            provinciaField.setText(client.getProvince());
            paisField.setText(client.getCountry());
            codigoPostalField.setText(client.getCodigoPostal());
            responsableField.setText(client.getTipoResponsable());
            ingresosBrutosField.setText(client.getIngresos());
            rubroField.setText(client.getRubro());
            listaField.setText(client.getListapre());
            versionField.setText(client.getVersion());
            categoriaField.setText(client.getCategoria());
            bonificacionField.setText(client.getBonifica());
            observacionesField.setText(client.getDescription());
            // The client's location stays unless the location picker (request 4) gives another.
            latitude = client.getRws_lat();
            longitude = client.getRws_lng();

            // A stored Base64 image is shown and tagged "f", so the mandatory-image check passes.
            // If it fails to decode, the view stays as laid out.
            if (client.getImagecliente() != null && !client.getImagecliente().equals("")) {
                byte[] decodedString = Base64.decode(client.getImagecliente(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                if (decodedByte != null) {
                    imageView.setImageBitmap(decodedByte);
                    imageView.setTag("f");
                }
            }
        }

        try {
            this.domicilios = new ArrayList<DomicilioEntregaModel>();

            // One blank row is created for a new client, or when the client has no stored
            // addresses (null or an empty array). Otherwise the stored addresses become the rows.
            if(this.client.getDomicilioEntregaModel() == null){

                this.domicilios.add(new DomicilioEntregaModel());

            } else if (isNew || this.client.getDomicilioEntregaModel().length == 0) {

                this.domicilios.add(new DomicilioEntregaModel());

            }else{

                this.domicilios = Arrays.asList(this.client.getDomicilioEntregaModel());

            }

            this.domicilioRecycler = findViewById(R.id.recycler_dom);
            this.domicilioRecycler.setHasFixedSize(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            this.domicilioRecycler.setLayoutManager(layoutManager);

            // The adapter gets the domicilios list and this activity. SendClientTask later reads
            // rows both from the adapter's items and from the recycler's children.
            this.domicilioAdapter = new DomicilioEntregaAdapter(this.domicilios, this);
            this.domicilioRecycler.removeAllViews();
            this.domicilioRecycler.setAdapter(this.domicilioAdapter);

        }catch (Exception e){
            e.printStackTrace();
        }

        // When the field loses focus, a valid CUIT (dashes removed) is checked against the trimmed
        // CUITs in clients. A match sets a duplicate error; otherwise the text is reformatted. An
        // invalid CUIT sets a validity error.
        this.cuitField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    if (HelperApp.isValidCuit(cuitField.getText().toString().replace("-", ""))) {
                        String cuit_busqueda = cuitField.getText().toString().replace("-", "");

                        boolean cuit_existe = false;
                        for (ClienteModel cl : clients) {
                            if (cl.getCuit().trim().equals(cuit_busqueda)) {
                                cuit_existe = true;
                                break;
                            }
                        }

                        if (cuit_existe) {
                            cuitField.setError("Ya existe un cliente con este cuit.");
                        } else {
                            formatCuit();
                        }
                    } else {

                        cuitField.setError("El cuit ingresado no es válido.");
                    }
                }
            }
        });
    }

    /**
     * Inserts dashes after the first two characters and before the last one, and leaves text that
     * already has a dash unchanged. Example: "20123456789" becomes "20-12345678-9". Text shorter
     * than three characters throws inside substring; the exception is swallowed and the text stays
     * as typed.
     */
    public final void formatCuit() {
        String cuit = cuitField.getText().toString();
        try {

            if (!cuit.contains("-")) {
                String cuit_formateado;
                cuit_formateado = cuit.substring(0, 2) + "-" + cuit.substring(2, cuit.length() - 1) + "-" + cuit.substring(cuit.length() - 1, cuit.length());
                cuitField.setText(cuit_formateado);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Creates one EditText inside a TextInputLayout, adds both to the parallel lists and the
     * layout to mainLayout, and applies the flag rules. A required or enabled value of "0" hides
     * the layout, and either being "1" adds " *" to the hint. Any required flag other than "0"
     * sets hasRequiredField, even when enabled hides the field.
     */
    public final void addTextField(String hint, String required, String enabled, int idView, int tipo_input){

        if(!required.equals("0")) {
            this.hasRequiredField = true;
        }

        EditText editText = new EditText(this);
        editText.setId(idView);
        String strOpt = ((required.equals("1") || enabled.equals("1")) ? " *" : "");
        editText.setHint(hint + strOpt);
        LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(lparams2);
        editText.setInputType(tipo_input);
        editText.setSelectAllOnFocus(true);

        // Observaciones becomes a multi-line field whose Enter key inserts a newline instead of
        // firing an editor action.
        if (idView == this.observacionesId){
            editText.setTextSize(16);
            editText.setSingleLine(false);
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        }

        editText.setOnFocusChangeListener(new TrimCaseFocusListener(this, editText, idView));
        editTexts.add(editText);

        TextInputLayout textInputLayout = new TextInputLayout(this, null);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textInputLayout.setLayoutParams(lparams);
        // Visibility is set on the wrapper, not the EditText; validation and FetchFiscalDataTask
        // read it from textInputLayouts.
        textInputLayout.setVisibility(required.equals("0") || enabled.equals("0") ? View.GONE : View.VISIBLE);
        textInputLayout.addView(editText, lparams2);
        textInputLayouts.add(textInputLayout);

        this.mainLayout.addView(textInputLayout);
    }

    /**
     * Works like addTextField but builds an AutoCompleteTextView whose behaviour depends on opc: 0
     * for mail suggestions, 1 for provinces, 2 for responsible types from tiposres, 3 for price
     * lists. Its wrapper goes to autoCompleteLayouts, not textInputLayouts, and the same flag
     * rules decide visibility and " *".
     */
    public final void addSpinnerField(String hint, String required, String enabled, int opc, int idView){
        if(!required.equals("0")) {
            this.hasRequiredField = true;
        }

        final HelperApp helper = new HelperApp(this);

        AutoCompleteTextView autoCompleteTextView = new AutoCompleteTextView(this);
        LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        autoCompleteTextView.setId(idView);
        autoCompleteTextView.setLayoutParams(lparams2);
        String strOpt = ((required.equals("1") || enabled.equals("1")) ? " *" : "");
        autoCompleteTextView.setHint(hint + strOpt);
        autoCompleteTextView.setClickable(true);

        switch (opc){
            case 0: //mail
                autoCompleteTextView.setFocusable(true);
                // Suggestions appear after one typed character. AutoCompleteEmailWatcher supplies
                // them, and EmailFocusValidator runs on focus change.
                autoCompleteTextView.setThreshold(1);
                autoCompleteTextView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                autoCompleteTextView.addTextChangedListener(new AutoCompleteEmailWatcher(this, autoCompleteTextView));
                autoCompleteTextView.setOnFocusChangeListener(new EmailFocusValidator(this));
                break;
            case 1: //provincias
                // Typing is disabled and the field is not focusable, so the value can come only
                // from the dropdown that the click listener opens.
                autoCompleteTextView.setInputType(InputType.TYPE_NULL);
                autoCompleteTextView.setFocusable(false);
                autoCompleteTextView.setOnClickListener(new AMClientesDropdownClickListener(this, autoCompleteTextView));

                ArrayList provincias =  helper.getProvincias();
                ArrayAdapter<String> provincias_adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, provincias);
                autoCompleteTextView.setAdapter(provincias_adapter);
                break;
            case 2: //tipo de responsables

                autoCompleteTextView.setInputType(InputType.TYPE_NULL);
                autoCompleteTextView.setFocusable(false);
                autoCompleteTextView.setOnClickListener(new ActivityDropDownListener(this, autoCompleteTextView));

                AppDatabase db_responsables = AppDatabase.getInstance(this);
                Cursor c_res = db_responsables.getTableRows("tiposres");
                ArrayList<String> responsables = new ArrayList<>();

                if (c_res != null) {
                    while (c_res.moveToNext()) {
                        // Column 1 of each tiposres row is the label shown in the list.
                        responsables.add(c_res.getString(1));
                    }
                    c_res.close();
                }

                ArrayAdapter<String> responsables_adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, responsables);
                autoCompleteTextView.setAdapter(responsables_adapter);
                break;
            case 3: //lista
                autoCompleteTextView.setInputType(InputType.TYPE_NULL);
                autoCompleteTextView.setFocusable(false);
                autoCompleteTextView.setOnClickListener(new ShowDropdownClickListener(this, autoCompleteTextView));
                // Picking a list triggers VersionLookupListener, which receives the HelperApp. The
                // disabled version field is only ever filled from code.
                autoCompleteTextView.setOnItemClickListener(new VersionLookupListener(this, helper));

                PermisoModel p = usuario.getPermisos();
                String session_idempresa = p.codigoempresa;
                AppDatabase db = AppDatabase.getInstance(this);
                boolean global = db.isConfigShared(session_idempresa);

                //Seteo configuracion
                String listaeventual = "";
                Cursor c = db.getTableRows("appconfig");
                if (c != null) {
                    while (c.moveToNext()) {
                        try {
                            JSONObject jsonObject = new JSONObject(c.getString(1));
                            String campo = jsonObject.getString("campo");

                            // The first LISTAEVENTUAL row for this company, or any such row when
                            // the configuration is shared, fixes the single list offered.
                            if (campo.equals("LISTAEVENTUAL") && (global || jsonObject.getString("empresa").equals(session_idempresa))) {
                                listaeventual = jsonObject.getString("valor");
                                break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    c.close();
                }

                //seteo spinner
                ArrayList<String> listapre = adaptadores.StringViewUtils.singletonList("");

                // Without a configured list, every distinct DlistaprID in dlistapr is appended;
                // with one, only that value is appended.
                if (listaeventual.equals("")){

                    SQLiteDatabase cn = db.getReadableDatabase();
                    String[] args = new String[] {};
                    c = cn.rawQuery("SELECT DlistaprID as listapre from dlistapr group by DlistaprID", args);
                    if (c != null ) {
                        while (c.moveToNext()) {
                            listapre.add(c.getString(0));
                        }
                        c.close();
                    }
                }else{

                    listapre.add(listaeventual);
                }
                ArrayAdapter<String> listapre_adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listapre);
                autoCompleteTextView.setAdapter(listapre_adapter);
                break;
        }

        TextInputLayout textInputLayout = new TextInputLayout(this, null);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textInputLayout.setLayoutParams(lparams);
        // Same hide and mandatory rule as addTextField, applied to the wrapper.
        textInputLayout.setVisibility(required.equals("0") || enabled.equals("0") ? View.GONE : View.VISIBLE);
        textInputLayout.addView(autoCompleteTextView, lparams2);
        autoCompleteLayouts.add(textInputLayout);

        this.mainLayout.addView(textInputLayout);
    }

    /**
     * Only the EditText fields are reset; AutoCompleteTextView fields such as mail keep their
     * errors. clearFocus comes before setError(null) so an error set by a focus listener as focus
     * leaves is wiped too.
     */
    public final void clearErrors(){
        for (int i = 0; i < editTexts.size(); i++) {
            editTexts.get(i).clearFocus();
            editTexts.get(i).setError(null);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // The map picker returns coordinates under request code 4, and the QR scanner returns
        // under QR_REQUEST; onActivityResult handles both.
        if (itemId == R.id.action_map) {
            Intent intentQR = new Intent(getApplicationContext(), MapActivity.class);
            startActivityForResult(intentQR, 4);
        } else if (itemId == R.id.action_qr) {
            Intent intent = new Intent(getApplicationContext(), BarCodeActivity.class);
            startActivityForResult(intent, QR_REQUEST);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_amclientes, menu);

        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The receiver listens only while the activity is resumed and is unregistered in onPause,
        // so a broadcast sent while paused does not reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, new IntentFilter("Clientes pendientes"));
    }

    @Override
    public final void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
    }

    /**
     * Handles the result of an online send. With "preview" (default true), it fills in the
     * client's number if still empty, using "nro" or a placeholder, and keeps any report message.
     * It then stores "id" as idweb when "codigo" is "0" and as identificador otherwise, and opens
     * the preview. Without preview, it shows "msj" in a dialog, or goes home and finishes when
     * there is no message.
     */
    public final BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            progressDialog3.dismiss();

            boolean preview = intent.getBooleanExtra("preview", true);
            if (preview) {

                //Si todavía no hay nro
                if (client.getNumber().equals("")) {
                    String nro;
                    if (!intent.getStringExtra("nro").equals("")) {
                        nro = intent.getStringExtra("nro");
                    } else {
                        nro = "(XXXX-XXXXXXXX)";
                    }
                    client.setNumber(nro);
                }

                if (intent.hasExtra("msjreporte")) {
                    msjReporte = intent.getStringExtra("msjreporte");
                }

                if (intent.getStringExtra("codigo").equals("0")) {

                    client.setIdweb(intent.getStringExtra("id"));

                } else {

                    client.setIdentificador(intent.getStringExtra("id"));
                }

                // The "share" extra wins; when it is absent, share is true only if "res" equals
                // "1".
                boolean share = intent.getBooleanExtra("share", intent.getStringExtra("res").equals("1"));

                openPreview(share);

            } else {

                if (intent.hasExtra("msj") && !intent.getStringExtra("msj").equals("")) {

                    String msj = intent.getStringExtra("msj");

                    final AlertDialog dialog = HelperApp.createMessageDialog(AMClientesActivity.this, msj, "Entendido", "");

                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            Button buttonPositive = dialog.getButton(Dialog.BUTTON_POSITIVE);
                            buttonPositive.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                    dialog.show();

                } else {

                    HelperApp.openHome(AMClientesActivity.this, HelperApp.getScreenType(AMClientesActivity.this, usuario), "", usuario);
                    finish();
                }

            }
        }
    };

    /**
     * Passes the client, user, share flag, home 0 and report message to ClienteSoloPreview, then
     * finishes this form so back does not return to it. FLAG_ACTIVITY_CLEAR_TOP brings an existing
     * preview instance forward and clears the activities above it.
     */
    public final void openPreview(boolean isFiscalSolicitud){

        Intent intent = new Intent(getApplicationContext(), ClienteSoloPreview.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("cliente", client);
        intent.putExtra("usuario", usuario);
        intent.putExtra("share", isFiscalSolicitud);
        intent.putExtra("home", 0);
        intent.putExtra("msj", msjReporte);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera and gallery results share one path. Whichever yields a bitmap has it scaled to
        // 300×300, JPEG-compressed at quality 50, Base64-encoded into the client and shown. A null
        // bitmap, a cancel or any exception restores the placeholder.
        if (requestCode == CAMERA_PIC_REQUEST || requestCode == PICK_IMAGE ) {
            Bitmap bitmap = null;

            try{
                if (resultCode == RESULT_OK && data != null) {

                    if (requestCode == CAMERA_PIC_REQUEST) {

                            // The camera intent has no output URI, so only the thumbnail in the
                            // "data" extra comes back.
                            bitmap = (Bitmap) data.getExtras().get("data");
                            ByteArrayOutputStream jpegok = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, jpegok);

                    } else if (requestCode == PICK_IMAGE ) {

                            // The picked content URI is resolved to a file path through its DATA
                            // column, and the bitmap is decoded from that path.
                            Uri selectedImage = data.getData();
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            String picturePath = cursor.getString(columnIndex);
                            cursor.close();
                            bitmap = BitmapFactory.decodeFile(picturePath);
                    }

                    if (bitmap != null) {

                        // The fixed 300×300 size does not keep the picture's aspect ratio.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, true);
                        ByteArrayOutputStream jpegok = new ByteArrayOutputStream();

                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, jpegok);
                        byte[] byteArray = jpegok.toByteArray();
                        String image64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        client.setImagecliente(image64);

                        imageView.setImageBitmap(scaledBitmap);
                        // The "f" tag lets the mandatory-image check pass.
                        imageView.setTag("f");

                    }else{
                        Toast.makeText(this, "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
                        resetImage();
                    }

                } else {

                    Toast.makeText(this, "No se seleccionó ninguna imagen", Toast.LENGTH_LONG).show();
                    resetImage();
                }

            } catch (Exception error) {

                Toast.makeText(this, "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
                resetImage();
            }
        } else if (requestCode == QR_REQUEST) {
            // A scan result starts FetchFiscalDataTask with the code. An empty code shows an
            // error, and a cancelled scan does nothing.
            if (resultCode == RESULT_OK && data != null) {
                String result = data.getStringExtra("code");
                this.scannedCode = result;

                if (!result.equals("")){
                    new FetchFiscalDataTask().execute(result);
                }else{
                    Toast.makeText(this, "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
                }
            }



        } else if (requestCode == 4) {
            // Only a successful map result replaces the coordinates; a cancel keeps the earlier
            // ones.
            if (resultCode == RESULT_OK && data != null) {

                latitude = data.getStringExtra("lat");
                longitude = data.getStringExtra("lon");
            }

        }
    }

    /**
     * Puts the placeholder back and tags it "t", so a mandatory image fails validation. It also
     * clears the client's Base64 image so an earlier picture is not sent.
     */
    public final void resetImage(){
        Drawable drawable = getDrawable(R.mipmap.logo_afip);
        this.imageView.setImageDrawable(drawable);
        this.imageView.setTag("t");
        this.client.setImagecliente("");
    }

    /**
     * Option 0 takes a photo and option 1 picks from the gallery. Above Lollipop the camera needs
     * the runtime permission; if it is missing, it is requested and the camera is started from
     * onRequestPermissionsResult instead.
     */
    public final void showImageOptions(){

        final String[] mOpt = {
                getString(R.string.dialog_perfil_item1),
                getString(R.string.dialog_perfil_item2)
        };

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AppTheme));

        View titleView = HelperApp.createDialogTitle(this, "ELEGIR IMAGEN | ACCIONES POSIBLES", false, false);
        builder.setCustomTitle(titleView);

        builder.setItems(mOpt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent intent;

                if (which == 0) {

                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

                        boolean cameraPermission = ContextCompat.checkSelfPermission(AMClientesActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                        if (!cameraPermission) {
                            ActivityCompat.requestPermissions(AMClientesActivity.this, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
                        }

                        if (cameraPermission) {
                            startActivityForResult(intent, CAMERA_PIC_REQUEST);
                        }

                    } else {

                        startActivityForResult(intent, CAMERA_PIC_REQUEST);
                    }


                } else {

                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, PICK_IMAGE);
                }

            }
        });

        androidx.appcompat.app.AlertDialog dialog = builder.create();

        dialog.show();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant starts the camera that showImageOptions could not start; a denial shows the
        // permission message.
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, CAMERA_PIC_REQUEST);
            } else {
                Toast.makeText(AMClientesActivity.this, getString(R.string.permission), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs in three stages: onPreExecute shows the progress dialog, doInBackground copies the form
     * into client and builds the JSON, and onPostExecute sends it or stores it as pending.
     */
    public final class SendClientTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public final void onPreExecute() {

            progressDialog3.show();
        }

        @Override
        public final String[] doInBackground(Void... params) {

            // Slot 0 holds the request body with "cliente" and "usuario". Slot 1 holds the client
            // JSON alone, used for the pending record.
            String[] array = new String[2];

            // The CUIT is stored without dashes, the same form the duplicate check and CUIT
            // validation use.
            client.setCuit(cuitField.getText().toString().replace("-", ""));
            client.setName(nombreField.getText().toString());
            client.setNombrefantasia(fantasiaField.getText().toString());
            client.setMail(mailField.getText().toString());
            client.setTelephone(telefonoField.getText().toString());
            client.setAddress(domicilioField.getText().toString());
            client.setLocation(localidadField.getText().toString());
            client.setProvince(provinciaField.getText().toString());
            client.setCountry(paisField.getText().toString());
            client.setCodigoPostal(codigoPostalField.getText().toString());
            client.setTipoResponsable(responsableField.getText().toString());
            client.setIngresos(ingresosBrutosField.getText().toString());
            client.setRubro(rubroField.getText().toString());
            client.setListapre(listaField.getText().toString());
            client.setVersion(versionField.getText().toString());
            client.setCategoria(categoriaField.getText().toString());
            client.setBonifica(bonificacionField.getText().toString());
            client.setDescription(observacionesField.getText().toString());
            // The management timestamp is taken at send time; the offline path also uses it as the
            // pending record's date and in the notification text.
            client.setFechagestion(HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
            client.setVendedor(usuario.getIdUsuario());
            client.setIdusuario(usuario.getIdUsuario());
            client.setRws_lat(latitude);
            client.setRws_lng(longitude);
            client.setEmpresa(usuario.getPermisos().codigoempresa);

            // One entry per adapter row.
            DomicilioEntregaModel[] mClientesSubData = new DomicilioEntregaModel[domicilioAdapter.getItemCount()];

            EditText dom, loc, pais, cc;
            AutoCompleteTextView prov;

            for (int i = 0; i < domicilioAdapter.getItemCount(); i++){
                // A hidden section lays out no rows: its addresses go as the form holds them.
                if (domiciliosLayout.getVisibility() != View.VISIBLE) { mClientesSubData[i] = domicilioAdapter.items.get(i); continue; }
                // Visible rows are read from the recycler child at the same position, so those row
                // views must already be laid out.
                dom = (EditText) domicilioRecycler.getChildAt(i).findViewById(R.id.dom);
                loc = (EditText) domicilioRecycler.getChildAt(i).findViewById(R.id.loc);
                prov = (AutoCompleteTextView) domicilioRecycler.getChildAt(i).findViewById(R.id.prov);
                pais = (EditText) domicilioRecycler.getChildAt(i).findViewById(R.id.pais);
                cc = (EditText) domicilioRecycler.getChildAt(i).findViewById(R.id.cc);

                String _dom = dom.getText().toString();
                String _loc = loc.getText().toString();
                String _prov = prov.getText().toString();
                String _pais = pais.getText().toString();
                String _cc = cc.getText().toString();

                mClientesSubData[i] = new DomicilioEntregaModel();
                mClientesSubData[i].setDomicilio(_dom);
                mClientesSubData[i].setLocalidad(_loc);
                mClientesSubData[i].setProvincia(_prov);
                mClientesSubData[i].setPais(_pais);
                mClientesSubData[i].setCPostal(_cc);
            }

            client.setDomicilioEntregaModel(mClientesSubData);

            Context context = getApplicationContext();
            String clientString = new Gson().toJson(client);

            // Permissions are removed before the user is serialised and restored right after. They
            // are left out of the JSON while the in-memory user keeps them.
            PermisoModel p = usuario.getPermisos();
            usuario.setPermisos(null);
            String usuarioString = new Gson().toJson(usuario);
            usuario.setPermisos(p);

            try {
                //Creamos el JSON principal
                JSONObject jsonObjectMain = new JSONObject();
                // The Gson output is re-parsed into JSONObjects so both objects nest as objects,
                // not strings, inside the main JSON.
                JSONObject jsonObjectCliente = new JSONObject(clientString);
                JSONObject jsonObjectUsuario = new JSONObject(usuarioString);
                jsonObjectMain.accumulate("cliente", jsonObjectCliente);
                jsonObjectMain.accumulate("usuario", jsonObjectUsuario);

                String strJson = jsonObjectMain.toString();
                array[0] = strJson;
                array[1] = jsonObjectCliente.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return array;
        }

        @Override
        public final void onPostExecute(String [] array) {

            if (array.length != 0) {
                String accion = isNew ? "Enviar" : "Editar";
                // isOnline decides the path. Online, the client is posted through
                // ServiceDispatcher and the progress dialog is left for responseReceiver to
                // dismiss. Offline, a pending record is stored and the preview opens directly.
                boolean connected = HelperApp.isOnline(AMClientesActivity.this, true);

                if (connected) {
                    //CON CONEXION
                    helper.ServiceDispatcher postnota = new helper.ServiceDispatcher(AMClientesActivity.this);
                    postnota.sendCliente(client, accion, array[0]);
                    Toast.makeText(AMClientesActivity.this, "Enviado información del cliente...", Toast.LENGTH_LONG).show();

                } else {
                    //SIN CONEXION
                    String subtitulo = String.format("Cliente | %s", client.getName());
                    String descripcion = String.format("%s | Pendiente", client.getFechagestion());

                    //si se está modificando un cliente, elimino el pendiente existente para mantener actualizado, sino solo lo incorporo
                    AppDatabase db_clientes = AppDatabase.getInstance(getApplicationContext());
                    // Any existing pending CLI record for this CUIT is deleted first, so only the
                    // latest version is kept.
                    db_clientes.deletePending(client.getCuit(), "", "CLI", client.getEnable(), true);
                    // An empty enable value in the client JSON is rewritten to "3", the same
                    // marker given to pending clients when the list is loaded.
                    array[1] = array[1].replace("\"enable\":\"\"", "\"enable\":\"3\"");

                    AppDatabase.insertPending(client.getCuit(), array[1], "CLI", client.getFechagestion(), accion);

                    // Seconds since the epoch, reduced modulo Integer.MAX_VALUE so the cast to int
                    // stays non-negative. For example, 1700000000 is below 2147483647 and passes
                    // unchanged.
                    long unixTime = new Date().getTime() / 1000 % Integer.MAX_VALUE;
                    int id = (int) unixTime;
                    HelperApp.showNotification(getApplicationContext(), subtitulo, descripcion, id, R.color.noti_amarillo, false,
                            client.getCuit(), "CLI", accion, client.getEnable(), -1,  "", "", "", null, client);

                    openPreview(false);
                    progressDialog3.dismiss();
                }
            } else {
                Toast.makeText(AMClientesActivity.this, "Ocurrió un error vuelva a intentar.", Toast.LENGTH_LONG).show();
                progressDialog3.dismiss();
            }
        }
    }


    /**
     * Turns a scanned code into fiscal data. A cached row for scannedCode is used if present;
     * otherwise the page at the scanned URL is fetched with Jsoup and its label elements are read.
     * Results go into the visible form fields, and web-fetched results are then cached.
     */
    public final class FetchFiscalDataTask extends AsyncTask<String, Void, String[]> {

        public ProgressWaitDialog loadingDialog;

        @Override
        public final void onPreExecute() {

            loadingDialog = new ProgressWaitDialog(AMClientesActivity.this, getString(R.string.cargando_informacion), false);
            loadingDialog.show();
        }

        @Override
        public final String[] doInBackground(String... params) {
            // All values start empty, with desconocido "1"; it becomes "0" only when the cache
            // answers. Values read before an exception keep their content, so partial results can
            // reach onPostExecute.
            String cuit = "", domicilio = "", localidad = "", cp = "", actividad = "", nombre = "";
            String desconocido = "1";
            try {
                AppDatabase db = AppDatabase.getInstance(AMClientesActivity.this);
                Cursor c = db.getQrByUrl(scannedCode);

                // Cached columns 1 to 6 hold, in order, the cuit, name, address, postal code,
                // locality and activity.
                if (c != null && c.moveToFirst() && c.getCount() > 0){
                    cuit = c.getString(1);
                    nombre = c.getString(2);
                    domicilio = c.getString(3);
                    cp = c.getString(4);
                    localidad = c.getString(5);
                    actividad = c.getString(6);
                    desconocido = "0";
                    c.close();
                } else {
                    if (c != null) c.close();
                    Document doc = Jsoup
                            .connect(params[0]).get();

                    nombre = doc
                            .select("#lblNombre")
                            .text();

                    // The CUIT label text is stored without dashes.
                    cuit = doc
                            .select("#lblCUITFormat")
                            .text().replace("-", "");

                    domicilio = doc
                            .select("#lblDomicilio")
                            .text();

                    try{
                        // The address label also carries the postal code and locality. Splitting
                        // on " (C.P. " turns "CALLE 123 (C.P. 1000) LOCALIDAD" into address "CALLE
                        // 123", postal code "1000" and locality " LOCALIDAD", the text after ")".
                        // Without that marker, the index access throws, the full text stays as the
                        // address and the locality is cleared.
                        String [] domSplitedLoc = domicilio.split(" \\(C.P. ");
                        domicilio = domSplitedLoc[0];
                        String cpArray = domSplitedLoc[1];

                        cp = cpArray.substring(0, cpArray.indexOf(")"));
                        cp = cp.trim();

                        localidad = domSplitedLoc[1].substring(domSplitedLoc[1].indexOf(")")+1);

                    } catch (Exception exceptloc){
                        localidad = "";
                        exceptloc.printStackTrace();
                    }

                    actividad = doc
                            .select("#lblActPri")
                            .text();
                }
            } catch (IOException ex) {
                Log.e("AMC", "error=" + ex.toString());
                ex.printStackTrace();
            } catch (Exception e) {
                Log.e("AMC", "error=" + e.toString());
                e.printStackTrace();
            }

            // Order matters to onPostExecute: 0 cuit, 1 name, 2 address, 3 locality, 4 postal
            // code, 5 activity, 6 the cache flag.
            String[] res = {cuit, nombre, domicilio, localidad, cp, actividad, desconocido};
            return res;
        }

        @Override
        public final void onPostExecute(String[] result) {
            // Once the activity is destroyed, nothing is touched, not even the loading dialog.
            if (!AMClientesActivity.this.isDestroyed()) {
                //Si todos los datos vienen vacíos

                if (result[0].equals("") && result[1].equals("") && result[2].equals("") && result[3].equals("") && result[4].equals("") && result [5].equals("")){

                    CharSequence text = "No se pudieron completar los campos. Intente nuevamente.";
                    Toast toast = Toast.makeText(AMClientesActivity.this, text, Toast.LENGTH_LONG);
                    toast.show();

                } else{

                    String completedMsg = getString(R.string.dialog_data_fiscal);
                    String importantDetails = "";

                    //// Cuit /////
                    if (textInputLayouts.get(0).getVisibility() == View.GONE){ //si el campo está desactivado
                        cuitField.setText("");
                    }else {
                        cuitField.setText(result[0]);
                        formatCuit();
                        importantDetails = "CUIT";
                    }

                    //// Nombre /////
                    if (textInputLayouts.get(1).getVisibility() == View.GONE){ //si el campo está desactivado
                        nombreField.setText("");
                    }else {
                        nombreField.setText(result[1]);
                        importantDetails += importantDetails.isEmpty() ? "NOMBRE" : ", NOMBRE";
                    }

                    //// domicilio /////
                    if (textInputLayouts.get(4).getVisibility() == View.GONE){ //si el campo está desactivado
                        domicilioField.setText("");
                    }else {
                        domicilioField.setText(result[2]);
                        importantDetails += importantDetails.isEmpty() ? "DOMICILIO" : ", DOMICILIO";
                    }

                    //// Provincia /////
                    if (autoCompleteLayouts.get(1).getVisibility() == View.GONE){ //si el campo está desactivado
                        provinciaField.setText("");
                    }else {
                        provinciaField.setText(result[3]);
                        importantDetails += importantDetails.isEmpty() ? "PROVINCIA" : ", PROVINCIA";
                    }

                    //// Código postal /////
                    if (textInputLayouts.get(7).getVisibility() == View.GONE){ //si el campo está desactivado
                        codigoPostalField.setText("");
                    }else {
                        codigoPostalField.setText(result[4]);
                        importantDetails += importantDetails.isEmpty() ? "CODIGO POSTAL" : ", CODIGO POSTAL";
                    }

                    //// Observaciones /////
                    if (textInputLayouts.get(13).getVisibility() == View.GONE){ //si el campo está desactivado
                        observacionesField.setText("");
                    }else {
                        observacionesField.setText(result[5]);
                        importantDetails += importantDetails.isEmpty() ? "OBSERVACIONES" : " y OBSERVACIONES";
                    }

                    //Insertar la informacion en db qr codes
                    if (result[6].equals("1")) { //cuando no existe el qr en la base de datos
                        AppDatabase db = AppDatabase.getInstance(AMClientesActivity.this);
                        db.insertQrRecord(scannedCode, result[0], result[1], result[2], result[3], result[4], result[5]);
                    }

                    completedMsg = UiHelpers.concatThree(completedMsg, " ", importantDetails);

                    final AlertDialog alertDialog;
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AMClientesActivity.this);

                    View titleView = HelperApp.createDialogTitle(AMClientesActivity.this, getString(R.string.dialog_pago_tit), false, false);
                    alertDialogBuilder.setCustomTitle(titleView);

                    // set dialog message
                    alertDialogBuilder
                            .setMessage(completedMsg)
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });

                    alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    //Cambiar el tipo de letras
                    TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                    Typeface face = Typeface.createFromAsset(AMClientesActivity.this.getAssets(), "fonts/coolvetica_rg.ttf");
                    textView.setTypeface(Typeface.DEFAULT);
                }

                // Clearing errors also runs the focus listeners of any field that had focus, now
                // against the replaced text.
                clearErrors();
                loadingDialog.dismiss();
            }
        }
    }

    /** The text without its leading whitespace (TrimCaseFocusListener). */
    public String removeLeadingSpaces(String text) {
        // Only the leading run of whitespace is removed: "  ab c " becomes "ab c ".
        return text.replaceFirst("^\\s+", "");
    }
}
