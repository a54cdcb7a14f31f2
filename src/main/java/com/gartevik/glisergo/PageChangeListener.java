package com.gartevik.glisergo;

import androidx.viewpager.widget.ViewPager;

// Listener dedicado al ViewPager principal.
public final class PageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * Reads the wizard's static categoryText and productAdapter, so both must be set before pages
     * change.
     */
    @Override
    public final void onPageSelected(int position) {
        // Al cambiar de página se actualiza el título de la categoría
        Wizard_presupuesto_2_pro_p1.categoryText.setText(Wizard_presupuesto_2_pro_p1.productAdapter.getPageTitle(position));
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
