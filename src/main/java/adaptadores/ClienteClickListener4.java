package adaptadores;

import android.view.View;
import android.widget.TextView;

import com.gartevik.glisergo.R;

import java.util.Iterator;

import modelos.ClienteModel;
import viewholders.ClientDetailHolder;

/**
 * On click, finds the client whose identificador equals the text shown in the row. A tipo of 0 (the
 * row's options button) opens that client's options; any other tipo (its address icon) opens its
 * delivery addresses. Clients with a null name or identificador are skipped, and the first match
 * wins.
 */
public 
final 
class ClienteClickListener4 implements View.OnClickListener {
    
    public final ClienteListAdapter host;
    
    public final ClientDetailHolder holder;
    
    public final int tipo;
    
    @SuppressWarnings("SameParameterValue")
    public ClienteClickListener4(ClienteListAdapter hostx, ClientDetailHolder holder_, int position_, int tipo_) {
        this.tipo= tipo_;
        this.host= hostx;
        this.holder= holder_;
        return;
    }

    @Override
    public void onClick(View v) {
        switch (this.tipo) {
            case 0: {
                String id = ((TextView) this.holder.itemView.findViewById(R.id.identificador)).getText().toString();
                Iterator<ClienteModel> iterator = this.host.items.iterator();

                ClienteModel c;
                do {
                    if (!iterator.hasNext()) {
                        // With no match, onClientSelected is still called, with null.
                        c = null;
                        break;
                    }
                    c = iterator.next();
                } while (c.getName() == null || c.getIdentificador() == null || !c.getIdentificador().equals(id));

                (this.host.clienteListener).onClientSelected(c, false);
                return;
            }
            default: {
                String id = ((TextView) this.holder.itemView.findViewById(R.id.identificador)).getText().toString();
                Iterator iterator = this.host.items.iterator();

                ClienteModel c;
                do {
                    if (!iterator.hasNext()) {
                        // With no match, nothing is selected.
                        return;
                    }
                    c = (ClienteModel)iterator.next();
                    //esta comprobando que los clientes tengan instanciadas las variables correspondientes
                } while(c.getName() == null || c.getIdentificador() == null || !c.getIdentificador().equals(id));

                (this.host.clienteListener).onClienteNote(c);
                return;
            }
        }

    }
}
