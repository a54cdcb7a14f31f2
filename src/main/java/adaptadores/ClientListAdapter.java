/*
 * Binds client models into cards, each with a letter avatar, a title joining identifier and name,
 * the number, the identifier and a description built from locality and seller. The avatar's font
 * size is computed from the screen each time a view holder is created and kept in a field that
 * binding then reads.
 */
package adaptadores;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import drawables.AvatarDrawable;

import com.gartevik.glisergo.R;

import java.util.List;

import modelos.ProveedorModel;

import palette.ColorPalette;

public final class ClientListAdapter extends BaseListAdapter<ProveedorModel, RecyclerView.ViewHolder> {

    public ClientListAdapter(List<ProveedorModel> list) {
        super(list);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        context = parent.getContext();
        try {
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            WindowManager localWindowManager = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
            localWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
            // The larger screen dimension is used, so the size does not change with orientation;
            // for 1920 px it gives 1920 * 3 / 100 = 57 px.
            int width = (localDisplayMetrics.widthPixels > localDisplayMetrics.heightPixels ? localDisplayMetrics.widthPixels: localDisplayMetrics.heightPixels);
            iconSize = width * 3 / 100;
        } catch (Exception e) {
            // Used when the window service or its display metrics cannot be read.
            iconSize	 = 45;
        }
        View view = UiHelpers.inflateLayoutAttach(parent, R.layout.layout_client, parent, false);
        return new viewholders.BaseCardHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        viewholders.BaseCardHolder clientHolder = (viewholders.BaseCardHolder) holder;
        try {
            // The avatar shows the first two characters of the name; a null name or one shorter
            // than two characters throws, and the catch shows the model's image resource instead.
            String iniciales = items.get(position).getName();
            int colortransport = ColorPalette.DEFAULT.pickColor();
            AvatarDrawable.AvatarDrawableBuilder builder = new AvatarDrawable.AvatarDrawableBuilder();
            builder.textColor = Color.WHITE;
            builder.typeface = Typeface.DEFAULT;
            builder.fontSize = iconSize;
            builder.bold = true;
            AvatarDrawable avatar = builder.build(colortransport, iniciales.substring(0, 2));
            clientHolder.image.setImageDrawable(avatar);
        } catch (Exception ex) {
            clientHolder.image.setImageResource(items.get(position).getImage());
        }

        String name = items.get(position).getIdentificador() + " | " + items.get(position).getName();
        clientHolder.titleText.setText(name);

        String segment = String.valueOf(items.get(position).getNumber());
        clientHolder.numberText.setText(segment);

        String id = items.get(position).getIdentificador();
        clientHolder.identifierText.setText(id);

        String seller = items.get(position).getVendedor();
        // priceList holds the model's location, not a price list; it goes first in the description
        // and the seller goes last.
        String priceList = items.get(position).getLocation();
        // The separator is inserted only when both the seller and the locality are non-null and
        // non-empty.
        String description = UiHelpers.concatThree(priceList, seller == null || priceList == null || seller.isEmpty() || priceList.isEmpty() ?
                "" : " | ", seller);
        clientHolder.descriptionText.setText(description);

        // The price-list label in the shared card layout is hidden for every client card.
        TextView txtlistapre = (TextView) holder.itemView.findViewById(R.id.txtlistapre);
        txtlistapre.setVisibility(View.GONE);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Taken from the parent view each time a holder is created.
     */
    public Context context;
    /**
     * Avatar font size in pixels, written in onCreateViewHolder before any bind on that holder
     * reads it.
     */
    public int iconSize;
}
