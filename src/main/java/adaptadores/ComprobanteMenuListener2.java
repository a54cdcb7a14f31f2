/*
 * Shows a popup of voucher options beside a card's options image. Picking action_detalle passes
 * the clicked view's tag, which must be a String, to the ComprobantesAdapter listener's
 * onComprobanteSelected.
 */
package adaptadores;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.gartevik.glisergo.R;

import viewholders.InvoiceCardHolder;

public final class ComprobanteMenuListener2 implements View.OnClickListener {

    public final ComprobantesAdapter adapter;
    public final InvoiceCardHolder holder;

    @Override
    public final void onClick(final View view) {
        final PopupMenu popupMenu = new PopupMenu(adapter.context, holder.optionsImage);
        popupMenu.getMenuInflater().inflate(R.menu.menu_opciones_comprobantes, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem menuItem) {
                int i = R.id.action_detalle;
                // Only action_detalle triggers a callback. Other entries in
                // menu_opciones_comprobantes do nothing here.
                if (menuItem.getItemId() == i) {
                    adapter.listener.onComprobanteSelected((String) view.getTag());
                }
                // Every item counts as handled, including ones with no action, so the click is
                // consumed for the whole menu.
                return true;
            }
        });
        popupMenu.show();
    }

    public ComprobanteMenuListener2(ComprobantesAdapter adapter, InvoiceCardHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }



}
