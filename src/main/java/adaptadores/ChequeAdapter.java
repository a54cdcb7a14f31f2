/*
 * Shows cheques as selectable cards, each with its amount, due date and bank/branch/number. Each
 * position is its own view type, and the check, click and attach code uses that view type as the
 * index into cheques. Selection state lives in each ChequeModel and is redrawn every time a card
 * attaches to the window.
 */
package adaptadores;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.util.ArrayList;

import modelos.ChequeModel;
import modelos.Currency;

import viewholders.ChequeCardHolder;

public final class ChequeAdapter extends RecyclerView.Adapter {
    /**
     * A copy of the caller's list, made in the constructor: later adds or removes on the caller's
     * list do not reach this adapter, while the ChequeModel objects themselves are shared.
     */
    public final ArrayList cheques;
    public final Context context;

    /**
     * Read once when the adapter is built; every bound amount uses its symbol.
     */
    public final Currency currency;

    public ChequeAdapter(Context context, ArrayList chequeModels) {
        this.cheques = new ArrayList<ChequeModel>(chequeModels);
        this.context = context;
        currency = HelperApp.getCurrency(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChequeCardHolder cardHolder = (ChequeCardHolder) holder;

        cardHolder.chequeImporteText.setText(
                "Importe: " + currency.getSymbol() + HelperApp.formatAmount(context, ((ChequeModel) cheques.get(position)).getImporte()));

        cardHolder.chequePonderacionText.setText(
                String.format("Fecha Vto: %s", HelperApp.convertDate(((ChequeModel) cheques.get(position)).getFechaVencimiento(), "dd-MM-yyyy", "dd/MM/yyyy")));

        // Number line is bank code/branch - cheque number; for example, codes 011 and 123 with
        // cheque 4567 give "011/123 - 4567".
        cardHolder.chequeNumeroText.setText(String.format("%s/%s - %s",
                ((ChequeModel) cheques.get(position)).getCodigoEntidadBanco(),
                ((ChequeModel) cheques.get(position)).getSucursalEntidadBanco(),
                ((ChequeModel) cheques.get(position)).getNumeroCheque()));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = UiHelpers.inflateLayoutAttach(parent, R.layout.fragment_cardview_cheque, parent, false);

        ChequeCardHolder cardHolder = new ChequeCardHolder(view);

        cardHolder.selectionBox.setOnCheckedChangeListener(new ChequeCheckListener(this, view, viewType, cardHolder));

        view.setOnLongClickListener(new OpcionLongClickListener(0));

        view.setOnClickListener(new SelectableClickListener(this, viewType, 0));

        return new ChequeCardHolder(view);
    }

    // Each position is its own view type, so the view type carries the position
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return cheques.size();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        final ChequeCardHolder holder = (ChequeCardHolder) viewHolder;
        // RecyclerView reuses a holder only for the same view type, and each view type here is one
        // position, so getItemViewType() is the item's index; the card and box are redrawn from
        // isSeleccionado with a fresh check listener.
        UiHelpers.drawSelection((CardView) holder.itemView.findViewById(R.id.cardViewCheque), holder.selectionBox,
                ((ChequeModel) cheques.get(holder.getItemViewType())).isSeleccionado(),
                new ChequeCheckListener(this, holder.itemView, holder.getItemViewType(), holder));
    }
}
