/*
 * Answers both choices of an action dialog by sending the remision with an empty first argument;
 * only the boolean differs.
 */
package com.gartevik.glisergo;

import dialogs.ActionCallbacks;

public final class ResultCallback implements ActionCallbacks {

    public final Wizard_order_4_fin_remision wizard;

    public ResultCallback(Wizard_order_4_fin_remision wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void onFirstAction() {
        // The first action passes false and the second passes true.
        wizard.sendRemision("", false);
    }

    @Override
    public final void onSecondAction() {
        wizard.sendRemision("", true);
    }
}
