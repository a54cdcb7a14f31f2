/*
 * Decides whether leaving the client form needs a confirmation. On click it clears the field
 * errors, then looks for unsaved input in three stages, each run only while no change has been
 * found yet: the visible text fields, the address rows when their section is visible, and the
 * image when its section is visible. If any change is found it shows a yes/no dialog that cannot
 * be cancelled. Otherwise it finishes the activity at once.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;


import helper.HelperApp;

public final class BackConfirmClickListener2 implements View.OnClickListener {
   public final AMClientesActivity activity;

   @Override
   public final void onClick(View view) {
      AMClientesActivity activity = this.activity;
      activity.clearErrors();
      boolean hayCambios = false;

      for (int index = 0; index < activity.editTexts.size(); index++) {
         // A field counts as changed only when its layout is visible, its text is non-empty and
         // its text is not "ARGENTINA". Hidden fields are ignored even when they hold text.
         if (activity.textInputLayouts.get(index).getVisibility() == View.VISIBLE && activity.editTexts.get(index).length() != 0 && !UiHelpers.textEquals(activity.editTexts.get(index), "ARGENTINA")) {
            hayCambios = true;
            break;
         }
      }

      if (!hayCambios && activity.domiciliosLayout.getVisibility() == View.VISIBLE) {
         for (int index = 0; index < activity.domicilioAdapter.getItemCount(); index++) {
            // Because && binds tighter than ||, the country field counts only when it is both
            // non-empty and not "ARGENTINA". Any text in the dom, loc, prov or cc fields counts as
            // a change on its own.
            if (((EditText) activity.domicilioRecycler.getChildAt(index).findViewById(R.id.dom)).length() != 0
                    || ((EditText) activity.domicilioRecycler.getChildAt(index).findViewById(R.id.loc)).length() != 0
                    || ((AutoCompleteTextView) activity.domicilioRecycler.getChildAt(index).findViewById(R.id.prov)).length() != 0
                    || !UiHelpers.textEquals((EditText) activity.domicilioRecycler.getChildAt(index).findViewById(R.id.pais), "ARGENTINA")
                    && ((EditText) activity.domicilioRecycler.getChildAt(index).findViewById(R.id.pais)).length() != 0
                    || ((EditText) activity.domicilioRecycler.getChildAt(index).findViewById(R.id.cc)).length() != 0) {
               hayCambios = true;
               break;
            }
         }
      }

      // Any image tag other than "t" is taken as a changed picture.
      if (!hayCambios && activity.imageLayout.getVisibility() == View.VISIBLE && !activity.imageView.getTag().equals("t")) {
         hayCambios = true;
      }

      if (hayCambios) {
         AlertDialog.Builder builder = new AlertDialog.Builder(activity);
         builder.setCustomTitle(HelperApp.createDialogTitle(activity, "Atenci\u00f3n", false, false));
         // The dialog cannot be cancelled, so back or an outside touch cannot close it and the
         // user must answer SI or NO.
         builder.setCancelable(false);
         builder.setMessage(activity.getString(R.string.dialog_amclientes_back));
         builder.setIcon(R.mipmap.ic_warning_black_24dp);
         builder.setPositiveButton("SI", new FinishActivityListener2(activity));
         builder.setNegativeButton("NO", new DismissClickListener2());
         Dialog dialog = builder.create();
         dialog.show();
         // The message view is looked up after show(), when the dialog's view hierarchy exists.
         TextView message = (TextView) dialog.findViewById(android.R.id.message);
         Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");
         message.setTypeface(Typeface.DEFAULT);
      } else {
         activity.finish();
      }
   }

   public BackConfirmClickListener2(AMClientesActivity activity) {
      this.activity = activity;
   }
}
