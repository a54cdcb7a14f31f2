/*
 * Forwards a click on a view to one of two spinners of Wizard_presupuesto_4_fin, opening it as if
 * it had been tapped.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class ProxyClickListener implements View.OnClickListener {
    public final int index;
    public final Wizard_presupuesto_4_fin wizard;

    public ProxyClickListener(Wizard_presupuesto_4_fin wizardPresupuesto4Fin, int index) {
        this.index = index;
        this.wizard = wizardPresupuesto4Fin;
    }

    @Override
    public void onClick(View view) {
        int index = this.index;
        Wizard_presupuesto_4_fin wizard_presupuesto_4_fin = this.wizard;
        // Index 0 opens companySpinner; any other index opens finalAddressSpinner, so several
        // views can share this class with different indexes.
        switch (index) {
            case 0:
                wizard_presupuesto_4_fin.companySpinner.performClick();
                break;
            default:
                wizard_presupuesto_4_fin.finalAddressSpinner.performClick();
                break;
        }
    }
}
