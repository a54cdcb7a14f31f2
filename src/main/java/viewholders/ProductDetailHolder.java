/*
 * Extends the base card holder with the views of a product detail card: a number field with minus
 * and plus buttons, prices, discounts, stock, categories, codes, bonuses, promotion markers and
 * info and action layouts. The base constructor runs first and fills the shared fields. This one
 * then finds each extra view once, so binding code only sets content. Lookups outside the try
 * throw ClassCastException on a type mismatch and leave a field null when the ID is absent. Only
 * the header and pipe lookups in the last block are guarded.
 */
package viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haozhang.lib.SlantedTextView;
import com.gartevik.glisergo.R;

/**
 * holder para la vista de detalle de producto
 */
public final class ProductDetailHolder extends BaseCardHolder {

    public final EditText numberEdit;
    public final TextView priceText;

    public final TextView discountText;
    public final TextView stockText;
    public final TextView stockLabel;
    public final TextView typeText;
    public final TextView categoryText;
    public final TextView subcategoryText;
    public final TextView internalTaxText;
    public final TextView vatText;
    public final TextView priceModText;
    public final TextView discountModText;
    public final TextView speciesText;
    public final TextView subspeciesText;
    public final TextView label1;
    public final TextView label2;
    public final TextView label3;
    public final TextView label4;
    public final TextView label5;
    public final TextView label6;
    public final TextView label7;
    public final TextView label8;
    public final TextView label9;
    public final TextView codeLabel;
    public final TextView alphaCodeLabel;
    public final TextView lastPurchaseLabel;
    public final TextView codeText;
    public final TextView alphaCodeText;
    public final TextView lastPurchaseText;
    public final TextView bonusLabel;
    public final TextView bonusText;
    public final Button minusButton;
    public final Button plusButton;
    public final ImageButton menuButton;
    public final TextView promoText;
    public final TextView promoLabel;
    public final LinearLayout infoLayout;
    public final LinearLayout infoLayout2;
    public final LinearLayout buttonsLayout;
    public final LinearLayout finalPriceLayout;
    public final TextView auxText;
    public final TextView stockLinkText;
    public final TextView urlText;
    public final LinearLayout discountLayout;
    public final LinearLayout discountLayout2;
    public final ImageView discountIcon;
    public final LinearLayout autoDiscountLayout;
    public final LinearLayout autoDiscountLayout2;
    public final LinearLayout orderLayout;
    public final LinearLayout budgetLayout;
    public final ImageView autoDiscountImage;
    public final ImageView autoDiscountImage2;
    public final TextView orderedText;
    public final TextView deliveredText;
    public final LinearLayout quantityLayout;
    public final LinearLayout deliveredLayout;
    public final LinearLayout bonusCondLayout;
    public final TextView bonusCondLabel;
    public final TextView bonusCondText;
    public final TextView moreBoughtText;
    public final TextView moreBoughtInfoText;
    public final SlantedTextView cornerLabel;
    public final TextView quantityText;
    public final TextView onPromoText;
    /** Counted mark of a product row: a check or a count, and the detail button. */
    public final ImageView markedCheck;
    public final TextView markedCount;
    public final ImageView buttonTagView;

    /**
     * The six fields up to pipeText are set inside the try in the constructor, where a thrown cast
     * can skip them, so they cannot be final.
     */
    public LinearLayout headLayout;
    public Button headMinusButton;
    public Button headPlusButton;
    public EditText headNumberEdit;
    public TextView pipePriceText;
    public TextView pipeText;
    /** The quick-action text of ProductAdapter4's cards (its label is the adapter's actionLabel). */
    public TextView msgText;


    public ProductDetailHolder(View view) {
        super(view);

        // card_number is the ID the base stored as numberText. It is cast to EditText here, which
        // works only if that view is an EditText, and both fields then name one view.
        numberEdit = (EditText) view.findViewById(R.id.card_number);
        priceText = (TextView) view.findViewById(R.id.preciolista);
        discountText = (TextView) view.findViewById(R.id.descuentos);
        // Value views and txt-prefixed views come in pairs by ID: card_stock with txtstock, codigo
        // with txtcodigo, codigoalfa with txtcodigoalfa, fecultcomp with txtfecultcomp, and
        // bonifica with txtbonifica.
        stockText = (TextView) view.findViewById(R.id.card_stock);
        stockLabel = (TextView) view.findViewById(R.id.txtstock);
        typeText = (TextView) view.findViewById(R.id.card_tipo);
        categoryText = (TextView) view.findViewById(R.id.rubro);
        subcategoryText = (TextView) view.findViewById(R.id.subrubro);
        internalTaxText = (TextView) view.findViewById(R.id.impinternos);
        vatText = (TextView) view.findViewById(R.id.iva);
        priceModText = (TextView) view.findViewById(R.id.card_modifprecio);
        discountModText = (TextView) view.findViewById(R.id.card_modifdescuento);
        speciesText = (TextView) view.findViewById(R.id.especie);
        subspeciesText = (TextView) view.findViewById(R.id.subespecie);
        // label1 to label9 map in order to txt through txt9, with txt taking the place of txt1.
        label1 = (TextView) view.findViewById(R.id.txt);
        label2 = (TextView) view.findViewById(R.id.txt2);
        label3 = (TextView) view.findViewById(R.id.txt3);
        label4 = (TextView) view.findViewById(R.id.txt4);
        label5 = (TextView) view.findViewById(R.id.txt5);
        label6 = (TextView) view.findViewById(R.id.txt6);
        label7 = (TextView) view.findViewById(R.id.txt7);
        label8 = (TextView) view.findViewById(R.id.txt8);
        label9 = (TextView) view.findViewById(R.id.txt9);
        codeLabel = (TextView) view.findViewById(R.id.txtcodigo);
        alphaCodeLabel = (TextView) view.findViewById(R.id.txtcodigoalfa);
        lastPurchaseLabel = (TextView) view.findViewById(R.id.txtfecultcomp);
        codeText = (TextView) view.findViewById(R.id.codigo);
        alphaCodeText = (TextView) view.findViewById(R.id.codigoalfa);
        lastPurchaseText = (TextView) view.findViewById(R.id.fecultcomp);
        bonusLabel = (TextView) view.findViewById(R.id.txtbonifica);
        bonusText = (TextView) view.findViewById(R.id.bonifica);
        // btn_menos, btn_mas and card_number have twins with a _head suffix in the guarded block.
        // Those head twins are non-final and may stay null.
        minusButton = (Button) view.findViewById(R.id.btn_menos);
        plusButton = (Button) view.findViewById(R.id.btn_mas);
        // opciones is also the base optionsButton, so menuButton and optionsButton name one view.
        menuButton = (ImageButton) view.findViewById(R.id.opciones);
        promoText = (TextView) view.findViewById(R.id.prom);
        promoLabel = (TextView) view.findViewById(R.id.txtprom);
        // This is cast to LinearLayout, so the layout used with this holder must give ic_info that
        // type.
        infoLayout = (LinearLayout) view.findViewById(R.id.ic_info);
        infoLayout2 = (LinearLayout) view.findViewById(R.id.ic_info2);
        buttonsLayout = (LinearLayout) view.findViewById(R.id.li_botones);
        finalPriceLayout = (LinearLayout) view.findViewById(R.id.li_preciofinal);
        auxText = (TextView) view.findViewById(R.id.auxiliar);
        stockLinkText = (TextView) view.findViewById(R.id.linkstock);
        urlText = (TextView) view.findViewById(R.id.url);
        // Discounts use two LinearLayouts, li_ic_descuento and li_ic_descuento2, plus the
        // ImageView under ic_descuento, which is found separately.
        discountLayout = (LinearLayout) view.findViewById(R.id.li_ic_descuento);
        discountLayout2 = (LinearLayout) view.findViewById(R.id.li_ic_descuento2);
        discountIcon = (ImageView) view.findViewById(R.id.ic_descuento);
        // These two LinearLayouts are separate from the ImageViews autoDiscountImage and
        // autoDiscountImage2, which are found under the image_descpreaut IDs.
        autoDiscountLayout = (LinearLayout) view.findViewById(R.id.ic_despreaut);
        autoDiscountLayout2 = (LinearLayout) view.findViewById(R.id.ic_despreaut2);
        // Despite their ic_ IDs, orderLayout and budgetLayout are cast to LinearLayout, so the
        // layout must give them that type.
        orderLayout = (LinearLayout) view.findViewById(R.id.ic_pedido);
        budgetLayout = (LinearLayout) view.findViewById(R.id.ic_presupuesto);
        autoDiscountImage = (ImageView) view.findViewById(R.id.image_descpreaut);
        autoDiscountImage2 = (ImageView) view.findViewById(R.id.image_descpreaut2);
        TextView label10 = (TextView) view.findViewById(R.id.txtcant);
        TextView label11 = (TextView) view.findViewById(R.id.txtcantremito);
        orderedText = (TextView) view.findViewById(R.id.cant_pedido);
        deliveredText = (TextView) view.findViewById(R.id.cant_remito);
        quantityLayout = (LinearLayout) view.findViewById(R.id.li_cant);
        deliveredLayout = (LinearLayout) view.findViewById(R.id.li_cant_remito);
        // The conditional bonus group is held as its container plus two texts found under the tw_
        // IDs.
        bonusCondLayout = (LinearLayout) view.findViewById(R.id.li_bonificacion_cond);
        bonusCondLabel = (TextView) view.findViewById(R.id.tw_bonifica_cond);
        bonusCondText = (TextView) view.findViewById(R.id.tw_bonifica_cond_value);
        moreBoughtText = (TextView) view.findViewById(R.id.mascomprado_detalle);
        // Besides moreBoughtText, this holder finds mascomprado_masinfo, which ProductCardHolder
        // does not.
        moreBoughtInfoText = (TextView) view.findViewById(R.id.mascomprado_masinfo);
        // etiqueta_up_left must be a SlantedTextView from the haozhang library, as in
        // ProductCardHolder.
        cornerLabel = (SlantedTextView) view.findViewById(R.id.etiqueta_up_left);
        quantityText = (TextView) view.findViewById(R.id.txt_cant);
        // Two promotion texts are kept: promoText from prom, and onPromoText from enpromo, the ID
        // that ProductCardHolder stores as its promoText.
        onPromoText = (TextView) view.findViewById(R.id.enpromo);
        markedCheck = (ImageView) view.findViewById(R.id.ic_contado);
        markedCount = (TextView) view.findViewById(R.id.txt_contado);
        buttonTagView = (ImageView) view.findViewById(R.id.btn_detalle);
        // msg_text is found outside the try, so a type mismatch here throws even though msgText is
        // not final.
        msgText = (TextView) view.findViewById(R.id.msg_text);

        // errors while looking up these views are ignored
        try {
            // These are assigned in order. If one cast throws, that field and every field after it
            // in the block keep their null, while those before it keep their views.
            headLayout = (LinearLayout) view.findViewById(R.id.li_head);
            headMinusButton = (Button) view.findViewById(R.id.btn_menos_head);
            headPlusButton = (Button) view.findViewById(R.id.btn_mas_head);
            headNumberEdit = (EditText) view.findViewById(R.id.card_number_head);
            TextView identifierPipeText = (TextView) view.findViewById(R.id.codigoalfa_pipe);
            TextView webIdPipeText = (TextView) view.findViewById(R.id.codigo_pipe);
            pipePriceText = (TextView) view.findViewById(R.id.prelista_pipe);
            pipeText = (TextView) view.findViewById(R.id.pipe);
        }catch (Exception e){

        }

    }
}
