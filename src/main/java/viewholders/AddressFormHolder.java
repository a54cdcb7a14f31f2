/*
 * Holds the widgets of one address entry row: the domicilio, localidad, provincia, pais and codigo
 * inputs and the add and remove icons. Each is looked up once with findViewById in the
 * constructor, so binding code reuses these references instead of searching the view tree again.
 */
package viewholders;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import com.gartevik.glisergo.R;

public final class AddressFormHolder extends BaseCardHolder {
    public final EditText domicilioField;
    public final EditText localidadField;
    public final AutoCompleteTextView provinciaField;
    public final EditText paisField;
    public final EditText codigoField;
    public final ImageView addIcon;
    public final ImageView removeIcon;

    /**
     * Each field is null if the inflated layout lacks that id.
     */
    public AddressFormHolder(View v) {
        super(v);

        this.domicilioField = v.findViewById(R.id.dom);
        this.localidadField = v.findViewById(R.id.loc);
        this.provinciaField = v.findViewById(R.id.prov);
        this.paisField = v.findViewById(R.id.pais);
        this.codigoField = v.findViewById(R.id.cc);
        this.addIcon = v.findViewById(R.id.add);
        this.removeIcon = v.findViewById(R.id.remove);
    }
}
