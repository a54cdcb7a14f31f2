/*
 * Binds invoice summary cards: each item is a ComprobanteResumenModel whose name, amount with
 * currency symbol, date, companies, type icon and due-state tint fill an InvoiceCardHolder. The
 * constructor copies the caller's list and casts the context to ComprobanteListener. Each card's
 * options image carries the invoice id as its tag for ComprobanteMenuListener2.
 */
package adaptadores;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.util.ArrayList;

import modelos.ComprobanteResumenModel;

import viewholders.InvoiceCardHolder;

/**
 * RecyclerView adapter for invoice cards.
 */
public final class ComprobantesAdapter extends RecyclerView.Adapter {

    public final Context context;
    /**
     * Raw list copied at construction, so later changes to the caller's list do not reach this
     * adapter; entries are cast to ComprobanteResumenModel at bind.
     */
    public final ArrayList items;
    public final ComprobanteListener listener;

    public ComprobantesAdapter(Context context, ArrayList items) {
        this.items = new ArrayList(items);
        this.context = context;
        // The context must implement ComprobanteListener or construction throws a
        // ClassCastException.
        this.listener = (ComprobanteListener) context;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        InvoiceCardHolder invoiceHolder = (InvoiceCardHolder) holder;
        invoiceHolder.titleText.setText(((ComprobanteResumenModel) items.get(i)).nom);
        // The currency symbol is taken for code "1"; imp must parse as a double or binding throws.
        String importe = "Importe: " + HelperApp.getCurrency(context, "1").getSymbol();
        importe += HelperApp.formatAmount(context, Double.parseDouble(((ComprobanteResumenModel) items.get(i)).imp));
        invoiceHolder.importeText.setText(importe);
        // Dashes in fecdes become slashes while the order of the date parts is kept.
        String fechadesc = "Fecdesc: " + ((ComprobanteResumenModel) items.get(i)).fecdes.replace("-", "/");
        invoiceHolder.fechaText.setText(fechadesc);
        String empresas = "Empresa: " + ((ComprobanteResumenModel) items.get(i)).empresas;
        invoiceHolder.empresaText.setText(empresas);
        invoiceHolder.vencimientoText.setVisibility(View.GONE);
        invoiceHolder.condicionText.setVisibility(View.GONE);

        CardView card = invoiceHolder.itemView.findViewById(R.id.cvComprobanteFactura);
        ImageView imp = card.findViewById(R.id.card_image_importante);
        ImageView importe_notif = card.findViewById(R.id.card_image);
        String codigo = ((ComprobanteResumenModel) items.get(i)).id;

        View ch = invoiceHolder.optionsImage;
        // The invoice id rides on the options image tag, where ComprobanteMenuListener2 can read
        // it from the tapped view.
        ch.setTag(codigo);
        ch.setOnClickListener(new ComprobanteMenuListener2(this, invoiceHolder));

        String tipo = ((ComprobanteResumenModel) items.get(i)).tipo;
        // tipo "1" shows the mas icon, any other value the menos icon.
        switch (tipo) {
            case "1":
                importe_notif.setImageResource(R.mipmap.mas);
                break;
            default:
                importe_notif.setImageResource(R.mipmap.menos);
                break;
        }

        String urgent = ((ComprobanteResumenModel) items.get(i)).venc;
        // venc "1" tints the amount icon with network_rojo; other values clear the filter, so a
        // reused holder drops an earlier tint.
        switch (urgent) {
            case "1":
                importe_notif.setColorFilter(context.getResources().getColor(R.color.network_rojo));
                break;
            default:
                importe_notif.setColorFilter(null);
                break;
        }
    }

    @Override
    public final int getItemViewType(int position) {
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = UiHelpers.inflateLayoutAttach(viewGroup, R.layout.fragment_cardview_comprobante, viewGroup, false);
        InvoiceCardHolder pvh = new InvoiceCardHolder(view);
        pvh.selectionBox.setVisibility(View.GONE);
        return new InvoiceCardHolder(view);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public interface ComprobanteListener {
        void onComprobanteSelected(String id);
    }
}
