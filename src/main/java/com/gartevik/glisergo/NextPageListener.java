/*
 * Moves the wizard's shared static pager one page forward from its current item.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class NextPageListener implements android.view.View.OnClickListener {
    @Override
    public final void onClick(View view) {
        int currentItem = Wizard_order_2_pro_p1.pager.getCurrentItem();
        Wizard_order_2_pro_p1.pager.setCurrentItem(currentItem + 1);
    }
}
