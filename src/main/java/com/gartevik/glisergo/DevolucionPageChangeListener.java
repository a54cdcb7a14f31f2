/*
 * Shows the selected page's title in the devolucion wizard's static category label each time the
 * product pager changes page. Scroll callbacks are left empty.
 */
package com.gartevik.glisergo;

import androidx.viewpager.widget.ViewPager;

public final class DevolucionPageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        Wizard_order_2_pro_p1_devolucion.categoryLabel.setText(Wizard_order_2_pro_p1_devolucion.pagerAdapter.getPageTitle(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {}
}
