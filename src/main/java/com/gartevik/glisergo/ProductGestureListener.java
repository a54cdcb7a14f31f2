/*
 * Interprets gestures on the order product list. A long press on a row, away from the right edge,
 * finds the row's product by its identificador among the adapter's products. If the product is
 * already added it opens the product menu, otherwise the quantity dialog, with the row's
 * card_number text. Fling and single tap only measure the gesture and pass it to the base class.
 * The wizard is reached through the ItemClickListener given to the constructor, and its rootView
 * is pointed at the pressed row before any lookup.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import adaptadores.StringViewUtils;

import modelos.ProductModel;

/**
 * Gesture listener for the order product list. A long press away from the right edge of the list
 * passes the pressed product and its quantity to the wizard screen.
 */
public final class ProductGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final Wizard_order_2_pro.GestureTouchListener owner;
    public final RecyclerView recyclerView;
    /**
     * The field is typed as GestureCallback, but onLongPress casts it back to ItemClickListener,
     * so only that class works here.
     */
    public final Wizard_order_2_pro.GestureTouchListener.GestureCallback itemListener;

    public ProductGestureListener(Wizard_order_2_pro.GestureTouchListener owner,
                           FastScrollRecyclerView recyclerView,
                           Wizard_order_2_pro.ItemClickListener itemListener) {
        this.owner = owner;
        this.recyclerView = recyclerView;
        this.itemListener = itemListener;
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent endEvent,
                           float velocityX, float velocityY) {
        try {
            View startView = this.recyclerView.findChildViewUnder(downEvent.getX(), downEvent.getY());
            View releaseView = this.recyclerView.findChildViewUnder(endEvent.getX(), endEvent.getY());

            float diffY = endEvent.getY() - downEvent.getY();
            float diffX = endEvent.getX() - downEvent.getX();

            // A fling counts as horizontal only if its sideways travel exceeds its vertical
            // travel, is over 120 px, and its horizontal speed is over 200 px/s.
            if (Math.abs(diffX) > Math.abs(diffY)
                    && Math.abs(diffX) > 120.0F
                    && Math.abs(velocityX) > 200.0F) {
                if (diffX > 0) {
                    // If either point misses every row, the view is null and the position lookup
                    // throws. The catch below logs it under "Wizard2", and the fling still goes to
                    // the base class.
                    if (((RecyclerView) startView.getParent()).getChildAdapterPosition(startView) == ((RecyclerView) releaseView.getParent()).getChildAdapterPosition(releaseView)) {
                        // A swipe on a single item takes no action.
                    }
                } else if (diffX < 0) {
                    if (((RecyclerView) startView.getParent()).getChildAdapterPosition(startView) == ((RecyclerView) releaseView.getParent()).getChildAdapterPosition(releaseView)) {
                        // A swipe on a single item takes no action.
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Wizard2", e.toString());
        }
        return super.onFling(downEvent, endEvent, velocityX, velocityY);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent releaseEvent) {
        float x = releaseEvent.getX();
        float y = releaseEvent.getY();
        View releaseView = recyclerView.findChildViewUnder(x, y);
        // The adapter position is looked up, but the result is not used, and the tap is handed to
        // the base class.
        if (releaseView != null && itemListener != null) {
            ((RecyclerView) releaseView.getParent()).getChildAdapterPosition(releaseView);
        }
        return super.onSingleTapUp(releaseEvent);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        View child = recyclerView.findChildViewUnder(x, y);
        if (child != null && itemListener != null) {
            float eventX = e.getX();
            int width = recyclerView.getWidth();
            Context context = owner.context;
            // Width of the right edge: 13% of the screen width, or 100 px if it cannot be measured.
            int edgeWidth = 100;
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
                edgeWidth = metrics.widthPixels * 13 / 100;
            } catch (Exception ex) {
                StringViewUtils.logError(ex, new StringBuilder("getPixelofWidth: "), "HelperApp");
            }
            // The edge is measured from the list's own width. For a 1080 px screen and list,
            // edgeWidth is 1080 * 13 / 100 = 140, so presses at x 940 or more are ignored.
            float touchArea = width - edgeWidth;
            if (eventX < touchArea) {
                ((RecyclerView) child.getParent()).getChildAdapterPosition(child);

                Wizard_order_2_pro.ItemClickListener li = ((Wizard_order_2_pro.ItemClickListener) itemListener);

                // rootView is set before the lookups, so the card_number read below and the
                // dialogs work on the pressed row.
                li.wizard.rootView = child;

                TextView idenT = child.findViewById(R.id.identificador);
                if (idenT != null) {
                    String idCard = idenT.getText().toString();
                    ProductModel product = null;
                    // The first product whose identificador matches is used. Products with a null
                    // name or identificador are skipped, and if nothing matches, nothing happens.
                    for (ProductModel model : li.wizard.adapter.products) {
                        if (model.getName() != null
                                && model.getIdentificador() != null
                                && model.getIdentificador().equals(idCard)) {
                            product = model;
                            break;
                        }
                    }
                    if (product != null) {
                        // The quantity is passed as raw text, exactly as shown on the row.
                        TextView cantidadEditText = li.wizard.rootView.findViewById(R.id.card_number);
                        String cantidades = cantidadEditText.getText().toString();
                        // Enable "N" (already added) opens the product menu; any other value opens
                        // the quantity dialog with -1 and null.
                        if (product.getEnable().equals("N")) {
                            li.wizard.showProductMenu(cantidades, product);
                        } else {
                            li.wizard.showQuantityDialog(
                                    cantidades,
                                    product,
                                    -1,
                                    null,
                                    li.wizard);
                        }
                    }
                }
            }
        }
        // The base long-press handling runs whether or not a product was found.
        super.onLongPress(e);
    }
}
