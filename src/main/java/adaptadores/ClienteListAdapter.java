package adaptadores;

import android.view.View;
import android.view.ViewGroup;

import com.gartevik.glisergo.R;

import java.util.List;

import modelos.ClienteModel;

/**
 * The rows of the client list (ClienteLista). A tap hands the row to the list's
 * onItemMenuClick, which reads the client's keys from it and goes on to the chosen action; a long
 * tap opens the client's information. Inactive clients (enable "0") are shown only with
 * mostrarInactivos.
 */
public final class ClienteListAdapter extends BaseListAdapter<ClienteModel, ClientDetailHolder> {

    /** What the hosting screen does with a client of the list. */
    public interface ClienteListener {
        void onClienteDetail(ClienteModel cliente);

        void onClienteSelected(ClienteModel cliente);

        void onClientePhone(ClienteModel cliente);

        void onClienteNote(ClienteModel cliente);

        void onClienteShare(ClienteModel cliente);

        void onClienteEdit(ClienteModel cliente);

        void onGeolocalizarCliente(int position, View view, boolean checked);
    }

    /** True when the list picks a client to edit ("modificar cliente"). */
    public final boolean seleccion;
    public final String empresa;
    public final boolean mostrarInactivos;
    public final boolean superUsuario;
    public ClienteListener listener;

    public ClienteListAdapter(List<ClienteModel> clientes, boolean seleccion, String empresa, boolean mostrarInactivos, boolean superUsuario) {
        super(clientes);
        this.seleccion = seleccion;
        this.empresa = empresa;
        this.mostrarInactivos = mostrarInactivos;
        this.superUsuario = superUsuario;
    }

    @Override
    public ClientDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The hosting screen listens to its rows.
        if (listener == null && parent.getContext() instanceof ClienteListener) listener = (ClienteListener) parent.getContext();
        return new ClientDetailHolder(UiHelpers.inflateLayoutAttach(parent, R.layout.cardview_cliente, parent, false));
    }

    @Override
    public void onBindViewHolder(final ClientDetailHolder holder, int position) {
        final ClienteModel cliente = items.get(position);
        holder.title.setText(cliente.getName());
        holder.code.setText(cliente.getIdentificador().isEmpty() ? cliente.getIdweb() : cliente.getIdentificador());
        holder.identificador.setText(cliente.getIdentificador());
        holder.idweb.setText(cliente.getIdweb());
        holder.lat.setText(cliente.getRws_lat());
        holder.lng.setText(cliente.getRws_lng());
        holder.itemView.setVisibility(mostrarInactivos || !"0".equals(cliente.getEnable()) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seleccion && listener != null) listener.onClienteEdit(cliente);
                else if (v.getContext() instanceof ClientAdapter.ClientListener)
                    ((ClientAdapter.ClientListener) v.getContext()).onItemMenuClick(holder.itemView, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) listener.onClienteDetail(cliente);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
