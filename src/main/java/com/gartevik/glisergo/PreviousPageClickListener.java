/*
 * Moves the static product pager one page back, staying on the first page when already there.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class PreviousPageClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        int p = Wizard_presupuesto_2_pro_p1.productPager.getCurrentItem();
        if (p > 0) {
            Wizard_presupuesto_2_pro_p1.productPager.setCurrentItem(p - 1);
        } else if (p == 0) {
            Wizard_presupuesto_2_pro_p1.productPager.setCurrentItem(p);
        }
    }
}
