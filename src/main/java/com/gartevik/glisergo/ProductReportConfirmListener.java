/*
 * Sets Productos.mostrarGrilla and then calls Productos.startReport with the stored position and
 * the chosen option. The flag is cleared first, so every path except the "SI" answer starts the
 * report with it false. The follow-up question cannot be cancelled, so when it is shown the report
 * starts only after SI or NO.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;

import helper.HelperApp;

/**
 * Dialog click listener for the report options in Productos.
 * When the first option (index 0) is chosen and imagenPdf is "1", asks
 * whether to include the product images before generating the report;
 * otherwise generates the report immediately.
 */
public final class ProductReportConfirmListener implements DialogInterface.OnClickListener {
    public final Productos screen;
    public final int position;

    public ProductReportConfirmListener(Productos screen, int position) {
        this.screen = screen;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Productos screen = this.screen;
        screen.mostrarGrilla = false;
        // Any option other than 0, or an imagenPdf that is not "1", skips the question; for
        // example, which = 1 starts the report at once.
        if (which != 0 || !screen.imagenPdf.equals("1")) {
            Productos.startReport(screen, this.position, which);
            return;
        }
        AlertDialog.Builder builderPdfImages = new AlertDialog.Builder(screen);
        builderPdfImages.setCustomTitle(HelperApp.createDialogTitle(screen, "Atención", false, false));
        builderPdfImages.setIcon(R.mipmap.ic_info_outline_black_24dp);
        builderPdfImages.setMessage("¿Desea incluir las imágenes en el reporte?");
        builderPdfImages.setCancelable(false);
        final int position = this.position;
        // The button listeners have their own which parameter that hides the outer one, so the
        // chosen option is copied to i for startReport.
        final int i = which;
        builderPdfImages.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Productos productos = ProductReportConfirmListener.this.screen;
                productos.mostrarGrilla = true;
                Productos.startReport(productos, position, i);
            }
        });
        builderPdfImages.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProductReportConfirmListener.this.screen.mostrarGrilla = false;
                Productos.startReport(ProductReportConfirmListener.this.screen, position, i);
            }
        });
        builderPdfImages.show();
    }
}
