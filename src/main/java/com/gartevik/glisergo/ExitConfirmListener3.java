/*
 * Handles leaving the remission wizard. When selected products or a selection count exist, it
 * opens a warning that cannot be dismissed by cancelling. Its yes button goes to
 * WizardRemisionCloseListener and its no button does nothing. When nothing has been entered, the
 * activity finishes right away.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.TextView;

import helper.HelperApp;

public final class ExitConfirmListener3 implements DialogInterface.OnClickListener {
  public final Wizard_order_2_pro_remision activity;

  public ExitConfirmListener3(Wizard_order_2_pro_remision activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Asks for confirmation only when there is entered data to lose
    if (activity.selectedProducts.size() > 0 || activity.selectedCount > 0) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setCustomTitle(
          HelperApp.createDialogTitle(activity, "Atención", false, false));
      builder.setIcon(R.mipmap.ic_warning_black_24dp);
      builder.setMessage(
          "Al realizar esta acción, perderá todos los datos que ha ingresado. ¿Desea continuar de todos modos?");
      // The warning cannot be cancelled, so the user must choose yes or no to close it.
      builder.setCancelable(false);

      builder.setPositiveButton("SI", new WizardRemisionCloseListener(activity));
      builder.setNegativeButton("NO", new NoOpClickListener4());

      Dialog dialog1 = builder.create();
      dialog1.show();
      // The message view is looked up only after show, because the dialog's views are created when
      // it is shown.
      TextView textView = (TextView) dialog1.findViewById(android.R.id.message);
      Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");
      textView.setTypeface(Typeface.DEFAULT);
    } else {
      activity.finish();
    }
  }
}
