/*
 * Keeps the comodato wizard's static filter label matching the product pager. Each newly selected
 * page's title is shown, and scroll events are ignored.
 */
package com.gartevik.glisergo;

import androidx.viewpager.widget.ViewPager;

public final class ComodatoPageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        Wizard_order_2_pro_p1_comodato.filterLabel.setText(Wizard_order_2_pro_p1_comodato.productAdapter.getPageTitle(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {}
}
