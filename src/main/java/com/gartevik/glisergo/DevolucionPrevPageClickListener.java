/*
 * Moves the devolucion wizard's static product pager back one page, staying on the first page when
 * already there.
 */
package com.gartevik.glisergo;

import android.view.View;

// Devolucion — go to previous page
public final class DevolucionPrevPageClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        int currentPage = Wizard_order_2_pro_p1_devolucion.productPager.getCurrentItem();
        if (currentPage > 0) {
            currentPage = currentPage - 1;
            Wizard_order_2_pro_p1_devolucion.productPager.setCurrentItem(currentPage);
        } else if (currentPage == 0) {
            Wizard_order_2_pro_p1_devolucion.productPager.setCurrentItem(currentPage);
        }
    }
}
