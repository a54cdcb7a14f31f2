/*
 * Handles a tap by hiding the soft keyboard for the owning adapter's activity, then opening the
 * dropdown list of the holder's provinciaField.
 */
package adaptadores;

import android.view.View;

import helper.HelperApp;

import viewholders.AddressFormHolder;

public final class DropdownClickListener implements View.OnClickListener {

    public final DomicilioEntregaAdapter owner;
    public final AddressFormHolder holder;

    public DropdownClickListener(DomicilioEntregaAdapter owner, AddressFormHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        HelperApp.hideKeyboard(owner.activity);
        holder.provinciaField.showDropDown();
    }
}
