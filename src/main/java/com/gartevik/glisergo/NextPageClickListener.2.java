/*
 * Moves the static product pager shared through Wizard_presupuesto_2_pro_p1 one page forward from
 * its current item.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class NextPageClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        Wizard_presupuesto_2_pro_p1.productPager.setCurrentItem(Wizard_presupuesto_2_pro_p1.productPager.getCurrentItem() + 1);
    }
}
