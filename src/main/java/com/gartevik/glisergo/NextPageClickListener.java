/*
 * Advances the comodato wizard's static pager by one page; ViewPager keeps the index within its
 * page count.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class NextPageClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        int i = Wizard_order_2_pro_p1_comodato.pager.getCurrentItem();
        i = i + 1;
        Wizard_order_2_pro_p1_comodato.pager.setCurrentItem(i);
    }
}
