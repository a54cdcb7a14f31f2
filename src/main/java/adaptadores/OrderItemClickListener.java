package adaptadores;

import android.view.View;

import helper.HelperApp;

import viewholders.AuthorizationCardHolder;

/**
 * Opens the detail for items.get(index), passing the title, date and total as currently shown in
 * the row.
 */
public final class OrderItemClickListener implements View.OnClickListener {
    public final OrderListAdapter parent;
    /**
     * Fixed at construction, so it must still match the items list when the click happens.
     */
    public final int index;
    public final AuthorizationCardHolder binding;

    @Override
    public final void onClick(final View view) {
        HelperApp.showPedido(parent.context, parent.items.get(index),
                binding.titleText.getText().toString(), binding.dateText3.getText().toString(), binding.numberText.getText().toString());
    }

    public OrderItemClickListener(final OrderListAdapter parent, final int index, final AuthorizationCardHolder binding) {
        this.parent = parent;
        this.index = index;
        this.binding = binding;
    }
}
