/*
 * Switches the cheque payment form between "own cheque" and normal entry when a toggle changes.
 * scenario picks which activity to cast to, and the handler writes straight into that activity's
 * public layouts and inputs. Checking locks the CUIT to the client's own, then clears and disables
 * the business name and account fields and shows an info dialog. Unchecking reverses the lock.
 * Both directions act only when the activity's configuration strings allow it.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.widget.CompoundButton;


public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {

    public final androidx.appcompat.app.AppCompatActivity activity;
    /**
     * 0 casts activity to ClienteEreciboMediopagoCheque, and any other value casts to
     * ClienteEreciboMediopagoChequeElectronico; a mismatched activity throws ClassCastException on
     * the first toggle.
     */
    public final int scenario;

    public CheckedChangeHandler(androidx.appcompat.app.AppCompatActivity activity, int scenario) {
        this.scenario = scenario;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (scenario) {
            case 0:
                final ClienteEreciboMediopagoCheque activity2 = (ClienteEreciboMediopagoCheque) activity;
                // The three settings must be "2", "0" and "0"; with any other combination, neither
                // checking nor unchecking touches the form.
                boolean proceed = activity2.ownCheckMode.equals("2") && activity2.businessNameRequired.equals("0") && activity2.accountRequired.equals("0");
                if (isChecked) {
                    if (proceed) {
                        // End-icon mode is set to 0 on all three layouts while locked, and the
                        // CUIT is filled from client.getCuit() so the locked field still carries a
                        // value.
                        activity2.cuitLayout.setEndIconMode(0);
                        activity2.cuitLayout.setEnabled(false);
                        activity2.cuitInput.setEnabled(false);
                        activity2.cuitInput.setText(activity2.client.getCuit());
                        activity2.accountInput.setEnabled(false);
                        activity2.accountInput.setText("");
                        activity2.accountLayout.setEnabled(false);
                        activity2.businessNameLayout.setEnabled(false);
                        activity2.businessNameInput.setEnabled(false);
                        activity2.businessNameInput.setText("");
                        activity2.businessNameLayout.setHint("Razon Social (NO SE DEBE COMPLETAR)");
                        activity2.accountLayout.setHint("Número de cuenta (NO SE DEBE COMPLETAR)");
                        activity2.businessNameLayout.setEndIconMode(0);
                        activity2.accountLayout.setEndIconMode(0);
                        (new AlertDialog.Builder(activity2)).setTitle("Cheque propio").setMessage("No se deben completar los campos razon social y numero de cuenta").setPositiveButton(android.R.string.yes, new SilentClickListener()).setIcon(R.drawable.ic_info_black_24dp).show();
                    }
                } else if (proceed) {
                    // Unchecking clears the CUIT, restores end-icon mode 2, re-enables every field
                    // and restores the plain hints; the account and business name stay empty from
                    // the lock.
                    activity2.cuitInput.setText("");
                    activity2.cuitLayout.setEndIconMode(2);
                    activity2.businessNameLayout.setEndIconMode(2);
                    activity2.accountLayout.setEndIconMode(2);
                    activity2.cuitLayout.setEnabled(true);
                    activity2.cuitInput.setEnabled(true);
                    activity2.accountInput.setEnabled(true);
                    activity2.accountLayout.setEnabled(true);
                    activity2.businessNameLayout.setEnabled(true);
                    activity2.businessNameInput.setEnabled(true);
                    activity2.businessNameLayout.setHint("Razon Social");
                    activity2.accountLayout.setHint("Número de cuenta");
                }

                // Returns so the switch does not fall into the default branch.
                return;
            default:
                final ClienteEreciboMediopagoChequeElectronico activity1 = (ClienteEreciboMediopagoChequeElectronico) activity;

                if (isChecked) {
                    // This activity is gated only by ownRequired being "2", not by three settings
                    // as in scenario 0.
                    if (activity1.ownRequired.equals("2")) {
                        activity1.cuitLayout.setEndIconMode(0);
                        activity1.cuitLayout.setEnabled(false);
                        activity1.cuitInput.setEnabled(false);
                        activity1.cuitInput.setText(activity1.cliente.getCuit());
                        activity1.businessNameLayout.setEnabled(false);
                        activity1.businessNameInput.setEnabled(false);
                        activity1.businessNameInput.setText("");
                        activity1.accountLayout.setEnabled(false);
                        activity1.accountInput.setEnabled(false);
                        activity1.accountInput.setText("");
                        activity1.businessNameLayout.setHint("Razon Social (NO SE DEBE COMPLETAR)");
                        activity1.accountLayout.setHint("Número de cuenta (NO SE DEBE COMPLETAR)");
                        activity1.businessNameLayout.setEndIconMode(0);
                        activity1.accountLayout.setEndIconMode(0);
                        (new AlertDialog.Builder(activity1)).setTitle("Cheque propio").setMessage("No se deben completar los campos razon social y numero de cuenta").setPositiveButton(android.R.string.yes, new SilentClickListener()).setIcon(R.drawable.ic_info_black_24dp).show();
                    }
                } else if (activity1.ownRequired.equals("2")) {
                    // Same unlock as scenario 0: clear the CUIT, end-icon mode 2, re-enable all
                    // fields, plain hints.
                    activity1.cuitInput.setText("");
                    activity1.cuitLayout.setEndIconMode(2);
                    activity1.businessNameLayout.setEndIconMode(2);
                    activity1.accountLayout.setEndIconMode(2);

                    activity1.cuitLayout.setEnabled(true);
                    activity1.cuitInput.setEnabled(true);
                    activity1.businessNameLayout.setEnabled(true);
                    activity1.businessNameInput.setEnabled(true);
                    activity1.accountLayout.setEnabled(true);
                    activity1.accountInput.setEnabled(true);

                    activity1.businessNameLayout.setHint("Razon Social");
                    activity1.accountLayout.setHint("Número de cuenta");
                }
        }
    }
}
