/*
 * On confirmation, creates a new PdfExportTask on the preview, keeps it in pdfTask in place of any
 * earlier task reference, and runs it.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class PreviewConfirmListener implements DialogInterface.OnClickListener {
  public final ProductosPreview preview;

  public PreviewConfirmListener(ProductosPreview preview) {
    this.preview = preview;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    ProductosPreview host = preview;
    host.pdfTask = host.new PdfExportTask();
    host.pdfTask.execute(new Void[0]);
  }
}
