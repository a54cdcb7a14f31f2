/*
 * Binds a RecyclerView of editable delivery address forms, one DeliveryFormHolder card per
 * DomicilioEntregaModel in the items list. The constructor reads province names once from the
 * provincias table into an ArrayAdapter that every card's province field reuses for autocomplete.
 * Binding fills each card from its model, then reads the ajustes map: for the freight fields "0"
 * hides the field, "1" shows and fills it, and "2" also marks it required, while "2" for
 * domicilio_entrega marks the address fields required. Each card's listeners get this adapter
 * together with the card's position or holder, and only the last card shows the add and remove
 * icons.
 */
package adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.AMClienteWanderActivity;
import com.gartevik.glisergo.R;

import helper.AppDatabase;
import viewholders.DeliveryFormHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import modelos.DomicilioEntregaModel;

//Adaptador para cada cardview de domicilio
public final class AddressAdapter extends BaseListAdapter<DomicilioEntregaModel, RecyclerView.ViewHolder> {

    /**
     * Taken from the parent view each time a holder is created, so it stays null until the first
     * onCreateViewHolder call.
     */
    public Context context;
    public final AMClienteWanderActivity activity;
    /**
     * Setting values by key. A missing key matches none of the "0"/"1"/"2" branches, so that field
     * keeps whatever visibility and text the card already had.
     */
    public final HashMap<String, String> ajustes;
    public final ArrayAdapter provinceAdapter;

    public AddressAdapter(List<DomicilioEntregaModel> domicilios, AMClienteWanderActivity activity, HashMap<String, String> ajustes) {
        super(domicilios);
        this.activity = activity;
        this.ajustes = ajustes;
        AppDatabase db = AppDatabase.getInstance(activity);
        // Column index 2 of each provincias row is taken as the province name. A null cursor
        // leaves the list empty, so the autocomplete offers nothing.
        Cursor cur = db.getTableRows("provincias");
        List<String> provinceNames = new ArrayList<>();
        if (cur != null) {
            while (cur.moveToNext()) {
                provinceNames.add(cur.getString(2));
            }
            cur.close();
        }
        this.provinceAdapter = new ArrayAdapter<>(this.activity, android.R.layout.simple_list_item_1, provinceNames);
    }

    /**
     * Upper-cases the text and strips only the trailing whitespace, leaving leading spaces: "
     * calle 5  " becomes "  CALLE 5".
     */
    public final String readUpperText(EditText editText) {
        return editText.getText().toString().toUpperCase().replaceFirst("\\s++$", "");
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View view = UiHelpers.inflateLayoutAttach(parent, R.layout.cardview_domicilio_entrega_wander, parent, false);
        return new DeliveryFormHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DeliveryFormHolder deliveryFormHolder = (DeliveryFormHolder) holder;

        // Cards are numbered from 1, so position 0 shows "Domicilio de Entrega Nro 1".
        deliveryFormHolder.tituloText.setText("Domicilio de Entrega Nro " + (position + 1));

        // Domicilio
        String domicilio = items.get(position).getDomicilio();
        deliveryFormHolder.domicilioField.setText(domicilio);


        String localidad = items.get(position).getLocalidad();
        deliveryFormHolder.localidadField.setText(localidad);


        String provincia = items.get(position).getProvincia();
        deliveryFormHolder.provinciaField.setText(provincia);

        // Pais

        String pais = items.get(position).getPais().equals("") ? "ARGENTINA" : items.get(position).getPais();
        // An empty country in the model shows as ARGENTINA in the field. The model itself is not
        // changed here.
        deliveryFormHolder.paisField.setText(pais);


        String codigo = items.get(position).getCPostal();
        deliveryFormHolder.codigoField.setText(codigo);


        // Setting "2" marks the address fields as required by appending " *" to each current hint that lacks it.
        // A null hint counts as empty.
        if (Objects.equals(this.ajustes.get("domicilio_entrega"), "2")) {
            String currentDomicilio = deliveryFormHolder.domicilioLayout.getHint() == null ? "" : deliveryFormHolder.domicilioLayout.getHint().toString();
            // The endsWith check stops a recycled card that is bound again from getting a second "
            // *".
            if (!currentDomicilio.endsWith(" *"))
                StringViewUtils.setHintConcat(currentDomicilio, " *", deliveryFormHolder.domicilioLayout);


            String currentLocalidad = deliveryFormHolder.localidadLayout.getHint() == null ? "" : deliveryFormHolder.localidadLayout.getHint().toString();
            if (!currentLocalidad.endsWith(" *"))
                StringViewUtils.setHintConcat(currentLocalidad, " *", deliveryFormHolder.localidadLayout);


            String currentProvincia = deliveryFormHolder.provinciaLayout.getHint() == null ? "" : deliveryFormHolder.provinciaLayout.getHint().toString();
            if (!currentProvincia.endsWith(" *"))
                StringViewUtils.setHintConcat(currentProvincia, " *", deliveryFormHolder.provinciaLayout);


            String currentPais = deliveryFormHolder.paisLayout.getHint() == null ? "" : deliveryFormHolder.paisLayout.getHint().toString();
            if (!currentPais.endsWith(" *"))
                StringViewUtils.setHintConcat(currentPais, " *", deliveryFormHolder.paisLayout);

            String currentCodigo = deliveryFormHolder.codigoLayout.getHint() == null ? "" : deliveryFormHolder.codigoLayout.getHint().toString();
            if (!currentCodigo.endsWith(" *"))
                StringViewUtils.setHintConcat(currentCodigo, " *", deliveryFormHolder.codigoLayout);

        }

        // Flete
        if (Objects.equals(this.ajustes.get("flete"), "0")) {
            // With "0" the field is hidden and not filled.
            deliveryFormHolder.fleteLayout.setVisibility(View.GONE);
        } else if (Objects.equals(this.ajustes.get("flete"), "1")) {
            deliveryFormHolder.fleteLayout.setVisibility(View.VISIBLE);
            // With "1" the field is shown and filled, and its hint is not touched.
            deliveryFormHolder.fleteField.setText(items.get(position).getFlete());


        } else if (Objects.equals(this.ajustes.get("flete"), "2")) {
            deliveryFormHolder.fleteLayout.setVisibility(View.VISIBLE);
            deliveryFormHolder.fleteField.setText(items.get(position).getFlete());
            String currentFlete = deliveryFormHolder.fleteLayout.getHint() == null ? "" : deliveryFormHolder.fleteLayout.getHint().toString();
            if (!currentFlete.endsWith(" *"))
                StringViewUtils.setHintConcat(currentFlete, " *", deliveryFormHolder.fleteLayout);
        }

        // flete_domicilio and flete_telefono follow the same "0"/"1"/"2" rule for the carrier's
        // address field and phone field.
        if (Objects.equals(this.ajustes.get("flete_domicilio"), "0")) {
            deliveryFormHolder.domicilioTransporteLayout.setVisibility(View.GONE);
        } else if (Objects.equals(this.ajustes.get("flete_domicilio"), "1")) {
            deliveryFormHolder.domicilioTransporteLayout.setVisibility(View.VISIBLE);
            deliveryFormHolder.domicilioTransporteField.setText(items.get(position).getDireccionTransporte());


        } else if (Objects.equals(this.ajustes.get("flete_domicilio"), "2")) {
            deliveryFormHolder.domicilioTransporteLayout.setVisibility(View.VISIBLE);
            deliveryFormHolder.domicilioTransporteField.setText(items.get(position).getDireccionTransporte());
            String currentDomicilioTransp = deliveryFormHolder.domicilioTransporteLayout.getHint() == null ? "" : deliveryFormHolder.domicilioTransporteLayout.getHint().toString();
            if (!currentDomicilioTransp.endsWith(" *"))
                StringViewUtils.setHintConcat(currentDomicilioTransp, " *", deliveryFormHolder.domicilioTransporteLayout);
        }

        if (Objects.equals(this.ajustes.get("flete_telefono"), "0")) {
            deliveryFormHolder.telefonoTransporteLayout.setVisibility(View.GONE);
        } else if (Objects.equals(this.ajustes.get("flete_telefono"), "1")) {
            deliveryFormHolder.telefonoTransporteLayout.setVisibility(View.VISIBLE);
            deliveryFormHolder.telefonoTransporteField.setText(items.get(position).getTelefonoTransporte());


        } else if (Objects.equals(this.ajustes.get("flete_telefono"), "2")) {
            deliveryFormHolder.telefonoTransporteLayout.setVisibility(View.VISIBLE);
            deliveryFormHolder.telefonoTransporteField.setText(items.get(position).getTelefonoTransporte());

            String currentFlete = deliveryFormHolder.telefonoTransporteLayout.getHint() == null ? "" : deliveryFormHolder.telefonoTransporteLayout.getHint().toString();
            if (!currentFlete.endsWith(" *"))
                StringViewUtils.setHintConcat(currentFlete, " *", deliveryFormHolder.telefonoTransporteLayout);
        }

        // El ultimo domicilio de la lista muestra los iconos de agregar y quitar
        if (position + 1 == getItemCount()) {
            // getItemCount is items.size(), so position + 1 equals it only for the last model.
            deliveryFormHolder.addIcon.setVisibility(View.VISIBLE);
            deliveryFormHolder.removeIcon.setVisibility(View.VISIBLE);
        } else {
            // Other cards hide both icons explicitly, since a recycled holder may have been bound
            // as the last card before.
            deliveryFormHolder.addIcon.setVisibility(View.GONE);
            deliveryFormHolder.removeIcon.setVisibility(View.GONE);
        }


        // Se agrega un nuevo form
        deliveryFormHolder.addIcon.setOnClickListener(new AgregarDomicilioClickListener(this, position, deliveryFormHolder));
        // Se elimina un form
        deliveryFormHolder.removeIcon.setOnClickListener(new DeleteItemClickListener(this, position));
        // This listener is created with the adapter, the position and the holder of this card, and
        // it is bound to the location icon.
        View.OnClickListener domicilioSaveClickListener = new DomicilioSaveClickListener(this, position, deliveryFormHolder);
        deliveryFormHolder.locationIcon.setOnClickListener(domicilioSaveClickListener);

        // Click (en la provincia) para mostar las provincias
        deliveryFormHolder.provinciaField.setOnClickListener(new DropdownClickListener2(this, deliveryFormHolder));

        //Adaptador de Provincia para el autocompletado
        deliveryFormHolder.provinciaField.setAdapter(this.provinceAdapter);

        // Each of the three text fields gets its own focus listener type, each built from this
        // adapter and the holder.
        deliveryFormHolder.domicilioField.setOnFocusChangeListener(new FocusTextListener(this, deliveryFormHolder));
        deliveryFormHolder.localidadField.setOnFocusChangeListener(new TextFieldFocusListener(this, deliveryFormHolder));
        deliveryFormHolder.paisField.setOnFocusChangeListener(new FocusChangeListener(this, deliveryFormHolder));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

}
