/*
 * Adds validation to the positive button of the activity's current bonus dialog once that dialog
 * is shown. The text must parse as a double. An unchanged value just closes the dialog. A changed
 * value opens a confirmation dialog, which checks the value against bonifMax before recalculating
 * totals and clearing the selection. Every closing path then calls resetSoftInput.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

public final class BonusDialogShowListener implements DialogInterface.OnShowListener {
    public final AutoCompleteTextView input;
    public final String current;
    public final Wizard_order_3_det_remision activity;

    public BonusDialogShowListener(Wizard_order_3_det_remision activity, AutoCompleteTextView input, String current) {
        this.activity = activity;
        this.input = input;
        this.current = current;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Setting the button's listener after show replaces the builder's default handler, which
        // would dismiss the dialog. This keeps the dialog open when the input is rejected.
        final Button p = activity.currentDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Si hay un error al convertir el valor creo un toast
                boolean err = true;
                try {
                    final double aux = Double.parseDouble(input.getText().toString());
                    // err turns false as soon as the text parses. An exception later in this block
                    // is therefore only logged and shows no toast.
                    err = false;
                    // Compares raw text, not numbers. With current "5", an entry of "5.0" counts
                    // as a change and asks for confirmation.
                    if (current.equals(input.getText().toString())) {
                        activity.currentDialog.dismiss();
                        activity.resetSoftInput();
                    } else {
                        AlertDialog.Builder confirm = new AlertDialog.Builder(activity);
                        confirm.setMessage("¿Confirma la nueva bonificación establecida?");
                        confirm.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                double enteredValue = 0;
                                double max = 0;
                                try {
                                    enteredValue = Double.parseDouble(input.getText().toString());
                                    // If a parse fails the value stays 0. A non-empty bonifMax
                                    // that is not numeric leaves max at 0, so any positive entry
                                    // is rejected.
                                    max = Double.parseDouble(activity.bonifMax);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // An empty bonifMax means no cap. With bonifMax "10", an entry of
                                // 12 shows the toast and the input dialog stays open for
                                // correction.
                                if (!activity.bonifMax.equals("") && enteredValue > max) {
                                    Toast.makeText(activity, "La bonificación ingresa supera el valor " + activity.bonifMax + "% establecido", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Uses aux, the value parsed when the first button was
                                    // pressed.
                                    activity.recalculateTotals(aux, true);
                                    activity.currentDialog.dismiss();
                                    activity.resetSoftInput();
                                    activity.deselectAll();
                                }
                            }
                        });

                        confirm.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Answering "No" cancels the input dialog too, not just the
                                // confirmation.
                                activity.currentDialog.cancel();
                                activity.resetSoftInput();
                            }
                        });

                        AlertDialog a = confirm.create();
                        a.show();
                    }
                } catch (Exception e) {
                    Log.e("Wizard3", "No se pudo convertir a entero");
                }

                if (err) {
                    Toast.makeText(activity, "Verifique los datos ingresados", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
