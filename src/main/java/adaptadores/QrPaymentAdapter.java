package adaptadores;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.util.ArrayList;

import modelos.Currency;
import modelos.MercadoPagoModelQr;
import viewholders.PaymentViewHolder;

/**
 * Adaptador para mostrar elementos de pago con código QR en un RecyclerView.
 *
 * Este adaptador se encarga de gestionar la visualización de objetos {@link MercadoPagoModelQr},
 * mostrando el importe y el estado del pago (pendiente o realizado). También asigna listeners
 * de selección a cada tarjeta.
 */
public final class QrPaymentAdapter extends RecyclerView.Adapter {

    // Atributos
    public final Context context;
    /**
     * The adapter keeps its own copy, so later changes to the caller's list do not show here.
     */
    public final ArrayList<MercadoPagoModelQr> items;
    public final Currency currency;

    /**
     * Constructor del adaptador de pagos QR.
     *
     * @param context  Contexto de la aplicación
     * @param response Lista de objetos {@link MercadoPagoModelQr} que representan los pagos QR
     */
    public QrPaymentAdapter(Context context, ArrayList<MercadoPagoModelQr> response) {
        this.items = new ArrayList<>(response);
        this.context = context;
        this.currency = HelperApp.getCurrency(context);
    }

    // ------------------------ Métodos principales de RecyclerView.Adapter ------------------------

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.fragment_cardview_mp_qr;
        View view = UiHelpers.inflateLayoutAttach(parent, layoutId, parent, false);

        PaymentViewHolder vh = new PaymentViewHolder(view);
        // Because getItemViewType returns the position, viewType here is the row index, and the
        // listeners rely on it as that index.
        vh.checkBox.setOnCheckedChangeListener(
                new RetencionCheckListener3(this, view, viewType, vh)
        );

        view.setOnLongClickListener(new ConsumeLongClickListener3());
        view.setOnClickListener(new CheckableCardClickListener(this, viewType));

        return new PaymentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PaymentViewHolder holder = (PaymentViewHolder) viewHolder;
        // The currency symbol goes directly in front of the formatted amount.
        holder.amountText.setText(
                "Importe: "
                        + currency.getSymbol()
                        + HelperApp.formatAmount(
                        context, items.get(position).getImporte()
                ));

        // Only "1" counts as paid (green); every other value shows as pending (red).
        if (items.get(position).getPago().equals("1")) {
            holder.statusText.setText("Pago realizado");
            holder.statusText.setTextColor(Color.GREEN);
        } else {
            holder.statusText.setText("Pago pendiente");
            holder.statusText.setTextColor(Color.RED);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Every position is its own view type, so holders are never shared between rows and viewType
     * always equals the row index.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
