package adaptadores;

import android.view.View;

/**
 * Mode 0 opens the item and any other mode opens its options. The view tag must hold the Integer
 * list position.
 */
public final class ActionClickListener implements View.OnClickListener {

     public final int mode;
     public final ClientAdapter adapter;

    @Override
    public final void onClick(View view) {
        switch(mode) {
            case 0:
                int position = (Integer) view.getTag();
                adapter.listener.onClientSelected(adapter.items.get(position), false);
                return;
            default:
                adapter.listener.onItemMenuClick(view, (Integer) view.getTag());

        }
    }

    public ActionClickListener(ClientAdapter adapter1, int i) {
        mode = i;
        adapter = adapter1;
    }

}
