/*
 * Routes a click to one of five actions chosen by actionType, casting target and payload to the
 * types that action expects. Case 0 opens the client editor for the clicked row, and case 1 opens
 * a discount dialog on the hosting product screen. Case 2 reports a picking product action, case 3
 * forwards a calendar menu item, and any other value re-enables a picking finish button and closes
 * its dialog. A mismatched actionType and object pair fails with a ClassCastException.
 */
package adaptadores;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.gartevik.glisergo.CalendarActivity;
import com.gartevik.glisergo.CargaRapidaActivity;
import com.gartevik.glisergo.CargaRapidaRemisionActivity;
import com.gartevik.glisergo.PickingProductos;
import com.gartevik.glisergo.Productos;
import com.gartevik.glisergo.Promociones;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Wizard_order_2_pro;
import com.gartevik.glisergo.Wizard_order_2_pro_p1;
import com.gartevik.glisergo.Wizard_order_2_pro_remision;
import com.gartevik.glisergo.Wizard_presupuesto_2_pro;
import com.gartevik.glisergo.Wizard_presupuesto_2_pro_p1;

import java.util.ArrayList;
import java.util.Iterator;

import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.ProductPickingModel;
import viewholders.ClientDetailHolder;
import viewholders.ProductDetailHolder;

public final class DispatchClickListener implements View.OnClickListener {
    // Selects which kind of target and payload this listener was created for
    public final int actionType;
    /**
     * The adapter or activity that receives the action; its type depends on actionType.
     */
    public final Object target;
    /**
     * A holder, model, menu item or dialog, depending on actionType.
     */
    public final Object payload;

    public DispatchClickListener(int actionType, Object target, Object payload) {
        this.actionType = actionType;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (actionType) {
            case 0: {
                ClienteListAdapter adapter = (ClienteListAdapter) target;
                ClientDetailHolder holder = (ClientDetailHolder) payload;
                adapter.getClass();
                // The row is identified by the text in its identificador view, not by the holder's
                // position.
                String id = ((TextView) holder.itemView.findViewById(R.id.identificador))
                        .getText().toString();
                Iterator<ClienteModel> iterator = adapter.items.iterator();
                while (iterator.hasNext()) {
                    ClienteModel cliente = iterator.next();
                    // Only entries with a non-null name and identifier can match. The first match
                    // is edited and the scan stops.
                    if (cliente.getName() != null && cliente.getIdentificador() != null &&
                            cliente.getIdentificador().equals(id)) {
                        adapter.clienteListener.onClienteEdit(cliente);
                        break;
                    }
                }
                break;
            }
            case 1: {
                ProductAdapter adapter = (ProductAdapter) target;
                ProductDetailHolder holder = (ProductDetailHolder) payload;
                adapter.getClass();
                String id = ((TextView) holder.itemView.findViewById(R.id.identificador))
                        .getText().toString();
                ProductModel found = null;
                Iterator<ProductModel> productIterator = adapter.products.iterator();

                ArrayList<String> dtos = new ArrayList<String>();

                // Unlike case 0, this scan does not stop, so if identifiers repeat, the last match
                // is used.
                while (productIterator.hasNext()) {
                    ProductModel product = productIterator.next();
                    if (product.getName() != null && product.getIdentificador() != null &&
                            product.getIdentificador().equals(id)) {
                        found = product;
                    }
                }
                // dtos holds six strings: the five discount fields, then desprea parsed and
                // printed back as a double, so "5" becomes "5.0".
                dtos.add(String.valueOf(found.dto));
                dtos.add(String.valueOf(found.dto1));
                dtos.add(String.valueOf(found.dto2));
                dtos.add(String.valueOf(found.dto3));
                dtos.add(String.valueOf(found.dto4));
                dtos.add(String.valueOf(Double.parseDouble(found.getDesprea())));
                // The first activity type that matches receives the product data. Each of those
                // branches returns, so later checks never run for it.
                try {
                    Activity activity = adapter.activity;
                    if (activity instanceof Wizard_order_2_pro) {
                        ((Wizard_order_2_pro) activity).showDiscountDialogFromView(holder.itemView, found.grupo_dto, found.getIdentificador(), found.getName(), found.getCodAlfa(), Double.parseDouble(found.price), found.tipoincremento, found.incremento, found.getBulto(), dtos);
                        return;
                    } else if (activity instanceof Wizard_presupuesto_2_pro) {
                        ((Wizard_presupuesto_2_pro) activity).showDiscountDialogFromView(holder.itemView, found.grupo_dto, found.getIdentificador(), found.getName(), found.getCodAlfa(), Double.parseDouble(found.price), found.tipoincremento, found.incremento, found.getBulto(), dtos);
                        return;
                    } else if (activity instanceof Wizard_order_2_pro_p1) {
                        ((Wizard_order_2_pro_p1) activity).showDiscountsDialog(found.grupo_dto, found.getIdentificador(), found.getName(), found.getCodAlfa(), Double.parseDouble(found.price), found.tipoincremento, found.incremento, found.getBulto(), dtos);
                        return;
                    } else if (activity instanceof Wizard_presupuesto_2_pro_p1) {
                        ((Wizard_presupuesto_2_pro_p1) activity).showDiscountDialogFromView(holder.itemView, found.grupo_dto, found.getIdentificador(), found.getName(), found.getCodAlfa(), Double.parseDouble(found.price), found.tipoincremento, found.incremento, found.getBulto(), dtos);
                        return;
                    } else if (activity instanceof Productos) {
                        ((Productos) activity).showDiscountDialog(holder.itemView, found.grupo_dto, found.getIdentificador(), found.getName(), found.getCodAlfa(), Double.parseDouble(found.price), found.tipoincremento, found.incremento, found.getBulto(), dtos);
                        return;
                    } else if (activity instanceof CargaRapidaActivity) {
                        ((CargaRapidaActivity) activity).showDiscountDialogForView(holder.itemView, found.grupo_dto, found.getIdentificador(), found.getName(), found.getCodAlfa(), Double.parseDouble(found.price), found.tipoincremento, found.incremento, found.getBulto(), dtos);
                        return;
                    } else if (activity instanceof CargaRapidaRemisionActivity) {
                        ((CargaRapidaRemisionActivity) activity).showDiscountDialog(holder.itemView, found.grupo_dto, found.getIdentificador(), found.getName(), found.getCodAlfa(), Double.parseDouble(found.price), found.tipoincremento, found.incremento, found.getBulto(), dtos);
                        return;
                    } else if (activity instanceof Wizard_order_2_pro_remision) {
                        ((Wizard_order_2_pro_remision) activity).showDiscountDialog(holder.itemView, found.grupo_dto, found.getIdentificador(), found.getName(), found.getCodAlfa(), Double.parseDouble(found.price), found.tipoincremento, found.incremento, found.getBulto(), dtos);
                        return;
                    } else if (activity instanceof Promociones) {
                        ((Promociones) activity).showProductDiscounts(dtos, found);
                    }
                } catch (Exception e) {
                    // Any exception thrown inside the chain, such as a price that is not a number,
                    // is printed and the click is dropped.
                    e.printStackTrace();
                    break;
                }
                break;
            }
            case 2: {
                ProductPickingAdapter adapter = (ProductPickingAdapter) target;
                ProductPickingModel product = (ProductPickingModel) payload;
                // Forwards the picking model with the fixed flags false, false, true.
                adapter.listener.onProductAction(product, false,
                        false, true);
                break;
            }
            case 3: {
                CalendarActivity activity = (CalendarActivity) target;
                MenuItem item = (MenuItem) payload;

                // Reuses the activity's own menu handling for the menu item carried in payload.
                activity.onOptionsItemSelected(item);
                break;
            }
            default: {
                PickingProductos activity = (PickingProductos) target;
                // In this case the payload is an AlertDialog.
                Dialog dialog = (AlertDialog) payload;
                // The finish button is enabled again before the dialog is dismissed.
                activity.finishButton.setEnabled(true);
                activity.finishButton.setClickable(true);
                activity.finishButton.reset();
                android.content.DialogInterface dlgOrNull = dialog;
                dlgOrNull.dismiss();
                break;
            }
        }
    }
}
