package adaptadores;

import android.view.View;

import com.gartevik.glisergo.AMClienteWanderActivity;

import modelos.DomicilioEntregaModel;
import viewholders.DeliveryFormHolder;

/**
 * Adds an empty delivery-address form directly below the row whose add button was clicked.
 */
public 
final 
class AgregarDomicilioClickListener implements View.OnClickListener {

    public final DeliveryFormHolder holder;

    public final AddressAdapter adapter;

    public AgregarDomicilioClickListener(AddressAdapter adapter_, int position_, DeliveryFormHolder holder_) {
        this.adapter = adapter_;
        this.position = position_;
        this.holder = holder_;
        return;
    }

    public final int position;

    @Override
    public void onClick(View v) {
        // position is the value captured when the row was bound, so the insert lands at that index
        // plus one.
        DomicilioEntregaModel newDomicilio = new DomicilioEntregaModel();
        // Añadir un nuevo domicilio uno después del actual
        this.adapter.insertItem(this.position + 1, newDomicilio);
        // Siempre ocultar el botón de agregar después de añadir uno nuevo
        this.holder.addIcon.setVisibility(View.GONE);
        //al agregar el formulario,  oculto el icono de eliminar
        this.holder.removeIcon.setVisibility(View.GONE);
        // Hacer scroll
        AMClienteWanderActivity activity = this.adapter.activity;
        // The index passed here is the last item, counted after the insert.
        activity.recyclerDomicilios.scrollToPosition(activity.domiciliosAdapter.getItemCount() - 1);
        return;
    }
}
