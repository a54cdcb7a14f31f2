/*
 * Shows electronic cheques as selectable cards in a RecyclerView, one card for each
 * ChequeElectronicoModel in a private copy of the list given at construction. Each position is its
 * own view type, so onCreateViewHolder builds a card for each position and ties its selection box,
 * long click and click listeners to that position. onBindViewHolder fills the amount, due date and
 * cheque number texts. onViewAttachedToWindow redraws the card's selection look from the model's
 * isSeleccionado flag each time the card comes on screen.
 */
package adaptadores;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.util.ArrayList;

import modelos.ChequeElectronicoModel;
import modelos.Currency;

import viewholders.ChequeCardHolder;

public final class ChequeAdapter2 extends RecyclerView.Adapter{

    public final ArrayList cheques;
    public final Context context;
    public final Currency currency;

    public ChequeAdapter2(Context context, ArrayList arrayList) {
        // The list is copied, so later changes to the caller's list reach neither the adapter nor
        // its item count.
        this.cheques      = new ArrayList(arrayList);
        this.context      = context;
        // The currency is read once here, and its symbol prefixes every amount bound later.
        this.currency     = HelperApp.getCurrency(this.context);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The amount reads as the currency symbol followed by the formatted amount. The due date
        // is rewritten from dd-MM-yyyy to dd/MM/yyyy. The number line joins bank code and branch
        // with a slash, then adds the cheque number after a dash.
        ChequeCardHolder holder = (ChequeCardHolder) viewHolder;
        // IMPORTE
        holder.chequeImporteText.setText(String.format("Importe: %s", this.currency.getSymbol() + HelperApp.formatAmount(context, ((ChequeElectronicoModel) this.cheques.get(position)).getImporte())));
        // FECHA DE VENCIMIENTO
        holder.chequePonderacionText.setText(String.format("Fecha Vto: %s", HelperApp.convertDate(((ChequeElectronicoModel) this.cheques.get(position)).getFechaVencimiento(), "dd-MM-yyyy", "dd/MM/yyyy")));

        // NUMERO DE CHEQUE
        holder.chequeNumeroText.setText(String.format("%s/%s - %s", ((ChequeElectronicoModel) this.cheques.get(position)).getCodigoEntidadBanco(), ((ChequeElectronicoModel) this.cheques.get(position)).getSucursalEntidadBanco(), ((ChequeElectronicoModel) this.cheques.get(position)).getNumeroCheque()));
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = UiHelpers.inflateLayoutAttach(parent,R.layout.fragment_cardview_cheque, parent, false);
        ChequeCardHolder viewHolder = new ChequeCardHolder(view);

        Drawable chequeImage = parent.getContext().getDrawable(R.mipmap.cheque_electronico);
        viewHolder.image.setImageDrawable(chequeImage);
        // el tipo de vista es la posición del elemento (ver getItemViewType)
        ChequeSelectionListener checkChangeListener = new ChequeSelectionListener(this, view, viewType, viewHolder);
        // The listener gets viewType, which equals the position, so toggling this box always acts
        // on the same item.
        viewHolder.selectionBox.setOnCheckedChangeListener(checkChangeListener);
        view.setOnLongClickListener(new NoOpLongClickListener2());
        // Like the selection listener, the click listener is tied to the position through
        // viewType.
        view.setOnClickListener(new MultiActionClickListener(this, viewType, 0));

        return new ChequeCardHolder(view);
    }

    public int getItemCount() {
        return this.cheques.size();
    }

    /**
     * Returning the position makes every item its own view type, so RecyclerView's pool never
     * hands a holder built for one position to another, and the listeners set for each position in
     * onCreateViewHolder stay valid.
     */
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        final ChequeCardHolder holder = (ChequeCardHolder) viewHolder;
        // holder.getItemViewType() serves as the item index, which works because view type and
        // position are the same; drawSelection gets the model's current flag and a new
        // ChequeSelectionListener for that same position.
        UiHelpers.drawSelection((CardView) holder.itemView.findViewById(R.id.cardViewCheque), holder.selectionBox,
                ((ChequeElectronicoModel) cheques.get(holder.getItemViewType())).isSeleccionado(),
                new ChequeSelectionListener(this, holder.itemView, holder.getItemViewType(), holder));
    }
}
