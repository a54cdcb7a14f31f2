/*
 * Advances the remision wizard's static pager by one page; ViewPager clamps any index past its
 * last page.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class RemisionNextPageClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        int i = Wizard_order_2_pro_p1_remision.pager.getCurrentItem();
        i = i + 1;
        Wizard_order_2_pro_p1_remision.pager.setCurrentItem(i);
    }
}
