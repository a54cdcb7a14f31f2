/*
 * Puts the row's number field in focus with all its text selected, so typing replaces it, and sets
 * the adapter's selectedPosition to -1.
 */
package adaptadores;

import android.view.View;

import viewholders.ProductDetailHolder;

public final class FocusSelectClickListener implements View.OnClickListener {
    public final ProductListAdapter2 owner;
    public final ProductDetailHolder binding;

    @Override
    public final void onClick(final View v) {
        binding.numberEdit.requestFocus();
        binding.numberEdit.selectAll();
        owner.selectedPosition = -1;
    }

    public FocusSelectClickListener(final ProductListAdapter2 owner, final ProductDetailHolder binding) {
        this.owner = owner;
        this.binding = binding;
    }
}
