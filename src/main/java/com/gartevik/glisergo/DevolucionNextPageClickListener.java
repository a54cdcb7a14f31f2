/*
 * Advances the devolucion wizard's static product pager by one page. Past the last page, ViewPager
 * clamps the index, so the last page stays shown.
 */
package com.gartevik.glisergo;

import android.view.View;

// Devolucion — go to next page
public final class DevolucionNextPageClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        int currentPage = Wizard_order_2_pro_p1_devolucion.productPager.getCurrentItem();
        currentPage = currentPage + 1;
        Wizard_order_2_pro_p1_devolucion.productPager.setCurrentItem(currentPage);
    }
}
