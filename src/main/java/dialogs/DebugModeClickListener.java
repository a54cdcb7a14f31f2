/*
 * Click handler shared by the server configuration dialog's buttons, with its behavior chosen by a
 * mode number fixed at construction. Mode 0 shows an explanatory alert about debug mode, and any
 * other mode validates the typed server address. With the debug switch on, the address is turned
 * into its test form and a password dialog is shown whose OK button carries the validation
 * forward. With the switch off, a ValidateServerTask runs on the address directly.
 */
package dialogs;

import adaptadores.DialogActionListener;
import adaptadores.MultiClickListener;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.gartevik.glisergo.R;

import helper.HelperApp;

public final class DebugModeClickListener implements View.OnClickListener {
    public final ServerConfigDialog holder;
    /**
     * 0 selects the information alert; every other value selects server validation.
     */
    public final int mode;

    public DebugModeClickListener(ServerConfigDialog holder, int mode) {
        this.holder = holder;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(holder.context);

                builder.setTitle("Información");
                builder.setMessage("El \"MODO DEBUG\" permite utilizar AppVentas® en un ambiente seguro. Posee la misma " +
                        "funcionalidad que producción, pero sobre una replica de la base de datos lo que permite cuidar la " +
                        "integridad de la información.\n\n" +
                        "Para poder acceder a este modo es necesario contar con una contraseña brindada por la administración");

                builder.setPositiveButton("De acuerdo", new DialogActionListener(19));

                builder.create().show();
                break;

            default:
                // Connectivity is checked before the field, so with no connection the user only
                // gets the toast, even when the field is empty.
                if (HelperApp.isOnline(holder.context,true)) {
                    if (holder.serverInput.length() > 0) {
                        // Lower-cased before use, so an address typed in capitals is validated in
                        // lower case.
                        String serverAddress = holder.serverInput.getText().toString().toLowerCase();

                        if (holder.debugSwitch.isChecked()) {
                            String testServerAddress = ServerConfigDialog.toTestUrl(serverAddress);
                            final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(holder.context).create();
                            LayoutInflater layoutInflater = LayoutInflater.from(holder.context);
                            final View childLayout = layoutInflater.inflate(R.layout.endpoint_password_layout,null);

                            dialog.setView(childLayout);
                            dialog.setCancelable(false);
                            dialog.setTitle("Modo DEBUG");

                            final TextInputLayout tilPassword= (TextInputLayout)childLayout.findViewById(R.id.til_configdialog_password);
                            final TextInputEditText tietPassword = (TextInputEditText)childLayout.findViewById(R.id.tiet_configdialog_password);
                            tietPassword.addTextChangedListener(new ErrorClearingTextWatcher(tilPassword));

                            Button okButton = (Button)childLayout.findViewById(R.id.btn_endpoint_password_ok);
                            // The OK button receives the test address, the dialog and both
                            // password views, so the debug path continues from that listener
                            // rather than here.
                            okButton.setOnClickListener(new RequiredFieldClickListener(holder, tietPassword, testServerAddress, dialog, tilPassword));

                            Button cancelButton = (Button)childLayout.findViewById(R.id.btn_endpoint_password_cancel);
                            // The cancel button gets its own listener built around this dialog,
                            // because setCancelable(false) blocks back presses and outside taps.
                            cancelButton.setOnClickListener(new MultiClickListener(10, dialog));

                            dialog.show();
                        } else {
                            // Without debug mode the typed address is validated as is, with an
                            // empty string as the second argument.
                            holder.new ValidateServerTask().execute(serverAddress,"");
                        }
                    } else {
                        // The error is shown on the input itself and no further step runs.
                        holder.serverInput.setError("Este campo es obligatorio.");
                    }
                } else {
                    Toast.makeText(holder.context,"Para validar el servidor es necesario una conexión a internet.",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
