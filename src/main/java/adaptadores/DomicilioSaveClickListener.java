package adaptadores;

import android.view.View;

import modelos.DomicilioEntregaModel;
import viewholders.DeliveryFormHolder;

/** Saves edited delivery-address fields back into the model and updates the activity state. */
public final class DomicilioSaveClickListener implements View.OnClickListener {
    public final AddressAdapter adapter;
    /**
     * The position is fixed when the listener is created and indexes adapter.addresses directly.
     */
    public final int position;
    public final DeliveryFormHolder holder;

    public DomicilioSaveClickListener(AddressAdapter adapter,
                               int position,
                               DeliveryFormHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // model and adapter.items.get(position) are the same object, so all four setters
        // change it in place.
        DomicilioEntregaModel model = adapter.items.get(position);
        model.setDomicilio(holder.domicilioField.getText().toString());
        adapter.items.get(position).setLocalidad(holder.localidadField.getText().toString());
        adapter.items.get(position).setProvincia(holder.provinciaField.getText().toString());
        adapter.items.get(position).setPais(holder.paisField.getText().toString());
        // The activity gets the model only after all four fields have been written.
        adapter.activity.openGeolocation(position, adapter.items.get(position));
    }
}
