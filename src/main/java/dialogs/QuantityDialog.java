/*
 * Dialog for choosing how much of a product to order and up to five discount percentages. The
 * constructor captures the product, user, client, variation and two mode strings. onCreate copies
 * the product's increment, price and discount values into fields, prefills the discount inputs,
 * hides the ones the user's permissions turn off, and wires up the buttons and focus listeners. It
 * then shows one of two bodies: a curve list when the product has curves, with each curve's count
 * restored from saved JSON, or a single quantity field restored from that same saved value.
 * isValidQuantity checks a typed quantity against the product's increment and the configured
 * modes.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adaptadores.CurvaAdapter;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.HelperApp;
import helper.PercentInputFilter;

import java.math.BigDecimal;
import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.CurvaModel;
import modelos.Media;
import modelos.ProductModel;
import modelos.UsuarioModel;
import modelos.VariacionModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QuantityDialog extends Dialog {
    /**
     * Only one of these is visible after onCreate: curveLayout when the product has curves,
     * unitLayout otherwise.
     */
    public ConstraintLayout curveLayout, unitLayout;
    public RecyclerView curveList;
    /**
     * This field, the ones through bulkIncrement, the discountValue strings and companyCode are
     * all overwritten from the product or user each time onCreate runs, so their initial values
     * only hold before the dialog is created.
     */
    public String discountGroup = "";
    public ImageView productImage;
    public double clientDiscount = 0.0;
    public EditText quantityField, discountField1, discountField2, discountField3, discountField4, discountField5;
    public String clientPrice = "";
    public String increment = "";
    public String bulkIncrement = "";
    public TextView subtitleView, discountLabel1, discountLabel2, discountLabel3, discountLabel4, discountLabel5;
    public QuantityCallback listener;
    public final Context context;
    /**
     * First entry of the product's media list, or an empty Media when that list is null or empty,
     * so image loading always has a Media to read.
     */
    public final Media media;
    public final ProductModel product;
    /**
     * onCreate sets each element's number from the saved JSON before handing this list to the
     * adapter.
     */
    public final ArrayList<CurvaModel> curves;
    public final UsuarioModel user;
    public final ClienteModel client;
    public final VariacionModel variation;
    /**
     * isValidQuantity compares each of these with the string "1", and incrementMode also with "2".
     * Any other value turns those extra checks off.
     */
    public final String quantityMode, incrementMode;
    public LinearLayout discountLayout;
    /**
     * Text forms of product.dto through dto4, in that order, used to prefill discount fields 1 to
     * 5.
     */
    public String discountValue1 = "", discountValue2 = "", discountValue3 = "", discountValue4 = "", discountValue5 = "";
    public String companyCode = "";

    public QuantityDialog(Context context, ProductModel product, UsuarioModel user, ClienteModel client, VariacionModel variation, String quantityMode, String incrementMode) {
        super(context);
        this.context = context;
        this.product = product;
        this.user = user;
        this.client = client;
        // The list is read straight away and used unguarded in onCreate through curves.size(), so
        // a null list would throw there.
        this.curves = product.getCurvas();
        if (product.getMedia() != null && product.getMedia().size() > 0) {
            this.media = product.getMedia().get(0);
        } else {
            this.media = new Media();
        }

        this.variation = variation;
        this.quantityMode = quantityMode;
        this.incrementMode = incrementMode;
    }

    // La cantidad debe ser positiva y múltiplo del incremento configurado
    public final boolean isValidQuantity(String s) {
        double d;
        boolean mismatch = false;
        boolean b = false;

        // Empty text and text starting with '.' skip parsing and are rejected by the return below.
        // Other non-numeric text makes Double.parseDouble throw NumberFormatException out of this
        // method.
        if (!s.isEmpty() && s.charAt(0) != '.') {
            d = Double.parseDouble(s);
            // b is true when d is not an exact multiple of the normalized increment. Both sides
            // become decimal strings, so BigDecimal works on decimal digits and 0.3 against 0.1
            // leaves 0, which double % would not. Example: d 1.5 with increment 0.5 leaves 0, so b
            // is false; d 1.2 leaves 0.2, so b is true. A normalized increment of 0 makes
            // remainder throw ArithmeticException.
            b = new BigDecimal(String.valueOf(d)).remainder(new BigDecimal(Float.toString((float) HelperApp.normalizeIncrement(context, Float.parseFloat(product.incremento))))).signum() != 0;
            // The mode checks run only when the base check passed and quantityMode is "1". An
            // incrementMode other than "1" or "2" adds no check.
            if (!b && this.quantityMode.equals("1")) {
                switch (incrementMode) {
                    case "1":
                        try {
                            // Checks against the raw product.incremento rather than the normalized
                            // value. If it does not parse, the error is logged and mismatch stays
                            // false, so the quantity is not rejected here. Example: d 3 with
                            // incremento "1.5" leaves 0.
                            BigDecimal mod = new BigDecimal(String.valueOf(d)).remainder(new BigDecimal(product.incremento));
                            double remainder = Double.parseDouble(mod.toString());
                            mismatch = remainder != 0.0;
                        } catch (Exception e) {
                            Log.e("Wizard2", "No se pudo obtener el incremento unidad");
                        }
                        break;

                    case "2":
                        try {
                            // Plain double remainder against the bulk size: d 10 with bulto "6"
                            // leaves 4, so mismatch is true, while d 12 leaves 0. A null or
                            // non-numeric bulto is logged and leaves mismatch false.
                            mismatch = (d % Double.parseDouble(product.getBulto())) != 0.0;
                        } catch (Exception e) {
                            Log.e("Wizard2", "No se pudo obtener el incremento bulto");
                        }
                        break;
                }
            }
        }

        // isEmpty is tested before charAt and parseDouble, so empty text never reaches them.
        // Negative input fails here even when it is a multiple, e.g. "-2" with increment 1, while
        // "0" passes the multiple checks when the increments are nonzero.
        return !(mismatch || s.isEmpty() || s.charAt(0) == '.' || (Double.parseDouble(s)) < 0 || b);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses a window feature request once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.seleccionar_cantidad_dialog);
        this.discountGroup = product.grupo_dto;
        this.clientDiscount = product.getDtocli();
        this.clientPrice = product.getPrecli();
        this.increment = product.incremento;
        this.bulkIncrement = product.getBulto();
        this.discountValue1 = String.valueOf(product.dto);
        this.discountValue2 = String.valueOf(product.dto1);
        this.discountValue3 = String.valueOf(product.dto2);
        this.discountValue4 = String.valueOf(product.dto3);
        this.discountValue5 = String.valueOf(product.dto4);
        // getPermisos() is called again for each permission check below, so a null permissions
        // object fails at this first use.
        companyCode = user.getPermisos().codigoempresa;
        curveLayout = findViewById(R.id.cl_cuerpo_curve_select);
        unitLayout = findViewById(R.id.cl_cuerpo_unidades_select);
        discountLayout = findViewById(R.id.li_descuento_seleccionar_cantidad);
        ((LinearLayout) findViewById(R.id.ll_bulto_seleccionar_cantidad)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_titulo_dialog_select_curve)).setText(product.getName());
        // Without a variation, the detail line keeps whatever text the layout gives it.
        TextView tvDetail = findViewById(R.id.tv_detalle_dialog_select_curve);
        if (variation != null) {
            tvDetail.setText(variation.getAttributeDescriptions());
        }

        quantityField = findViewById(R.id.et_cantidad_seleccionar_cantidad);
        // The quantity field takes EditTextFocusListener index 0, and discount fields 2 and 4
        // continue that class with indexes 1 and 2.
        quantityField.setOnFocusChangeListener(new EditTextFocusListener(this, 0));
        productImage = findViewById(R.id.img_foto_curve_select);
        // Uses the first media URL, or the URL of the empty Media when the product has none.
        HelperApp.loadImage(getContext(), media.getUrl(), productImage);
        subtitleView = findViewById(R.id.tv_subtitulo_dialog_select_curve);
        // The subtitle reads Curvas or Cantidad, to match whichever body is shown below.
        if (curves.size() > 0) {
            subtitleView.setText("Curvas");
        } else {
            subtitleView.setText("Cantidad");
        }

        discountField1 = findViewById(R.id.et_dto_seleccionar_cantidad);
        discountField2 = findViewById(R.id.et_dto2_seleccionar_cantidad);
        discountField3 = findViewById(R.id.et_dto3_seleccionar_cantidad);
        discountField4 = findViewById(R.id.et_dto4_seleccionar_cantidad);
        discountField5 = findViewById(R.id.et_dto5_seleccionar_cantidad);
        discountLabel1 = findViewById(R.id.tv_porc_seleccionar_cantidad);
        discountLabel2 = findViewById(R.id.tv_porc2_seleccionar_cantidad);
        discountLabel3 = findViewById(R.id.tv_porc3_seleccionar_cantidad);
        discountLabel4 = findViewById(R.id.tv_porc4_seleccionar_cantidad);
        discountLabel5 = findViewById(R.id.tv_porc5_seleccionar_cantidad);
        // Each field gets its own PercentInputFilter in a one-element array, which replaces any
        // filters the layout set.
        discountField1.setFilters(new InputFilter[]{new PercentInputFilter()});
        discountField2.setFilters(new InputFilter[]{new PercentInputFilter()});
        discountField3.setFilters(new InputFilter[]{new PercentInputFilter()});
        discountField4.setFilters(new InputFilter[]{new PercentInputFilter()});
        discountField5.setFilters(new InputFilter[]{new PercentInputFilter()});
        // Prefills discounts 1 to 5 from the product's dto through dto4 values.
        discountField1.setText(discountValue1);
        discountField2.setText(discountValue2);
        discountField3.setText(discountValue3);
        discountField4.setText(discountValue4);
        discountField5.setText(discountValue5);
        // Discount fields 1, 3 and 5 take SelectAllFocusListener indexes 0, 1 and 2, so each
        // listener class numbers its own fields from 0.
        discountField1.setOnFocusChangeListener(new SelectAllFocusListener(this, 0));
        discountField2.setOnFocusChangeListener(new EditTextFocusListener(this, 1));
        discountField3.setOnFocusChangeListener(new SelectAllFocusListener(this, 1));
        discountField4.setOnFocusChangeListener(new EditTextFocusListener(this, 2));
        discountField5.setOnFocusChangeListener(new SelectAllFocusListener(this, 2));

        // A permission value of "0" hides both the input and its percent label, and any other
        // value leaves them shown. These checks call equals on the permission string, so each must
        // be non-null.
        if (user.getPermisos().p_pedidos_descuento.equals("0")) {
            discountField1.setVisibility(View.GONE);
            discountLabel1.setVisibility(View.GONE);
        }
        if (user.getPermisos().descuento2.equals("0")) {
            discountField2.setVisibility(View.GONE);
            discountLabel2.setVisibility(View.GONE);
        }
        if (user.getPermisos().descuento3.equals("0")) {
            discountField3.setVisibility(View.GONE);
            discountLabel3.setVisibility(View.GONE);
        }
        if (user.getPermisos().descuento4.equals("0")) {
            discountField4.setVisibility(View.GONE);
            discountLabel4.setVisibility(View.GONE);
        }
        if (user.getPermisos().descuento5.equals("0")) {
            discountField5.setVisibility(View.GONE);
            discountLabel5.setVisibility(View.GONE);
        }
        // The whole discount row is hidden only when all five permissions are "0". Otherwise the
        // hidden fields simply drop out of the row.
        if (user.getPermisos().p_pedidos_descuento.equals("0") &&
                user.getPermisos().descuento2.equals("0") &&
                user.getPermisos().descuento3.equals("0") &&
                user.getPermisos().descuento4.equals("0") &&
                user.getPermisos().descuento5.equals("0")) {
            discountLayout.setVisibility(View.GONE);
        }
        // Passes the same five permission values and fields, in matching order, to the shared
        // helper once visibility is settled.
        HelperApp.configureDiscountFields(user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, discountField1, discountField2, discountField3, discountField4, discountField5);

        ((Button) findViewById(R.id.btn_aceptar_curve_select)).setOnClickListener(new QuantityActionListener(this, 1));

        ((Button) findViewById(R.id.btn_mas_minimo_seleccionat_cantidad)).setOnClickListener(new QuantityButtonListener(this, 1));
        ((Button) findViewById(R.id.btn_menos_minimo_seleccionar_cantidad)).setOnClickListener(new QuantityActionListener(this, 2));
        ((Button) findViewById(R.id.btn_mas_bulto_seleccionar_cantidad)).setOnClickListener(new QuantityButtonListener(this, 2));
        ((Button) findViewById(R.id.btn_menos_bulto_seleccionar_cantidad)).setOnClickListener(new QuantityButtonListener(this, 0));
        ((Button) findViewById(R.id.btn_cancelar_curve_select)).setOnClickListener(new QuantityActionListener(this, 0));

        // Curve mode: the curve list replaces the single quantity field.
        if (curves.size() > 0) {
            curveLayout.setVisibility(View.VISIBLE);
            unitLayout.setVisibility(View.GONE);
            unitLayout.setVisibility(View.GONE);
            // The saved value is a JSON array of objects with id and cantidad, and each entry sets
            // the number of every curve whose id matches. Example: [{"id":"7","cantidad":"3"}]
            // gives curve 7 the number "3". Empty text skips parsing and leaves the numbers as
            // they were.
            if (!product.getNumberCurvas().equals("")) {
                try {
                    JSONArray arr = new JSONArray(product.getNumberCurvas());

                    for (int i = 0; i < arr.length(); i++) {
                        for (CurvaModel l : curves) {
                            JSONObject curvaJson = arr.getJSONObject(i);
                            if (l.getId().equals(curvaJson.getString("id"))) {
                                l.setNumber(curvaJson.getString("cantidad"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or an entry without id or cantidad, stops the loop. Entries
                    // already applied keep their numbers and the rest stay unchanged.
                    e.printStackTrace();
                }
            }

            curveList = findViewById(R.id.rv_curvas_select_curve);
            RecyclerView.Adapter<CurvaAdapter.CurvaViewHolder> adapter;
            getContext();
            // The adapter gets the curve list after its numbers were restored, so the rows start
            // with the saved counts.
            adapter = new CurvaAdapter(getContext(), curves);
            LinearLayoutManager llgrid = new LinearLayoutManager(curveList.getContext());
            curveList.setLayoutManager(llgrid);
            curveList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            // Unit mode: only the single quantity field is shown.
            curveLayout.setVisibility(View.GONE);
            unitLayout.setVisibility(View.VISIBLE);

            // With a variation, the saved value is a JSON array of objects with variacion and
            // cantidad. The first entry whose variacion equals the variation's code supplies the
            // quantity, and no match, or a saved value of "0", shows 0.
            if (this.variation != null) {
                if (!product.getNumberCurvas().equals("0")) {
                    try {
                        boolean b = false;
                        JSONArray arr = new JSONArray(product.getNumberCurvas());
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject variacionJson = arr.getJSONObject(i);
                            if (variacionJson.getString("variacion").equals(variation.getCodigo())) {
                                quantityField.setText(variacionJson.getString("cantidad"));
                                b = true;
                                break;
                            }
                        }

                        if (!b) {
                            quantityField.setText("0");
                        }
                    } catch (JSONException e) {
                        // Text that is not a JSON array, including empty text, lands here and
                        // leaves the quantity field as the layout set it.
                        e.printStackTrace();
                    }
                } else {
                    quantityField.setText("0");
                }
            } else if (!product.getNumberCurvas().equals("")) {
                quantityField.setText(product.getNumberCurvas());
            }
        }
    }

}
