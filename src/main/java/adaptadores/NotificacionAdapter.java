/*
 * Shows push notifications as cards in a RecyclerView for a given user. Each bind fills the title,
 * a truncated one-line description, and an image loaded through Glide or a local icon. It also
 * fills a fecha text whose content depends on mostrarSoloFecha and the notification's endPoint and
 * idGliser. A row's options icon stays visible only when the notification's email equals the
 * user's mail. Tapping the card hands the notification to NotificacionClickListener, and tapping
 * the icon hands it to BorrarNotificacionListener.
 */
package adaptadores;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import modelos.NotificacionModel;
import modelos.UsuarioModel;

public final class NotificacionAdapter extends RecyclerView.Adapter {
    public final List<NotificacionModel> notificaciones;
    public final UsuarioModel usuario;
    public final AppCompatActivity activity;
    /**
     * When true, fecha shows only the formatted creation time; otherwise the recipient description
     * comes first.
     */
    public final boolean mostrarSoloFecha;

    public NotificacionAdapter(final ArrayList<NotificacionModel> notificaciones,
                               final AppCompatActivity appCompatActivity, final UsuarioModel usuario,
                               final boolean mostrarSoloFecha) {

        this.notificaciones = notificaciones;
        this.usuario = usuario;
        this.activity = appCompatActivity;
        this.mostrarSoloFecha = mostrarSoloFecha;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {

        View layoutView = UiHelpers.inflateLayoutAttach(parent, R.layout.item_card_notificacion_push, parent, false);
        return new NotificacionViewHolder(layoutView);
    }

    @Override
    public final int getItemCount() {
        return notificaciones.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificacionViewHolder holder2 = (NotificacionViewHolder)holder;

        NotificacionModel notificacion = notificaciones.get(position);

        holder2.titulo.setText(notificacion.titulo);

        holder2.descripcion.setSingleLine();
        // setSingleLine keeps the description to one line; the text is first passed through
        // HelperApp.truncateText with 50.
        holder2.descripcion.setText(HelperApp.truncateText(50, notificacion.descripcion));

        // An empty imagen shows the bundled icon at 70% opacity. Alpha is set in both branches
        // because recycled holders keep the previous value, and a null imagen makes this check
        // throw.
        if(notificacion.imagen.equals("")) {
            holder2.imagen.setAlpha(0.7f);
            holder2.imagen.setImageResource(R.mipmap.notificacion_push);
        } else {
            holder2.imagen.setAlpha(1f);
            RequestBuilder<Drawable> request = Glide.with(activity).load(notificacion.imagen);
            // shared circle-crop request options, built once by Glide and reused
            request.apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(holder2.imagen);
        }

        holder2.fecha.setVisibility(View.VISIBLE);
        // Uses the pattern dd/MM/yyyy HH:mm, and "hs" is appended to every formatted time.
        // fechaCreada must be a Date or a Number for format to accept it.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        if(mostrarSoloFecha) {
            holder2.fecha.setText(sdf.format(notificacion.fechaCreada) + "hs");
            holder2.opciones.setVisibility(View.GONE);
        } else {
            // Three cases: all users of "glisergo", one recipient by email, or all users of an
            // endPoint. An empty endPoint matches none, so fecha shows only the date.
            if(notificacion.endPoint.equals("glisergo") && notificacion.idGliser.equals("")) {
                // Reached only when endPoint is "glisergo" and idGliser is empty. "glisergo" with
                // a non-empty idGliser falls to the Email branch, whose test only needs both
                // fields non-empty.
                holder2.fecha.setText("Enviada a todos los usuarios\n" +
                        sdf.format(notificacion.fechaCreada) + "hs");
            } else if(!notificacion.endPoint.equals("") && !notificacion.idGliser.equals("")) {
                holder2.fecha.setText("Email: " + notificacion.email + "\nEnd Point: " +
                        notificacion.endPoint + "\n" + sdf.format(notificacion.fechaCreada) + "hs");
            } else if(!notificacion.endPoint.equals("") && notificacion.idGliser.equals("")) {
                holder2.fecha.setText("Usuarios del End Point: " + notificacion.endPoint + "\n" +
                                sdf.format(notificacion.fechaCreada) + "hs");
            } else {
                holder2.fecha.setText(sdf.format(notificacion.fechaCreada) + "hs");
            }

            holder2.opciones.setVisibility(View.VISIBLE);
        }

        // This check runs after both branches above, so it alone decides whether opciones is
        // visible: only when the notification's email matches the user's mail.
        if(notificacion.email.equals(usuario.getMail())) {
            holder2.opciones.setVisibility(View.VISIBLE);
        } else {
            holder2.opciones.setVisibility(View.GONE);
        }
        // Listeners are replaced on every bind and capture the notification object, not the
        // position.
        holder2.opciones.setOnClickListener(new BorrarNotificacionListener(this, notificacion));

        holder2.itemView.setOnClickListener(new NotificacionClickListener(this, notificacion));
    }

    /**
     * Holds the views of item_card_notificacion_push; fecha is bound to the btn_descripcion2 view.
     */
    public static final class NotificacionViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imagen;
        public final TextView titulo;
        public final TextView descripcion;
        public final TextView fecha;
        public final ImageView opciones;

        public NotificacionViewHolder(View itemView) {
            super(itemView);
            CardView cardView = itemView.findViewById(R.id.cardview_boton);
            imagen = itemView.findViewById(R.id.btn_imagen);
            titulo = itemView.findViewById(R.id.btn_titulo);
            descripcion = itemView.findViewById(R.id.btn_descripcion);
            fecha = itemView.findViewById(R.id.btn_descripcion2);
            opciones = itemView.findViewById(R.id.imgOpciones);
            ImageView estrella = itemView.findViewById(R.id.imgEstrella);
            TextView masInformacion = itemView.findViewById(R.id.tvMasInformacion);
        }
    }
}
