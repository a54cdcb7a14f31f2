/*
 * Resolves a tapped delivery-address card to its model by matching the card's identificador text
 * against the adapter's items, then reports it with the editable flag to the adapter's listener.
 */
package adaptadores;

import android.view.View;
import android.widget.TextView;

import com.gartevik.glisergo.R;

import modelos.DomicilioEntregaModel;

import viewholders.ContactCardHolder;

/**
 * When several items share the code, the loop runs to the end and the last match is reported; with
 * no match, or only null codes, nothing is reported.
 */
public final class DomicilioClickListener implements View.OnClickListener {

    public final DomicilioAdapter adapter;
    public final ContactCardHolder holder;
    public final boolean editable;

    public DomicilioClickListener(DomicilioAdapter adapter, ContactCardHolder holder, boolean editable) {
        this.adapter = adapter;
        this.holder = holder;
        this.editable = editable;
    }

    @Override
    public final void onClick(View v) {
        // The code is read from the row's visible identificador TextView, so that text must equal
        // the item's getCodigo exactly to match.
        String codigo = ((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString();
        DomicilioAdapter a = adapter;

        DomicilioEntregaModel selected = null;
        for (DomicilioEntregaModel item : a.items) {
            boolean matches = (item.getCodigo() != null && item.getCodigo().equals(codigo));
            if (matches)    {
                selected = item;
            }
        }
        if (selected != null) {
            a.listener.onDomicilioSelected(selected, this.editable);
        }
    }
}
