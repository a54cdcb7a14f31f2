/*
 * Handles the positive button of the discount confirmation. It parses the five discount fields and
 * combines them into one discount fraction. If the user's controldescuento permission is "1" and a
 * nonzero maximum is set, the line is saved only when that fraction as a percent stays at or under
 * the maximum. Otherwise the line is saved with no check. A save writes the stored quantity and
 * the raw field texts through updateProductLine, closes the edit dialog, restores input modes and
 * reopens the barcode scanner when scanning. Any exception ends in a short error toast with
 * nothing saved.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.widget.Toast;

import adaptadores.UiHelpers;

/**
 * Reaches the fragment, line index, maximum discount and database through the showListener of the
 * SaveButtonClickListener that built it.
 */
public final class ConfirmSaveListener implements DialogInterface.OnClickListener {
    public final SaveButtonClickListener clickListener;

    public ConfirmSaveListener(final SaveButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        try {
            final SaveButtonClickListener clickListener = this.clickListener;
            final SaveDialogShowListener showListener = clickListener.showListener;
            // An empty or non-numeric discount field makes parseDouble throw here, so the handler
            // jumps to the catch and saves nothing.
            final Double discount1 = Double.parseDouble(showListener.fragment.discount1Input.getText().toString());
            final Double discount2 = Double.parseDouble(showListener.fragment.discount2Input.getText().toString());
            final Double discount3 = Double.parseDouble(showListener.fragment.discount3Input.getText().toString());
            final Double discount4 = Double.parseDouble(showListener.fragment.discount4Input.getText().toString());
            final Double discount5 = Double.parseDouble(showListener.fragment.discount5Input.getText().toString());

            // Se combinan los cinco descuentos en cascada
            final double temporalDiscount = UiHelpers.computeRemainder(discount2, 100, 1 - discount1 / 100,
                    1 - discount1 / 100);

            final double afterDiscount3 = UiHelpers.computeRemainder(discount3, 100, temporalDiscount, temporalDiscount);
            // The fifth discount is applied as the factor (1 - d5/100) on the result of the chain
            // before it, so d5 = 10 keeps 0.9 of it. The total is 1 minus that product, a
            // fraction; it is multiplied by 100 below to compare with maxDiscount as a percent.
            final double totalDiscount = 1 - ((1 - discount5 / 100) * UiHelpers.computeRemainder(discount4,
                    100, afterDiscount3, afterDiscount3));
            // Tells updateProductLine which line to overwrite; it was set when the edit dialog was
            // built.
            final int lineIndex = ConfirmSaveListener.this.clickListener.showListener.lineIndex;
            // The fragment's quantityText field holds the quantity text that SaveButtonClickListener stored before
            // showing this confirmation.
            final String quantityText = ConfirmSaveListener.this.clickListener.showListener.fragment.quantityText;

            // A maxDiscount of exactly 0.0 turns the limit off, as does any controldescuento other
            // than "1". For example, with a limit of 20, a total of 0.25 gives 25, which goes to
            // the else branch.
            if (showListener.fragment.user.getPermisos().controldescuento.equals("1") && showListener.maxDiscount != 0.0) {
                if (totalDiscount * 100 <= showListener.maxDiscount) {
                    // The texts are read again instead of using the parsed numbers, so the line
                    // stores exactly what was typed.
                    final String discount1Text = clickListener.showListener.fragment.discount1Input.getText().toString();
                    final String discount2Text = clickListener.showListener.fragment.discount2Input.getText().toString();
                    final String discount3Text = clickListener.showListener.fragment.discount3Input.getText().toString();
                    final String discount4Text = clickListener.showListener.fragment.discount4Input.getText().toString();
                    final String discount5Text = clickListener.showListener.fragment.discount5Input.getText().toString();
                    clickListener.showListener.fragment.updateProductLine(lineIndex, quantityText,
                            discount1Text,
                            discount2Text,
                            discount3Text,
                            discount4Text,
                            discount5Text);
                    // This closes the edit dialog; the confirmation dialog is closed by its own
                    // button handling.
                    ConfirmSaveListener.this.clickListener.showListener.fragment.activeDialog.dismiss();
                    ConfirmSaveListener.this.clickListener.showListener.fragment.setSoftInputModes();
                    if (ConfirmSaveListener.this.clickListener.showListener.fragment.barcodeScanning) {
                        ConfirmSaveListener.this.clickListener.showListener.fragment.openBarcodeScanner();
                    }
                } else {
                    // Over the limit, the line is not updated, the edit dialog closes and the
                    // scanner is not reopened. The maximum password entry is then read for the
                    // company code.
                    ConfirmSaveListener.this.clickListener.showListener.fragment.activeDialog.dismiss();
                    ConfirmSaveListener.this.clickListener.showListener.fragment.setSoftInputModes();
                    final String[] passwordMax = ConfirmSaveListener.this.clickListener.showListener.database.getPasswordMax(ConfirmSaveListener.this.clickListener.showListener.fragment.companyCode);
                    try {
                        final String[] adicional = passwordMax[1].split(" ");
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                // Here no limit applies, so the save runs the same steps as the branch within the
                // limit.
                final String discount1Text = clickListener.showListener.fragment.discount1Input.getText().toString();
                final String discount2Text = clickListener.showListener.fragment.discount2Input.getText().toString();
                final String discount3Text = clickListener.showListener.fragment.discount3Input.getText().toString();
                final String discount4Text = clickListener.showListener.fragment.discount4Input.getText().toString();
                final String discount5Text = clickListener.showListener.fragment.discount5Input.getText().toString();
                clickListener.showListener.fragment.updateProductLine(lineIndex, quantityText,
                        discount1Text,
                        discount2Text,
                        discount3Text,
                        discount4Text,
                        discount5Text);
                ConfirmSaveListener.this.clickListener.showListener.fragment.activeDialog.dismiss();
                ConfirmSaveListener.this.clickListener.showListener.fragment.setSoftInputModes();
                if (ConfirmSaveListener.this.clickListener.showListener.fragment.barcodeScanning) {
                    ConfirmSaveListener.this.clickListener.showListener.fragment.openBarcodeScanner();
                }
            }
        } catch (final Exception ex) {
            // The Toast is given the fragment as its context; that fragment is the
            // ProductPickerActivity held by SaveDialogShowListener.
            ex.printStackTrace();
            Toast.makeText(ConfirmSaveListener.this.clickListener.showListener.fragment, "Ocurrió un error. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
        }
    }
}
