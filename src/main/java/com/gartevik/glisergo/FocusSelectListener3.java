/*
 * Handles focus on the order page's second or fourth discount field. When the field is enabled and
 * gains focus, its text is selected and HelperApp marks it together with the customer label. When
 * the field is disabled, focus moves on to the next field.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

/**
 * which selects the field: 0 handles discountInput2, and any other value handles fourthDiscountInput.
 */
public final class FocusSelectListener3 implements View.OnFocusChangeListener {
  public final Wizard_order_2_pro_p1 page;
  public final int which;

  public FocusSelectListener3(Wizard_order_2_pro_p1 page, int which) {
    this.which = which;
    this.page = page;
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    // A disabled field passes the focus on to the next one
    switch (which) {
      case 0:
        // The disabled branch runs whether focus is gained or lost, and sends focus to
        // discountInput3.
        if (page.discountInput2.isEnabled()) {
          if (hasFocus) {
            page.discountInput2.requestFocus();
            page.discountInput2.selectAll();
            HelperApp.markDiscountField(page.discountInput2, page.customerLabel, "2");
          }
        } else {
          page.discountInput3.requestFocus();
        }
        break;
      default:
        if (page.fourthDiscountInput.isEnabled()) {
          if (hasFocus) {
            page.fourthDiscountInput.requestFocus();
            page.fourthDiscountInput.selectAll();
            HelperApp.markDiscountField(page.fourthDiscountInput, page.customerLabel, "4");
          }
        } else {
          // The same skip for the fourth field moves focus to discountInput5.
          page.discountInput5.requestFocus();
        }
        break;
    }
  }
}
