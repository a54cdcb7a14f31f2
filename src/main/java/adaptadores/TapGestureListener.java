/*
 * Handles gestures on a product RecyclerView page. A long press on a row, outside a strip at the
 * right edge, gets the page's product list through the PageClickCallback's owner and page index.
 * It then finds the product whose identifier matches the row and opens either product options or a
 * quantity dialog on the host activity. The host is picked among four wizard activities, and each
 * has the pressed row view stored on it before the row's quantity text is read. Single taps and
 * flings only fall through to the default behavior.
 */
package adaptadores;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Wizard_order_2_pro_p1;
import com.gartevik.glisergo.Wizard_order_2_pro_p1_comodato;
import com.gartevik.glisergo.Wizard_order_2_pro_p1_devolucion;
import com.gartevik.glisergo.Wizard_presupuesto_2_pro_p1;

import java.util.List;

import modelos.ProductModel;

public final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final RecyclerView recyclerView;
    public final ProductPagerAdapter.RecyclerItemClickListener.OnItemClickCallback adapter;
    /**
     * Used only to reach the window service for the display width.
     */
    public final Context context;

    /**
     * The callback may be null, and then gestures do nothing beyond the superclass defaults.
     */
    public TapGestureListener(RecyclerView recyclerView, ProductPagerAdapter.RecyclerItemClickListener.OnItemClickCallback adapter, Context context) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        View child = this.recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && this.adapter != null) {
            ((RecyclerView) child.getParent()).getChildAdapterPosition(child);
        }

        // A single tap opens no dialog here and returns the superclass default.
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Nothing happens when the press lands between rows or no callback was given.
        View child = this.recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && this.adapter != null) {
            float clickX = e.getX();
            int maxWidth = this.recyclerView.getWidth();

            // 100 pixels is kept as the strip width when the display metrics cannot be read.
            int minPixel100Small = 100;
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay()
                        .getMetrics(metrics);
                // Example: a display 1080 pixels wide gives 1080 * 13 / 100 = 140 in integer
                // arithmetic.
                minPixel100Small = metrics.widthPixels * 13 / 100;
            } catch (Exception e1) {
                Log.e("HelperApp", "getPixelofWidth: " + e1.getMessage());
            }

            // Presses in the rightmost strip are ignored. With a RecyclerView 1080 wide and a
            // 140-pixel strip, only presses with x below 940 open a dialog. The strip comes from
            // the display width, while maxWidth is the RecyclerView's own width.
            if (clickX < maxWidth - minPixel100Small) {
                ((RecyclerView) child.getParent()).getChildAdapterPosition(child);

                // The callback passed to the constructor must be a PageClickCallback, or this cast
                // throws ClassCastException.
                ProductPagerAdapter.PageClickCallback cb = (ProductPagerAdapter.PageClickCallback) adapter;
                // isGrouped decides the adapter type of the page, ProductListAdapter2 or
                // ProductAdapter5. The page adapter must match, or the cast throws
                // ClassCastException.
                boolean isGrouped = cb.owner.isGrouped;
                // products is searched by identifier, so it must hold the items the row was bound
                // from. A row whose identifier matches nothing opens no dialog.
                List<ProductModel> products;

                if (isGrouped) {
                    products = ((ProductListAdapter2) cb.owner.pageAdapters.get(cb.pageIndex)).products;
                } else {
                    products = ((ProductAdapter5) cb.owner.pageAdapters.get(cb.pageIndex)).products;
                }

                Context ctx = cb.owner.context;
                // A context that is none of the first three types is cast to
                // Wizard_order_2_pro_p1_devolucion, so any other host throws ClassCastException.
                // Each branch stores the pressed row on the host before the quantity
                // EditText is read from it.
                if (ctx instanceof Wizard_order_2_pro_p1) {
                    ((Wizard_order_2_pro_p1) ctx).rootView = child;
                    // The row is matched by the text of its identificador view. The loop stops at
                    // the first product that has a name and an equal identifier.
                    TextView ti = (TextView) child.findViewById(R.id.identificador);
                    String hi = ti.getText().toString();
                    for (ProductModel model : products) {
                        if (model.getName() != null
                                && model.getIdentificador() != null
                                && model.getIdentificador().equals(hi)) {
                            // The quantity is read from the row just stored on the host, which is
                            // the pressed child itself. Its card_number view must be an EditText,
                            // or the cast throws ClassCastException.
                            EditText et = (EditText) ((Wizard_order_2_pro_p1) ctx).rootView.findViewById(R.id.card_number);
                            // Enable "N" opens the product options. Any other value opens the
                            // quantity dialog with the row's current quantity text.
                            if (model.getEnable().equals("N")) {
                                ((Wizard_order_2_pro_p1) ctx).showProductActions(et.getText().toString(), model);
                            } else {
                                ((Wizard_order_2_pro_p1) ctx)
                                        .showProductQuantityDialog(
                                                et.getText().toString(), model, -1, null, (Wizard_order_2_pro_p1) ctx);
                            }
                            break;
                        }
                    }
                } else if (ctx instanceof Wizard_presupuesto_2_pro_p1) {
                    ((Wizard_presupuesto_2_pro_p1) ctx).selectedItemView = child;
                    TextView ti = (TextView) child.findViewById(R.id.identificador);
                    String hi = ti.getText().toString();
                    for (ProductModel model : products) {
                        if (model.getName() != null
                                && model.getIdentificador() != null
                                && model.getIdentificador().equals(hi)) {
                            EditText et = (EditText) ((Wizard_presupuesto_2_pro_p1) ctx).selectedItemView.findViewById(R.id.card_number);
                            // The same rule as in the order wizard applies: enable "N" opens the
                            // modify dialog, and any other value opens the quantity dialog.
                            if (model.getEnable().equals("N")) {
                                ((Wizard_presupuesto_2_pro_p1) ctx).showModifyDialog(et.getText().toString(), model);
                            } else {
                                ((Wizard_presupuesto_2_pro_p1) ctx)
                                        .showQuantityDialog(
                                                et.getText().toString(), model, -1, null, (Wizard_presupuesto_2_pro_p1) ctx);
                            }
                            break;
                        }
                    }
                } else if (ctx instanceof Wizard_order_2_pro_p1_comodato) {
                    ((Wizard_order_2_pro_p1_comodato) ctx).contentView = child;
                    TextView ti = (TextView) child.findViewById(R.id.identificador);
                    String hi = ti.getText().toString();
                    for (ProductModel model : products) {
                        if (model.getName() != null
                                && model.getIdentificador() != null
                                && model.getIdentificador().equals(hi)) {
                            EditText et = (EditText) ((Wizard_order_2_pro_p1_comodato) ctx).contentView.findViewById(R.id.card_number);
                            // In the comodato wizard, "N" opens the product options, and other
                            // values open the quantity dialog, which here takes no host argument.
                            if (model.getEnable().equals("N")) {
                                ((Wizard_order_2_pro_p1_comodato) ctx).mostrarOpcionesProducto(et.getText().toString(), model);
                            } else {
                                ((Wizard_order_2_pro_p1_comodato) ctx).mostrarDialogoCantidad(et.getText().toString(), model, -1, null);
                            }
                            break;
                        }
                    }
                } else {
                    ((Wizard_order_2_pro_p1_devolucion) ctx).selectedItemView = child;
                    TextView ti = (TextView) child.findViewById(R.id.identificador);
                    String hi = ti.getText().toString();
                    for (ProductModel model : products) {
                        if (model.getName() != null
                                && model.getIdentificador() != null
                                && model.getIdentificador().equals(hi)) {
                            EditText et = (EditText) ((Wizard_order_2_pro_p1_devolucion) ctx).selectedItemView.findViewById(R.id.card_number);
                            // Here an "N" product opens options from the model alone, without the
                            // quantity text. The quantity dialog gets the identifier, the name,
                            // the discounts dto to dto4 as strings and further pricing fields,
                            // passed one by one instead of the model itself.
                            if (model.getEnable().equals("N")) {
                                ((Wizard_order_2_pro_p1_devolucion) ctx).showProductOptions(model);
                            } else {
                                ((Wizard_order_2_pro_p1_devolucion) ctx)
                                        .showQuantityDialog(
                                                et.getText().toString(),
                                                model.getIdentificador(),
                                                model.getName(),
                                                String.valueOf(model.dto),
                                                String.valueOf(model.dto1),
                                                String.valueOf(model.dto2),
                                                String.valueOf(model.dto3),
                                                String.valueOf(model.dto4),
                                                model.isnew,
                                                model.grupo_dto,
                                                model.getDtoM(),
                                                model.getDtocli(),
                                                model.getPrecli(),
                                                model.tipoincremento,
                                                model.incremento,
                                                model.getBulto());
                            }
                            break;
                        }
                    }
                }
            }
        }

        // The default long-press handling runs in every case, after any dialog has been opened.
        super.onLongPress(e);
    }

}
