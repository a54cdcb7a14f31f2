package adaptadores;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

import viewholders.ProductDetailHolder;

public final class AmountTextWatcher implements TextWatcher {
    public final ProductListAdapter2 state;
    public final ProductDetailHolder holder;

    public AmountTextWatcher(ProductListAdapter2 state, ProductDetailHolder holder) {
        this.state = state;
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Once the checked character is '.', selectedPosition restarts at 0 and counts each later
        // change. At 2 the length is locked. For example, "12.3" followed by "4" locks "12.34" at
        // five characters.
        if (s.length() > 0) {
            ProductDetailHolder holder = this.holder;
            String editTextString =  holder.numberEdit.getText().toString();
            char charAtPosition = UiHelpers.charFromEditableEnd(s,1,editTextString);
            ProductListAdapter2 state = this.state;

            if (charAtPosition == '.') {
                state.selectedPosition = 0;
            }
            // A negative selectedPosition stops the counting until a '.' resets it.
            if (state.selectedPosition >= 0) {
                if (editTextString.contains(".")) {
                    int selectedPosition = state.selectedPosition;
                    // Limit the input length once two decimals have been typed
                    if (selectedPosition == 2) {
                        // setFilters replaces any filters the field already had, and nothing here
                        // removes the lock.
                        holder.numberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(s.length())});
                    }
                    state.selectedPosition = selectedPosition + 1;
                }
            }
        }
    }
}
