/*
 * Removes an address row only while more than one row remains; otherwise it shows a toast refusing
 * to delete the last item. After a removal it shows the add and remove icons on the row before the
 * removed position, and scrolls the activity's address list to its last row.
 */
package adaptadores;

import android.view.View;
import android.widget.Toast;

import com.gartevik.glisergo.AMClienteWanderActivity;

import viewholders.DeliveryFormHolder;

public final class DeleteItemClickListener implements View.OnClickListener {
    public final AddressAdapter adapter;
    public final int position;

    public DeleteItemClickListener(AddressAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.getItemCount() > 1) {
            final int pos = position;

            adapter.removeItem(pos);

            final AMClienteWanderActivity activity = this.adapter.activity;
            // The holder is null when the row before is not laid out, hence the check before
            // touching its icons.
            final DeliveryFormHolder ADDFORMH = (DeliveryFormHolder) activity.recyclerDomicilios.findViewHolderForAdapterPosition(pos - 1);
            if (null != ADDFORMH){
                ADDFORMH.addIcon.setVisibility(View.VISIBLE);
                ADDFORMH.removeIcon.setVisibility(View.VISIBLE);
            }
            activity.recyclerDomicilios.scrollToPosition(activity.domiciliosAdapter.getItemCount() - 1);

        } else
            Toast.makeText(adapter.context, "No se puede eliminar el último item.", Toast.LENGTH_LONG).show();
    }
}
