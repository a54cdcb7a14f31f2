package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import adaptadores.ProductAdapter2;
import modelos.UsuarioModel;

/**
 * The product picker screens (ProductSelectionFragment and its copy ProductListActivity): what the
 * line dialog's listeners (SaveDialogShowListener, SaveButtonClickListener, ConfirmSaveListener,
 * CancelSaveListener) read from the screen that opened the dialog.
 */
public abstract class ProductPickerActivity extends AppCompatActivity {
    public AlertDialog activeDialog;
    public View rootView;
    public UsuarioModel user;
    public String companyCode;
    public ProductAdapter2 productAdapter;
    public EditText discount1Input;
    public EditText discount2Input;
    public EditText discount3Input;
    public EditText discount4Input;
    public EditText discount5Input;
    /** "1" checks the typed quantity against the product's increment (incrementMode). */
    public String discountCode = "0";
    /** "1" unit increment, "2" bulto: the multiple the quantity must be of. */
    public String incrementMode = "0";
    public boolean barcodeScanning = false;
    /** Quantity typed in the line dialog, kept here by SaveButtonClickListener for ConfirmSaveListener. */
    public String quantityText = "";

    public abstract void updateProductLine(int type, String value, String descriptionValue, String oldDiscount, String newDiscount, String iva, String modifdto);

    public abstract void setSoftInputModes();

    public abstract void openBarcodeScanner();
}
