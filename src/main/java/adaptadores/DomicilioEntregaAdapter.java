/*
 * Shows each delivery address as an editable card in a RecyclerView. The constructor reads every
 * province name from the local "provincias" table into one dropdown adapter, which every card's
 * province field then shares. For each row, onBindViewHolder copies the model's address, locality,
 * province, country and postal code into the AddressFormHolder. It also attaches click and focus
 * listeners that get this adapter plus the row position or holder, so they can reach the shared
 * list, the activity and getUpperCaseText.
 */
package adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.AMClientesActivity;
import com.gartevik.glisergo.R;

import helper.AppDatabase;

import java.util.ArrayList;
import java.util.List;

import modelos.DomicilioEntregaModel;
import viewholders.AddressFormHolder;

/**
 * Items come from BaseListAdapter; position in that list is also the index that the add and delete
 * listeners act on.
 */
public final class DomicilioEntregaAdapter extends BaseListAdapter<DomicilioEntregaModel, RecyclerView.ViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder, so it stays null until the first card is
     * created.
     */
    public Context context;
    public final ArrayAdapter provinceAdapter;
    public final AMClientesActivity activity;

    public DomicilioEntregaAdapter(List<DomicilioEntregaModel> items, AMClientesActivity activity) {
        super(items);
        this.activity = activity;
        // Column index 2 holds the province name; the cursor is closed after the loop, and a null
        // cursor leaves the dropdown empty.
        Cursor cProvinces = AppDatabase.getInstance(activity).getTableRows("provincias");
        ArrayList<String> provinceList = new ArrayList<>();
        if (cProvinces != null) {
            // The first moveToNext on a fresh cursor lands on row one, so the do-while reads every
            // row; an empty table adds nothing.
            if (cProvinces.moveToNext()) {
                do {
                    provinceList.add(cProvinces.getString(2));
                } while (cProvinces.moveToNext());
            }
            cProvinces.close();
        }
        //layout for each item in the dropdown
        provinceAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, provinceList);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();
        View v = UiHelpers.inflateLayoutAttach(parent, R.layout.cardview_domicilio_entrega, parent, false);

        return new AddressFormHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        AddressFormHolder address = (AddressFormHolder) holder;
        // All five fields are set on every bind because recycled holders still show the previous
        // row's text.
        address.domicilioField.setText(items.get(position).getDomicilio());

        String sLocalidad = items.get(position).getLocalidad();
        address.localidadField.setText(sLocalidad);

        String sProvincia = items.get(position).getProvincia();
        address.provinciaField.setText(sProvincia);

        // A country stored as an empty string is shown as "ARGENTINA"; any other stored value is
        // shown as is.
        String sPais = items.get(position).getPais().equals("") ? "ARGENTINA" : items.get(position).getPais();
        address.paisField.setText(sPais);

        String sCPostal = items.get(position).getCPostal();
        address.codigoField.setText(sCPostal);

        // Both listeners capture the position at bind time, which stays correct only while the
        // list is re-bound after each change.
        AddDomicilioClickListener addDomicilioClickListener = new AddDomicilioClickListener(this, position);
        address.addIcon.setOnClickListener(addDomicilioClickListener);

        EliminarItemClickListener deleteAddressClickListener = new EliminarItemClickListener(this, position);
        address.removeIcon.setOnClickListener(deleteAddressClickListener);

        DropdownClickListener dropdownClickListener = new DropdownClickListener(this, address);
        address.provinciaField.setOnClickListener(dropdownClickListener);

        // One adapter instance serves all cards, so every province dropdown shows the same list
        // loaded at construction.
        address.provinciaField.setAdapter(provinceAdapter);

        EditTextFocusListener capitalizar = new EditTextFocusListener(this, address);
        address.domicilioField.setOnFocusChangeListener(capitalizar);

        FieldFocusListener localidadFocusListener = new FieldFocusListener(this, address);
        address.localidadField.setOnFocusChangeListener(localidadFocusListener);


        FocusFormatListener capitalizePais = new FocusFormatListener(this, address);
        address.paisField.setOnFocusChangeListener(capitalizePais);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public final String getUpperCaseText(EditText field) {

        String fieldText = field.getText().toString();

        // The possessive "\\s++$" strips only trailing whitespace, so "  calle 9  " becomes "
        // CALLE 9" with the leading spaces kept.
        return fieldText.toUpperCase().replaceFirst("\\s++$", "");

    }
}
