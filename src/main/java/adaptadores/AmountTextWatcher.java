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
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Once the checked character is '.', selectedPosition restarts at 0 and counts each later
        // change. From 2 on, digits past the second decimal are removed. For example, "12.34"
        // followed by "5" goes back to "12.34".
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
                    // Keep at most two decimals once two decimals have been typed
                    if (selectedPosition >= 2) {
                        // Only the current text is trimmed; the field's filters are left as they are.
                        int extra = s.length() - s.toString().indexOf('.') - 3;
                        if (extra > 0) {
                            s.delete(s.length() - extra, s.length());
                        }
                    }
                    state.selectedPosition = selectedPosition + 1;
                }
            }
        }
    }
}
