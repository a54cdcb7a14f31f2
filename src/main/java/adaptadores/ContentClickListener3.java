/*
 * Forwards every click on a view to the order list adapter's listener as onClickContent, passing
 * the clicked view along.
 */
package adaptadores;

import android.view.View;

public final class ContentClickListener3 implements View.OnClickListener {
    public final OrderListAdapter adapter;

    public ContentClickListener3(OrderListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        this.adapter.listener.onClickContent(v);
    }
}
