/*
 * Click handler for two buttons of a picking dialog, chosen by type. Type 0 sets PickingProductos
 * to picking mode 1, applies it and dismisses the dialog. Any other type dismisses the dialog
 * first and then uploads the picking through the screen's uploader.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.view.View;

public final class PickingDialogListener implements View.OnClickListener {

    public final PickingProductos productos;
    public final AlertDialog dialog;
    public final int type;

    public PickingDialogListener(PickingProductos productos, AlertDialog dialog, int type) {
        this.type = type;
        this.productos = productos;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (this.type) {
            case 0:
                AlertDialog dialog = this.dialog;
                PickingProductos productos = this.productos;
                // pickingMode is assigned before applyPickingMode runs, so the field already holds
                // 1 during that call.
                productos.pickingMode = 1;
                productos.applyPickingMode(1, false);
                dialog.dismiss();
                break;
            default:
                productos = this.productos;
                dialog = this.dialog;
                int i = PickingProductos.lastRequestCode;
                dialog.dismiss();
                // The upload is sent with pickingId, an empty string, "picking", "1" and true.
                productos.uploader.upload(productos.pickingId, "", "picking", "1", true);
                break;
        }
    }
}
