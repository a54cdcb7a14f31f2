package adaptadores;

import android.view.View;

import modelos.ClienteModel;

public final class ClientTagClickListener implements View.OnClickListener {
    public final TareasListAdapter adapter;

    public ClientTagClickListener(final TareasListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View view) {
        final TareasListAdapter adapter = this.adapter;
        // The clicked view's tag must hold a ClienteModel. A null tag is passed on as null.
        adapter.listener.onClientSelected((ClienteModel) view.getTag());
    }
}
