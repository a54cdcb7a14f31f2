package adaptadores;

import android.view.View;

/**
 * A client row's contact icons: mode 0 is the e-mail icon (the list's onClientePhone writes to the
 * client) and any other mode the phone icon (onClienteShare calls it). The view tag must hold the
 * Integer list position.
 */
public final class ActionClickListener implements View.OnClickListener {

     public final int mode;
     public final ClienteListAdapter adapter;

    @Override
    public final void onClick(View view) {
        switch(mode) {
            case 0:
                int position = (Integer) view.getTag();
                adapter.clienteListener.onClientePhone(adapter.items.get(position));
                return;
            default:
                adapter.clienteListener.onClienteShare(adapter.items.get((Integer) view.getTag()));

        }
    }

    public ActionClickListener(ClienteListAdapter adapter1, int i) {
        mode = i;
        adapter = adapter1;
    }

}
