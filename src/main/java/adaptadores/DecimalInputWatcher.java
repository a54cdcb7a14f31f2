package adaptadores;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

/**
 * Limits a cantidad field to two digits after the point. The counter lastPosition lives on this
 * watcher, so each row keeps its own count.
 */
public
final
class DecimalInputWatcher implements TextWatcher {

    public final CurvaAdapter owner;

    public final CurvaAdapter.CurvaViewHolder holder;

    private int lastPosition= -1;

    public DecimalInputWatcher(CurvaAdapter owner, CurvaAdapter.CurvaViewHolder holder) {
        this.owner= owner;
        this.holder= holder;
        return;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable e) {
        if (e.length() > 0) {
            String cantidadTexto= this.holder.cantidad.getText().toString();

            // A point at the place charAtFromEnd reports restarts the count at 0.
            if(UiHelpers.charFromEditableEnd(e, 1, cantidadTexto) == '.') this.lastPosition= 0;

            // A negative count, or text with no point, means no limit is applied.
            if (this.lastPosition < 0 || !cantidadTexto.contains("."))
                return;

            // Limita la entrada a dos decimales después del punto
            InputFilter[] keys= new InputFilter[1];

            // This fires on the third counted edit after a reset, because the reset edit already
            // increments to 1. setFilters replaces any earlier filters, so the length is frozen at
            // its current value.
            if (this.lastPosition == 2) {
                keys[0]= new InputFilter.LengthFilter(e.length());
                this.holder.cantidad.setFilters(keys);
            }
            this.lastPosition++;
        }
    }
}
