/*
 * Dialog button handler that creates a new CargarCatalogoTask on the catalog screen. It stores the
 * task in the screen's cargarTask field, replacing any earlier reference, and starts it with no
 * arguments.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ProductosCatalogoClickListener implements DialogInterface.OnClickListener {
    public final ProductosPreviewCatalogo catalogo;

    public ProductosCatalogoClickListener(ProductosPreviewCatalogo catalogo) {
        this.catalogo = catalogo;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ProductosPreviewCatalogo catalogo2 = catalogo;
        catalogo2.cargarTask = catalogo2.new CargarCatalogoTask();
        catalogo2.cargarTask.execute(new Void[0]);
    }
}
