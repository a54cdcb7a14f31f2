/*
 * Turns gestures on a RecyclerView into row actions and works in one of two modes, chosen by the
 * constructor. With a ClickListener, taps, long presses and flings that stay on one row are
 * forwarded with the row and its adapter position. With the wizard owner and its product handler,
 * horizontal flings become left or right swipe callbacks. In that mode, long presses outside a
 * right-edge strip open either a product menu or a quantity dialog for the matching product. Each
 * method checks listener and adapterCallback to decide which behaviour applies.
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

import adaptadores.StringViewUtils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import modelos.ProductModel;

/**
 * Each constructor sets exactly one of listener and adapterCallback; the other stays null and
 * marks the mode.
 */
public final class RecyclerGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Used only in the wizard long-press path, to get a Context for reading the display width.
     */
    public final Wizard_presupuesto_2_pro.RecyclerTouchListener owner;
    public final RecyclerView     recyclerView;
    public final Wizard_presupuesto_2_pro.RecyclerTouchListener.Callback adapterCallback;
    /**
     * Stores the handler under the Callback type; onLongPress casts it back to ProductClickHandler
     * to reach its outer screen.
     */
    public RecyclerGestureListener(Wizard_presupuesto_2_pro.RecyclerTouchListener owner, FastScrollRecyclerView recyclerView, Wizard_presupuesto_2_pro.ProductClickHandler callback) {
        this.owner = owner;
        this.recyclerView = recyclerView;
        this.adapterCallback = callback;
        this.listener = null;
    }

    /** Rows of a plain list: taps, long presses and same-row flings go to a RecyclerTouchListener.ClickListener. */
    public final RecyclerTouchListener.ClickListener listener;
    public RecyclerGestureListener(RecyclerView recyclerView, RecyclerTouchListener.ClickListener listener) {
        this.owner = null;
        this.recyclerView = recyclerView;
        this.adapterCallback = null;
        this.listener = listener;
    }

    /**
     * =======   gesture detectors    ==========
     */
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        // List mode is fully handled here, so the wizard swipe code below never runs for it.
        if (listener != null) {
            // Either event may be null. The fling is then reported as handled and the listener is
            // not called. It counts only when it starts and ends on the same adapter position.
            if (event1 == null || event2 == null) {
                return true;
            }
            View view1 = recyclerView.findChildViewUnder(event1.getX(), event1.getY());
            View view2 = recyclerView.findChildViewUnder(event2.getX(), event2.getY());
            // findChildViewUnder gives null outside any row, so both ends must land on rows with
            // the same adapter position.
            if (view1 != null && view2 != null && ((RecyclerView) view1.getParent()).getChildAdapterPosition(view1) == ((RecyclerView) view2.getParent()).getChildAdapterPosition(view2)) {
                listener.onItemFling();
            }
            return super.onFling(event1, event2, velocityX, velocityY);
        }
        // In wizard mode a null event or a point outside every row throws inside this try; the
        // exception is logged and the fling is ignored.
        try {
            View swipedView = recyclerView.findChildViewUnder(event1.getX(), event1.getY());
            View swipedView2 = recyclerView.findChildViewUnder(event2.getX(), event2.getY());
            float diffY = event2.getY() - event1.getY();
            float diffX = event2.getX() - event1.getX();
            // A swipe needs more horizontal than vertical travel, over 120 px and faster than 200
            // px/s, e.g. diffX 150, diffY 40 and velocityX 300 pass, while diffX 100 is ignored.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > 120.0F && Math.abs(velocityX) > 200.0F) {
                    // Positive diffX (movement to the right) calls onLeftSwipe and negative calls
                    // onRightSwipe, and each fires only when both events are on the same row.
                    if (diffX > 0) {
                        if (((RecyclerView) swipedView.getParent()).getChildAdapterPosition(swipedView) == ((RecyclerView) swipedView2.getParent()).getChildAdapterPosition(swipedView2)) {
                            adapterCallback.onLeftSwipe(swipedView);
                        }
                    } else {
                        if (((RecyclerView) swipedView.getParent()).getChildAdapterPosition(swipedView) == ((RecyclerView) swipedView2.getParent()).getChildAdapterPosition(swipedView2)) {
                            adapterCallback.onRightSwipe(swipedView);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Wizard2", e.toString());
        }
        return super.onFling(event1, event2, velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        View swipedView = recyclerView.findChildViewUnder(x,y);
        // List mode gets the pressed row and its adapter position.
        if (swipedView != null && listener != null) {
            listener.onItemLongClick(swipedView, ((RecyclerView) swipedView.getParent()).getChildAdapterPosition(swipedView));
        }
        if (swipedView != null && adapterCallback != null) {
            float tapPositionX = event.getX();
            int widthRecycler = recyclerView.getWidth();
            Context context = owner.context;
            // the menu area covers 13% of the screen width, 100 px if the display can't be read
            int cantidadPixelMenu = 100;
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
                cantidadPixelMenu = metrics.widthPixels * 13 / 100;
            } catch (Exception e) {
                StringViewUtils.logError(e, new StringBuilder("getPixelofWidth: "), "HelperApp");
            }
            // Presses inside the rightmost strip are ignored, e.g. with a 1080 px list and a 140
            // px strip only x below 940 opens anything.
            if ( tapPositionX < widthRecycler - cantidadPixelMenu) {
                ((RecyclerView) swipedView.getParent()).getChildAdapterPosition(swipedView);
                Wizard_presupuesto_2_pro.ProductClickHandler callback = (Wizard_presupuesto_2_pro.ProductClickHandler) adapterCallback;
                // The pressed row is stored on the screen, and its identificador and card_number
                // views are read from it below.
                callback.outer.rootView = swipedView;
                View v = callback.outer.rootView;
                TextView identificador = v.findViewById(R.id.identificador);
                // A row without an identificador view does nothing on long press.
                if (identificador != null) {
                    String datoIdentificador = identificador.getText().toString();
                    // Products with a null name or identificador are skipped; the first product
                    // whose identificador equals the row's text is used and the loop then stops.
                    for (ProductModel p : callback.outer.productAdapter.products) {
                        if (p.getName() == null || p.getIdentificador() == null) {
                            continue;
                        }
                        if (!p.getIdentificador().equals(datoIdentificador)) {
                            continue;
                        }
                        View r = callback.outer.rootView;
                        TextView tvCantidad = r.findViewById(R.id.card_number);
                        // A product marked "N" opens the product menu; any other value opens the
                        // quantity dialog, both seeded with the row's card_number text.
                        if (p.getEnable().equals("N")) {
                            callback.outer.showProductMenu(tvCantidad.getText().toString(), p);
                        } else {
                            callback.outer.showProductQuantityDialog(tvCantidad.getText().toString(), p, -1, null, callback.outer);
                        }
                        break;
                    }
                }
            }
        }
        super.onLongPress(event);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        View swipedView = recyclerView.findChildViewUnder(x,y);
        if (swipedView != null && listener != null) {
            // List mode reports the tapped row and its adapter position to the listener.
            listener.onItemClick(swipedView, ((RecyclerView) swipedView.getParent()).getChildAdapterPosition(swipedView));
        }
        // For the wizard's rows a single tap calls no callback; it only returns the superclass result.
        if (swipedView != null && adapterCallback != null) {
            ((RecyclerView) swipedView.getParent()).getChildAdapterPosition(swipedView);
        }
        return super.onSingleTapUp(event);
    }
}
