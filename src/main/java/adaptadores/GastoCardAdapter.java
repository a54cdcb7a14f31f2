/*
 * Binds each ExpenseModel in the list to a standard card showing a fixed icon, a title built from
 * the expense number, the amount with a currency symbol, the model's id, a reformatted date and
 * time, and a background chosen by state. onCreateViewHolder records the inflated card's
 * background before any state color is applied. onBindViewHolder falls back to that value, so a
 * recycled card does not keep a previous expense's color. Each bound card gets a long-click
 * listener carrying the adapter, the holder and the position.
 */
package adaptadores;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import modelos.ExpenseModel;

import viewholders.DatedCardHolder;

import java.util.ArrayList;

public final class GastoCardAdapter extends BaseListAdapter<ExpenseModel, RecyclerView.ViewHolder> {
    public final Context context;
    /**
     * Background of the most recently inflated card, captured before binding and used for any
     * state other than "0" to "3".
     */
    private ColorStateList defaultCardColor;

    public GastoCardAdapter(Context context, ArrayList gastos) {
        super(gastos);
        this.context = context;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DatedCardHolder layoutHolder = (DatedCardHolder) holder;
        Resources resources = this.context.getResources();
        Drawable iconCard = resources.getDrawable(R.mipmap.gastos, null);
        layoutHolder.image.setImageDrawable(iconCard);
        layoutHolder.descriptionText.setVisibility(View.GONE);
        String numeroCard;
        // A null or empty expense number shows a fixed mask in place of the number.
        if(this.items.get(position).nroGasto == null || this.items.get(position).nroGasto.equals(""))
            numeroCard = "GASTO | "+"(XXXX-XXXXXXXX)";
        else
            numeroCard = "GASTO | "+this.items.get(position).nroGasto;
        layoutHolder.titleText.setText(numeroCard);
        String importe = "Importe: "+ HelperApp.getCurrency(this.context, "1").getSymbol()+ items.get(position).monto;
        layoutHolder.numberText.setText(importe);
        String cliente = items.get(position).id;
        layoutHolder.identifierText.setText(cliente);
        String dateTimeGasto = this.items.get(position).fechaGasto;
        // fechaGasto must hold a date and a time separated by a space; the date splits on "-" or
        // "/" into three parts that are written in reverse order, so a value shaped "yyyy-MM-dd
        // HH:mm:ss" becomes "dd/MM/yyyy" with "HH:mm".
        String[] aux = dateTimeGasto.split(" ");
        String[] nAux;
        if(aux[0].contains("-")){
            nAux = aux[0].split("-");
        } else {
            nAux = aux[0].split("/");
        }
        String textFecha;
        textFecha = nAux[2]+"/"+nAux[1]+"/"+nAux[0];
        // Only hours and minutes are kept; any seconds are dropped.
        String[] aux2 = aux[1].split(":");
        String textHora;
        textHora = aux2[0]+":"+aux2[1];
        String fechaConDia = "Fecha: "+textFecha+" | Hora: "+textHora;
        layoutHolder.dateText2.setText(fechaConDia);
        CardView cv = holder.itemView.findViewById(R.id.cardView);
        String estadoCadaGasto = this.items.get(position).state;
        byte estadoIndex = -1;
        // "0" to "3" hash to 48 to 51, and equals() confirms the match. Any other estado stays at
        // -1, and the card gets the layout's default background.
        switch (estadoCadaGasto.hashCode()) {
            case 48:
                if (estadoCadaGasto.equals("0")) {
                    estadoIndex = 0;
                }
                break;
            case 49:
                if (estadoCadaGasto.equals("1")) {
                    estadoIndex = 1;
                }
                break;
            case 50:
                if (estadoCadaGasto.equals("2")) {
                    estadoIndex = 2;
                }
                break;
            case 51:
                if (estadoCadaGasto.equals("3")) {
                    estadoIndex = 3;
                }
        }

        // States 0 and 2 share one background; states 1 and 3 each have their own.
        switch (estadoIndex) {
            case 0:
                cv.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                break;
            case 1:
                cv.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                break;
            case 2:
                cv.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                break;
            case 3:
                cv.setCardBackgroundColor(Color.parseColor("#FF8A80"));
                break;
            default:
                // Resetting here is needed because RecyclerView reuses holders that may still
                // carry another expense's state color.
                cv.setCardBackgroundColor(defaultCardColor);
        }

        // The position is fixed at bind time and passed along with the adapter and holder.
        holder.itemView.setOnLongClickListener(new ExpenseLongClickListener(this, layoutHolder, position));
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = UiHelpers.inflateLayoutAttach(parent, R.layout.fragment_cardview_estandar, parent, false);
        CardView card = view.findViewById(R.id.cardView);
        // Read before any binding, so it is the layout's own card background.
        defaultCardColor = card.getCardBackgroundColor();
        return new DatedCardHolder(view);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

}
