/*
 * Form that collects the name, description and four Mercado Pago credentials of an account, then
 * confirms either creating it or editing it. onCreate binds the six inputs and their info icons,
 * pre-fills the fields when the launching intent carries an account under the "mercado pago"
 * extra, and wires each icon to showInfoDialog. Pressing the check item requires a connection and
 * all six fields filled, then asks for confirmation. Accepting goes to
 * SaveMercadoPagoAccountListener when an account was passed and to
 * CreateMercadoPagoAccountListener otherwise. A "recargar" broadcast received while resumed closes
 * the screen.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import adaptadores.UiHelpers;

import base.BaseActivity;

import com.google.android.material.textfield.TextInputLayout;

import helper.AppDatabase;
import helper.HelperApp;

import modelos.MPCuentaModel;

public class CrearCuentaMercadoPago extends BaseActivity {

    public EditText nameInput, descriptionInput, accessTokenInput, publicKeyInput, clientIdInput, clientSecretInput;
    public ImageView infoNameIcon, infoDescriptionIcon, infoAccessTokenIcon, infoPublicKeyIcon, infoClientIdIcon, infoClientSecretIcon;
    public TextView credentialsLink;
    public static final int DEFAULT_CODE = 0;
    /**
     * A single instance is shared by onResume and onPause so that the unregister call matches the
     * register call.
     */
    public final CloseReceiver finishReceiver = new CloseReceiver();
    /**
     * A non-null value selects edit mode in onOptionsItemSelected; null selects create mode.
     */
    public MPCuentaModel accountModel = null;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; devices where the isTablet resource is true keep free
        // rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        nameInput = findViewById(R.id.etNombre);
        descriptionInput = findViewById(R.id.etDescripcion);
        accessTokenInput = findViewById(R.id.etAccesToken);
        publicKeyInput = findViewById(R.id.etPublicKey);
        clientIdInput = findViewById(R.id.etClientId);
        clientSecretInput = findViewById(R.id.etClientSecret);

        TextInputLayout accessTokenLayout = (TextInputLayout) findViewById(R.id.etAccesTokenLayout);
        TextInputLayout publicKeyLayout = (TextInputLayout) findViewById(R.id.etPublicKeyLayout);
        TextInputLayout clientIdLayout = (TextInputLayout) findViewById(R.id.etClientIdLayout);
        TextInputLayout clientSecretLayout = (TextInputLayout) findViewById(R.id.etClientSecretLayout);

        infoNameIcon = findViewById(R.id.imgInfoNombre);
        infoDescriptionIcon = findViewById(R.id.imgInfoDescripcion);
        infoAccessTokenIcon = findViewById(R.id.imgInfoAccesToken);
        infoPublicKeyIcon = findViewById(R.id.imgInfoPublicKey);
        infoClientIdIcon = findViewById(R.id.imgInfoClientId);
        infoClientSecretIcon = findViewById(R.id.imgInfoClientSecret);

        credentialsLink = findViewById(R.id.tvLinkCredenciales);

        // The returned instance is discarded here.
        AppDatabase.getInstance(CrearCuentaMercadoPago.this);

        // If the extra is absent, the result is null and the form works in create mode. A
        // serializable of any other type throws ClassCastException on this cast.
        accountModel = (MPCuentaModel) getIntent().getSerializableExtra("mercado pago");

        // Fields are pre-filled only in edit mode; in create mode they stay as the layout defines
        // them.
        if (accountModel != null) {
            nameInput.setText(accountModel.getNombre());
            descriptionInput.setText(accountModel.getDescripcion());
            accessTokenInput.setText(accountModel.getAccesstoken());
            publicKeyInput.setText(accountModel.getPublickey());
            clientIdInput.setText(accountModel.getClientId());
            clientSecretInput.setText(accountModel.getClientSecret());
        }

        // Opens the credentials page in whichever app handles ACTION_VIEW. startActivity throws
        // ActivityNotFoundException if no app can handle it.
        credentialsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.mercadopago.com/mla/account/credentials"));
                startActivity(browserIntent);
            }
        });

        // Each info icon shows its own fixed help text through showInfoDialog.
        infoNameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog(CrearCuentaMercadoPago.this, "Descripción para identificar tu cuenta de Mercado Pago en VentasPro.");
            }
        });

        infoDescriptionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog(CrearCuentaMercadoPago.this, "Nombre para identificar tu cuenta de Mercado Pago en VentasPro.\nRecordá que podés tener varias cuentas de Mercado Pago asociadas" + " " + "tu empresa.");
            }
        });

        infoAccessTokenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog(CrearCuentaMercadoPago.this, "Aquí debes ingresar el token de seguridad (identificador) que servirá para garantizar tu identidad a la hora de operar con Mercado Pago.\nDicho token se obtiene desde el Web Site de Mercado Pago. Podés obtenerlo haciendo click en Obtener Credenciales. \nDeberás copiarlo y pegarlo de forma manual, por cuestiones de seguridad.");
            }
        });

        infoPublicKeyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog(CrearCuentaMercadoPago.this, "Aquí debes ingresar la clave publica, que servirá para garantizar tu identidad a la hora de operar con Mercado Pago.\nDicho token se obtiene desde el Web Site de Mercado Pago. Podés obtenerlo haciendo click en Obtener Credenciales. \nDeberás copiarlo y pegarlo de forma manual, por cuestiones de seguridad.");

            }
        });

        infoClientIdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog(CrearCuentaMercadoPago.this, "Aquí debes ingresar el identificador del cliente, que servirá para garantizar tu identidad a la hora de operar con Mercado Pago.\nDicho token se obtiene desde el Web Site de Mercado Pago. Podés obtenerlo haciendo click en Obtener Credenciales. \nDeberás copiarlo y pegarlo de forma manual, por cuestiones de seguridad.");
            }
        });

        infoClientSecretIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog(CrearCuentaMercadoPago.this, "Aquí debes ingresar el token secreto del cliente, que servirá para garantizar tu identidad a la hora de operar con Mercado Pago.\nDicho token se obtiene desde el Web Site de Mercado Pago. Podés obtenerlo haciendo click en Obtener Credenciales. \nDeberás copiarlo y pegarlo de forma manual, por cuestiones de seguridad.");
            }
        });
    }

    /**
     * Static helper that takes the activity as its dialog context. The Cerrar listener is empty,
     * so clicking the button only dismisses the dialog, which AlertDialog buttons do by default.
     */
    public static void showInfoDialog(CrearCuentaMercadoPago activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Información");
        builder.setMessage(message);
        builder.setPositiveButton("Cerrar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        })
                .show();
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_add_comprobante, menu);


        // This menu resource is shared with other screens. The photo and attach items are hidden
        // here, leaving the check item that onOptionsItemSelected handles.
        menu.findItem(R.id.action_foto).setVisible(false);
        menu.findItem(R.id.action_adjuntar).setVisible(false);


        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // Only the check item is acted on. Every path, including a failed validation, still ends
        // in the super call.
        if (item.getItemId() == R.id.action_check) {

            // When offline, only a toast is shown and no dialog opens.
            if(HelperApp.isOnline(CrearCuentaMercadoPago.this,true)){
                if(accountModel!=null){

                    // The fields are checked in order, and the first empty one ends the check. Any
                    // empty field shows the toast and returns without a dialog. The create branch
                    // repeats the same six-field check.
                    if (UiHelpers.textEquals(nameInput,"")
                            || UiHelpers.textEquals(descriptionInput, "")
                            || UiHelpers.textEquals(accessTokenInput, "")
                            || UiHelpers.textEquals(publicKeyInput, "")
                            || UiHelpers.textEquals(clientIdInput, "")
                            || UiHelpers.textEquals(clientSecretInput, "")) {
                        Toast.makeText(CrearCuentaMercadoPago.this, "Todos los campos deben estar completos", Toast.LENGTH_SHORT).show();
                        return super.onOptionsItemSelected(item);
                    }

                    AlertDialog.Builder alert = new AlertDialog.Builder(CrearCuentaMercadoPago.this);
                    alert.setTitle("Se editará la cuenta de mercado pago");

                    // Accepting hands the work to SaveMercadoPagoAccountListener, built with this
                    // activity; Cancelar goes to CancelEditListener.
                    alert.setPositiveButton("Aceptar",new SaveMercadoPagoAccountListener(CrearCuentaMercadoPago.this)).setNegativeButton("Cancelar", new CancelEditListener()).show();



                }else {


                    if (UiHelpers.textEquals(nameInput,"")
                            || UiHelpers.textEquals(descriptionInput, "")
                            || UiHelpers.textEquals(accessTokenInput, "")
                            || UiHelpers.textEquals(publicKeyInput, "")
                            || UiHelpers.textEquals(clientIdInput, "")
                            || UiHelpers.textEquals(clientSecretInput, "")) {
                        Toast.makeText(CrearCuentaMercadoPago.this, "Todos los campos deben estar completos", Toast.LENGTH_SHORT).show();
                        return super.onOptionsItemSelected(item);
                    }

                    AlertDialog.Builder alert = new AlertDialog.Builder(CrearCuentaMercadoPago.this);
                    alert.setTitle("Se creará la cuenta de mercado pago");

                    // The create counterpart: accepting goes to CreateMercadoPagoAccountListener,
                    // and Cancelar goes to IgnoreClickListener.
                    alert.setPositiveButton("Aceptar",new CreateMercadoPagoAccountListener(CrearCuentaMercadoPago.this)).setNegativeButton("Cancelar",new IgnoreClickListener()).show();


                }

            }else{
                Toast.makeText(CrearCuentaMercadoPago.this,"Necesitas estar On-Line para realizar esta operación",Toast.LENGTH_SHORT).show();
            }

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public final void onResume() {
        super.onResume();

        // The receiver listens only while the screen is resumed, so a "recargar" broadcast sent
        // while the screen is paused does not close it.
        IntentFilter filter = new IntentFilter("recargar");
        registerReceiver(finishReceiver, filter);

    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(finishReceiver);
    }


    /**
     * Any broadcast with the "recargar" action finishes this activity, which lets another
     * component close the form by sending it.
     */
    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            {
                finish();
            }
        }
    }




}
