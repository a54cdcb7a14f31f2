/*
 * Shows remitos as cards. Each RemisionesModel fills an AuthorizationCardHolder with a numbered
 * title, an optional client line, an optional seller, the id-fecha identifier, formulario, state,
 * amount and counts, and a date. The card background comes from the model estado, and the
 * authorization icon comes from the header estado. The constructing context doubles as the click
 * listener, and each bind attaches fresh listeners, so a card tap reaches onRemitoClick with that
 * row's remito. getComprobante2Model() must be non-null for every row, since each bind
 * dereferences it.
 */
package adaptadores;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.RemisionesModel;

import viewholders.AuthorizationCardHolder;

public final class RemitosAdapter extends BaseListAdapter<RemisionesModel, RecyclerView.ViewHolder> {

    public interface OnRemitoClickListener {
        void onRemitoClick(RemisionesModel remito);
    }

    public final Context context;
    /**
     * The context is cast here, so passing one that does not implement OnRemitoClickListener
     * throws ClassCastException at construction.
     */
    public final OnRemitoClickListener listener;
    public final boolean showSeller;
    /**
     * An empty colorHex leaves the icon with only its black tint.
     */
    public String colorHex = "";

    public RemitosAdapter(ArrayList<RemisionesModel> items, Context context, String listMode, boolean showSeller) {
        super(items);
        this.context = context;
        this.listener = (OnRemitoClickListener) context;
        AppDatabase.getInstance(context).getClienteConfig(listMode);
        this.showSeller = showSeller;
        AppDatabase.getInstance(context);
        colorHex = HelperApp.getModuleColor(context, "consultar remitos");
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AuthorizationCardHolder viewHolder = (AuthorizationCardHolder) holder;
        viewHolder.descriptionText.setVisibility(View.GONE);
        RemisionesModel model = items.get(position);

        String displayText = "REMITO";
        // A null or empty number shows the placeholder, giving for example 'REMITO |
        // (XXXX-XXXXXXXX)'.
        displayText += " | " + (model.getNumero() != null && !model.getNumero().equals("")? model.getNumero() : "(XXXX-XXXXXXXX)");
        viewHolder.titleText.setText(displayText);

        viewHolder.stateText.setVisibility(View.VISIBLE);
        // clientenombre must be non-null because equals is called on it. The line needs both a
        // positive clienteid and a non-empty name, so clienteid 0 hides it.
        if (model.clienteid > 0 && !model.clientenombre.equals("")) {
            viewHolder.clientText.setVisibility(View.VISIBLE);
            StringBuilder appendHtml = new StringBuilder("Cliente: ");
            appendHtml.append(model.clienteid);
            appendHtml.append(" | ");
            UiHelpers.appendToView(appendHtml, model.clientenombre, viewHolder.clientText);
        } else
            viewHolder.clientText.setVisibility(View.GONE);

        // When showSeller is false, the seller views are not touched here.
        if (showSeller) {
            viewHolder.sellerIdText.setText(model.getComprobante2Model().vendedorid);
            StringBuilder descHtml = new StringBuilder(" | ");
            UiHelpers.appendToView(descHtml, model.getComprobante2Model().vendedorname, viewHolder.sellerNameText);
        }

        // The id and the header fecha are joined with a dash. For example, "X" and "123" give
        // "X-123".
        String fecha = model.getId() + "-" + model.getComprobante2Model().fecha;
        // This local items hides the items field for the rest of the method. It holds the header's
        // item count, not the list.
        double items = model.getComprobante2Model().items;
        String forma = model.getComprobante2Model().formulario;

        viewHolder.detailText.setText(forma);
        viewHolder.identifierText.setText(fecha);
        Resources res = context.getResources();
        Drawable drawableImage = ResourcesCompat.getDrawable(res, R.mipmap.remitos, null);
        // The icon is tinted black first. A non-empty colorHex then overrides that with an SRC_IN
        // filter on the ImageView.
        drawableImage.setTint(Color.BLACK);
        viewHolder.image.setImageDrawable(drawableImage);
        if (!colorHex.equals(""))
            viewHolder.image.setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.SRC_IN);
        viewHolder.stateText.setVisibility(View.VISIBLE);
        StringBuilder condVentaHtml = new StringBuilder("Estado: ");
        UiHelpers.appendToView(condVentaHtml, model.getComprobante2Model().estadonom, viewHolder.stateText);
        // When totalCost is non-empty, it must parse as a double, or Double.parseDouble throws
        // NumberFormatException. The text starts with the currency symbol and the formatted
        // amount. When items is not 0, the formatted count follows, with ' item' for exactly 1 and
        // ' items' otherwise, so 2 and 0.5 both read 'items'. ' | Cantidad ' and the formatted
        // cantprod are appended only when cantprod is not 0.
        if (!model.totalCost.equals(""))
        {
            String precio = HelperApp.getCurrency(context, "1").getSymbol();
            precio += HelperApp.formatAmount(context, Double.parseDouble(model.totalCost));
            String texto;
            if(items != 0)
                texto = StringViewUtils.newBuilderPair(precio, " | ").append(HelperApp.formatQuantity(context, String.valueOf(items))).append(items==1 ? " item" : " items").toString();
            else
                texto = precio;

            String cantprod = model.getComprobante2Model().cantprod == 0 ? "" :  " | Cantidad " + HelperApp.formatQuantity(context, String.valueOf(model.getComprobante2Model().cantprod));
            texto = StringViewUtils.newBuilder(texto).append(cantprod).toString();
            viewHolder.numberText.setText(texto);
            viewHolder.numberText.setVisibility(View.VISIBLE);
        }else
            viewHolder.numberText.setVisibility(View.GONE);

        // The header fecha only decides whether a date is shown. The text itself comes from
        // model.getDate().
        String fecharemito = !model.getComprobante2Model().fecha.equals("") ? HelperApp.formatDate(model.getDate()) : "";
        viewHolder.dateText3.setText(fecharemito);
        CardView cardView = viewHolder.itemView.findViewById(R.id.cardView);
        // Model estado 0 and 2 give yellow, 1 gives green and 3 gives red. Any other value keeps
        // tipo at -1 and sets no background.
        String _color = String.valueOf(model.estado);
        int tipo = -1;
        switch (_color) {
            case "0": {
                tipo = 0;
                break;
            }
            case "1": {
                tipo = 1;
                break;
            }
            case "2": {
                tipo = 2;
                break;
            }
            case "3": {
                tipo = 3;
                break;
            }
        }
        switch (tipo) {
            case 0: {
                cardView.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                break;
            }
            case 1: {
                cardView.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                break;
            }
            case 2: {
                cardView.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                break;
            }
            case 3: {
                cardView.setCardBackgroundColor(Color.parseColor("#FF8A80"));
                break;
            }
        }

        // The header estado must be non-null. Empty or '0' hides the button. '1', '2' and '3' pick
        // the hourglass, green check and red cross icons, and any other value shows the button
        // without setting an icon.
        if (model.getComprobante2Model().estado.equals("") || model.getComprobante2Model().estado.equals("0")) {
            viewHolder.authButton.setVisibility(View.GONE);
        } else {
            viewHolder.authButton.setVisibility(View.VISIBLE);
            String estadoPago = model.getComprobante2Model().estado;
            int type = -1;
            switch (estadoPago) {
                case "1": {
                    type = 0;
                    break;
                }
                case "2": {
                    type = 1;
                    break;
                }
                case "3": {
                    type = 2;
                    break;
                }
            }
            switch (type) {
                case 0: {
                    viewHolder.authButton.setImageDrawable(context.getDrawable(R.mipmap.ic_reloj_arena));
                    break;
                }
                case 1: {
                    viewHolder.authButton.setImageDrawable(context.getDrawable(R.mipmap.ic_check_verde));
                    break;
                }
                case 2: {
                    viewHolder.authButton.setImageDrawable(context.getDrawable(R.mipmap.ic_cruz_roja));
                    break;
                }
            }
            // setOnClickListener replaces any listener left on this button from an earlier bind of
            // the holder.
            viewHolder.authButton.setOnClickListener(new NoOpClickListener());
        }

        viewHolder.optionsButton.setVisibility(View.VISIBLE);
        // New listeners are built on every bind, so each one captures this row's model and holder.
        viewHolder.optionsButton.setOnClickListener(new RemisionOptionsClickListener(this, viewHolder, model));
        holder.itemView.setOnClickListener(new RemitoClickListener(this, model));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cards use the standard layout shared with ComprobanteAdapter.
        View root = UiHelpers.inflateLayoutAttach(parent, R.layout.fragment_cardview_estandar2, parent, false);
        // viewType is ignored, so every row gets an AuthorizationCardHolder, which the cast in
        // onBindViewHolder depends on.
        return new AuthorizationCardHolder(root);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
