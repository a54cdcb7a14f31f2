/*
 * Form that creates or edits a customer's contact and sends it to the server, or keeps it as
 * pending when there is no connection. onCreate reads the "nuevo" flag, the user and the customer
 * from the Intent, plus the existing contact in edit mode, and stamps the contact with date, user,
 * company and customer. The send item validates the name, copies the fields into the contact and
 * runs SendContactTask, which serializes it with Gson. When online, the JSON goes to
 * ServiceDispatcher and resultReceiver handles the broadcast reply. When offline, the contact is
 * stored as pending and a notification is shown. Both success paths finish with the contact as the
 * activity result.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import base.BaseActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import dialogs.ProgressWaitDialog;

import helper.AppDatabase;
import helper.ServiceDispatcher;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.Date;

import modelos.ClienteModel;
import modelos.ContactoModel;
import modelos.UsuarioModel;

public class ContactoFormActivity extends BaseActivity {
    public ProgressWaitDialog loadingDialog;
    public ClienteModel cliente;
    public EditText nombreField;
    public EditText tipoField;
    public EditText observacionField;
    public Spinner tipoSpinner;
    public UsuarioModel usuario3;
    public ContactoModel contacto;
    /**
     * Defaults to true when the extra is absent. It chooses between an empty contact and the
     * passed one, and it sets actionLabel.
     */
    public boolean isNuevo;
    public boolean modificado;
    /**
     * "Enviar" for a new contact and "Editar" for an edit; it is passed to the dispatcher, the
     * pending record and the notification.
     */
    public String actionLabel;
    public AutoCompleteTextView mailField;
    public static final int DEFAULT_FROM = 0;
    public TextInputLayout nombreLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent i = getIntent();
        isNuevo = i.getBooleanExtra("nuevo", true);
        usuario3 = i.getParcelableExtra("usuario");
        cliente = i.getParcelableExtra("cliente");
        actionLabel = isNuevo ? "Enviar" : "Editar";

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // In edit mode the title comes from here; otherwise BaseActivity's screenTitle stays as it
        // is.
        if (!isNuevo) screenTitle = "Modif. Contacto";
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        // Leaving through the toolbar arrow goes through ExitConfirmListener instead of closing
        // directly.
        toolbar.setNavigationOnClickListener(new ExitConfirmListener(this));
        TextInputLayout txtlayout_mail = (TextInputLayout) findViewById(R.id.txtlayout_mail);
        nombreField = (EditText) findViewById(R.id.add_nombre);
        tipoField = (EditText) findViewById(R.id.add_tipo);
        observacionField = (EditText) findViewById(R.id.add_observacion);
        mailField = (AutoCompleteTextView) findViewById(R.id.add_mail);
        nombreLayout = (TextInputLayout) findViewById(R.id.txtlayout_nombre);
        tipoSpinner = (Spinner) findViewById(R.id.sp_tipo);
        // Any text change sets modificado. The watchers are attached before the edit-mode fields
        // are filled below, so modificado is cleared again after filling them.
        modificado = false;
        TextWatcher textWatcher = new TextWatcher() {
            @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public final void afterTextChanged(Editable s) {
                modificado = true;
            }
        };
        nombreField.addTextChangedListener(textWatcher);
        tipoField.addTextChangedListener(textWatcher);
        observacionField.addTextChangedListener(textWatcher);
        mailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // A threshold of 1 lets the suggestion list open as soon as any text is present.
        mailField.setThreshold(1);
        mailField.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                modificado = true;
                // Suggest common mail domains once "@" has been typed
                if (mailField.getText().toString().endsWith("@")) {
                    ArrayList<String> emails = new ArrayList<>();
                    emails.add(mailField.getText().toString() + "hotmail.com");
                    emails.add(mailField.getText().toString() + "outlook.com");
                    emails.add(mailField.getText().toString() + "gmail.com");
                    emails.add(mailField.getText().toString() + "yahoo.com");
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(ContactoFormActivity.this, android.R.layout.simple_list_item_1, emails);
                    // A null filter prefix keeps all four suggestions, so the dropdown shows them
                    // all.
                    adapter.getFilter().filter(null);
                    mailField.setAdapter(adapter);
                    mailField.showDropDown();
                    return;
                }
                // Any text not ending in "@" closes the suggestion list.
                mailField.dismissDropDown();
            }
        });
        mailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override // android.view.View.OnFocusChangeListener
            public final void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The format is checked only when focus leaves the field. The error shown does
                    // not block sending, which checks only the name.
                    if (!Patterns.EMAIL_ADDRESS.matcher(mailField.getText().toString()).matches()) {
                        txtlayout_mail.setError("El mail ingresado no es válido");
                    } else {
                        txtlayout_mail.setError(null);
                    }
                }
            }
        });
        // A single dialog is created here and reused by SendContactTask and resultReceiver.
        this.loadingDialog = new ProgressWaitDialog(this, getString(R.string.enviando_informacion), true);

        if (isNuevo) {
            contacto = new ContactoModel();
        } else {
            contacto = i.getParcelableExtra("contacto model");

            int tipo_id = contacto.tipo;
            tipoSpinner.setSelection(tipo_id - 1);

            nombreField.setText(contacto.nombre);
            tipoField.setText(contacto.valor);
            observacionField.setText(contacto.observacion);
            mailField.setText(contacto.mail);
            modificado = false;
        }

        // These four fields are set on every open, so an edited contact takes the current date
        // instead of its old one.
        contacto.fecha = AppDatabase.getInstance(this).currentDateTime();
        contacto.usuario = usuario3.getIdUsuario();
        contacto.empresa = cliente.getEmpresa();
        contacto.cliente = cliente.getIdentificador();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_send:
                boolean validado = true;
                // The name is the only required field; the other fields may be empty.
                if (nombreField.length() == 0) {
                    validado = false;
                    nombreLayout.setError("Debe ingresar un nombre");
                } else {
                    nombreLayout.setError(null);
                }

                if (validado) {
                    contacto.nombre = nombreField.getText().toString();
                    contacto.valor = tipoField.getText().toString();
                    contacto.observacion = observacionField.getText().toString();
                    // Position 0 is stored as type 1, the inverse of the selection made in
                    // onCreate.
                    contacto.tipo = tipoSpinner.getSelectedItemPosition() + 1;
                    contacto.mail = mailField.getText().toString();

                    new SendContactTask().execute();
                }
                break;
            case R.id.action_cuentacorriente:
                Intent intent = new Intent(this, FichaActivity.class);
                intent.putExtra("usuario", usuario3);
                intent.putExtra("cliente", cliente);
                intent.putExtra("from", -1);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A "res" extra of "1" means success: the returned id, if any, is copied into the contact,
     * which is returned as the result. Otherwise a non-empty "msj" is shown in a dialog, and a
     * generic toast is shown for anything else.
     */
    public final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            // The dialog shown by SendContactTask on the online path is closed here whatever the
            // outcome.
            loadingDialog.dismiss();

            if (data.getStringExtra("res") != null && data.getStringExtra("res").equals("1")) {
                if (data.getStringExtra("id") != null)
                    contacto.id = data.getStringExtra("id");

                Intent intent = new Intent();
                intent.putExtra("contacto model", contacto);
                ContactoFormActivity.this.setResult(RESULT_OK, intent);
                finish();
            } else if (data.hasExtra("msj") && !data.getStringExtra("msj").equals("")) {
                final AlertDialog dialog = HelperApp.createMessageDialog(ContactoFormActivity.this, data.getStringExtra("msj"), "Entendido", "");
                // The listener makes the positive button close the dialog; the form stays open so
                // it can be corrected and sent again.
                dialog.setOnShowListener(new DialogShowListener(dialog));
                dialog.show();
            }
            else Toast.makeText(ContactoFormActivity.this, "No se pudo enviar el contacto.", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public final void onPause() {
        super.onPause();
        // Registered only between onResume and onPause, so a reply arriving while paused does not
        // reach this receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter(""));
    }

    public final class SendContactTask extends AsyncTask<Void, Void, String> {
        @Override // android.os.AsyncTask
        public final void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        public final String doInBackground(Void... params) {
            // Serialization runs off the UI thread. The JSON is both the payload sent online and
            // the body stored when offline.
            return new Gson().toJson(contacto);
        }

        @Override // android.os.AsyncTask
        public final void onPostExecute(String result) {
            if (result != null) {
                // When online, the loading dialog stays open until resultReceiver gets the reply.
                if (HelperApp.isOnline(ContactoFormActivity.this, true)) {
                    new ServiceDispatcher(ContactoFormActivity.this).sendContacto(contacto, actionLabel, result);
                    Toast.makeText(ContactoFormActivity.this, "Enviado información del contacto...", Toast.LENGTH_LONG).show();
                } else {
                    // No connection: keep the contact as pending and notify the user
                    String title = String.format("Contacto | %s", contacto.nombre);
                    String text = String.format("%s | Pendiente", contacto.fecha);
                    // The delete runs before the insert, both keyed by the contact's id and the
                    // "contacto model" type.
                    AppDatabase.getInstance(getApplicationContext()).deletePending(contacto.id, "", "contacto model", "", true);
                    AppDatabase.insertPending(contacto.id, result, "contacto model", contacto.fecha, actionLabel);
                    // Seconds since the epoch modulo 2147483647 always fit in an int, so contacts
                    // saved in different seconds get different notification ids.
                    int notificationId = (int) (new Date().getTime() / 1000L % 2147483647L);
                    HelperApp.showNotification(getApplicationContext(), title, text, notificationId, R.color.noti_amarillo, false, "", "contacto model", actionLabel, "", -1, "", "", "", null, contacto);

                    Intent intent = new Intent();
                    intent.putExtra("contacto model", contacto);
                    setResult(RESULT_OK, intent);
                    // The offline path returns RESULT_OK with the contact, just like a successful
                    // online reply.
                    finish();
                    loadingDialog.dismiss();
                }
            } else {
                Toast.makeText(ContactoFormActivity.this, "Ocurrió un error vuelva a intentar.", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_form_contacto, menu);
        return true;
    }
}
