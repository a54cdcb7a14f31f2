/*
 * Closes the EncuestaListActivity it was built with by calling finish when the watched view is
 * clicked.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class FinishActivityClickListener3 implements View.OnClickListener {
   public final EncuestaListActivity activity;

   public FinishActivityClickListener3(EncuestaListActivity encuestaListActivity) {
      this.activity = encuestaListActivity;
   }

   @Override
   public void onClick(View view) {
      this.activity.finish();
   }
}
