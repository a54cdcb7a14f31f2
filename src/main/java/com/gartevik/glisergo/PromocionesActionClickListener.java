/*
 * Handles the action button of the Promociones screen in three ways. From a report in mode 0, it
 * returns the search state and saves a draft. In mode 1 with unsaved promo products, it asks
 * before leaving. Otherwise it restores the cart and goes back.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import config.CommonUtils;

import java.util.ArrayList;

public final class PromocionesActionClickListener implements View.OnClickListener {

    public final Promociones promociones;

    public PromocionesActionClickListener(final Promociones promociones) {
        this.promociones = promociones;
    }

    @Override
    public final void onClick(final View view) {
    	// Report exit: the cart travels through the static CommonUtils.sharedValue, and the search
    	// state travels in the result Intent.
    	if (this.promociones.desdeReporte && this.promociones.modo==0) {
            CommonUtils.sharedValue = this.promociones.carrito;
            final Intent intent = new Intent();
            intent.putExtra("promo_query", this.promociones.busqueda);
            // Each list is copied into a new ArrayList, because putStringArrayListExtra takes only
            // an ArrayList.
            intent.putStringArrayListExtra("promo_filtros", new ArrayList<>(this.promociones.filtros));
            intent.putStringArrayListExtra("promo_titulos", new ArrayList<>(this.promociones.titulos));
            intent.putStringArrayListExtra("promo_titulos_checkeds", new ArrayList<>(this.promociones.titulosSeleccionados));
            intent.putExtra("promo_alltitulos_checkeds", this.promociones.todosTitulos);
            intent.putExtra("promo_searchcode", this.promociones.busquedaCodigo);
            // The draft is saved before setResult and finish, so it is stored before the screen
            // closes.
            this.promociones.guardarBorrador();
            this.promociones.setResult(Activity.RESULT_OK, intent);
            this.promociones.finish();
        }
        else if (this.promociones.modo == 1 && this.promociones.productosFragment != null && this.promociones.productosPromo.size()!=0 && promociones.hayCambios) {
            this.promociones.confirmarSalida(0, false);
		}
        else {
    		// Any other exit undoes edits by copying carritoBackup back into carrito before
    		// onBackPressed.
    		this.promociones.carrito = new ArrayList<>(this.promociones.carritoBackup);
        	this.promociones.onBackPressed();
        }
	}
}
