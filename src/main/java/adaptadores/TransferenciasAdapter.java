/*
 * Shows transfer records as cheque-style cards with an amount and an account line. Each position
 * gets its own view type, equal to its index, and the click and selection listeners are built with
 * that index, so a card always refers to the same record. When a card is attached, its highlight
 * and checkbox are redrawn from the record's isSelected flag.
 */
package adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.Currency;
import modelos.TransferenciasModel;
import viewholders.ChequeCardHolder;

/**
 * Adapter for a list of transfer records ({@link TransferenciasModel}),
 * shown with the {@code fragment_cardview_cheque} layout and {@code ChequeCardHolder}.
 */
public final class TransferenciasAdapter extends RecyclerView.Adapter  {
    /**
     * A raw copy of the caller's list. Elements are cast to TransferenciasModel wherever they are
     * used.
     */
    public final ArrayList transfers;
    public final Context context;
    public final Currency currency;

    public TransferenciasAdapter(Context context, ArrayList transferDocuments) {
        this.transfers = new ArrayList<>(transferDocuments);
        this.context = context;
        // The currency is read once, so its symbol stays fixed for this adapter's lifetime.
        this.currency = HelperApp.getCurrency(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = UiHelpers.inflateLayoutAttach(parent, R.layout.fragment_cardview_cheque, parent, false);
        final ChequeCardHolder holder = new ChequeCardHolder(view);
        ImageView imageView =  (view).findViewById(R.id.card_image);
        imageView.setImageResource(R.mipmap.ic_transferencias);

        // viewType equals the position (see getItemViewType), so the listeners know which record
        // they belong to.
        holder.selectionBox.setOnCheckedChangeListener(
                new TransferSelectionListener(this, view, viewType, holder));

        view.setOnLongClickListener(new ConsumeLongClickListener2());

        view.setOnClickListener(new ChequeClickListener(this, viewType));

        return new ChequeCardHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChequeCardHolder cardHolder = (ChequeCardHolder) holder;
        cardHolder.chequeImporteText.setText(
                "Importe: " + currency.getSymbol()
                        + HelperApp.formatAmount(context, ((TransferenciasModel)transfers.get(position)).getImporte()));
        cardHolder.chequePonderacionText.setVisibility(View.GONE);
        // The account id is looked up in the "cuentasc" table. Columns 1 to 3 are joined with " |
        // ", and the text stays empty when no row is found.
        String ukey=((TransferenciasModel)transfers.get(position)).getAccountId(),cuenta="";
        Cursor c=AppDatabase.getInstance(context).getTableRowById(ukey,"cuentasc");
        if(c!=null && c.moveToNext())
            cuenta=c.getString(1)+" | " + c.getString(2) + " | " + c.getString(3);
        // The cursor is closed whether or not a row matched.
        if(c!=null)
            c.close();
        cardHolder.chequeNumeroText.setText(cuenta);
    }

    @Override
    public int getItemCount() { return transfers.size(); }

    /**
     * With one view type per position, RecyclerView never reuses a holder for a different
     * position.
     */
    @Override
    public int getItemViewType(int position) { return position; }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        // holder.getItemViewType() serves as the record index, which relies on the view type being
        // equal to the position.
        final ChequeCardHolder holder = (ChequeCardHolder) viewHolder;
        UiHelpers.drawSelection((CardView) holder.itemView.findViewById(R.id.cardViewCheque), holder.selectionBox,
                ((TransferenciasModel) transfers.get(holder.getItemViewType())).isSelected(),
                new TransferSelectionListener(this, holder.itemView, holder.getItemViewType(), holder));
    }
}
