/*
 * Steps the comodato wizard's static pager back one page. On the first page it re-selects page 0,
 * so the index never goes below zero.
 */
package com.gartevik.glisergo;

import android.view.View;

// Order p1 comodato — go to previous page
public final class PrevPageClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        int i = Wizard_order_2_pro_p1_comodato.pager.getCurrentItem();
        if (i > 0) {
            i--;
            Wizard_order_2_pro_p1_comodato.pager.setCurrentItem(i);
        } else if (i == 0) {
            Wizard_order_2_pro_p1_comodato.pager.setCurrentItem(i);
        }
    }
}
