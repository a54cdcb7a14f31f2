package adaptadores;

import android.view.View;

/**
 * Mode 0 opens the item and any other mode opens its options. The view tag must hold the Integer
 * list position.
 */
public final class ActionClickListener implements View.OnClickListener {

     public final int mode;
     public final ClienteListAdapter adapter;

    @Override
    public final void onClick(View view) {
        switch(mode) {
            case 0:
                int position = (Integer) view.getTag();
                adapter.clienteListener.onItemClick(adapter.items.get(position));
                return;
            default:
                adapter.clienteListener.onItemOptions(adapter.items.get((Integer) view.getTag()));

        }
    }

    public ActionClickListener(ClienteListAdapter adapter1, int i) {
        mode = i;
        adapter = adapter1;
    }

}
