package com.gartevik.glisergo;

/**
 * Both callbacks call proceed with an empty string and 0. They differ only in the final boolean:
 * false from a, true from b.
 */
public final class ComodatoResultCallback implements qf.r_2 {
    public final Wizard_order_4_fin_comodato screen;

    @Override
    public final void a() {
        this.screen.proceed("", 0, false);
    }

    @Override
    public final void b() {
        this.screen.proceed("", 0, true);
    }

    public ComodatoResultCallback(Wizard_order_4_fin_comodato wizard_order_4_fin_comodato) {
        this.screen = wizard_order_4_fin_comodato;
    }
}
