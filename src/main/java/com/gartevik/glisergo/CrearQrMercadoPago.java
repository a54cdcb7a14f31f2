/*
 * Collects a name and an external id for a new payment QR code, with info icons that explain each
 * field in a dialog. The menu's check action requires a connection and both fields filled, then
 * asks for confirmation and passes the work to CrearQrConfirmListener. The local, QR and account
 * models come in as serializable intent extras. A receiver for the "recargar" action, registered
 * only while the screen is resumed, finishes the activity when that broadcast arrives.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import adaptadores.UiHelpers;

import base.BaseActivity;

import helper.AppDatabase;
import helper.HelperApp;

import modelos.MPCuentaModel;
import modelos.MPLocalModel;
import modelos.MPQrModel;

public class CrearQrMercadoPago  extends BaseActivity {
    public static final int defaultIndex = 0;
    public EditText nombreEditText, externalIdEditText;
    public MPLocalModel localModel;
    public ImageView imgInfoNombre, imgInfoExternalId;
    public MPCuentaModel cuentaModel = null;

    /**
     * Static helper that shows the given text in a titled dialog with a single "Cerrar" button;
     * its listener does nothing, so the button only closes the dialog.
     */
    public static void showInfoDialog(CrearQrMercadoPago activity, String html) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle("Información");
        dialogBuilder.setMessage(html);
        dialogBuilder
                .setPositiveButton("Cerrar", new NoOpDialogListener())
                .show();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!getResources().getBoolean(R.bool.isTablet)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The local and account models are kept in fields; the QR model read below is held only as
        // a local variable.
        localModel = (MPLocalModel) getIntent().getSerializableExtra("mpLocalModel");
        nombreEditText = findViewById(R.id.etNombre);
        externalIdEditText = findViewById(R.id.etExternalId);
        imgInfoNombre = findViewById(R.id.imgInfoNombre);
        imgInfoExternalId = findViewById(R.id.imgInfoExternalId);
        AppDatabase.getInstance(this);

        Intent intent = getIntent();
        MPQrModel qrModel = (MPQrModel) intent.getSerializableExtra("mpQrModel");
        cuentaModel = (MPCuentaModel) intent.getSerializableExtra("mpCuentaModel");

        // Ventana emergente con info del nombre del QR
        imgInfoNombre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(CrearQrMercadoPago.this, "Nombre para identificar al QR.");
            }
        });

        // Ventana emergente con info del external id
        imgInfoExternalId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(CrearQrMercadoPago.this, "Identificador único del QR. Es un código numérico definido por ti.");
            }
        });

    }

    /**
     * Reuses the comprobante menu and hides its photo and attach items; returning true makes the
     * menu appear.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_comprobante, menu);
        menu.findItem(R.id.action_foto).setVisible(false);
        menu.findItem(R.id.action_adjuntar).setVisible(false);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_check:
                if (HelperApp.isOnline(this, true)) {
                    // Both fields must be non-empty; an empty one shows a toast and no
                    // confirmation appears.
                    if (UiHelpers.textEquals(nombreEditText, "") || UiHelpers.textEquals(externalIdEditText, "")) {
                        Toast.makeText(this, "El Nombre y el External Id no pueden estar vacios", Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
                        alertbox.setTitle("Se creará el QR de mercado pago");
                        alertbox.setPositiveButton("Aceptar", new CrearQrConfirmListener(this)).setNegativeButton("Cancelar", new DismissNoOpListener()).show();
                    }
                } else {
                    Toast.makeText(this, "Necesitas estar On-Line para realizar esta operación", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Every item, including the check action, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes the screen on any broadcast that matches the filter registered in onResume.
     */
    public final BroadcastReceiver finishReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public final void onPause() {
        super.onPause();
        // Mirrors the registration in onResume; onResume always runs before onPause, so there is
        // always a registration to remove.
        unregisterReceiver(finishReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("recargar");
        registerReceiver(finishReceiver, filter);
    }

}
