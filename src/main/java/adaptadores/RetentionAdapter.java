/*
 * Lists the selectable tax-withholding certificates attached to a payment, using the app currency
 * symbol and amount format. getItemViewType returns the position itself, so each view type maps to
 * one row. This lets onCreateViewHolder give each row's check box and click listeners that row's
 * index. Every time a card is attached to the window, its selection look is redrawn from the
 * model's isSeleccionado flag.
 */
package adaptadores;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.util.ArrayList;

import modelos.Currency;
import modelos.RetencionModel;
import viewholders.PaymentViewHolder;

public final class RetentionAdapter extends RecyclerView.Adapter {

    public final Context context;
    public final ArrayList items;
    public final Currency currency;

    public RetentionAdapter(Context context, ArrayList items) {
        // The adapter works on its own copy, so later changes to the caller's list do not show up
        // here.
        this.items = new ArrayList<>(items);
        this.context = context;
        this.currency = HelperApp.getCurrency(this.context);
    }

    @Override
    public final int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so holders are not recycled
        // between rows and the index passed to the listeners stays valid.
        return position;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = UiHelpers.inflateLayoutAttach(parent, R.layout.fragment_cardview_rete, parent, false);

        PaymentViewHolder vhResult = new PaymentViewHolder(itemView);

        RetencionCheckListener retencionCheckListener = new RetencionCheckListener(this, itemView, viewType, vhResult);
        vhResult.checkBox.setOnCheckedChangeListener(retencionCheckListener);

        itemView.setOnLongClickListener(new ConsumeLongClickListener());
        RetencionCheckListener2 retencionCheckListener2 = new RetencionCheckListener2(this, viewType);
        itemView.setOnClickListener(retencionCheckListener2);
        return new PaymentViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PaymentViewHolder item = (PaymentViewHolder) holder;

        // Each element is cast to RetencionModel; the amount is shown as the currency symbol
        // followed by HelperApp's formatted value.
        item.amountText.setText(String.format("Importe: %s%s", currency.getSymbol(), HelperApp.formatAmount(context, ((RetencionModel) items.get(position)).getImporteRetencion())));
        item.dateText.setText(String.format("Fecha Certificado: %s", ((RetencionModel) items.get(position)).getFechaCertificado()));
        item.numberText.setText(String.format("Nro. Certificado: %s", ((RetencionModel) items.get(position)).getNroCertificado()));

        //tipo de retención
        String[] arrRetencion = {"Ret. Ingresos brutos", "Ret. I.V.A", "Ret. Ganancias", "Ret. SUSS", "Otras", "Ret. DREI"};

        // The withholding type is a 1-based code: "3" maps to index 2, "Ret. Ganancias". A
        // non-numeric code, or one outside 1–6, throws.
        String tipoRetencion = arrRetencion[Integer.parseInt(((RetencionModel) items.get(position)).getTipoRetencion()) - 1];
        String s = String.format("%s", tipoRetencion);

        item.typeText.setText(s);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        final PaymentViewHolder holder = (PaymentViewHolder) viewHolder;
        // Redrawn on attach because selection can change while the card is off screen; the view
        // type serves as the model index, and a new check listener goes along with it.
        UiHelpers.drawSelection((CardView) holder.itemView.findViewById(R.id.cardViewRetenciones), holder.checkBox,
                ((RetencionModel) items.get(holder.getItemViewType())).isSeleccionado(),
                new RetencionCheckListener(this, holder.itemView, holder.getItemViewType(), holder));
    }
}
