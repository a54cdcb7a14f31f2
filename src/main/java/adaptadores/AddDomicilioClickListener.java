/*
 * Inserts an empty DomicilioEntregaModel into the owning adapter at the stored position, then
 * scrolls the activity's address list to its last row.
 */
package adaptadores;

import android.view.View;

import com.gartevik.glisergo.AMClientesActivity;

import modelos.DomicilioEntregaModel;

public final class AddDomicilioClickListener implements View.OnClickListener {
    public final DomicilioEntregaAdapter owner;
    public final int position;

    @Override
    public final void onClick(View v) {
        DomicilioEntregaModel model = new DomicilioEntregaModel();
        this.owner.insertItem(this.position, model);
        AMClientesActivity activity = this.owner.activity;
        // The count is read after the insert, so count minus one is the index of the last row
        // including the new one.
        activity.domicilioRecycler.scrollToPosition(activity.domicilioAdapter.getItemCount() - 1);
    }

    public AddDomicilioClickListener(DomicilioEntregaAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }
}
