/*
 * Handles a choice from the catalog report list. For item 0 with imagesSetting "1", it asks
 * whether to include images and sets includeImages from the answer. Otherwise it opens the preview
 * straight away. Every path ends in ProductosCatalogo.openPreview with withImages and the chosen
 * index.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;

import helper.HelperApp;

public final class ReportImagesDialogListener implements DialogInterface.OnClickListener {

    /**
     * Always 1, since the only constructor sets it, and it is passed as openPreview's second
     * argument.
     */
    public final int withImages;
    public final ProductosCatalogo catalogo;

    public ReportImagesDialogListener(ProductosCatalogo catalogo) {
        this.catalogo = catalogo;
        withImages = 1;
    }

    @Override
    public final void onClick(DialogInterface dialog, final int which) {
        final ProductosCatalogo context = catalogo;
        // Resetting first means that any path skipping the question, such as choosing item 1,
        // leaves includeImages false.
        context.includeImages = false;
        if (which == 0 && context.imagesSetting.equals("1")) {
            AlertDialog.Builder alertLoteBuilder = new AlertDialog.Builder(context);
            alertLoteBuilder.setCustomTitle(HelperApp.createDialogTitle(context, "Atención", false, false));
            alertLoteBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);
            alertLoteBuilder.setMessage("¿Desea incluir las imágenes en el reporte?");
            alertLoteBuilder.setCancelable(false);
            // The inner handlers pass the outer which, not their own button id, so openPreview
            // receives the selected report item.
            alertLoteBuilder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int id) {
                    context.includeImages = true;
                    ProductosCatalogo.openPreview(context, withImages, which);
                }
            });
            alertLoteBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int id) {
                    context.includeImages = false;
                    ProductosCatalogo.openPreview(context, withImages, which);
                }
            });
            alertLoteBuilder.show();
        } else {
            ProductosCatalogo.openPreview(context, withImages, which);
        }
    }
}
