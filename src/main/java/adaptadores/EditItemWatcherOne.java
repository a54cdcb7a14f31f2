/*
 * After each edit, passes the field's current text to the adapter listener as column 1 of the row
 * at index, and flags a required field left empty. It differs from EditItemWatcherZero only in
 * that column number.
 */
package adaptadores;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gartevik.glisergo.R;

import java.util.List;

public final class EditItemWatcherOne implements TextWatcher {
    public final ProductAdapter3 owner;
    public final int index;
    public final LinearLayout layout;
    public final List<String> values;

    public EditItemWatcherOne(ProductAdapter3 owner, int i, LinearLayout v, List<String> values) {
        this.owner = owner;
        this.index = i;
        this.layout = v;
        this.values = values;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        this.owner.listener.setFieldValue(this.index, 1, ((EditText)this.layout.findViewById(R.id.edit_item)).getText().toString());
        // values.get(4) equal to "1" marks the field as required, so values needs at least five
        // entries. The empty text is still passed on before the error is set.
        if (s.length() == 0 && this.values.get(4).equals("1")) {
            ((EditText)this.layout.findViewById(R.id.edit_item)).setError("Debe ingresar un dato");
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) { }
}
