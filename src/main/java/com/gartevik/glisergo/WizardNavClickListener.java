package com.gartevik.glisergo;

import android.view.View;

/**
 * Navigation buttons of the catalogue order screen. Mode 0 (the toolbar's back arrow) asks before
 * leaving the order; any other mode moves the pager back one page.
 */
public final class WizardNavClickListener implements View.OnClickListener {

    public final WizardOrder2CatalogActivity activity;
    public final int mode;

    public WizardNavClickListener(WizardOrder2CatalogActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        if (mode == 0) {
            activity.confirmExit();
        } else if (activity.viewPager.getCurrentItem() > 0) {
            activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() - 1, true);
        }
    }
}
