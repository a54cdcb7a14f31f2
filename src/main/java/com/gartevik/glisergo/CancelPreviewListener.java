/*
 * When the dialog reports a cancel, this stops the owner's pending request.
 */
package com.gartevik.glisergo;

import dialogs.DialogCancelListener;

public final class CancelPreviewListener implements DialogCancelListener {
   public final ComprobantesPreviews owner;

   @Override
   public final void onCancel() {
      this.owner.request.cancel();
   }

   public CancelPreviewListener(ComprobantesPreviews previews) {
      this.owner = previews;
   }
}
