/*
 * Click handler that forwards the clicked view and a fixed position to the ClientAdapter's
 * item-menu listener.
 */
package adaptadores;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {

    public final ClientAdapter adapter;
    public final int position;

    public PositionClickListener(ClientAdapter clientAdapter, int position) {
        this.adapter = clientAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The position is fixed when the listener is created. It is not read from a holder when
        // the click happens.
        this.adapter.listener.onItemMenuClick(view, this.position);
    }
}
