/*
 * Lists picking previews as cards with title, company, state, a tinted icon and a formatted date.
 * The context passed in must implement PickingSelectionListener. Tapping a card goes to a
 * PickingPreviewClickListener built with only this adapter, and the card carries its model as a
 * tag. The nested PickingViewHolder looks up each card's views once.
 */
package adaptadores;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.List;

import modelos.PickingPreviewModel;

@SuppressWarnings("unused")
public final class PickingPreviewAdapter extends RecyclerView.Adapter {

    public interface PickingSelectionListener {
        void onPickingSelected(PickingPreviewModel model);
    }

    public final Context context;
    /**
     * The caller's list itself, not a copy, so changes the caller makes to it are what later binds
     * and getItemCount see.
     */
    public final List<PickingPreviewModel> pickings;
    /**
     * Cast from the activity at construction; an activity not implementing
     * PickingSelectionListener throws ClassCastException there.
     */
    public final PickingSelectionListener listener;

    public String colorHex = "";

    public PickingPreviewAdapter(List pedidos, Context activity, String config) {
        this.context = activity;
        this.pickings = pedidos;
        this.listener = (PickingSelectionListener) activity;

        AppDatabase db = AppDatabase.getInstance(activity);
        db.getClienteConfig(config);

        AppDatabase.getInstance(activity);
        // Uses the same "cargar devoluciones" colour key as ComprobanteAdapter; an empty value
        // keeps the black tint.
        colorHex = HelperApp.getModuleColor(activity, "cargar devoluciones");
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PickingViewHolder cardHolder = (PickingViewHolder) holder;
        String date = "";

        cardHolder.titulo.setText(pickings.get(position).titulo);
        cardHolder.empresa.setText(pickings.get(position).empresa);
        cardHolder.estado.setText(pickings.get(position).estadonombre);

        Resources resources = context.getResources();
        Drawable drawable = resources.getDrawable(R.mipmap.ic_devoluciones_registrar, null);
        drawable.setTint(Color.BLACK);
        cardHolder.imagen.setImageDrawable(drawable);

        if (!colorHex.equals("")) {
            cardHolder.imagen.setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.SRC_IN);
        }

        String hora = "";

        // Reorder the year-month-day part as day/month/year and keep hours:minutes
        String[] fecha = pickings.get(position).fecha.split(" ");
        String[] separo = fecha[0].split("-");

        // A date part that is not three '-' pieces is shown as stored.
        if (separo.length == 3)
            date = separo[2] + "/" + separo[1] + "/" + separo[0];
        else
            date = fecha[0];

        // The time is used only when exactly one space splits the value, and it needs hours and
        // minutes: "08:15:00" shows as "08:15".
        if (fecha.length == 2) {
            String[] hora1 = fecha[1].split(":");
            hora = hora1[0] + ":" + hora1[1];
        }

        // Result is "Fecha: dd/MM/yyyy | Hora: HH:mm hs", or only the date when there is no time.
        date = "Fecha: " + date +
                (!hora.equals("") ? " | Hora: " + hora + " hs" : "");

        cardHolder.fecha.setText(date);

        cardHolder.cardView.setTag(position);
        // The model tag replaces the position tag, so the card carries its picking for the click
        // listener.
        cardHolder.cardView.setTag(pickings.get(position));
        cardHolder.cardView.setOnClickListener(new PickingPreviewClickListener(this));
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista = UiHelpers.inflateLayoutAttach(parent, R.layout.picking_preview_item, parent, false);
        return new PickingViewHolder(vista);
    }

    @Override
    public int getItemCount() {
        return pickings.size();
    }


    /**
     * Inner, non-static holder, so each instance keeps a reference to its adapter; the card's
     * views are looked up once when it is created.
     */
    public final class PickingViewHolder extends RecyclerView.ViewHolder {
        public final TextView titulo, fecha, empresa, estado;
        public final ImageView imagen;
        public final CardView cardView;

        public PickingViewHolder(@NonNull View itemView) {
            super(itemView);
            titulo = itemView.findViewById(R.id.titulo);
            fecha = itemView.findViewById(R.id.fecha);
            empresa = itemView.findViewById(R.id.empresa);
            estado = itemView.findViewById(R.id.estado);
            imagen = itemView.findViewById(R.id.imagen);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }
}
