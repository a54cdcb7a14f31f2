package com.gartevik.glisergo;

/**
 * Both callbacks call finalizeComodato with an empty string and 0. They differ only in the final boolean:
 * false from onFirstAction, true from onSecondAction.
 */
public final class ComodatoResultCallback implements dialogs.ActionCallbacks {
    public final Wizard_order_4_fin_comodato screen;

    @Override
    public final void onFirstAction() {
        this.screen.finalizeComodato("", 0, false);
    }

    @Override
    public final void onSecondAction() {
        this.screen.finalizeComodato("", 0, true);
    }

    public ComodatoResultCallback(Wizard_order_4_fin_comodato wizard_order_4_fin_comodato) {
        this.screen = wizard_order_4_fin_comodato;
    }
}
