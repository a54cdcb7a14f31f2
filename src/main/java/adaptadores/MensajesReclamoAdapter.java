/*
 * Shows the message history of a reclamo as a list. Each row shows the detail, the sender's email,
 * the date and time and an avatar, with an optional picture. The avatar and header color mark
 * which side wrote a message, and isSender decides which look the current user's messages get, so
 * the two views of one thread show the sides swapped. Pictures load through Glide with
 * ImageLoadCallback2 and get an ImagenClickListener; rows with an empty media URL hide the picture
 * card.
 */
package adaptadores;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.gartevik.glisergo.MensajesReclamo;
import com.gartevik.glisergo.R;

import java.text.SimpleDateFormat;
import java.util.List;

import modelos.HistorialReclamoModel;
import modelos.UsuarioModel;

public final class MensajesReclamoAdapter extends RecyclerView.Adapter {
    public final AppCompatActivity activity;
    public final boolean isSender;
    public final List<HistorialReclamoModel> messages;
    public final UsuarioModel user;


    /**
     * Caches the row views that binding changes, except the header layout, which onBindViewHolder
     * looks up on each bind.
     */
    public static final class MensajeViewHolder extends RecyclerView.ViewHolder {
        public final TextView detailText;
        public final TextView emailText;
        public final ImageView userImage;
        public final CardView mediaCard;
        public final ImageView mediaImage;
        public final ProgressBar progressBar;
        public final TextView timeText;

        public MensajeViewHolder(View view) {
            super(view);
            TextView tvDia = (TextView) view.findViewById(R.id.tvDia);
            this.detailText = (TextView) view.findViewById(R.id.tvDetalle);
            this.emailText = (TextView) view.findViewById(R.id.tvEmail);
            this.timeText = (TextView) view.findViewById(R.id.tvHora);
            this.mediaCard = (CardView) view.findViewById(R.id.cardViewMultimedia);
            LinearLayout linear = (LinearLayout) view.findViewById(R.id.linearLayout);
            this.mediaImage = (ImageView) view.findViewById(R.id.imgMultimedia);
            this.userImage = (ImageView) view.findViewById(R.id.imgUsuario);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    public MensajesReclamoAdapter(List<HistorialReclamoModel> list, MensajesReclamo activity, UsuarioModel usuarioModel, boolean isSender) {
        this.messages = list;
        this.user = usuarioModel;
        this.activity = activity;
        this.isSender = isSender;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MensajeViewHolder mensajeViewHolder = (MensajeViewHolder) viewHolder;
        HistorialReclamoModel historialReclamoModel = this.messages.get(i);
        mensajeViewHolder.detailText.setText(historialReclamoModel.getDetalle());
        mensajeViewHolder.emailText.setText(historialReclamoModel.getEmail());
        // The time ends with "hs", so a time of 14:05 shows as "14:05hs" after the date.
        mensajeViewHolder.timeText.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(historialReclamoModel.getFecha()) + "hs");
        // The branches use two looks: ic_launcher with colorPrimaryTransparente, and usuario with
        // gris_claro4. With isSender false the current user's messages get the first look; with
        // isSender true they get the second. Emails are matched with exact equals.
        if (!this.isSender) {
            if (historialReclamoModel.getEmail().equals(this.user.getMail())) {
                Glide.with(this.activity).load(this.activity.getResources().getDrawable(R.mipmap.ic_launcher)).into(mensajeViewHolder.userImage);
                mensajeViewHolder.itemView.findViewById(R.id.linearLayoutCabecera).setBackgroundColor(this.activity.getResources().getColor(R.color.colorPrimaryTransparente));
            } else {
                Glide.with(this.activity).load(this.activity.getResources().getDrawable(R.mipmap.usuario)).into(mensajeViewHolder.userImage);
                mensajeViewHolder.itemView.findViewById(R.id.linearLayoutCabecera).setBackgroundColor(this.activity.getResources().getColor(R.color.gris_claro4));
            }
        } else if (historialReclamoModel.getEmail().equals(this.user.getMail())) {
            Glide.with(this.activity).load(this.activity.getResources().getDrawable(R.mipmap.usuario)).into(mensajeViewHolder.userImage);
            mensajeViewHolder.itemView.findViewById(R.id.linearLayoutCabecera).setBackgroundColor(this.activity.getResources().getColor(R.color.gris_claro4));
        } else {
            Glide.with(this.activity).load(this.activity.getResources().getDrawable(R.mipmap.ic_launcher)).into(mensajeViewHolder.userImage);
            mensajeViewHolder.itemView.findViewById(R.id.linearLayoutCabecera).setBackgroundColor(this.activity.getResources().getColor(R.color.colorPrimaryTransparente));
        }
        // An empty URL clears any image left from a recycled row, hides the card and replaces the
        // previous click listener with one that does nothing, then returns early.
        if (historialReclamoModel.getUrlMultimedia().equals("")) {
            mensajeViewHolder.mediaImage.setImageBitmap(null);
            mensajeViewHolder.mediaCard.setVisibility(View.GONE);
            mensajeViewHolder.mediaImage.setOnClickListener(new NoOpClickListener2());
            return;
        }
        mensajeViewHolder.mediaCard.setVisibility(View.VISIBLE);
        // The listener is attached before into(), because into() starts the request.
        RequestBuilder<Drawable> requestBuilder = Glide.with(this.activity).load(historialReclamoModel.getUrlMultimedia());
        requestBuilder.listener(new ImageLoadCallback2(mensajeViewHolder));
        requestBuilder.into(mensajeViewHolder.mediaImage);
        // The click listener gets this adapter and this row's message.
        mensajeViewHolder.mediaImage.setOnClickListener(new ImagenClickListener(this,historialReclamoModel));
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MensajeViewHolder(UiHelpers.inflateLayoutAttach(viewGroup, R.layout.item_mensaje_reclamo, viewGroup, false));
    }


    @Override
    public final int getItemCount() {
        return this.messages.size();
    }
}
