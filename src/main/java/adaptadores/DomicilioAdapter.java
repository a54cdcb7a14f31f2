/*
 * Lists delivery addresses as cards under sticky headers: row 0 sits under a "Domicilio" header
 * and every later row under "Domicilios de Entrega". Each card shows the address, the postal code
 * with the locality, the province and the code, plus a text avatar and a map marker that is greyed
 * out when the coordinates are missing. The hosting context must implement DomicilioListener,
 * because onCreateViewHolder casts it and stores it in listener.
 */
package adaptadores;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import java.util.ArrayList;

import drawables.AvatarDrawable;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import modelos.DomicilioEntregaModel;
import viewholders.ContactCardHolder;

public final class DomicilioAdapter extends BaseListAdapter<DomicilioEntregaModel, RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    public Context context;
    @ColorInt
    public final int color = Color.BLACK;
    /**
     * Avatar text size, set from the screen size in onCreateViewHolder before any row is bound.
     */
    public int iconSize;
    public DomicilioListener listener;
    public interface DomicilioListener {
        void onDomicilioSelected(DomicilioEntregaModel domicilio, boolean pedido);
    }
    public DomicilioAdapter(ArrayList<DomicilioEntregaModel> domicilios) {
        super(domicilios);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return new HeaderViewHolder(UiHelpers.inflateLayoutAttach(viewGroup, R.layout.view_header, viewGroup, false));
    }


    @Override
    public final long getHeaderId(int i) {
        // Header ids split the list in two: position 0 gets id 1 and every other position gets id
        // 2, so all later rows share one header.
        return (long) (i == 0 ? 1 : 2);
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ContactCardHolder holder = (ContactCardHolder) viewHolder;
        String t = items.get(i).getCPostal();
        // A null or empty postal code adds nothing; otherwise it is wrapped as "(1234) " in front
        // of the locality.
        String concat3 = (t == null || t.equals(""))? "": StringViewUtils.concat3("(",t,") ");
        holder.nombreText.setText(items.get(i).getDomicilio());
        String concat4 = concat3+
        items.get(i).getLocalidad();
        holder.localidadText.setText(concat4);
        String provincia =  items.get(i).getProvincia();
        holder.provinciaText.setText(provincia);
        try {
            AvatarDrawable.AvatarDrawableBuilder avatarDrawableBuilder = new AvatarDrawable.AvatarDrawableBuilder();
            // -1 is the int value of opaque white.
            avatarDrawableBuilder.textColor = -1;
            avatarDrawableBuilder.typeface = Typeface.DEFAULT;
            avatarDrawableBuilder.fontSize = this.iconSize;
            avatarDrawableBuilder.bold = true;
            // Row 0 shows the first two characters of its address and other rows show their
            // position, so row 3 shows "3". An address shorter than two characters throws inside
            // the try, and the avatar is cleared for that row.
            holder.cardImage.setImageDrawable(avatarDrawableBuilder.build(this.color, i == 0 ? items.get(i).getDomicilio().substring(0, 2) : String.valueOf(i)));
        } catch (Exception unused) {
            holder.cardImage.setImageDrawable(null);
        }

        // Coordinates count as missing when either of them is empty, the text "null" or "0".
        boolean sinCoordenadas=
                items.get(i).getRwsLat().equals("") ||
                        items.get(i).getRwsLng().equals("") ||
                        items.get(i).getRwsLat().equals("null") ||
                        items.get(i).getRwsLng().equals("null")||
                        items.get(i).getRwsLat().equals("0") ||
                        items.get(i).getRwsLng().equals("0");
        // Visibility and the color filter are set on every bind, because a recycled holder may
        // still carry the previous row's state.
        holder.markerIcon.setVisibility(View.VISIBLE);
         if (sinCoordenadas) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);  // 0 means grayscale
            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
            holder.markerIcon.setColorFilter(cf);
        } else {
             holder.markerIcon.setColorFilter(null);
         }
        holder.identifierText.setText(items.get(i).getCodigo());
        // A new listener on each bind captures this row's holder and whether its coordinates are
        // missing.
        holder.markerIcon.setOnClickListener(new DomicilioClickListener(this,holder,sinCoordenadas));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Context and listener are taken on each holder creation; a context that does not
        // implement DomicilioListener throws ClassCastException here.
        context = viewGroup.getContext();
        listener = (DomicilioListener) context;

        View inflateLayoutAttach = UiHelpers.inflateLayoutAttach(viewGroup, R.layout.layout_domicilio_entrega, viewGroup, false);
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            if (width < height) {
                width = height;
            }
            // The icon size is 3% of the longer screen side, so 1920 x 1080 gives 1920 * 3 / 100 =
            // 57; if reading the display fails, 45 is used.
            this.iconSize = (width * 3) / 100;
        } catch (Exception unused) {
            this.iconSize = 45;
        }

        return new ContactCardHolder(inflateLayoutAttach);
    }

    @Override
    public final void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((TextView) viewHolder.itemView).setText(i == 0 ? "Domicilio" : "Domicilios de Entrega");
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
