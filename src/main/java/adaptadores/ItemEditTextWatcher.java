/*
 * After every edit, sends the edit_item text found inside layout to the owner's listener as slot 2
 * of field index. It then flags the field with an error when the text is empty and entry 4 of
 * values is "1".
 */
package adaptadores;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gartevik.glisergo.R;

import java.util.List;

public final class ItemEditTextWatcher implements TextWatcher {

    public final ProductAdapter3 owner;
    public final int index;
    public final LinearLayout layout;
    public final List values;

    public ItemEditTextWatcher(ProductAdapter3 owner, int index, LinearLayout layout, List values) {
        this.owner = owner;
        this.index = index;
        this.layout = layout;
        this.values = values;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The value is sent before validation, even when it is empty. values.get(4) is read only
        // when the text is empty, and it must then be a String or the cast throws.
        owner.listener.setFieldValue(index, 2, ((EditText)layout.findViewById(R.id.edit_item)).getText().toString());
        //validacion OBLIGATORIO
        if(editable.length() == 0 && ((String)values.get(4)).equals("1"))
            ((EditText)layout.findViewById(R.id.edit_item)).setError("Debe ingresar un dato");
    }
}
