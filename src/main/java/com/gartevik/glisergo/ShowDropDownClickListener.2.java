/*
 * On click, runs HelperApp.prepareDropdown with the order detail activity, then shows the given
 * field's suggestion list.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.AutoCompleteTextView;

import helper.HelperApp;

public final class ShowDropDownClickListener implements View.OnClickListener {
  public final Wizard_order_3_det wizard;
  public final AutoCompleteTextView campo;

  public ShowDropDownClickListener(Wizard_order_3_det wizard, AutoCompleteTextView campo) {
    this.wizard = wizard;
    this.campo = campo;
  }

  @Override
  public void onClick(View view) {
    Wizard_order_3_det actividad = wizard;
    HelperApp.prepareDropdown(actividad);
    campo.showDropDown();
  }
}
