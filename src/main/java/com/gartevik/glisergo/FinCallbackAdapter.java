/*
 * Maps the two actions of the final budget dialog to confirmPresupuesto calls.
 */
package com.gartevik.glisergo;

public final class FinCallbackAdapter implements dialogs.ActionCallbacks {
    private final Wizard_presupuesto_4_fin activity;

    public FinCallbackAdapter(Wizard_presupuesto_4_fin activity) {
        this.activity = activity;
    }

    @Override
    public void onFirstAction() {
        // Both actions pass empty text and 0; only the last flag differs, false here and true for
        // the second action.
        activity.confirmPresupuesto("", 0, false);
    }

    @Override
    public void onSecondAction() {
        activity.confirmPresupuesto("", 0, true);
    }
}
