package adaptadores;

import android.view.View;

import helper.HelperApp;
import viewholders.DeliveryFormHolder;

/**
 * Listener para mostrar el menú desplegable de las provincias en el formulario
 * de entrega. Antes llama a {@link HelperApp#hideKeyboard}.
 * <p>
 * Usado por {@link AddressAdapter}.
 */

public final class DropdownClickListener2 implements View.OnClickListener {

    public final DeliveryFormHolder holder;
    public final AddressAdapter owner;

    public DropdownClickListener2(AddressAdapter owner, DeliveryFormHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is closed before the province list opens, on every tap.
        HelperApp.hideKeyboard(owner.activity);
        holder.provinciaField.showDropDown();
    }

}
