/*
 * Shows campaign rows as cards with the line name, total and sold quantities, remaining stock and
 * a two-letter avatar. The list is passed to the base class and also kept as campanas. insertItem,
 * moveItem and removeItem change it in place and notify the RecyclerView of each change.
 * updateItems brings the shown list in line with a new one in three passes: remove rows missing
 * from the new list, insert new ones at their index, then move rows into order. Icon and text
 * sizes are computed from the screen when holders are created and read during binding.
 */
package adaptadores;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.util.List;

import drawables.AvatarDrawable;
import modelos.CampanaModel;
import palette.ColorPalette;
import viewholders.SurtidorCardHolder;

//Adaptador para mostrar los data en el card de surtidores
public final class CampanaAdapter extends BaseListAdapter {

    public final List<CampanaModel> campanas;
    /**
     * Avatar font size in pixels. It is 0 until the first holder is created.
     */
    public int iconSize;
    public final Context context;
    /**
     * Read only as the avatar size on tablets.
     */
    public int textSize;

    public CampanaAdapter(Context context, List<CampanaModel> campanas) {
        super(campanas);
        this.context=context;
        this.campanas = campanas;
    }

    @Override
    public final void insertItem(int position, Object data) {
        CampanaModel campana = (CampanaModel) data;
        this.campanas.add(position, campana);
        notifyItemInserted(position);
    }

    @Override
    public final void moveItem(int fromPosition, int toPosition) {
        // Removing the element and then inserting it at toPosition puts it at that index, which is
        // the change notifyItemMoved reports.
        campanas.add(toPosition, campanas.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public final void removeItem(int position) {
        CampanaModel camp = campanas.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public final void updateItems(List list) {

        // Remover elementos obsoletos
        for (int i = this.campanas.size() - 1; i >= 0; i--) {
            // The loop runs from the end, so removing index i does not shift the items still to be
            // checked. Membership is decided by CampanaModel equality through contains.
            final CampanaModel data = this.campanas.get(i);
            if (!list.contains(data)) {
                removeItem(i);
            }
        }

        // Agregar elementos faltantes
        for (int i = 0, count = list.size(); i < count; i++) {
            // Each missing item goes in at its index in the new list: with shown [A, C] and new
            // [A, B, C], B is inserted at 1, giving [A, B, C].
            CampanaModel data = (CampanaModel) list.get(i);
            if (!this.campanas.contains(data)) {
                insertItem(i, data);
            }
        }

        // Cambiar el orden de los elementos
        for (int toPosition = list.size() - 1; toPosition >= 0; toPosition--) {
            // Target positions are walked from the end and indexOf gives each item's current
            // index, so items already in place are skipped. Shown [B, A] with new [A, B]: B sits
            // at 0 and moves to 1, then A is found at 0 and stays.
            final CampanaModel data = (CampanaModel) list.get(toPosition);
            final int fromPosition = this.campanas.indexOf(data);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = UiHelpers.inflateLayoutAttach(parent, R.layout.fragment_cardview_campana, parent, false);

        try {
            DisplayMetrics config = new DisplayMetrics();
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(config);
            // The larger screen side is used, so the sizes do not depend on orientation. A 1920 px
            // side gives 5760, an icon size of 57 and a text size of 48.
            int ancho = (config.widthPixels > config.heightPixels) ? config.widthPixels : config.heightPixels;
            ancho *= 3;

            int height = ancho / 100;
            this.iconSize = height;

            int himg = ancho / 120;
            this.textSize = himg;

            Resources res = this.context.getResources();
            // On tablets the avatar font uses the smaller textSize value.
            if (res.getBoolean(R.bool.isTablet)) this.iconSize = this.textSize;

        } catch (Exception exception) {
            // Fixed sizes are used when the display metrics or the tablet flag cannot be read.
            this.iconSize = 45;
            this.textSize = 30;
        }

        return new SurtidorCardHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SurtidorCardHolder surtidorCard = (SurtidorCardHolder) holder;

        surtidorCard.titleText.setText(campanas.get(position).getLinea());

        String cantidad = campanas.get(position).getCantidad();
        String cantidadVendida = campanas.get(position).getCantidadvendida();
        double stock = 0;
        try{
            // A quantity that does not parse leaves stock at 0, which shows as OK.
            stock = Double.parseDouble(cantidad) - Double.parseDouble(cantidadVendida);
        }catch (Exception e){
            Log.e("CamapanaAdapter", "No se pudo parsear a double");
        }

        StringBuilder texto = new StringBuilder();

        texto.append("Cantidad: ");
        texto.append(HelperApp.formatQuantity(this.context, cantidad)).append(" | ");

        texto.append("Vendidos: ");
        texto.append(HelperApp.formatQuantity(this.context, cantidadVendida));

        surtidorCard.descriptionText.setText(texto.toString());


        // Texto para stock
        String txtStock;
        // Stock of zero or below shows OK. Only a positive remainder is shown as a number.
        if (stock <= 0) {
            txtStock = "OK";
        } else {
            txtStock = HelperApp.formatNumber(this.context, stock);
        }
        surtidorCard.surtidorText.setText(txtStock);

        try {
            String title = campanas.get(position).getLinea();
            int color = ColorPalette.DEFAULT.pickColor();
            AvatarDrawable.AvatarDrawableBuilder builder = new AvatarDrawable.AvatarDrawableBuilder();
            builder.textColor = Color.WHITE;
            builder.typeface = Typeface.DEFAULT;
            builder.fontSize = this.iconSize;
            builder.upperCase = true;
            // The avatar uses the first two characters of the line. A shorter line throws, and the
            // catch leaves the card's current image as it is.
            String avatar = title.substring(0,2);
            AvatarDrawable surtidorImage = builder.build(color, avatar);
            surtidorCard.cardImage.setImageDrawable(surtidorImage);
        }catch (Exception e){
            Log.e("CampanaAdapter", "No se pudo generar la imagen");
        }

    }

    @Override
    public final int getItemCount() {
        return campanas.size();
    }
}
