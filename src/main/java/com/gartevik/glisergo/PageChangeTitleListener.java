package com.gartevik.glisergo;

public final class PageChangeTitleListener implements androidx.viewpager.widget.ViewPager.OnPageChangeListener {
    @Override
    public final void J(int state) {
    }

    @Override
    public final void s(int position, int offsetPixels, float offset) {
    }

    /**
     * Shows the adapter's page title for the given position in the shared count label.
     */
    @Override
    public final void L(int position) {
        Wizard_order_2_pro_p1.countLabel.setText(Wizard_order_2_pro_p1.productAdapter.getPageTitle(position));
    }
}
