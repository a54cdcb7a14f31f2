/*
 * Binds comodato query results to standard cards in a RecyclerView. Each card shows the comodato
 * number, the item count, the state text, an optional seller, a date and time line and a
 * background chosen from the state code. The module tint color is read once in the constructor and
 * reused on every bind. The click and long-click listeners get the position, this adapter and the
 * holder, so their actions work on the same items list the adapter draws from.
 */
package adaptadores;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.util.List;

import modelos.ComodatoConsultaModel;
import viewholders.AuthorizationCardHolder;

public final class ComodatoAdapter extends BaseListAdapter<ComodatoConsultaModel, AuthorizationCardHolder> {

    public final Context context;
    public final boolean showDetails;
    /**
     * Hex color string for the icon tint. The empty default means the icon is drawn without a
     * tint, and any other value must be accepted by Color.parseColor or binding throws.
     */
    public String consultaLabel = "";

    public ComodatoAdapter(List<ComodatoConsultaModel> items, Context context, boolean showDetails) {
        super(items);
        this.context = context;
        this.showDetails = showDetails;
        consultaLabel = HelperApp.getModuleColor(context, "consultar comodato");
    }

    @NonNull
    @Override
    public AuthorizationCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = UiHelpers.inflateLayoutAttach(parent, R.layout.fragment_cardview_estandar, parent, false);
        return new AuthorizationCardHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AuthorizationCardHolder holder, final int position) {
        holder.descriptionText.setVisibility(View.GONE);

        // The count is the length of the product array, so a comodato with three products shows
        // "Items: 3" and one with a single product shows "Item: 1".
        int itemsCount = items.get(position).getComodatoModel().getProductMinModel().length;

        String title = "COMODATO | " + items.get(position).getNumero();
        holder.titleText.setText(title);

        try {
            String itemsM = itemsCount == 1 ? "Item: " : "Items: ";
            holder.numberText.setText(itemsM + itemsCount);
        } catch (Exception e) {
            String itemsM = itemsCount != 1 ? "Items: " : "Item: ";
            holder.numberText.setText(itemsM + itemsCount);
        }

        holder.stateText.setVisibility(View.VISIBLE);
        holder.stateText.setText(items.get(position).getEstadoDetalle());

        // Seller code and name are written only when showDetails was set at construction;
        // otherwise these views are not touched here.
        if (showDetails) {
            holder.sellerIdText.setText(items.get(position).getVendcod());
            holder.sellerNameText.setText(" | " + items.get(position).getVendnom());
        }

        String [] items_id_fecha = {items.get(position).getNumero(), items.get(position).getFecha()};
        // The identifier joins number and raw fecha with a dash, before the date is reformatted
        // below.
        String identifier = items_id_fecha[0] + "-" + items_id_fecha[1];
        holder.identifierText.setText(identifier);

        //INDICADOR: FONDO
        Drawable indicadorBack = context.getResources().getDrawable(R.mipmap.comodato, null);
        holder.image.setImageDrawable(indicadorBack);
        // The tint uses SRC_IN, so the module color replaces the icon's own colors and keeps only
        // its shape.
        if(!consultaLabel.equals("")){
            holder.image.setColorFilter(Color.parseColor(consultaLabel), PorterDuff.Mode.SRC_IN);
        }

        //HORA Y FECHA
        String datetime = items.get(position).getFecha();
        // Fecha is expected as a date, a space and a time. The three dash-separated date parts are
        // reversed into day/month/year, and the time is cut to hours:minutes, which drops the
        // seconds. A value with no space, or with fewer than three date parts, throws
        // ArrayIndexOutOfBoundsException.
        String [] fecha_hora = datetime.split(" ");
        String [] datePart = fecha_hora[0].split("-");
        String date =  datePart[2]+"/"+datePart[1]+"/"+datePart[0];
        String [] timePart = fecha_hora[1].split(":");
        String time =  timePart[0]+":"+timePart[1];
        String fecha =  date;
        String hora =  time;
        String fechaHora = UiHelpers.concatFive("Fecha: ", fecha, " | Hora: ", hora, " hs");

        holder.dateText3.setText(fechaHora);

        //RECORDAR COLOR DE LA TARJETA SEGUN ESTADO
        CardView cview = holder.itemView.findViewById(R.id.cardView);

        // Estado codes "0" and "2" share one background, "1" and "3" each have their own, and any
        // other code leaves the card color unchanged.
        switch (items.get(position).getEstado()) {
            case "0":
                cview.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                break;
            case "1":
                cview.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                break;
            case "2":
                cview.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                break;
            case "3":
                cview.setCardBackgroundColor(Color.parseColor("#FF8A80"));
                break;

            default:
                break;
        }

        String estado_auto = items.get(position).getEstadoAutoriza();

        // An empty or "0" authorization state hides the button and attaches no listener. Codes
        // "1", "2" and "3" each set their own icon before the click listener is attached.
        if(estado_auto.equals("") || estado_auto.equals("0")){
            holder.authButton.setVisibility(View.GONE);
        }else{
            holder.authButton.setVisibility(View.VISIBLE);

            switch(estado_auto){
                case "1":
                    holder.authButton.setImageDrawable(context.getDrawable(R.mipmap.ic_reloj_arena));
                    break;
                case "2":
                    holder.authButton.setImageDrawable(context.getDrawable(R.mipmap.ic_check_verde));
                    break;
                case "3":
                    holder.authButton.setImageDrawable(context.getDrawable(R.mipmap.ic_cruz_roja));
                    break;
            }

            holder.authButton.setOnClickListener(new ComodatoDialogClickListener(position, this, holder));
        }

        // The long click is bound on every card whatever its authorization state, unlike the
        // authorization button.
        holder.itemView.setOnLongClickListener(new ComprobanteLongClickListener(position, this, holder));

        holder.optionsButton.setVisibility(View.VISIBLE);
        holder.optionsButton.setOnClickListener(new ComodatoOptionsClickListener(position, this, holder));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
