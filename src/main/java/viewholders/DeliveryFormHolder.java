/*
 * Caches the widgets of a delivery address form row: a title, the domicilio, localidad, provincia,
 * pais and codigo inputs with their TextInputLayout wrappers, add, remove and location icons, a
 * flete input with its layout, and telefono and domicilio inputs for transporte with their
 * layouts. Each reference is looked up once in the constructor and kept in a final field. Binding
 * code can then show, hide or flag errors on a wrapper while reading the EditText inside it, with
 * no further view searches.
 */
package viewholders;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.gartevik.glisergo.R;

public final class DeliveryFormHolder extends BaseCardHolder {
    public final TextView tituloText;
    public final EditText domicilioField;
    public final EditText localidadField;
    public final AutoCompleteTextView provinciaField;
    public final EditText paisField;
    public final EditText codigoField;
    public final ImageView addIcon;
    public final ImageView removeIcon;
    public final ImageView locationIcon;

    public final TextInputLayout fleteLayout;
    public final TextInputLayout domicilioLayout;
    public final TextInputLayout provinciaLayout;
    public final TextInputLayout localidadLayout;
    public final TextInputLayout paisLayout;
    public final TextInputLayout codigoLayout;
    public final EditText fleteField;

    public final TextInputLayout telefonoTransporteLayout;
    public final TextInputLayout domicilioTransporteLayout;
    public final EditText telefonoTransporteField;
    public final EditText domicilioTransporteField;

    /**
     * Every lookup goes through the view passed in, so the holder describes only that row. A field
     * is null if its id is absent from the inflated layout, and a view of an unexpected class
     * throws ClassCastException when it is assigned.
     */
    public DeliveryFormHolder(View v) {
        super(v);
        this.tituloText = v.findViewById(R.id.txt_titulo_domicilio_entrega);
        this.domicilioField = v.findViewById(R.id.dom);
        this.localidadField = v.findViewById(R.id.loc);
        this.provinciaField = v.findViewById(R.id.prov);
        this.paisField = v.findViewById(R.id.pais);
        this.codigoField = v.findViewById(R.id.cc);
        this.addIcon = v.findViewById(R.id.add);
        this.removeIcon = v.findViewById(R.id.remove);
        this.locationIcon = v.findViewById(R.id.location);
        this.fleteLayout = v.findViewById(R.id.til_flete);
        this.domicilioLayout = v.findViewById(R.id.til_domicilio);
        this.provinciaLayout = v.findViewById(R.id.til_provincia);
        this.localidadLayout = v.findViewById(R.id.til_localidad);
        this.paisLayout = v.findViewById(R.id.til_pais);
        this.codigoLayout = v.findViewById(R.id.til_codigo);
        this.fleteField = v.findViewById(R.id.flete);
        this.telefonoTransporteLayout = v.findViewById(R.id.til_telefono_transporte);
        this.domicilioTransporteLayout = v.findViewById(R.id.til_domicilio_transporte);
        this.telefonoTransporteField = v.findViewById(R.id.telefono_transporte);
        this.domicilioTransporteField = v.findViewById(R.id.domicilio_transporte);
    }
}
