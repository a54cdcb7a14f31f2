/*
 * Returns the owner's cliente to the calling activity as the "cliente" extra with RESULT_OK, then
 * finishes. setResult comes before finish so that the result is delivered.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public final class SelectDomicilioClickListener implements View.OnClickListener {
   public final DomiciliosdeEntregaPreview owner;

   @Override
   public final void onClick(View view) {
      Intent intent = new Intent();
      DomiciliosdeEntregaPreview owner = this.owner;
      intent.putExtra("cliente", owner.cliente);
      owner.setResult(Activity.RESULT_OK, intent);
      owner.finish();
   }

   public SelectDomicilioClickListener(DomiciliosdeEntregaPreview preview) {
      this.owner = preview;
   }
}
