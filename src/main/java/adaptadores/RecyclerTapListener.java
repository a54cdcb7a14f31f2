/*
 * Listens for gestures on a product list page and, on long press, opens a product action in the
 * wizard screen that hosts the pager. A long press finds the row under the finger and ignores it
 * when it lands in a right-edge strip 13% of the display width wide. It then takes that page's
 * product list from the pager's adapters by the listener's page index. The row's identificador
 * text is matched against the products, and the host's method for tipo "N" or for other tipos is
 * called, chosen by which of four wizard activities is the pager's context. The pressed row is
 * stored on that wizard first.
 */
package adaptadores;

import android.content.Context;
import android.util.DisplayMetrics;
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

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ProductModel;
import viewholders.ProductDetailHolder;

public final class RecyclerTapListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Used only to read the display metrics. The wizard is taken from the pager's context instead.
     */
    public final Context context;
    public final RecyclerView recyclerView;
    /**
     * Declared with the wider listener type. onLongPress casts it back to PageItemClickListener,
     * which ProductPagerAdapter4 always passes.
     */
    public final ProductPagerAdapter4.ProductItemTouchListener.ItemClickListener adapter;

    public RecyclerTapListener(RecyclerView recyclerView, ProductPagerAdapter4.ProductItemTouchListener.ItemClickListener adapter, Context context) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        // Encontrar el item que ha sido seleccionado
        View view = this.recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        if (view != null && this.adapter != null) {
            ((RecyclerView) view.getParent()).getChildAdapterPosition(view);
        }
        // Returns the default result, so single taps are not reported as handled here.
        return super.onSingleTapUp(motionEvent);
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && adapter != null) {
            // The right edge is measured from the RecyclerView's own width, while the strip's size
            // comes from the display width.
            int width = recyclerView.getWidth();
            // A 100 px strip is used when the display metrics cannot be read.
            int i = 100;
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                // A 1080 px wide display gives 140 px. With a 1080 px wide list, presses at x 940
                // or more are ignored.
                i = (13 * displayMetrics.widthPixels) / 100;
            } catch (Exception exception) {
                StringViewUtils.logError(exception, new StringBuilder("getPixelofWidth: "), "HelperApp");
            }
            // Se ignoran las pulsaciones sobre el borde derecho de la fila
            if (e.getX() < width - i) {
                ((RecyclerView) child.getParent()).getChildAdapterPosition(child);
                ProductPagerAdapter4.PageItemClickListener itemClickListener = (ProductPagerAdapter4.PageItemClickListener) adapter;
                List<ProductModel> products;
                Context context;
                LinkedHashMap<Integer, RecyclerView.Adapter<ProductDetailHolder>> pageAdapters = itemClickListener.outer.adapters;
                // useListAdapter decides which adapter class the page holds, and so where its
                // products list is read from.
                if (itemClickListener.outer.useListAdapter) {
                    products = ((ProductListAdapter2) pageAdapters.get(itemClickListener.index)).products;
                } else {
                    products = ((ProductAdapter) pageAdapters.get(itemClickListener.index)).products;
                }
                // Any context other than the first three wizard types is cast to the return
                // wizard, so a different type throws ClassCastException.
                context = itemClickListener.outer.context;
                if (context instanceof Wizard_order_2_pro_p1) {
                    Wizard_order_2_pro_p1 wizard_order_2_pro_p1 = (Wizard_order_2_pro_p1) context;
                    // The pressed row is stored on the wizard before the search, even when no
                    // product matches.
                    wizard_order_2_pro_p1.rootView = child;
                    String identificador = ((TextView) wizard_order_2_pro_p1.rootView.findViewById(R.id.identificador)).getText().toString();
                    Iterator<ProductModel> it = products.iterator();
                    while (it.hasNext()) {
                        ProductModel next = it.next();
                        // Only the first product with a name and this identificador is used, and
                        // the break ends the search.
                        if (next.getName() != null && next.getIdentificador() != null && next.getIdentificador().equals(identificador)) {
                            // card_number holds the quantity typed in the row, which is passed on
                            // as text.
                            EditText editText = (EditText) wizard_order_2_pro_p1.rootView.findViewById(R.id.card_number);
                            // Tipo "N" opens the product's options with the typed quantity. Every
                            // other tipo opens the quantity dialog.
                            if (next.getEnable().equals("N")) {
                                wizard_order_2_pro_p1.showProductActions(editText.getText().toString(), next);
                                break;
                            } else {
                                wizard_order_2_pro_p1.showProductQuantityDialog(editText.getText().toString(), next, -1, null, wizard_order_2_pro_p1);
                                break;
                            }
                        }
                    }
                }  else if (context instanceof Wizard_presupuesto_2_pro_p1) {
                // The presupuesto wizard follows the same steps: tipo "N" goes to addProduct, and
                // other tipos go to addProductAt with -1 and null.
                Wizard_presupuesto_2_pro_p1 wizard_presupuesto_2_pro_p1 = (Wizard_presupuesto_2_pro_p1) context;
                wizard_presupuesto_2_pro_p1.rootView = child;
                String identificador = ((TextView) wizard_presupuesto_2_pro_p1.rootView.findViewById(R.id.identificador)).getText().toString();
                Iterator<ProductModel> it = products.iterator();
                while (it.hasNext()) {
                    ProductModel next = it.next();
                    if (next.getName() != null && next.getIdentificador() != null && next.getIdentificador().equals(identificador)) {
                        EditText editText = (EditText) wizard_presupuesto_2_pro_p1.rootView.findViewById(R.id.card_number);
                        if (next.getEnable().equals("N")) {
                            wizard_presupuesto_2_pro_p1.addProduct(editText.getText().toString(), next);
                            break;
                        } else {
                            wizard_presupuesto_2_pro_p1.addProductAt(editText.getText().toString(), next, -1, null, wizard_presupuesto_2_pro_p1);
                            break;
                        }
                    }
                }
            }  else if (context instanceof Wizard_order_2_pro_p1_comodato) {
                    // The comodato wizard stores the row in contentView, and its calls get no
                    // wizard argument.
                    Wizard_order_2_pro_p1_comodato wizard_order_2_pro_p1_comodato = (Wizard_order_2_pro_p1_comodato) context;
                    wizard_order_2_pro_p1_comodato.contentView = child;
                    String identificador = ((TextView) wizard_order_2_pro_p1_comodato.contentView.findViewById(R.id.identificador)).getText().toString();
                    Iterator<ProductModel> it = products.iterator();
                    while (it.hasNext()) {
                        ProductModel next = it.next();
                        if (next.getName() != null && next.getIdentificador() != null && next.getIdentificador().equals(identificador)) {
                            EditText editText = (EditText) wizard_order_2_pro_p1_comodato.contentView.findViewById(R.id.card_number);
                            if (next.getEnable().equals("N")) {
                                wizard_order_2_pro_p1_comodato.mostrarOpcionesProducto(editText.getText().toString(), next);
                                break;
                            } else {
                                wizard_order_2_pro_p1_comodato.mostrarDialogoCantidad(editText.getText().toString(), next, -1, null);
                                break;
                            }
                        }
                    }
                } else {
                    Wizard_order_2_pro_p1_devolucion wizard_order_2_pro_p1_devolucion = (Wizard_order_2_pro_p1_devolucion) context;
                    // The return wizard keeps the pressed row in selectedItemView.
                    wizard_order_2_pro_p1_devolucion.selectedItemView = child;
                    String identificador = ((TextView) wizard_order_2_pro_p1_devolucion.selectedItemView.findViewById(R.id.identificador)).getText().toString();
                    Iterator<ProductModel> it = products.iterator();
                    while (it.hasNext()) {
                        ProductModel next = it.next();
                        if (next.getName() != null && next.getIdentificador() != null && next.getIdentificador().equals(identificador)) {
                            EditText editText = (EditText) wizard_order_2_pro_p1_devolucion.selectedItemView.findViewById(R.id.card_number);
                            if (next.getEnable().equals("N")) {
                                // In the return wizard a tipo "N" product is counted in the return
                                // without the typed quantity.
                                wizard_order_2_pro_p1_devolucion.trackAddedProduct(next);
                                break;
                            } else {
                                // Other tipos open the quantity dialog with the typed quantity, the
                                // product's code and name, its discounts as text, and its discount
                                // group, maximum discount, client discount and price, bulto and
                                // increment.
                                wizard_order_2_pro_p1_devolucion.showQuantityDialog(editText.getText().toString(), next.getIdentificador(), next.getName(), String.valueOf(next.dto), String.valueOf(next.dto1), String.valueOf(next.dto2), String.valueOf(next.dto3), String.valueOf(next.dto4), next.isnew, next.grupo_dto, next.getDtoM(), next.getDtocli(), next.getPrecli(), next.getBulto(), next.incremento, next.getBulto());
                                break;
                            }
                        }
                    }
                }
            }
        }
        // The default long-press handling still runs after the product action has been dispatched.
        super.onLongPress(e);
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f2, float f3) {
        // Flings get the default handling.
        return super.onFling(motionEvent, motionEvent2, f2, f3);
    }
}
