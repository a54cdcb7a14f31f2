/*
 * Moves the remision wizard's static pager back one page. At page 0 it re-selects page 0, so the
 * index stays non-negative.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class RemisionPrevPageClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        int i = Wizard_order_2_pro_p1_remision.pager.getCurrentItem();
        if (i > 0) {
            i = i - 1;
            Wizard_order_2_pro_p1_remision.pager.setCurrentItem(i);
        } else if (i == 0) {
            Wizard_order_2_pro_p1_remision.pager.setCurrentItem(i);
        }
    }
}
