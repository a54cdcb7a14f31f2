/*
 * RecyclerView adapter that shows discount entries as voucher cards. It copies the given list
 * once, reads the app currency once, and binds each DescuentoModel to a title line, a voucher line
 * and an amount line. Each item's view type is its own position, so onCreateViewHolder receives
 * that position and hands it to the check-change and click listeners. onViewAttachedToWindow reads
 * it back through getItemViewType to redraw the selection from the model.
 */
package adaptadores;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.util.ArrayList;

import modelos.Currency;
import modelos.DescuentoModel;
import viewholders.VoucherCardHolder;

public final class DiscountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    public final ArrayList items;
    public final Currency currency;

    /**
     * The list is copied, so later adds or removes on the caller's list do not reach the adapter.
     * The DescuentoModel objects themselves are shared with the caller.
     */
    public DiscountAdapter(Context context, ArrayList list) {
        ArrayList copy = new ArrayList();
        this.items = copy;
        copy.addAll(list);
        this.context = context;
        this.currency = HelperApp.getCurrency(context);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Returning the position makes every row its own view type. RecyclerView only reuses a
        // holder within one view type, so a holder and the listeners built for it stay tied to a
        // single position.
        return position;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VoucherCardHolder voucherCardHolder = (VoucherCardHolder) holder;
        ArrayList items = this.items;
        // A general discount (isSinComprobante) has no voucher, so its voucher line is hidden
        // below instead of being filled in.
        String title = ((DescuentoModel) items.get(position)).isSinComprobante() ? "DESCUENTO GENERAL" : "DESCUENTO INDIVIDUAL";
        voucherCardHolder.titleText.setText(title);
        StringBuilder voucherBuilder = new StringBuilder("Comprobante: ");
        voucherBuilder.append(((DescuentoModel) items.get(position)).getNroComprobante());
        voucherBuilder.append(" - ");
        String tipoComprobante = ((DescuentoModel) items.get(position)).getTipoComprobante();
        Context context = this.context;
        voucherBuilder.append(tipoComprobante);
        String voucherLine = voucherBuilder.toString();
        boolean isSinComprobante = ((DescuentoModel) items.get(position)).isSinComprobante();
        TextView textView = voucherCardHolder.comprobanteText;
        if (isSinComprobante) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(voucherLine);
            textView.setVisibility(View.VISIBLE);
        }
        StringBuilder amountBuilder = new StringBuilder("Importe: ");
        amountBuilder.append(this.currency.getSymbol());
        // The returned text is the whole amount line for amount-based discounts. For percentage
        // discounts it becomes the tail of the line built below.
        String appendRoundedAmount = StringViewUtils.appendRoundedAmount(context, ((DescuentoModel) items.get(position)).getImporte(), amountBuilder);
        if (((DescuentoModel) items.get(position)).isFromImporte()) {
            voucherCardHolder.importeText.setText(appendRoundedAmount);
            return;
        }
        TextView amountView = voucherCardHolder.importeText;
        // Percentage discounts read as "Descuento: <percent> % | Importe: <symbol><amount>".
        // Amount-based discounts show only the "Importe:" part.
        StringBuilder discountBuilder = new StringBuilder("Descuento: ");
        discountBuilder.append(HelperApp.formatNumber(context, ((DescuentoModel) items.get(position)).getDescuento()));
        discountBuilder.append(" % | ");
        discountBuilder.append(appendRoundedAmount);
        amountView.setText(discountBuilder.toString());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = UiHelpers.inflateLayoutAttach(viewGroup, R.layout.fragment_cardview_descuento, viewGroup, false);
        VoucherCardHolder voucherCardHolder = new VoucherCardHolder(view);
        voucherCardHolder.selectionBox.setOnCheckedChangeListener(new CheckedChangeListener(this, view, viewType, voucherCardHolder));
        view.setOnLongClickListener(new ConsumeLongClickListener4());
        view.setOnClickListener(new DiscountCheckClickListener(this, viewType));
        return new VoucherCardHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        final VoucherCardHolder holder = (VoucherCardHolder) viewHolder;
        // Selection is redrawn each time a card is attached, so the colour and checkbox follow the
        // model flag even if it changed while the card was off screen.
        UiHelpers.drawSelection((CardView) holder.itemView.findViewById(R.id.cardViewCheque), holder.selectionBox,
                ((DescuentoModel) items.get(holder.getItemViewType())).isSeleccionado(),
                new CheckedChangeListener(this, holder.itemView, holder.getItemViewType(), holder));
    }
}
