/*
 * Lists QR entries in a RecyclerView, one item_mercadopago_qr card each, showing the entry's name
 * and wiring the QR image to a QrClickListener. The user, account, local and activity given to the
 * constructor are kept as public fields, next to the qrList whose size sets the row count.
 */
package adaptadores;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import java.util.ArrayList;
import java.util.List;

import modelos.MPCuentaModel;
import modelos.MPLocalModel;
import modelos.MPQrModel;
import modelos.UsuarioModel;

public final class QrAdapter extends RecyclerView.Adapter {
    /**
     * Read by getItemCount and onBindViewHolder; positions index straight into it.
     */
    public final List<MPQrModel> qrList;
    public final UsuarioModel usuario;
    public final MPLocalModel local;
    public final MPCuentaModel cuenta;
    public final AppCompatActivity activity;

    public QrAdapter(final ArrayList<MPQrModel> qrList, final AppCompatActivity appCompatActivity,
                     final UsuarioModel usuario, final MPCuentaModel cuenta,
                     final MPLocalModel local) {

        this.qrList = qrList;
        this.usuario = usuario;
        this.activity = appCompatActivity;
        this.local = local;
        this.cuenta = cuenta;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {

        View layoutView = UiHelpers.inflateLayoutAttach(parent, R.layout.item_mercadopago_qr, parent, false);
        return new QrViewHolder(layoutView);
    }

    @Override
    public final int getItemCount() {
        return qrList.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QrViewHolder holder2 = (QrViewHolder)holder;

        MPQrModel model = qrList.get(position);
        holder2.nombreLocal.setText(model.getName());

        // A new listener on each bind captures this adapter and the entry itself, so the click
        // acts on the bound model rather than on a position.
        holder2.imgQr.setOnClickListener(new QrClickListener(this, model));
    }

    /**
     * Keeps the name text and the QR image view that the binder fills and wires.
     */
    public static final class QrViewHolder extends RecyclerView.ViewHolder {
        public final TextView nombreLocal;
        public final ImageView imgQr;

        public QrViewHolder(View itemView) {
            super(itemView);
            nombreLocal = itemView.findViewById(R.id.tvNombreLocal);
            RecyclerView recyclerView = itemView.findViewById(R.id.recyclerView);
            imgQr = itemView.findViewById(R.id.imgVerQr);
        }
    }
}
