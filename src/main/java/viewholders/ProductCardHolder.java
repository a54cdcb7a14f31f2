/*
 * Extends the base card holder with the views of a product row: price, discounts, taxes,
 * quantities ordered and delivered, promotion controls, a slanted corner label and a block for
 * variations. The base constructor runs first and fills the shared fields. This constructor then
 * looks up each product view once, so binding code only sets content. Alternative blocks, such as
 * the variation and no-variation blocks or the price and quantity-only rows, are held as separate
 * fields.
 */
package viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.haozhang.lib.SlantedTextView;
import com.gartevik.glisergo.R;

/**
 * viewholder de presentación de producto
 */
public final class ProductCardHolder extends BaseCardHolder {

    /**
     * These fields are final and assigned outside any try. An absent ID leaves a field null, and a
     * view of another type throws ClassCastException from the constructor.
     */
    public final TextView priceText;
    public final TextView discountText;
    public final TextView typeText;
    public final TextView internalTaxText;
    public final TextView vatText;
    public final TextView priceModText;
    public final TextView discountModText;
    public final TextView curvesText;
    public final TextView unitsText;
    public final TextView label1;
    public final TextView label2;
    public final TextView label3;
    public final TextView label6;
    public final TextView label7;
    public final LinearLayout fieldsLayout;
    public final ImageButton menuButton;
    public final RelativeLayout rowLayout;
    public final ImageView autoDiscountImage;
    public final ImageView discountIcon;
    public final ImageView infoIcon;
    public final ImageView deleteImage;
    public final ImageView editImage;
    public final TextView orderedText;
    public final TextView deliveredText;
    public final LinearLayout quantityLayout;
    public final LinearLayout deliveredLayout;
    public final TextView moreBoughtText;
    public final SlantedTextView cornerLabel;
    public final TextView promoText;
    public final TextView promoTitle;
    public final ImageView promoInfoIcon;
    public final LinearLayout promoInfoLayout;
    public final ImageView promoEditIcon;
    public final ImageView promoDeleteIcon;
    public final ConstraintLayout variationsLayout;
    public final ConstraintLayout noVariationsLayout;
    public final ConstraintLayout priceRowLayout;
    public final ConstraintLayout quantityRowLayout;
    public final ListView variationsList;

    public ProductCardHolder(View view) {
        super(view);

        priceText = (TextView) view.findViewById(R.id.preciolista);
        discountText = (TextView) view.findViewById(R.id.descuentos);
        typeText = (TextView) view.findViewById(R.id.card_tipo);
        internalTaxText = (TextView) view.findViewById(R.id.impinternos);
        vatText = (TextView) view.findViewById(R.id.iva);
        priceModText = (TextView) view.findViewById(R.id.card_modifprecio);
        discountModText = (TextView) view.findViewById(R.id.card_modifdescuento);
        curvesText = (TextView) view.findViewById(R.id.tv_cant_curvas_product_min);
        unitsText = (TextView) view.findViewById(R.id.tv_canti_unidades_product_min);
        // label1, label2, label3, label6 and label7 map to txt, txt2, txt3, txt6 and txt7, with
        // txt taking the place of txt1.
        label1 = (TextView) view.findViewById(R.id.txt);
        label2 = (TextView) view.findViewById(R.id.txt2);
        label3 = (TextView) view.findViewById(R.id.txt3);
        label6 = (TextView) view.findViewById(R.id.txt6);
        label7 = (TextView) view.findViewById(R.id.txt7);
        fieldsLayout = (LinearLayout) view.findViewById(R.id.li_campos);
        // opciones is the ID the base already stores in optionsButton, so menuButton and
        // optionsButton name one view. Likewise, rowLayout and contentLayout share rel_content.
        menuButton = (ImageButton) view.findViewById(R.id.opciones);
        rowLayout = (RelativeLayout) view.findViewById(R.id.rel_content);
        autoDiscountImage = (ImageView) view.findViewById(R.id.image_descpreaut);
        discountIcon = (ImageView) view.findViewById(R.id.ic_descuento);
        // ic_info is cast to ImageView here but to LinearLayout in ProductDetailHolder, so each
        // holder needs a card layout whose view type matches its own cast.
        infoIcon = (ImageView) view.findViewById(R.id.ic_info);
        deleteImage = (ImageView) view.findViewById(R.id.imgEliminar);
        editImage = (ImageView) view.findViewById(R.id.imgEditar);
        TextView label4 = (TextView) view.findViewById(R.id.txtcant);
        TextView label5 = (TextView) view.findViewById(R.id.txtcantremito);
        orderedText = (TextView) view.findViewById(R.id.cant_pedido);
        deliveredText = (TextView) view.findViewById(R.id.cant_remito);
        quantityLayout = (LinearLayout) view.findViewById(R.id.li_cant);
        deliveredLayout = (LinearLayout) view.findViewById(R.id.li_cant_remito);
        // ProductDetailHolder finds mascomprado_detalle too, and also a second text under
        // mascomprado_masinfo.
        moreBoughtText = (TextView) view.findViewById(R.id.mascomprado_detalle);

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rel_datos);
        // This view must be a SlantedTextView from the haozhang library, or the cast throws.
        cornerLabel = (SlantedTextView) view.findViewById(R.id.etiqueta_up_left);

        // enpromo is the same ID that ProductDetailHolder stores as onPromoText, not as its
        // promoText.
        promoText = (TextView) view.findViewById(R.id.enpromo);
        LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.li_new);
        promoTitle = (TextView) view.findViewById(R.id.promo_title);
        promoInfoIcon = (ImageView) view.findViewById(R.id.promo_ic_info);
        promoInfoLayout = (LinearLayout) view.findViewById(R.id.promo_li_info);
        promoEditIcon = (ImageView) view.findViewById(R.id.promo_ic_editar);
        promoDeleteIcon = (ImageView) view.findViewById(R.id.promo_ic_eliminar);

        // These four blocks are cast to the androidx ConstraintLayout, so the layout must use that
        // class for each ID or the constructor throws.
        variationsLayout = (ConstraintLayout) view.findViewById(R.id.cl_variaciones);
        noVariationsLayout = (ConstraintLayout) view.findViewById(R.id.cl_sin_variaciones);
        priceRowLayout = (ConstraintLayout) view.findViewById(R.id.cl_precio_renglon_product_min);
        quantityRowLayout = (ConstraintLayout) view.findViewById(R.id.cl_solo_cantidad_renglon_product_min);
        // This is a ListView, not a RecyclerView, so it takes a ListAdapter.
        variationsList = (ListView) view.findViewById(R.id.lv_variaciones_product_min);
    }
}
