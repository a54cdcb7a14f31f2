/*
 * Shows pending items as short dated cards, picking the icon, number text and background from each
 * item's type. IMAGEN, EXP and GEO set an icon and restore the row's original background. PED and
 * PED_SERVER show an amount and switch to a drawable chosen by the enable flag. The original
 * background is captured from the first created row that has one, so rows that received an order
 * background can be reset when recycled.
 */
package adaptadores;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.HelperApp;
import modelos.PendingModel;

import java.util.ArrayList;

import viewholders.ShortDatedCardHolder;

public final class PendientesAdapter extends BaseListAdapter {
    public final Context context;
    /**
     * Stored as shared state rather than a Drawable; newDrawable gives each row its own instance
     * instead of one shared mutable Drawable.
     */
    private Drawable.ConstantState defaultBackground;

    private void restoreDefaultBackground(ShortDatedCardHolder viewHolder) {
        // If no background was captured, the row is left without a background.
        viewHolder.itemView.setBackground(this.defaultBackground != null ? this.defaultBackground.newDrawable(this.context.getResources()) : null);
    }

    public PendientesAdapter(Context context, ArrayList<PendingModel> itemModel) {
        super(itemModel);
        this.context = context;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        String builder;
        ShortDatedCardHolder viewHolder = (ShortDatedCardHolder) holder;
        viewHolder.titleText.setText(((PendingModel) this.items.get(position)).getName());
        String identificador = ((PendingModel) this.items.get(position)).getIdentificador();
        viewHolder.identifierText.setText(identificador);
        String date = ((PendingModel) this.items.get(position)).date;
        viewHolder.dateText.setText(date);
        String type = ((PendingModel) this.items.get(position)).type;
        // A null type throws NullPointerException; unknown types leave the icon, number text and
        // background from whatever this holder showed before.
        switch (type) {
            case "IMAGEN":
                // The helper gets numberText and an empty text, and the builder it returns is
                // extended with the name and " (IMG)" to replace the title set above.
                builder = UiHelpers.setTextReturnBuilder(viewHolder.numberText, "").append(((PendingModel) this.items.get(position)).getName()).append(" (IMG)").toString();
                viewHolder.titleText.setText(builder);
                viewHolder.image.setImageResource(R.mipmap.img_icono_galeria);
                restoreDefaultBackground(viewHolder);
                break;
            case "EXP":
                // The symbol for currency "1" is placed right before the number, so symbol "$" and
                // number "250" give "$250".
                viewHolder.numberText.setText(HelperApp.getCurrency(this.context, "1").getSymbol() + ((PendingModel) this.items.get(position)).getNumber());
                viewHolder.image.setImageResource(R.mipmap.img_icono_gastos);
                restoreDefaultBackground(viewHolder);
                break;
            case "GEO":
                viewHolder.numberText.setText("");
                viewHolder.image.setImageResource(R.mipmap.icono_localizacion);
                restoreDefaultBackground(viewHolder);
                break;
            // PED and PED_SERVER set no icon, so the image keeps what the layout or a previous
            // bind put there.
            case "PED":
            case "PED_SERVER":
                viewHolder.numberText.setText(HelperApp.getCurrency(this.context, "1").getSymbol() + ((PendingModel) this.items.get(position)).getNumber());
                // Only the exact value "N" selects card_view_right; any other value, including
                // lowercase, gets card_view_order, and a null enable throws.
                if (((PendingModel) this.items.get(position)).getEnable().equals("N")) {
                    viewHolder.itemView.setBackgroundResource(R.drawable.card_view_right);
                    break;
                }
                viewHolder.itemView.setBackgroundResource(R.drawable.card_view_order);
                break;
            default:
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ShortDatedCardHolder created = new ShortDatedCardHolder(UiHelpers.inflateLayoutAttach(parent, R.layout.layout_pending, parent, false));
        // Only the first row with a background is sampled, since every row is inflated from the
        // same layout.
        if (this.defaultBackground == null && created.itemView.getBackground() != null) {
            this.defaultBackground = created.itemView.getBackground().getConstantState();
        }
        return created;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }
}
