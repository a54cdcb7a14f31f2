package com.gartevik.glisergo;

import androidx.viewpager.widget.ViewPager;

public final class RemisionPageChangeListener implements ViewPager.i {
    @Override
    public void s(int position, int positionOffsetPixels, float positionOffset) {}

    @Override
    public void L(int position) {
        // Only L changes categoryLabel, using productAdapter.d at this same position; s and J do
        // nothing.
        Wizard_order_2_pro_p1_remision.categoryLabel.setText(Wizard_order_2_pro_p1_remision.productAdapter.d(position));
    }

    @Override
    public void J(int state) {}
}
