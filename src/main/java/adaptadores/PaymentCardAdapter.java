/*
 * Shows card payment records as a list of cards, each with its amount in the app's currency, a
 * POINT or MANUAL tag and a colored payment status. Every position gets its own view type, so the
 * view type passed to onCreateViewHolder and read back from a holder is the item's index. The
 * check and click listeners built there, and the selection drawn when a card is attached, use that
 * index to find their item.
 */
package adaptadores;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.util.ArrayList;

import modelos.Currency;
import modelos.MercadoPagoModelTarjeta;

import viewholders.PaymentViewHolder;

public final class PaymentCardAdapter extends RecyclerView.Adapter{

    /**
     * Holds MercadoPagoModelTarjeta objects indexed by adapter position; every read casts each
     * element to that type.
     */
    public final ArrayList items;
    public final Context context;
    public final Currency currency;

    /**
     * The adapter keeps its own list, so adding or removing items in the caller's list later does
     * not change getItemCount.
     */
    public PaymentCardAdapter(Context context, ArrayList items) {
        this.items = new ArrayList<>(items);
        this.context = context;
        this.currency = HelperApp.getCurrency(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = UiHelpers.inflateLayoutAttach(parent, R.layout.fragment_cardview_mp_tarjeta, parent, false);
        final PaymentViewHolder holder = new PaymentViewHolder(view);

        // viewType is the item's position here, so the listener knows which record the checkbox
        // belongs to.
        holder.checkBox.setOnCheckedChangeListener(new CardCheckListener(this, view, viewType, holder));

        view.setOnLongClickListener(new ConsumeLongClickListener5());
        view.setOnClickListener(new CardSelectClickListener(this, viewType));

        return new PaymentViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so a holder is only ever
        // rebound to the position it was created for.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        final PaymentViewHolder holder = (PaymentViewHolder) holder1;
        final ArrayList items = this.items;


        // The amount line ends with " | POINT" when isPoint is true and " | MANUAL" otherwise.
        if (((MercadoPagoModelTarjeta) items.get(position)).isPoint()) {
            holder.amountText.setText("Importe: " + this.currency.getSymbol() + HelperApp.formatAmount(this.context, ((MercadoPagoModelTarjeta) items.get(position)).getImporte().doubleValue()) + " | POINT");
        } else {
            holder.amountText.setText("Importe: " + this.currency.getSymbol() + HelperApp.formatAmount(this.context, ((MercadoPagoModelTarjeta) items.get(position)).getImporte().doubleValue()) + " | MANUAL");
        }
        // Pago "1" means paid (green), "2" means in process (orange); any other value, including
        // an empty one, shows pending in red.
        if (((MercadoPagoModelTarjeta) items.get(position)).getPago().equals("1")) {
            holder.statusText.setText("Pago realizado");
            holder.statusText.setTextColor(Color.GREEN);
        } else if (((MercadoPagoModelTarjeta) items.get(position)).getPago().equals("2")) {
            holder.statusText.setText("Pago en proceso");
            holder.statusText.setTextColor(this.context.getResources().getColor(R.color.px_naranja));
        } else {
            holder.statusText.setText("Pago pendiente");
            holder.statusText.setTextColor(Color.RED);
        }
    }
    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        final PaymentViewHolder holder = (PaymentViewHolder) viewHolder;
        // getItemViewType() gives the item index here, because the view type equals the position;
        // the item's isSeleccionado flag and a new check listener are passed on with the card and
        // checkbox.
        UiHelpers.drawSelection((CardView) holder.itemView.findViewById(R.id.cardViewRetenciones), holder.checkBox,
                ((MercadoPagoModelTarjeta) items.get(holder.getItemViewType())).isSeleccionado(),
                new CardCheckListener(this, holder.itemView, holder.getItemViewType(), holder));
    }
}
