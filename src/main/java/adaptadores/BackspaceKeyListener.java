/*
 * Watches the delete key on a product row's numeric field and keeps the owning adapter's shared
 * selectedPosition counter in step with the deletion. It also replaces the field's input filters
 * with a single length filter.
 */
package adaptadores;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import viewholders.ProductDetailHolder;

public final class BackspaceKeyListener implements View.OnKeyListener {
    public final ProductDetailHolder holder;
    public final ProductListAdapter2 owner;

    public BackspaceKeyListener(ProductListAdapter2 productListAdapter, ProductDetailHolder productDetailHolder) {
        this.owner = productListAdapter;
        this.holder = productDetailHolder;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // On backspace with text present, selectedPosition
        // drops by one and the length filter is reset to maxEms. A '.' reported by
        // charFromStringEnd sets selectedPosition to 1.
        if (keyCode == KeyEvent.KEYCODE_DEL && !UiHelpers.isTextEmpty(this.holder.numberEdit)) {
            ProductListAdapter2 productListAdapter = this.owner;
            productListAdapter.selectedPosition--;
            InputFilter[] FilterArray = {new InputFilter.LengthFilter(this.holder.numberEdit.getMaxEms())};
            this.holder.numberEdit.setFilters(FilterArray);
            if (UiHelpers.charFromStringEnd(this.holder.numberEdit.getText().toString(), 1) == '.') {
                this.owner.selectedPosition = 1;
            }
        }
        // Returning false lets the EditText still handle the key, so the character is removed
        // after this code runs. The checks above therefore see the text as it was before the
        // deletion.
        return false;
    }
}
