/*
 * Lets the user enter a new paper cheque or edit an existing one as a payment method for a
 * receipt. onCreate reads company settings from the appconfig table and the user's permissions to
 * decide which fields are shown and which are required. It also loads the bank list and takes
 * every payment list of the receipt from the launching intent, then fills the form when editing.
 * The scan menu action starts OcrCaptureActivity. Its JSON result comes back through
 * onActivityResult, which fills the fields, offers choice dialogs when readings are ambiguous and
 * stores the captured image. The check action runs validateForm through checkDuplicateCheque, then
 * saveCheque. saveCheque copies the form into the cheque list, and navigateToNextScreen forwards
 * all the lists to the next activity and closes this one.
 */
package com.gartevik.glisergo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import androidx.core.app.ActivityCompat;
import adaptadores.ClickDispatcher;
import adaptadores.DialogActionListener2;
import adaptadores.UiHelpers;
import app.ocr.ResultEntry;
import dialogs.AttachPreviewDialog;
import dialogs.FilterDateTimePickerFragment;
import androidx.core.content.ContextCompat;
import helper.AppDatabase;
import helper.HelperApp;
import result.ResultPayload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import modelos.BancoModel;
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

import ocr.cheques.OcrCaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ClienteEreciboMediopagoCheque extends AppCompatActivity  implements FilterDateTimePickerFragment.FilterCallback {

    public AutoCompleteTextView bankInput;
    public EditText amountInput;
    public EditText branchInput;
    public EditText numberInput;
    public EditText postalCodeInput;
    public EditText commentInput;
    public EditText dueDateInput;
    public EditText issueDateInput;
    public EditText cuitInput;
    public EditText businessNameInput;
    public EditText accountInput;
    public Switch endorsableSwitch;
    public Switch ownSwitch;
    public Switch upToDateSwitch;
    public TextInputLayout bankLayout;
    public TextInputLayout amountLayout;
    public TextInputLayout branchLayout;
    public TextInputLayout numberLayout;
    public TextInputLayout postalCodeLayout;
    public TextInputLayout dueDateLayout;
    public TextInputLayout issueDateLayout;
    public TextInputLayout cuitLayout;
    public TextInputLayout accountLayout;
    public TextInputLayout businessNameLayout;


    /**
     * Dropdown entries for the bank field, taken from BancoModel.listBanks in onCreate.
     * validateForm accepts the bank text only when it equals one of these entries exactly, and
     * showScannedOptions resolves scanned codes to names through them.
     */
    public ArrayList<String> bankCodes;

    public ReciboModel receipt;
    public UsuarioModel user;
    public ClienteModel client;

    /**
     * The cheque being created when not editing. It comes from the "cheque" extra or is new, and
     * is given a time-based id when its id is empty.
     */
    public ChequeModel cheque;
    public ArrayList<ChequeElectronicoModel> electronicCheques;
    public ArrayList<ChequeModel> cheques;
    /**
     * Index into cheques of the first entry marked as selected, or 0 if none is. When editing,
     * this is the cheque that gets overwritten.
     */
    public int selectedIndex;
    public ArrayList<RetencionModel> withholdings;
    public EfectivoModel cash;
    public ArrayList<MercadoPagoModelTarjeta> mpCardPayments;
    public ArrayList<MercadoPagoModelQr> mpQrPayments;
    public ArrayList<TransferenciasModel> transfers;
    public String paymentDays;

    public int origin;

    /**
     * When true, saveCheque deletes the file at the cheque's previous imagenChequePath before
     * storing the new imagePath.
     */
    public boolean deleteOldImage;
    public int homeTab;

    /**
     * Set to true only when a scan returns JSON. It is forwarded as "ischequescan", and onCreate
     * reopens the scanner when it arrives true.
     */
    public boolean scanned;
    /**
     * Set in onCreate from whether the intent carries an "editar" extra. It is unboxed in many
     * places, so it must be assigned before any of them run.
     */
    public Boolean editing;
    public ArrayList<ComprobanteModel> vouchers;
    public ArrayList<DescuentoModel> discounts;

    public String internalComment;
    public String observations;

    public AttachPreviewDialog attachmentDialog;

    public String imageBase64 = "";
    /**
     * Path of the cheque image file. It is set when a scanned image is saved and is stored into
     * the cheque by saveCheque.
     */
    public String imagePath = "";

    /**
     * Minimum number of characters for the cheque number. Defaults to 4 and is overridden by the
     * CANTNROCHEQUE setting.
     */
    public int requiredDigits = 4;
    /**
     * These settings hold the "valor" read from appconfig. In onCreate's switches, "2" shows the
     * field as required and "1" shows it as optional. Any other value, including the empty
     * default, hides the field.
     */
    public String branchRequired = "";
    public String postalCodeRequired = "";
    public String accountRequired = "";
    public String businessNameRequired = "";
    public String ownCheckMode = "";
    public String upToDateMode = "";
    public String cuitRequired = "";

    public Toolbar toolbar;
    public static final int DEFAULT_SELECTION = 0;
    public MenuItem scanMenuItem;


    /**
     * Receives the date chosen in the picker opened by showDateDialog. The filter is the tag that
     * was passed there, and it decides which field is filled.
     */
    @Override
    public void onFilterSelected(String selection, String filter) {
        switch (filter) {

            case "edit_dia_vto": {
                dueDateInput.setText(selection);
                dueDateLayout.setError(null);
                break;
            }
            case "edit_dia_emi": {
                issueDateInput.setText(selection);
                issueDateLayout.setError(null);
                // In "up to date" mode the due date is forced to equal the issue date and is
                // locked. Otherwise the due date is unlocked again, which undoes an earlier lock.
                if(upToDateSwitch.isChecked() && upToDateMode.equals("1")) {
                    dueDateInput.setText(selection);
                    dueDateLayout.setEnabled(false);
                    dueDateInput.setEnabled(false);
                    dueDateLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
                }else{
                    dueDateLayout.setEnabled(true);
                    dueDateInput.setEnabled(true);
                }
                break;
            }

        }
    }
    /**
     * Opens the date picker in date mode. The filtro tag and the dias value go in its arguments,
     * and the picked date returns through onFilterSelected with the same tag.
     */
    public final void showDateDialog(String filtro, int dias) {
        FragmentManager fm = getFragmentManager();
        FilterDateTimePickerFragment dialog = new FilterDateTimePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("date", true);
        bundle.putString("filtro", filtro);
        bundle.putInt("dias",dias);
        dialog.setArguments(bundle);

        dialog.show(fm, "");
    }

    /**
     * Stores the form in the cheque model and leaves the screen. This runs only after
     * checkDuplicateCheque has returned 0.
     */
    public final void saveCheque() {
        double montolimite = HelperApp.parseDouble(amountInput,editing);
        // The amount is rounded to two decimals before the check, so an amount such as 0.004
        // becomes 0.00 and is rejected like zero or a negative amount.
        if (HelperApp.roundTo(montolimite,2) <= 0) {
            Toast.makeText(getApplicationContext(), "El importe es requerido", Toast.LENGTH_SHORT).show();
            return;
        }
        else {

            // When editing, the selected list entry is overwritten in place. A new cheque is
            // filled first and then appended, so it is never added twice.
            if (editing) fillCheque(cheques.get(selectedIndex)); else fillCheque(cheque);
            if (!editing) cheques.add(cheque);

            // The receipt's cheque array is rebuilt from the whole list after the append, so it
            // includes the new cheque.
            if(receipt != null) {
                ChequeModel[] defaultArray = new ChequeModel[cheques.size()];
                defaultArray = cheques.toArray(defaultArray);
                receipt.cheques = defaultArray;
            }
            if (editing) {
                // The old image file must be deleted before the path is replaced, because
                // afterwards nothing points at it.
                if(deleteOldImage) {
                    File imageFile = new File(this.cheques.get(this.selectedIndex).imagenChequePath);
                    imageFile.delete();
                }
                this.cheques.get(this.selectedIndex).imagenChequePath = imagePath;
            }
            else {
                if(deleteOldImage) {
                    File imageFile = new File(this.cheque.imagenChequePath);
                    imageFile.delete();
                }
                this.cheque.imagenChequePath = imagePath;
            }

            navigateToNextScreen();
        }
    }

    /**
     * Returns true only when storage-write and camera are both already granted. Otherwise it
     * requests the missing ones with request code 3 and returns false, and
     * onRequestPermissionsResult later starts the scanner once both are granted.
     */
    public final boolean checkPermissions() {

        List<String> permisos = new ArrayList<>();
        int ex = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cama  = ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA);
        if(ex != PackageManager.PERMISSION_GRANTED) {
            permisos.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(cama != PackageManager.PERMISSION_GRANTED) {
            permisos.add(Manifest.permission.CAMERA);
        }
        if(!permisos.isEmpty()) {
            String[] arr = new String[permisos.size()];
            arr = permisos.toArray(arr);
            ActivityCompat.requestPermissions(this, arr, 3);
            return false;
        }
        return true;
    }


    /**
     * Turns the OCR readings into field values. Any list with a single distinct value fills its
     * field directly. Several distinct values open a choice dialog.
     */
    public final void showScannedOptions(List<ResultEntry> bankTextList, List<ResultEntry> chequeNumberList) {
        ArrayList<String> bankList = new ArrayList<>();
        ArrayList<String> branchList = new ArrayList<>();
        ArrayList<String> postalList = new ArrayList<>();

        for (ResultEntry result : bankTextList) {
            // Each bank reading key is split on "-" into bank code, branch and postal code. For
            // example, "011-123-1000" gives code "011", branch "123" and postal code "1000". Parts
            // 1 and 2 are read without a length check, so every key must have at least three
            // parts.
            String[] keyParts = result.key.split("-");

            // Codes whose bank name resolves to the empty string are dropped, and names already
            // collected are skipped.
            if (keyParts[0] != null && !bankList.contains(HelperApp.getBankName(keyParts[0], bankCodes)) && !HelperApp.getBankName(keyParts[0], bankCodes).equals(""))
                bankList.add(HelperApp.getBankName(keyParts[0],bankCodes));

            if (!branchList.contains(keyParts[1]) && keyParts[1] != null)
                branchList.add(keyParts[1]);

            if (!postalList.contains(keyParts[2]) && keyParts[2] != null)
                postalList.add(keyParts[2]);

        }
        ArrayList<String> chequeList = new ArrayList<>();
        for (ResultEntry result : chequeNumberList) {
            String chequeNumber = result.key;
            if (!chequeList.contains(chequeNumber)) chequeList.add(chequeNumber);
        }

        final AlertDialog.Builder bankDialog = new AlertDialog.Builder(this);
        final AlertDialog.Builder branchDialog = new AlertDialog.Builder(this);
        final AlertDialog.Builder postalCodeDialog = new AlertDialog.Builder(this);
        final AlertDialog.Builder chequeDialog = new AlertDialog.Builder(this);



        // Converts the Object[] from toArray into a String[] for setItems. Each of the four lists
        // gets the same conversion.
        String[] chequeArray = Arrays.copyOf(chequeList.toArray(), chequeList.size(), String[].class);
        chequeDialog.setTitle("Se encontraron múltiples Números de Cheques");
        // The cheque-number listener receives the later dialogs and their lists. The "VOLVER A
        // LEER" buttons each pass their own code, 0 to 3, to ChequeDialogClickListener.
        chequeDialog.setItems(chequeArray, new ChequeBankSelectListener(this, chequeList, bankList, bankDialog, branchList, branchDialog, postalList, postalCodeDialog));

        chequeDialog.setNegativeButton("VOLVER A LEER", new ChequeDialogClickListener(this, 0));

        String[] bankArray = Arrays.copyOf(bankList.toArray(), bankList.size(), String[].class);
        bankDialog.setTitle("Se encontraron múltiples Códigos de Bancos");
        bankDialog.setItems(bankArray, new ChequeBankSelectListener2(this,bankList,branchList,branchDialog,postalList,postalCodeDialog));

        bankDialog.setNegativeButton("VOLVER A LEER", new ChequeDialogClickListener(this, 1));

        String[] branchArray = Arrays.copyOf(branchList.toArray(), branchList.size(), String[].class);
        branchDialog.setTitle("Se encontraron múltiples Códigos de Sucursales");
        branchDialog.setItems(branchArray, new ClienteChequeSelectionListener(this,branchList,postalList,postalCodeDialog));

        branchDialog.setNegativeButton("VOLVER A LEER", new ChequeDialogClickListener(this, 2));

        String[] postalArray = Arrays.copyOf(postalList.toArray(), postalList.size(), String[].class);
        postalCodeDialog.setTitle("Se encontraron múltiples Códigos Postales");
        postalCodeDialog.setItems(postalArray, new ItemClickHandler(this, postalList, 0));

        postalCodeDialog.setNegativeButton("VOLVER A LEER", new ChequeDialogClickListener(this, 3));

        // Single readings are written straight into their fields and their errors are cleared.
        if(chequeList.size() == 1) {
            numberLayout.setError(null);
            numberInput.setText(chequeList.get(0));
        }
        if(bankList.size() == 1) {
            bankLayout.setError(null);
            bankInput.setText(bankList.get(0));
        }
        if(branchList.size() == 1) {
            branchLayout.setError(null);
            branchInput.setText(branchList.get(0));
        }
        if(postalList.size() == 1) {
            postalCodeLayout.setError(null);
            postalCodeInput.setText(postalList.get(0));
        }

        // Only the first ambiguous list opens its dialog, checked in the order cheque number,
        // bank, branch, postal code.
        if (chequeList.size() > 1)chequeDialog.show();
        else if (bankList.size() > 1) bankDialog.show();
        else if (branchList.size() > 1) branchDialog.show();
        else if (postalList.size() > 1) postalCodeDialog.show();
    }

    /**
     * Starts the OCR capture screen with request code 9003, which is the code onActivityResult
     * handles.
     */
    public final void launchScanner() {
        Intent intent = new Intent(this, OcrCaptureActivity.class);
        intent.putExtra("CAPTURE_IMAGE", true);
        intent.putExtra("USE_FLASH", false);
        intent.putExtra("READ_AMOUNT", false);
        intent.putExtra("NUMBER_OF_READINGS", 4);
        intent.putExtra("EXHAUSTIVE_READING_BANK", "");
        startActivityForResult(intent, 9003);
    }

    /**
     * Goes to the cheque view screen when editing and to the receipt generation screen when
     * adding. Every payment list is forwarded under the same keys that onCreate reads, so the
     * receipt state moves from screen to screen.
     */
    public final void navigateToNextScreen() {
        Intent i = new Intent(getApplicationContext(), editing ? ClienteEreciboMedioPagoChequeVer.class : ClienteGeneracionReciboActivity.class);
        // With CLEAR_TOP, an existing instance of the target already on the stack is reused and
        // the activities above it are removed. finish() then also takes this screen off the stack.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putParcelableArrayListExtra("cheques", cheques);
        i.putParcelableArrayListExtra("cheques electronicos", electronicCheques);
        i.putParcelableArrayListExtra("mercadopago tarjeta", mpCardPayments);
        i.putParcelableArrayListExtra("mercadopago qr", mpQrPayments);
        i.putParcelableArrayListExtra("transferencias", transfers);
        i.putParcelableArrayListExtra("descuentos", discounts);

        i.putExtra("efectivo", cash);
        i.putExtra("comentariointerno", internalComment);
        i.putExtra("observaciones", observations);
        i.putExtra("cliente", client);
        i.putExtra("usuario",user);
        i.putParcelableArrayListExtra("retenciones", withholdings);
        i.putParcelableArrayListExtra("comprobantes", vouchers);
        i.putExtra("tab", 1);
        i.putExtra("from", origin);
        i.putExtra("recibo", receipt);
        // The "enable" extra is an empty string when there is no receipt.
        i.putExtra("enable", receipt != null ? receipt.getEnable() : "");
        i.putExtra("home", homeTab);
        i.putExtra("ischequescan", this.scanned);
        startActivity(i);
        finish();
    }

    /**
     * Copies every form field into the given cheque. saveCheque calls it for either the selected
     * list entry or the new cheque.
     */
    public final void fillCheque(ChequeModel cheque) {
        cheque.setCodigoPostal(postalCodeInput.getText().toString());
        // The bank field holds text in the form "code - name". Only the part before the first " -
        // " is stored, so "011 - Some Bank" becomes "011".
        cheque.setCodigoEntidadBanco(bankInput.getText().toString().split(" - ")[0]);
        cheque.setImporte(HelperApp.parseDouble(amountInput,editing));
        cheque.setSucursalEntidadBanco(branchInput.getText().toString());
        cheque.setNumeroCheque(numberInput.getText().toString());
        cheque.setEndosable(endorsableSwitch.isChecked());
        cheque.setChequePropio(ownSwitch.isChecked());
        cheque.setCuitEmisor(cuitInput.getText().toString());
        cheque.setRazonSocialEmisor(businessNameInput.getText().toString());
        cheque.setNroCuenta(accountInput.getText().toString());
        cheque.setComentarioadicional(commentInput.getText().toString());
        // Dates are stored with '-' in place of '/', so dd/MM/yyyy becomes dd-MM-yyyy. onCreate
        // reverses this when editing.
        cheque.setFechaVencimiento(dueDateInput.getText().toString().replaceAll("/","-"));
        cheque.setFechaEmision(issueDateInput.getText().toString().replaceAll("/","-"));

    }

    /**
     * Returns 1 when any check fails and 0 otherwise. Every field is checked without stopping at
     * the first failure, so all errors are shown together.
     */
    public final int validateForm() {
        boolean invalid = false;
        if (bankInput.getText().toString().length() == 0) {
            bankLayout.setError("Debe ingresar un banco");
            invalid = true;
        }
        else if (bankInput.getText().toString().length() != 0 && !bankCodes.contains(bankInput.getText().toString())) {
            bankLayout.setError("Debe ingresar un banco válido");
            invalid = true;
        }
        else {
            bankLayout.setError(null);
        }

        if (UiHelpers.textLength(amountInput) == 0) {
            amountLayout.setError("Debe ingresar un importe");
            invalid = true;
        } else {
            amountLayout.setError(null);
        }

        // Branch, postal code, business name and account are enforced only when their setting is
        // "2". In every other case their error is cleared.
        if (UiHelpers.textLength(branchInput) == 0 && branchRequired.equals("2")) {
            branchLayout.setError("Debe ingresar la sucursal del banco");
            invalid = true;
        } else {
            branchLayout.setError(null);
        }

        if (UiHelpers.textLength(numberInput) == 0) {
            numberLayout.setError("Debe ingresar el número de cheque");
            invalid = true;
        } else if(numberInput.length() < requiredDigits) {
            numberLayout.setError("Debe ingresar al menos " + requiredDigits + " dígitos");
            invalid = true;
        } else {
            numberLayout.setError(null);
        }

        if (UiHelpers.textLength(postalCodeInput) == 0 && postalCodeRequired.equals("2")) {
            postalCodeLayout.setError("Debe ingresar un código postal");
            invalid = true;
        } else {
            postalCodeLayout.setError(null);
        }

        if (UiHelpers.textLength(businessNameInput) == 0 && businessNameRequired.equals("2")) {
            businessNameLayout.setError("Debe ingresar una razon social");
            invalid = true;
        } else {
            businessNameLayout.setError(null);
        }

        if (UiHelpers.textLength(accountInput) == 0 && accountRequired.equals("2")) {
            accountLayout.setError("Debe ingresar un numero de cuenta");
            invalid = true;
        } else {
            accountLayout.setError(null);
        }

        // An empty CUIT fails only when required. A non-empty CUIT is validated with isValidCuit
        // in modes "1" and "2". In any other mode the error is cleared.
        if (UiHelpers.textLength(cuitInput) == 0 && cuitRequired.equals("2"))
            {
                cuitLayout.setError("Debe ingresar un CUIT valido");
                invalid = true;
            }
        else if (UiHelpers.textLength(cuitInput) != 0)
        {
            if (cuitRequired.equals("2") || cuitRequired.equals("1")){
                if (!HelperApp.isValidCuit(cuitInput.getText().toString())) {
                    cuitLayout.setError("Debe ingresar un CUIT valido");
                    invalid = true;
                }
                else {
                    cuitLayout.setError(null);
                }
            }
            else {
                cuitLayout.setError(null);
            }
        }
        else  {
            cuitLayout.setError(null);
        }

        // Each date is required only when the user's permission for it is "2".
        if (dueDateInput.length() == 0 && user.getPermisos().getChequeFechaVto().equals("2")) {
            dueDateLayout.setError("Debe ingresar una fecha de pago");
            invalid = true;
        } else {
            dueDateLayout.setError(null);
        }

        if (issueDateInput.length() == 0 && user.getPermisos().getChequeFechaEmi().equals("2")) {
            issueDateLayout.setError("Debe ingresar una fecha de emisión");
            invalid = true;
        } else {
            issueDateLayout.setError(null);
        }

                // The range check runs only when both dates are required. If just one is filled,
                // that case flags the missing one. If both are filled, they are compared.
                if (user.getPermisos().getChequeFechaVto().equals("2") && user.getPermisos().getChequeFechaEmi().equals("2")) {
                    String fechaEmi = issueDateInput.getText().toString();
                    String fechaVto = dueDateInput.getText().toString();
                    if (fechaEmi.equals("") || fechaVto.equals("")){
                        if(fechaEmi.equals("") && !fechaVto.equals("")) {
                            invalid = true;
                            issueDateLayout.setError("Debe ingresar una fecha de emisión");
                        }
                        else if(!fechaEmi.equals("") && fechaVto.equals("")){
                            invalid = true;
                            dueDateLayout.setError("Debe ingresar una fecha de pago");
                        }
                    }
                    else{
                        DateFormat fecha = new SimpleDateFormat("dd/MM/yyyy");
                        Date emi = null;
                        try {
                            emi = fecha.parse(fechaEmi);
                            Date vto = fecha.parse(fechaVto);
                            if (emi != null && vto != null) {
                                long diff = vto.getTime() - emi.getTime();
                                // TimeUnit.convert truncates toward zero when turning the
                                // millisecond difference into whole days. Differences from 0 to
                                // 360 days pass. For example, dates 365 days apart, or a payment
                                // date one day before the issue date, show the warning dialog.
                                long dias = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                                if (dias > 360 || dias < 0) {
                                    invalid = true;
                                    String mensaje;
                                    if (dias < 0)
                                        mensaje = "La fecha de pago debe ser posterior a la fecha de emisión";
                                    else
                                        mensaje = "No puede haber más de 360 días de diferencia entre la fecha de pago y la de emisión";
                                    AlertDialog.Builder dialogoValidacion = new AlertDialog.Builder(this);
                                    dialogoValidacion.setMessage(mensaje)
                                            .setTitle("Advertencia")
                                            .setCancelable(false)
                                            .setPositiveButton("OK",
                                                    new OkClickListener());
                                    AlertDialog alertDialog = dialogoValidacion.create();
                                    alertDialog.show();
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            invalid = true;
                        }
                    }
                }

        return invalid ? 1 : 0;
    }

    /**
     * Checks if the given check has already been processed under the same bank.
     *
     * @return 1 if the form is invalid or a cheque with the same number (or the same last digits) was already loaded for the bank, 0 otherwise.
     */
    public final int checkDuplicateCheque() {
        String incompleteCheque;
        boolean duplicated = false;
        boolean warnDuplicated = false;
        String message;
        String okButtonText = "Aceptar";
        String noButtonText = "";
        // The default positive action is used for the exact-duplicate dialog, which has only this
        // one button.
        DialogInterface.OnClickListener okListener = new DialogActionListener2(3);

        // Validation runs first. The duplicate search is skipped when the form is already invalid
        // or a cheque is being edited.
        int validateResult = validateForm();
        message = String.format("Ya se ha ingresado el cheque número %s del banco %s. El valor no podrá ingresarse nuevamente", numberInput.getText().toString(), bankInput.getText().toString());
        // If "editing", we want to validate the current screen but not check for a duplicated number with an existing one (as it's this same cheque being edited)
        if (!editing && validateResult != 1) {
            String duplicateCheck = numberInput.getText().toString();
            // The last four characters are compared for the warning, so "00123456" is matched
            // against "3456". A shorter number is compared whole.
            String warnDuplicateCheck = duplicateCheck.substring(Math.max(0, duplicateCheck.length() - 4));
            //If already added or partially added to the list (last digits only match), shows error message.
            for (ChequeModel currentCheque : cheques) {
                String currentNumberOnList = currentCheque.getNumeroCheque();
                String bankOnCheckList = currentCheque.getCodigoEntidadBanco();
                // Compares the stored bank code with the code part of the typed "code - name"
                // text.
                boolean bankEqual = bankOnCheckList.equals(bankInput.getText().toString().split(" - ")[0]);
                // The loop stops at the first cheque that matches either way, in list order. An
                // exact match blocks saving with a single OK button.
                if (currentNumberOnList.equals(duplicateCheck) && bankEqual) {
                    duplicated = true;
                    noButtonText = "";
                    validateResult = 1;
                    break;
                }
                else if (currentNumberOnList.substring(Math.max(0, currentNumberOnList.length() - 4)).equals(warnDuplicateCheck) && bankEqual) {
                    warnDuplicated = true;
                    incompleteCheque = warnDuplicateCheck;
                    message = String.format("Ya se ha ingresado el cheque finalizado en %s para el banco %s. ¿Continúa de todos modos con al carga?", incompleteCheque, bankInput.getText().toString());
                    okButtonText = "SI";
                    noButtonText = "NO";
                    okListener = new ChequeDialogClickListener(this, 4);
                    validateResult = 1;
                    break;
                }
            }
        }

        if (duplicated || warnDuplicated) {
            AlertDialog alertDialog;
            AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
            dialogo.setIcon(R.mipmap.ic_warning_black_24dp);
            dialogo.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
            dialogo.setMessage(message);
            dialogo.setCancelable(false);
            dialogo.setPositiveButton(okButtonText, okListener);
            if (!noButtonText.equals(""))
                dialogo.setNegativeButton(noButtonText, new DialogActionListener2(4));
            alertDialog = dialogo.create();
            alertDialog.show();
            // The message view is looked up only after show(), because the dialog's views exist
            // only once it has been shown.
            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
            Typeface face = Typeface.createFromAsset(this.getAssets(), "fonts/coolvetica_rg.ttf");
            textView.setTypeface(Typeface.DEFAULT);


        }
        return validateResult;
    }



    //Handles the result of the cheque scanner.
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Results for other request codes are ignored. 9003 is the code used by launchScanner.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9003){
            try {
                // Scanner results are accepted only with result code 0, which is the value of
                // Activity.RESULT_CANCELED. Any other code, a missing intent or a missing "json"
                // extra resets scanned to false.
                if (resultCode == 0) {
                    if (data != null) {
                        final String json = data.getStringExtra("json");
                        if (json != null) {
                            this.scanned = true;
                            Gson gson = new Gson();
                            final ResultPayload scanResult = gson.fromJson(json, ResultPayload.class);

                            // secondList carries the bank readings, whose keys have the form
                            // code-branch-postal, and thirdList carries the cheque-number
                            // readings.
                            showScannedOptions(scanResult.secondList, scanResult.thirdList);
                            // The image arrives as a URI string. It is loaded, encoded as PNG and
                            // then as Base64, and saved under the cheque's id, and the returned
                            // path replaces imagePath.
                            if (scanResult.image != null && scanResult.image.length() > 0) {
                                final Uri imageUri = Uri.parse(scanResult.image);
                                if(imageUri != null) {
                                    Bitmap bitmap;
                                    try {
                                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                                        if(bitmap != null) {
                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                            byte[] byteArray = stream.toByteArray();
                                            imageBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
                                            String id = editing ? cheques.get(selectedIndex).getId() : cheque.getId();
                                            imagePath = HelperApp.saveEncodedImage(this,imageBase64,imagePath, id);
                                        }
                                    }
                                    catch (Exception ex) {
                                        Toast.makeText(getApplicationContext(), "ERROR: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            amountInput.requestFocus();
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            // Validates at once so that errors appear on fields the scan could not
                            // fill.
                            validateForm();
                        } else
                            this.scanned = false;
                    } else
                        this.scanned = false;
                } else
                    this.scanned = false;
            }
            catch (Exception ex){
                Log.e("DatActivit", ex.toString());
                Toast.makeText(this, "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_erecibo_mediopago_cheque_act);

        // Phones are locked to portrait. Tablets may rotate.
        if(! this.getResources().getBoolean(R.bool.isTablet)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        // The user extra is required, because its permissions are read right away for the company
        // code.
        user = intent.getParcelableExtra("usuario");
        paymentDays = "30";
        boolean shared = false;
        AppDatabase db = AppDatabase.getInstance(this);
        // When the company's config is shared, rows for any company apply. Otherwise only rows for
        // the user's company apply.
        shared = db.isConfigShared(user.getPermisos().codigoempresa);
        Cursor config = db.getTableRows("appconfig");
        if(config != null) {
            if (config.moveToFirst()) {
                do {
                    try {
                        // Column 1 of each row holds JSON with "campo", "empresa" and "valor". A
                        // later matching row overwrites an earlier one. A row that throws
                        // JSONException skips the checks after the throwing call for that row
                        // only.
                        JSONObject jsonConfig = new JSONObject(config.getString(1));
                        if (jsonConfig.getString("campo").equals("CHEQDIASPAGO") && (shared || jsonConfig.getString("empresa").equals(user.getPermisos().codigoempresa))) {
                            paymentDays = jsonConfig.getString("valor");
                        }
                        if (jsonConfig.getString("campo").equals("CHEQUESUCURSALOBLIG") && (shared || jsonConfig.getString("empresa").equals(user.getPermisos().codigoempresa))) {
                            branchRequired = jsonConfig.getString("valor");
                        }
                        if (jsonConfig.getString("campo").equals("CHEQUECODPOSTALOBLIG") && (shared || jsonConfig.getString("empresa").equals(user.getPermisos().codigoempresa))) {
                            postalCodeRequired = jsonConfig.getString("valor");
                        }
                        if (jsonConfig.getString("campo").equals("CHEQUENROCUENTAOBLIG") && (shared || jsonConfig.getString("empresa").equals(user.getPermisos().codigoempresa))) {
                            accountRequired = jsonConfig.getString("valor");
                        }
                        if (jsonConfig.getString("campo").equals("CHEQUERAZONSOCIALOBLIG") && (shared || jsonConfig.getString("empresa").equals(user.getPermisos().codigoempresa))) {
                            businessNameRequired = jsonConfig.getString("valor");
                        }
                        if (jsonConfig.getString("campo").equals("CHEQUEALDIA") && (shared || jsonConfig.getString("empresa").equals(user.getPermisos().codigoempresa))) {
                            upToDateMode = jsonConfig.getString("valor");
                        }
                        if (jsonConfig.getString("campo").equals("CHEQUEPROPIO") && (shared || jsonConfig.getString("empresa").equals(user.getPermisos().codigoempresa))) {
                            ownCheckMode = jsonConfig.getString("valor");
                        }
                        if (jsonConfig.getString("campo").equals("CHEQUECUITOBLIG") && (shared || jsonConfig.getString("empresa").equals(user.getPermisos().codigoempresa))) {
                            cuitRequired = jsonConfig.getString("valor");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (config.moveToNext());
            }
            config.close();
        }

        ArrayList<String> listaBancosModels = BancoModel.listBanks(AppDatabase.getInstance(this).getBancos(user.getPermisos().codigoempresa));
        this.bankCodes = listaBancosModels;
        String[] bancosarray = new String[listaBancosModels.size()];
        bancosarray = listaBancosModels.toArray(bancosarray);
        this.scanned = intent.getBooleanExtra("ischequescan", false);
        this.postalCodeInput = (EditText) findViewById(R.id.add_cheque_codigo_postal);
        this.endorsableSwitch = (Switch) findViewById(R.id.add_cheque_endosable);
        this.ownSwitch = (Switch) findViewById(R.id.add_cheque_propio);
        this.cuitInput = (EditText) findViewById(R.id.add_cheque_cuit_emisor);
        this.accountInput = (EditText) findViewById(R.id.add_cheque_nro_cuenta);
        this.numberInput = (EditText) findViewById(R.id.add_cheque_numero);
        this.bankInput = this.findViewById(R.id.add_cheque_entidad_banco);
        this.branchInput = (EditText) findViewById(R.id.add_cheque_sucursal_banco);
        this.amountInput = (EditText) findViewById(R.id.add_cheque_importe);
        this.businessNameInput = (EditText) findViewById(R.id.add_cheque_razon_social_emisor);
        this.issueDateInput = (EditText) findViewById(R.id.add_cheque_fecha_emi);
        this.dueDateInput = (EditText) findViewById(R.id.add_cheque_fecha_vto);
        this.commentInput = (EditText) findViewById(R.id.add_cheque_comentario);

        this.bankLayout = (TextInputLayout) findViewById(R.id.txtlayout_entidad_banco);
        this.amountLayout = (TextInputLayout) findViewById(R.id.txtlayout_importe);
        this.branchLayout = (TextInputLayout) findViewById(R.id.txtlayout_sucursal);
        this.numberLayout = (TextInputLayout) findViewById(R.id.txtlayout_numero);
        this.postalCodeLayout = (TextInputLayout) findViewById(R.id.txtlayout_codigo_postal);
        this.dueDateLayout = (TextInputLayout)findViewById(R.id.textinput_fecha_vto);
        this.issueDateLayout = (TextInputLayout)findViewById(R.id.textinput_fecha_emi);
        this.cuitLayout = (TextInputLayout)findViewById(R.id.layout_cheque_cuit);
        this.upToDateSwitch = (Switch)findViewById(R.id.add_cheque_aldia);
        this.accountLayout = (TextInputLayout)findViewById(R.id.layout_cheque_nrocuenta);
        this.businessNameLayout = (TextInputLayout)findViewById(R.id.layout_cheque_razonsocial);


        TextInputLayout importeLayout = (TextInputLayout) findViewById(R.id.txtlayout_importe);
        importeLayout.setHint("Importe en " + HelperApp.getCurrency(this).getSymbol() + "*");
        // The setting must be numeric when it is present. Integer.parseInt throws on any other
        // text.
        String requiredDigits = AppDatabase.getInstance(this).getConfigValue("CANTNROCHEQUE", user.getPermisos().codigoempresa);
        if(!requiredDigits.isEmpty())
            this.requiredDigits = Integer.parseInt(requiredDigits);

        numberLayout.setHint("Nro. del Cheque (últimos " + this.requiredDigits + " dígitos) *");

        this.numberInput.setOnFocusChangeListener(new ChequeFocusValidator(this, 0));
        this.businessNameInput.setOnFocusChangeListener(new ChequeFocusValidator(this, 1));
        this.branchInput.setOnFocusChangeListener(new FocusChangeHandler3(this, 0));
        this.accountInput.setOnFocusChangeListener(new ChequeFocusValidator(this, 2));
        this.amountInput.setOnFocusChangeListener(new FocusChangeHandler3(this, 1));
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (UiHelpers.textLength(amountInput) == 0) {
                    amountLayout.setError("Debe ingresar un importe");
                } else {
                    amountLayout.setError(null);
                }
            }
        });
        // A view keeps only one focus listener, so this one replaces the FocusChangeHandler3 set
        // on amountInput above.
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (UiHelpers.textLength(amountInput) == 0) {
                        amountLayout.setError("Debe ingresar un importe");
                    } else {
                        amountLayout.setError(null);
                    }
                }
            }
        });
        this.postalCodeInput.setOnFocusChangeListener(new ChequeFocusValidator(this, 3));
        // Unlike validateForm, this listener validates any non-empty CUIT whatever cuitRequired
        // is.
        this.cuitInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (UiHelpers.textLength(cuitInput) == 0 && cuitRequired.equals("2")) {
                        if (!HelperApp.isValidCuit(cuitInput.getText().toString())) {
                            cuitLayout.setError("Debe ingresar un CUIT valido");
                        }
                    }
                    else if (UiHelpers.textLength(cuitInput) != 0)
                    {
                        if (!HelperApp.isValidCuit(cuitInput.getText().toString())) {
                            cuitLayout.setError("Debe ingresar un CUIT valido");
                        }
                        else {
                            cuitLayout.setError(null);
                        }
                    }
                    else  {
                        cuitLayout.setError(null);
                    }
                }
            }
        });
        cuitLayout.setEndIconOnClickListener(new ChequeClickListener(this, 1));
        // In "up to date" mode the due date follows the issue date while it is typed. An empty
        // issue date clears the due date. Otherwise the text is copied only while the issue field
        // shows no error.
        issueDateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(upToDateSwitch.isChecked() && upToDateMode.equals("1")) {
                    if(s.toString().equals(""))
                        dueDateInput.setText("");
                    else if(issueDateLayout.getError() == null)
                        dueDateInput.setText(s);
                }
            }
        });
        this.bankInput = this.findViewById(R.id.add_cheque_entidad_banco);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, bancosarray);
        bankInput.setAdapter(adapter);
        bankInput.setOnFocusChangeListener(new ChequeFocusValidator(this, 4));

        // Withholdings, vouchers and discounts are not replaced with empty lists when absent,
        // unlike the other lists, so they may stay null.
        withholdings = intent.getParcelableArrayListExtra("retenciones");
        this.vouchers = intent.getParcelableArrayListExtra("comprobantes");
        this.transfers = intent.getParcelableArrayListExtra("transferencias");
        this.electronicCheques = intent.getParcelableArrayListExtra("cheques electronicos");
        if (electronicCheques == null) electronicCheques = new ArrayList<>();
        this.cheque = intent.hasExtra("cheque") ? (ChequeModel) intent.getExtras().get("cheque") : new ChequeModel();
        // An empty id becomes the current time in milliseconds. This id names the saved image
        // file, so it must be non-null.
        if(cheque != null && cheque.getId().equals("")) this.cheque.setId(String.valueOf(new Date().getTime()));
        this.cheques = intent.getParcelableArrayListExtra("cheques");
        if (cheques == null) cheques = new ArrayList<>();
        this.mpCardPayments = intent.getParcelableArrayListExtra("mercadopago tarjeta");
        if (mpCardPayments == null) mpCardPayments = new ArrayList<>();
        this.mpQrPayments = intent.getParcelableArrayListExtra("mercadopago qr");
        if (mpQrPayments == null) mpQrPayments = new ArrayList<>();
        if (transfers == null) transfers = new ArrayList<>();
        this.cash = intent.hasExtra("efectivo") ? (EfectivoModel) intent.getExtras().get("efectivo") : new EfectivoModel();
        this.internalComment = intent.hasExtra("comentariointerno") ? (String) intent.getExtras().get("comentariointerno") : "";
        this.observations = intent.hasExtra("observaciones") ? (String) intent.getExtras().get("observaciones") : "";
        this.discounts = intent.getParcelableArrayListExtra("descuentos");
        // Only the presence of the "editar" key matters. Its value is not read.
        editing = intent.hasExtra("editar");
        selectedIndex = 0;
        for (int i = 0; i < cheques.size(); i++) {
            if (cheques.get(i).isSeleccionado()) {
                selectedIndex = i;
                break;
            }
        }
        // The selected cheque gets the same time-based id when its id is empty.
        if(cheques.size() > 0 && cheques.get(this.selectedIndex) != null && cheques.get(this.selectedIndex).getId().equals("")) this.cheques.get(this.selectedIndex).setId(String.valueOf(new Date().getTime()));
        this.client = intent.getParcelableExtra("cliente");
        this.origin = intent.getIntExtra("from", 0);
        this.receipt = intent.getParcelableExtra("recibo");
        this.homeTab = intent.getIntExtra("home", 0);

        //HEADER TOOLBAR
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Cheque");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new ChequeClickListener(this, 2));

        // This list is used only to chain keyboard actions. Fields are added in on-screen order,
        // and hidden fields are left out.
        ArrayList<EditText> mandatory = new ArrayList<>();
        mandatory.add(numberInput);
        mandatory.add(bankInput);
        // Java matches the case labels before falling back to default, so the field is hidden
        // unless the setting is "1" or "2".
        switch (branchRequired) {
            default:
               branchLayout.setVisibility(View.GONE);
               break;
            case "2":
                mandatory.add(branchInput);
                branchLayout.setHint("Sucursal de la Entidad (Banco) *");
                break;
            case "1":
                mandatory.add(branchInput);
                branchLayout.setHint("Sucursal de la Entidad (Banco)");
                break;
        }
        switch (postalCodeRequired) {
            default:
                postalCodeLayout.setVisibility(View.GONE);
                break;
            case "2":
                mandatory.add(postalCodeInput);
                postalCodeLayout.setHint("Codigo Postal *");
                break;
            case "1":
                mandatory.add(postalCodeInput);
                postalCodeLayout.setHint("Codigo Postal");
                break;
        }
        mandatory.add(amountInput);

        switch (cuitRequired) {
            default:
                cuitLayout.setVisibility(View.GONE);
                break;
            case "2":
                mandatory.add(cuitInput);
                cuitLayout.setHint("CUIT *");
                break;
            case "1":
                mandatory.add(cuitInput);
                cuitLayout.setHint("CUIT");
                break;
        }
        switch (businessNameRequired) {
            default:
                businessNameLayout.setVisibility(View.GONE);
                break;
            case "2":
                mandatory.add(businessNameInput);
                businessNameLayout.setHint("Razon Social *");
                break;
            case "1":
                mandatory.add(businessNameInput);
                businessNameLayout.setHint("Razon Social");
                break;
        }
        switch (accountRequired) {
            default:
                accountLayout.setVisibility(View.GONE);
                break;
            case "2":
                mandatory.add(accountInput);
                accountLayout.setHint("Numero de cuenta *");
                break;
            case "1":
                mandatory.add(accountInput);
                accountLayout.setHint("Numero de cuenta");
                break;
        }
        // For both date permissions, "0" hides the field, "1" makes it optional, and any other
        // value marks it required.
        switch(user.getPermisos().getChequeFechaVto()) {
            default:
                dueDateLayout.setHint("Fecha de Pago *");
                break;
            case "1":
                dueDateLayout.setHint("Fecha de Pago");
                break;
            case "0":
                dueDateLayout.setVisibility(View.GONE);
                break;
        }
        switch(user.getPermisos().getChequeFechaEmi()) {
            default:
                issueDateLayout.setHint("Fecha de Emisión *");
                break;
            case "1":
                issueDateLayout.setHint("Fecha de Emisión");
                break;
            case "0":
                issueDateLayout.setVisibility(View.GONE);
                break;
        }


        // The last field in the list gets DONE and the rest get NEXT. For example, with only
        // number, bank and amount, amount gets DONE.
        for (int i = 0; i < mandatory.size(); i++) {
            if(i == mandatory.size()-1)
                mandatory.get(i).setImeOptions(EditorInfo.IME_ACTION_DONE);
            else
                mandatory.get(i).setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }

        switch (upToDateMode) {
            default:
                upToDateSwitch.setVisibility(View.GONE);
                break;
            case "1":
                upToDateSwitch.setVisibility(View.VISIBLE);
                break;
        }

        switch (ownCheckMode) {
            default:
                ownSwitch.setVisibility(View.GONE);
                break;
            case "2":
                // Mode "2" pre-checks the switch, but when editing the prefill below overwrites
                // that state with the saved value.
                ownSwitch.setChecked(true);
                ownSwitch.setVisibility(View.VISIBLE);
                break;
            case "1":
                ownSwitch.setVisibility(View.VISIBLE);
                break;
        }

        dueDateInput.setOnClickListener(new ClickDispatcher(2,this));
        issueDateInput.setOnClickListener(new ChequeClickListener(this, 0));
        if (this.cheque != null && editing) {

            // The bank row's columns 0 and 1 are joined with " - ", the same "code - name" shape
            // that fillCheque splits.
            Cursor bank = AppDatabase.getInstance(this).getBancos(cheque.getCodigoEntidadBanco(), user.getPermisos().codigoempresa);
            if (bank.moveToFirst()) bankInput.setText(bank.getString(0) + " - " + bank.getString(1));
            bank.close();
            postalCodeInput.setText(cheque.getCodigoPostal());
            endorsableSwitch.setChecked(cheque.getEndosable());
            ownSwitch.setChecked(cheque.isChequePropio());
            // Every '.' character is removed from the formatted amount before it is put in the
            // field.
            amountInput.setText(HelperApp.formatAmount(this, cheque.getImporte()).replaceAll("[.]+", ""));
            branchInput.setText(cheque.getSucursalEntidadBanco());
            numberInput.setText(cheque.getNumeroCheque());
            cuitInput.setText(cheque.getCuitEmisor());
            businessNameInput.setText(cheque.getRazonSocialEmisor());
            accountInput.setText(cheque.getNroCuenta());
            commentInput.setText(cheque.getComentarioadicional());
            // Stored dates use '-' and are converted back to the '/' form that the pickers and
            // validateForm use.
            if(cheque.getFechaVencimiento() != null && !cheque.getFechaVencimiento().equals("")) dueDateInput.setText(cheque.getFechaVencimiento().replaceAll("-","/"));
            if(cheque.getFechaEmision() != null && !cheque.getFechaEmision().equals("")) issueDateInput.setText(cheque.getFechaEmision().replaceAll("-","/"));
            upToDateSwitch.setChecked(cheque.isFechaEmisionEqualVencimiento());
            imagePath = cheque.imagenChequePath;
        }

        //Si se llegó desde un escaneo de cheque, abre el escáner nuevamente.
        if(scanned) {
            launchScanner();
        }

        // These listeners are attached after the prefill, so the setChecked calls above do not
        // trigger them.
        ownSwitch.setOnCheckedChangeListener(new CheckedChangeHandler(this, 0));
        upToDateSwitch.setOnCheckedChangeListener(new MediopagoCheckedListener(this, 0));
    }
    //MENU HANDLING
    //---------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Hides the photo action, shows the scan action and keeps the scan item. The posted
        // PreviewTourTask runs after this method returns.
        getMenuInflater().inflate(R.menu.menu_add_comprobante, menu);
        menu.findItem(R.id.action_foto).setVisible(false);
        this.scanMenuItem = menu.findItem(R.id.action_scan);
        scanMenuItem.setVisible(true);
        new Handler().post(new PreviewTourTask(this, 1));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The attach dialog receives the current imagePath and the id of the cheque being edited
        // or created.
        if (itemId == R.id.action_adjuntar) {
                String id = editing ? cheques.get(selectedIndex).getId() : cheque.getId();

                this.attachmentDialog = new AttachPreviewDialog(imagePath, id);
                attachmentDialog.show(getSupportFragmentManager(), "dialogo");
                attachmentDialog.listener = new ChequeSelectionListener(this);
        } else if (itemId == R.id.action_check) {
                // A cheque is saved only when validation and the duplicate search both return 0.
                if (checkDuplicateCheque() == 0)
                    saveCheque();
        } else if (itemId == R.id.action_scan) {
                // If a permission is missing, the scanner is started later from
                // onRequestPermissionsResult.
                if(checkPermissions())
                    launchScanner();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 3 comes from checkPermissions. A permission left out of this request was already
        // granted, so it keeps its preset granted value. For example, if only CAMERA was requested
        // and granted, both count as granted and the scanner starts. Empty results do nothing.
        if(requestCode==3){
            Map<String,Integer> perms = new HashMap<>();
            // Initialize the map with both permissions
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            // Fill with actual results from user
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for both permissions
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    launchScanner();

                } else {
                    Toast.makeText(this, getString(R.string.settings_permissions), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
