/*
 * Binds push authorization items to RecyclerView cards. Each card shows the item's title, subtitle
 * and vendor and client names, and its icon is tinted by the authorization state. Each bind
 * attaches three listeners built with this adapter and the current item: AutorizacionMenuListener
 * on the options icon, AutorizacionClickListener on the whole card, and AutorizacionDeleteListener
 * on the estado label. The adapter keeps the activity so the listeners and the color lookups have
 * a context, and it renders the autorizaciones list in the order given.
 */
package adaptadores;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import java.util.List;

import modelos.AutorizacionModel;
import modelos.UsuarioModel;

public final class PushNotificationAdapter extends RecyclerView.Adapter {

    public static final class PushNotificationViewHolder extends RecyclerView.ViewHolder {

        public final TextView titulo;

        public final TextView descripcion;
        public final TextView descripcion2;

        public final ImageView opciones;

        public final ImageView imagen;
        public final TextView estado;

        /**
         * Looks up each view once per holder. Only the views stored in fields are touched later by
         * onBindViewHolder.
         */
        public PushNotificationViewHolder(View view) {
            super(view);
            CardView cardview = view.findViewById(R.id.cardview_boton);

            imagen = view.findViewById(R.id.btn_imagen);
            titulo = view.findViewById(R.id.btn_titulo);
            descripcion = view.findViewById(R.id.btn_descripcion);
            descripcion2 = view.findViewById(R.id.btn_descripcion2);
            opciones = view.findViewById(R.id.imgOpciones);
            final ImageView estrella = view.findViewById(R.id.imgEstrella);

            TextView masInformacion = view.findViewById(R.id.tvMasInformacion);

            estado = view.findViewById(R.id.tvRojo);
            final TextView verde = view.findViewById(R.id.tvVerde);

        }
    }

    public PushNotificationAdapter(AppCompatActivity activity, List<AutorizacionModel> items, UsuarioModel usuario) {
        this.autorizaciones = items;
        this.usuario = usuario;
        this.activity = activity;
    }

    public final List<AutorizacionModel> autorizaciones;
    public final UsuarioModel usuario;
    public final AppCompatActivity activity;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card layout is inflated with the parent passed in but not attached, because
        // RecyclerView attaches the view itself.
        View view = UiHelpers.inflateLayoutAttach(parent, R.layout.item_card_notificacion_push, parent, false);
        return new PushNotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PushNotificationViewHolder holder = (PushNotificationViewHolder) viewHolder;
        AutorizacionModel item = autorizaciones.get(position);
        holder.titulo.setText(item.getTitle());
        holder.descripcion.setText(item.getSubtitle());
        holder.descripcion2.setVisibility(View.VISIBLE);

        // The icon resource is set and its tint is set or cleared on every bind, so a recycled
        // holder never keeps the previous item's color. A null estado would make the string switch
        // below throw a NullPointerException.
        holder.imagen.setImageResource(R.mipmap.carrito);

        // El color del icono depende del estado de la autorización
        switch (item.getEstadoautoriza()) {
            // Only estados "1", "2" and "3" set a tint. Any other value clears the icon's filter.
            case "2":
                holder.imagen.setColorFilter(androidx.core.content.ContextCompat.getColor(this.activity, R.color.noti_verde), PorterDuff.Mode.SRC_IN);
                break;
            case "3":
                holder.imagen.setColorFilter(androidx.core.content.ContextCompat.getColor(this.activity, R.color.noti_rojo), PorterDuff.Mode.SRC_IN);
                break;
            case "1":
                holder.imagen.setColorFilter(androidx.core.content.ContextCompat.getColor(this.activity, R.color.black), PorterDuff.Mode.SRC_IN);
                break;
            default:
                holder.imagen.clearColorFilter();
                break;
        }


        // For example, vendor "Ana" and client "Luis" show as "Vendedor: Ana" and "Cliente: Luis"
        // on two lines. A null name prints as "null".
        holder.descripcion2.setText("Vendedor: " + item.getNombrevendedor() + "\n" +
                "Cliente: " + item.getNombrecliente());

        // Listeners are recreated on every bind so that a recycled holder acts on the current
        // item, not on the one it showed before.
        AutorizacionMenuListener menuListener = new AutorizacionMenuListener(this, holder, item);
        holder.opciones.setOnClickListener(menuListener);


        holder.itemView.setOnClickListener(new AutorizacionClickListener(this, item));


        // Visibility is set explicitly on each bind so that the label shows even on a recycled
        // holder.
        holder.estado.setVisibility(View.VISIBLE);
        holder.estado.setOnClickListener(new AutorizacionDeleteListener(this, item));

    }


    @Override
    public int getItemCount() {
        // The count follows the list's current size, so changes to the list become visible once
        // the adapter is notified.
        return autorizaciones.size();
    }

}
