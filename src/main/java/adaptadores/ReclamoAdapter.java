/*
 * Shows claims as button-style cards with a title, a shortened single-line description, a
 * formatted date and an icon coloured by state. The activity passed in supplies the colours. Each
 * card's click and options listeners receive the ReclamoModel itself, so they do not depend on the
 * position after binding. Claims in state "Finalizado" get no options button.
 */
package adaptadores;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Reclamos;


import helper.HelperApp;

import java.text.SimpleDateFormat;
import java.util.List;

import modelos.ReclamoModel;
import modelos.UsuarioModel;

/**
 * Adaptador para visualizacion de lista de reclamos
 */
public final class ReclamoAdapter extends RecyclerView.Adapter {

    public final List<ReclamoModel> reclamos;
    public final UsuarioModel usuario;
    public final AppCompatActivity activity;
    public final boolean isManager;

    public ReclamoAdapter(List<ReclamoModel> reclamos, Reclamos activity, UsuarioModel usuario, boolean es_gerente) {
        this.reclamos = reclamos;
        this.usuario = usuario;
        this.activity = activity;
        this.isManager=es_gerente;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReclamoViewHolder cardHolder = (ReclamoViewHolder) holder;

        ReclamoModel reclamo = reclamos.get(position);

        cardHolder.titleView.setText(reclamo.getTitulo());

        // A single line plus truncateText with a limit of 20 keeps the preview short.
        cardHolder.descriptionView.setSingleLine();
        cardHolder.descriptionView.setText(HelperApp.truncateText(20, reclamo.getReclamo()));

        cardHolder.iconView.setImageResource(R.mipmap.reclamos);

        cardHolder.descriptionView2.setVisibility(View.VISIBLE);
        // SimpleDateFormat uses the device's default locale and time zone, and "hs" is joined with
        // no space, as in "... 14:30hs".
        cardHolder.descriptionView2.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(reclamo.getFecha()) + "hs");

        // Abierto is red, Contestado yellow and Finalizado green; any other state keeps whatever
        // colour filter the icon already has.
        switch (reclamo.getEstado()) {
            case "Abierto":
                cardHolder.iconView.setColorFilter(androidx.core.content.ContextCompat.getColor(activity, R.color.noti_rojo), PorterDuff.Mode.SRC_IN);
                break;
            case "Contestado":
                cardHolder.iconView.setColorFilter(androidx.core.content.ContextCompat.getColor(activity, R.color.noti_amarillo), PorterDuff.Mode.SRC_IN);
                break;
            case "Finalizado":
                cardHolder.iconView.setColorFilter(androidx.core.content.ContextCompat.getColor(activity, R.color.noti_verde), PorterDuff.Mode.SRC_IN);
                break;
        }

        // Built with the claim itself rather than the position, so the click acts on the item
        // bound here.
        cardHolder.itemView.setOnClickListener(new DetalleReclamoClickListener(this, reclamo));

        // Finished claims hide the options button; every other state shows it again, which also
        // resets a recycled card.
        if (reclamo.getEstado().equals("Finalizado")) {
            cardHolder.optionsView.setVisibility(View.GONE);
        } else {
            cardHolder.optionsView.setVisibility(View.VISIBLE);
        }


        cardHolder.optionsView.setOnClickListener(new ReclamoMenuClickListener(this, reclamo));

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista = UiHelpers.inflateLayoutAttach(parent, R.layout.fragment_cardview_boton, parent, false);
        return new ReclamoViewHolder(vista);
    }

    @Override
    public int getItemCount() {
        return reclamos.size();
    }


    /**
     * Static holder that looks up the views of fragment_cardview_boton once, when a card is
     * inflated.
     */
    public static final class ReclamoViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final ImageView optionsView;
        public final TextView titleView;
        public final TextView descriptionView;
        public final TextView descriptionView2;

        public ReclamoViewHolder(@NonNull View itemView) {
            super(itemView);

            CardView cardView = itemView.findViewById(R.id.cardview_boton);
            iconView = itemView.findViewById(R.id.btn_imagen);
            titleView = itemView.findViewById(R.id.btn_titulo);
            descriptionView = itemView.findViewById(R.id.btn_descripcion);
            descriptionView2 = itemView.findViewById(R.id.btn_descripcion2);
            optionsView=itemView.findViewById(R.id.imgOpciones);
            ImageView star = itemView.findViewById(R.id.imgEstrella);
        }
    }
}
