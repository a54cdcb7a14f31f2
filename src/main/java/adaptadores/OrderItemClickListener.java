package adaptadores;

import android.view.View;

import helper.HelperApp;

import viewholders.OrderViewHolder;

/**
 * Opens the detail for orders.get(index), passing the number, date and total as currently shown in
 * the row.
 */
public final class OrderItemClickListener implements View.OnClickListener {
    public final OrderListAdapter parent;
    /**
     * Fixed at construction, so it must still match the orders list when the click happens.
     */
    public final int index;
    public final OrderViewHolder binding;

    @Override
    public final void onClick(final View view) {
        HelperApp.showOrderDetail(parent.context, parent.orders.get(index),
                binding.numberText.getText().toString(), binding.dateText3.getText().toString(), binding.totalText.getText().toString());
    }

    public OrderItemClickListener(final OrderListAdapter parent, final int index, final OrderViewHolder binding) {
        this.parent = parent;
        this.index = index;
        this.binding = binding;
    }
}
