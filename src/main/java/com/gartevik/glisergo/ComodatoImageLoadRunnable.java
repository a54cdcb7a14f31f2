/*
 * Runnable that has Glide load the owner's urlImagenProducto into the holder's image view.
 */
package com.gartevik.glisergo;

import com.bumptech.glide.Glide;

// Carga la imagen del comodato con Glide.
public final class ComodatoImageLoadRunnable implements Runnable {

    public final Wizard_order_2_pro_p1_comodato.ImageLoadTarget holder;

    public ComodatoImageLoadRunnable(Wizard_order_2_pro_p1_comodato.ImageLoadTarget holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Glide is bound to holder.owner, so the request follows that owner's lifecycle.
        Glide.with(holder.owner).load(holder.owner.urlImagenProducto).into(holder.image);
    }
}
