/*
 * Handles a choice in a Productos dialog by opening a second, non-cancelable dialog that offers
 * three report outputs: PDF, preview and Excel. The first choice's index and the screen are passed
 * to ProductReportConfirmListener, which handles the second pick.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import helper.HelperApp;
import helper.SpinnerItem;

public final class ReportOptionsDialogListener implements DialogInterface.OnClickListener {
    public final Productos productos;

    public ReportOptionsDialogListener(Productos productos) {
        this.productos = productos;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Productos productos = this.productos;
        // In mode 3, the screen first switches to the view keyed by icon_grafico.
        if (productos.mode == 3) {
            productos.showViewMode(R.id.icon_grafico);
        }
        SpinnerItem[] spinnerItemArr = {new SpinnerItem("Generar PDF y compartir", R.mipmap.ic_pdf), new SpinnerItem("Generar Preview", R.mipmap.ic_preview), new SpinnerItem("Generar Excel y compartir", R.mipmap.ic_excel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(productos, R.style.AppTheme));
        View titleView = HelperApp.createDialogTitle(productos, null, false, false);
        builder.setCustomTitle(titleView);
        builder.setAdapter(HelperApp.createAdapter(productos, spinnerItemArr, 32), new ProductReportConfirmListener(productos, i));
        builder.setCancelable(false);
        builder.setNegativeButton("CANCELAR", new DialogCancelListener());
        builder.create().show();
    }
}
