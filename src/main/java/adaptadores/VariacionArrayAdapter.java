/*
 * Lists a product's variations, one row each, with delete and edit buttons and, when the product
 * has curves, a curve-detail button. Each button's listener is built per bind from this adapter
 * and that row's variation. Quantities are read from the product by the variation's code. With
 * curves, both counts are shown and the units line follows showUnits; without curves, only the
 * unit count is shown.
 */
package adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import modelos.ProductMinModel;
import modelos.VariacionModel;

public final class VariacionArrayAdapter extends ArrayAdapter<VariacionModel> {

    // These are the members for the getView for your custom view
    public final Context context;
    /**
     * These row-view fields are overwritten on every getView, so they point at the last row bound,
     * not at any one position.
     */
    public LinearLayout unitsLayout;
    public TextView titleView;
    public TextView curvesQuantityView;
    public TextView unitsQuantityView;

    public VariationListener listener;

    public final boolean showUnits;

    public ImageView curveIcon;

    public final int layoutRes;
    public final ProductMinModel product;

    public VariacionArrayAdapter(Context context, ProductMinModel product, boolean showUnits) {
        // The rows are the list that getVariacionesFromCurvas returns at construction.
        super(context, R.layout.product_layout_min_with_curves, product.getVariacionesFromCurvas());
        this.context = context;
        product.getVariacionesFromCurvas();
        this.layoutRes = R.layout.product_layout_min_with_curves;
        this.product = product;
        this.showUnits = showUnits;
    }

    public void setListener(VariationListener listener) {
        this.listener = listener;
    }

    // The method that displays the data item for this position
    @Nullable
    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            // Inflating with a null parent means layout parameters on the row layout's root are
            // not applied.
            view = inflater.inflate(this.layoutRes, null);
        }

        VariacionModel detail = getItem(position);

        this.unitsLayout = view.findViewById(R.id.ll_cantidad_unidades_product_min_curves);

        ImageView deleteButton = view.findViewById(R.id.img_delete_product_min_curves);
        // Delete and edit share one listener class, and the 0 here and the 1 below tell it which
        // button fired.
        deleteButton.setOnClickListener(new VariacionClickListener(this,detail,0));

        this.curveIcon = view.findViewById(R.id.img_curve_description_product_min_curves);
        if(this.product.hasCurvas()){
            curveIcon.setVisibility(View.VISIBLE);
            // The curve listener is set only when the product has curves; otherwise the icon is
            // hidden.
            curveIcon.setOnClickListener(new VariacionCurvasClickListener(this,detail));
        } else {
            curveIcon.setVisibility(View.GONE);
        }

        ImageView editButton = view.findViewById(R.id.img_edit_product_min_curves);
        editButton.setOnClickListener(new VariacionClickListener(this,detail,1));

        this.titleView = view.findViewById(R.id.tv_title_product_min_curves);
        this.curvesQuantityView = view.findViewById(R.id.tv_cantidad_curves_product_min_curves);
        this.unitsQuantityView = view.findViewById(R.id.tv_cantidad_unidades_product_min_curves);

        if (detail != null) {
            this.titleView.setText(detail.getName());
            if(this.product.hasCurvas()){
                // The curves line shows the sum for this variation's code, and the units line
                // below shows its single count. Both are formatted through HelperApp.formatNumber.
                this.curvesQuantityView.setText(HelperApp.formatNumber(this.context,
                        String.valueOf(this.product.sumCantidadByVariacion(detail.getCodigo()))));
                this.unitsQuantityView.setText(HelperApp.formatNumber(this.context,String.valueOf(this.product.getCantidadByVariacion(detail.getCodigo()))));
                if(this.showUnits){
                    this.unitsLayout.setVisibility(View.VISIBLE);
                } else {
                    this.unitsLayout.setVisibility(View.GONE);
                }
            } else {
                // Without curves, the curve count is hidden and only the unit count is filled in.
                this.curvesQuantityView.setVisibility(View.GONE);
                this.unitsQuantityView.setText(HelperApp.formatNumber(this.context,
                        String.valueOf(this.product.getCantidadByVariacion(detail.getCodigo()))));
            }

        }

        return view;
    }
}
