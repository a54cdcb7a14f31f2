package dialogs;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Submit handler for a required text input (the test server's password): it validates the
 * server itemCode with the value and closes the dialog only when the input is non-empty;
 * otherwise it shows an error and the dialog stays open.
 */
public final class RequiredFieldClickListener implements View.OnClickListener {
    public final ServerConfigDialog owner;
    public final TextInputEditText input;
    public final String itemCode;
    public final AlertDialog dialog;
    public final TextInputLayout inputLayout;

    public RequiredFieldClickListener(ServerConfigDialog owner, TextInputEditText input, String itemCode, AlertDialog dialog, TextInputLayout inputLayout) {
        this.owner = owner;
        this.input = input;
        this.itemCode = itemCode;
        this.dialog = dialog;
        this.inputLayout = inputLayout;
    }

    @Override
    public final void onClick(View view) {
        // Any character counts as content, so whitespace-only input is accepted.
        if (input.length() > 0) {
            String value = input.getText().toString();
            owner.new ValidateServerTask().execute(itemCode, value);
            dialog.dismiss();
        } else {
            inputLayout.setError("Este campo es obligatorio.");
        }
    }
}
