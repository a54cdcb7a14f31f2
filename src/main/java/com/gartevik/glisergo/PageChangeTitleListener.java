/*
 * Shows the selected page's title, taken from the shared product adapter, in the wizard's
 * countLabel; the scroll callbacks are ignored.
 */
package com.gartevik.glisergo;

public final class PageChangeTitleListener implements androidx.viewpager.widget.ViewPager.OnPageChangeListener {
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        Wizard_order_2_pro_p1.countLabel.setText(Wizard_order_2_pro_p1.productAdapter.getPageTitle(position));
    }
}
