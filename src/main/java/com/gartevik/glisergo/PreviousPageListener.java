/*
 * Moves the shared pager one page back. On the first page it sets the same item again, so the page
 * stays where it is.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class PreviousPageListener implements android.view.View.OnClickListener {
    @Override
    public final void onClick(View v) {
        int i = Wizard_order_2_pro_p1.pager.getCurrentItem();
        if (i > 0) {
            Wizard_order_2_pro_p1.pager.setCurrentItem(i - 1);
        } else if (i == 0) {
            Wizard_order_2_pro_p1.pager.setCurrentItem(i);
        }
    }
}
