/*
 * Responds to values entered in a quantity dialog by editing the numberCurvas field of the product
 * shown by a CatalogPageFragment, then reports the outcome through that fragment's callback. Both
 * handlers first branch on how many variation keys the fragment holds. With none, numberCurvas is
 * a plain number string. With one, it is a JSON array of objects keyed by "variacion". With more,
 * nothing changes. Within each branch, hasAvailableVariation and whether the entered value is "0"
 * choose between updating an entry, adding one and removing one. Every write to numberCurvas is
 * followed by recalculateNumber before the dialog is dismissed and the callback fires.
 */
package ui;

import android.app.Dialog;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialogs.QuantityCallback;
import dialogs.QuantityDialog;

public final class VariationQuantityListener implements QuantityCallback {
    /**
     * Dialog that supplied the value; it is dismissed only after a successful change, so it stays
     * open after a rejected or failed entry.
     */
    public final QuantityDialog dialog;
    /**
     * Fragment whose product, variation keys, context and callback the handlers read and write.
     */
    public final CatalogPageFragment parent;

    /**
     * Applies the entered quantity s; with one variation key it is stored under "cantidad". The
     * value is compared to "0" as text, so an input such as "00" takes the non-zero paths.
     */
    @Override
    public final void onQuantityChanged(final String s) {
        final int size = this.parent.variationKeys.size();
        String numberCurvas = "0";
        final Dialog dialog = this.dialog;
        // Without variation keys the entered value itself becomes numberCurvas.
        if (size == 0) {
            if (!s.equals("0")) {
                // When hasAvailableVariation is true, the quantity is overwritten and only
                // onOrderUpdated is called; the enable state and the button label are left as they
                // are.
                if (this.parent.hasAvailableVariation()) {
                    this.parent.product.setNumberCurvas(s);
                    this.parent.product.recalculateNumber();
                    Toast.makeText(this.parent.context, "Cantidad modificada con exito!", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    // The callback runs after recalculateNumber, so it receives the product with
                    // its updated quantity.
                    this.parent.callback.onOrderUpdated();
                }
                else {
                    // State "N" always goes with onProductChanged(..., true); state "" goes with
                    // false on removal.
                    this.parent.product.setEnable("N");
                    this.parent.setAddButtonLabel(false);
                    this.parent.product.setNumberCurvas(s);
                    this.parent.product.recalculateNumber();
                    dialog.dismiss();
                    // An empty code is passed because no variation key applies.
                    this.parent.callback.onProductChanged(this.parent.product, "", true);
                }
            }
            else if (this.parent.hasAvailableVariation()) {
                this.parent.product.setEnable("");
                this.parent.product.setNumberCurvas(s);
                this.parent.product.recalculateNumber();
                this.parent.setAddButtonLabel(true);
                dialog.dismiss();
                this.parent.callback.onProductChanged(this.parent.product, "", false);
            }
            else {
                // Zero with no available variation is rejected with a toast, and the dialog stays
                // open.
                Toast.makeText(this.parent.context, "Debe ingresar un valor v\u00e1lido!", Toast.LENGTH_SHORT).show();
            }
        }
        else if (this.parent.variationKeys.size() == 1) {
            if (!s.equals("0")) {
                if (this.parent.hasAvailableVariation()) {
                    try {
                        // Only the first entry whose variacion equals the selected code is
                        // changed. If none matches, the array is saved back unchanged and the
                        // success toast still shows.
                        final String selectedVariationCode = this.parent.findSelectedVariationCode();
                        final JSONArray jsonArray = new JSONArray(this.parent.product.getNumberCurvas());
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            final JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject.getString("variacion").equals(selectedVariationCode)) {
                                jsonObject.put("cantidad", s);
                                break;
                            }
                        }
                        this.parent.product.setNumberCurvas(jsonArray.toString());
                        this.parent.product.recalculateNumber();
                        Toast.makeText(this.parent.context, "Cantidad modificada con exito!", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        this.parent.callback.onOrderUpdated();
                        return;
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                        return;
                    }
                }
                // Non-zero value with no available variation: an empty selected code ends the
                // handler silently, leaving the dialog open.
                final String selectedVariationCode2 = this.parent.findSelectedVariationCode();
                if (!selectedVariationCode2.equals("")) {
                    try {
                        // Quantities per variation are stored as a JSON array; "0" means none yet
                        JSONArray jsonArray2 = new JSONArray();
                        if (!this.parent.product.getNumberCurvas().equals("0")) {
                            jsonArray2 = new JSONArray(this.parent.product.getNumberCurvas());
                        }
                        final JSONObject jsonObject2 = new JSONObject();
                        // A failure while filling the new entry is logged and the object is still
                        // appended, possibly missing one of its keys.
                        try {
                            jsonObject2.put("variacion", selectedVariationCode2);
                            jsonObject2.put("cantidad", s);
                        }
                        catch (JSONException ex2) {
                            ex2.printStackTrace();
                        }
                        // Example: numberCurvas "0", code "A" and s "2" give
                        // [{"variacion":"A","cantidad":"2"}], and onProductChanged then receives
                        // "A" and true.
                        jsonArray2.put(jsonObject2);
                        this.parent.product.setEnable("N");
                        this.parent.product.setNumberCurvas(jsonArray2.toString());
                        this.parent.product.recalculateNumber();
                        this.parent.setAddButtonLabel(false);
                        dialog.dismiss();
                        this.parent.callback.onProductChanged(this.parent.product, selectedVariationCode2, true);
                        return;
                    }
                    catch (JSONException ex3) {
                        ex3.printStackTrace();
                    }
                    return;
                }
                return;
            }
            // Zero entry with one variation key; the selected code is read before
            // hasAvailableVariation is checked.
            final String selectedVariationCode3 = this.parent.findSelectedVariationCode();
            if (this.parent.hasAvailableVariation()) {
                try {
                    final JSONArray jsonArray3 = new JSONArray(this.parent.product.getNumberCurvas());
                    int j = 0;
                    // Linear search that leaves j at the first matching index, or at -1 when no
                    // entry has the selected code.
                    while (true) {
                        if (j >= jsonArray3.length()) {
                            j = -1;
                            break;
                        }
                        if (jsonArray3.getJSONObject(j).getString("variacion").equals(selectedVariationCode3)) {
                            break;
                        }
                        ++j;
                    }
                    // If nothing matched, nothing is saved, no callback fires and the dialog stays
                    // open.
                    if (j != -1) {
                        jsonArray3.remove(j);
                        // Removing the last entry clears the state and leaves numberCurvas at "0". This
                        // restores the empty marker that the add path checks for.
                        if (jsonArray3.length() == 0) {
                            this.parent.product.setEnable("");
                        }
                        else {
                            // Example: [{"variacion":"A",...},{"variacion":"B",...}] with code "A"
                            // leaves [{"variacion":"B",...}], which is saved, and the enable state
                            // is kept because entries remain.
                            numberCurvas = jsonArray3.toString();
                        }
                        this.parent.product.setNumberCurvas(numberCurvas);
                        this.parent.product.recalculateNumber();
                        // The add label is restored even when other variations remain in the
                        // array.
                        this.parent.setAddButtonLabel(true);
                        dialog.dismiss();
                        this.parent.callback.onProductChanged(this.parent.product, selectedVariationCode3, false);
                    }
                    return;
                }
                catch (JSONException ex4) {
                    ex4.printStackTrace();
                    return;
                }
            }
            Toast.makeText(this.parent.context, "Debe ingresar un valor v\u00e1lido!", Toast.LENGTH_SHORT).show();
        }
        else {
            // With two or more variation keys the handler changes nothing and leaves the dialog
            // open.
            this.parent.variationKeys.size();
        }
    }

    /**
     * Follows onQuantityChanged branch for branch, but the single-key JSON paths write the value
     * under "curvas" instead of "cantidad".
     */
    @Override
    public final void onDiscountChanged(final String s) {
        final int size = this.parent.variationKeys.size();
        String numberCurvas = "0";
        final Dialog dialog = this.dialog;
        if (size == 0) {
            if (!s.equals("0")) {
                if (this.parent.hasAvailableVariation()) {
                    this.parent.product.setNumberCurvas(s);
                    this.parent.product.recalculateNumber();
                    Toast.makeText(this.parent.context, "Cantidad modificada con exito!", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    this.parent.callback.onOrderUpdated();
                }
                else {
                    this.parent.product.setEnable("N");
                    this.parent.product.setNumberCurvas(s);
                    this.parent.product.recalculateNumber();
                    this.parent.setAddButtonLabel(false);
                    dialog.dismiss();
                    this.parent.callback.onProductChanged(this.parent.product, "", true);
                }
            }
            else if (this.parent.hasAvailableVariation()) {
                this.parent.product.setEnable("");
                // s is "0" on this path, so storing the literal gives the same value as the
                // quantity handler.
                this.parent.product.setNumberCurvas("0");
                this.parent.product.recalculateNumber();
                this.parent.setAddButtonLabel(true);
                dialog.dismiss();
                this.parent.callback.onProductChanged(this.parent.product, "", false);
            }
            else {
                Toast.makeText(this.parent.context, "Debe ingresar un valor v\u00e1lido!", Toast.LENGTH_SHORT).show();
            }
        }
        else if (this.parent.variationKeys.size() == 1) {
            if (!s.equals("0")) {
                if (this.parent.hasAvailableVariation()) {
                    try {
                        final String selectedVariationCode = this.parent.findSelectedVariationCode();
                        final JSONArray jsonArray = new JSONArray(this.parent.product.getNumberCurvas());
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            final JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject.getString("variacion").equals(selectedVariationCode)) {
                                // The matched entry gains or overwrites a "curvas" key; any
                                // "cantidad" key in the same object stays in place.
                                jsonObject.put("curvas", s);
                                break;
                            }
                        }
                        this.parent.product.setNumberCurvas(jsonArray.toString());
                        this.parent.product.recalculateNumber();
                        Toast.makeText(this.parent.context, "Cantidad modificada con exito!", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        this.parent.callback.onOrderUpdated();
                        return;
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                        return;
                    }
                }
                final String selectedVariationCode2 = this.parent.findSelectedVariationCode();
                if (!selectedVariationCode2.equals("")) {
                    try {
                        JSONArray jsonArray2 = new JSONArray();
                        if (!this.parent.product.getNumberCurvas().equals("0")) {
                            jsonArray2 = new JSONArray(this.parent.product.getNumberCurvas());
                        }
                        final JSONObject jsonObject2 = new JSONObject();
                        // Unlike the quantity handler, a put failure here jumps to the outer
                        // catch, so nothing is appended or saved and the dialog stays open.
                        jsonObject2.put("variacion", selectedVariationCode2);
                        jsonObject2.put("curvas", s);
                        jsonArray2.put(jsonObject2);
                        this.parent.product.setEnable("N");
                        this.parent.product.setNumberCurvas(jsonArray2.toString());
                        this.parent.product.recalculateNumber();
                        this.parent.setAddButtonLabel(false);
                        dialog.dismiss();
                        this.parent.callback.onProductChanged(this.parent.product, selectedVariationCode2, true);
                        return;
                    }
                    catch (JSONException ex2) {
                        ex2.printStackTrace();
                    }
                    return;
                }
                return;
            }
            else {
                // As in the quantity handler, a zero entry removes the matching variation, clears
                // enable when none remain and then leaves numberCurvas at "0".
                final String selectedVariationCode3 = this.parent.findSelectedVariationCode();
                if (this.parent.hasAvailableVariation()) {
                    try {
                        final JSONArray jsonArray3 = new JSONArray(this.parent.product.getNumberCurvas());
                        int j = 0;
                        while (true) {
                            if (j >= jsonArray3.length()) {
                                j = -1;
                                break;
                            }
                            final JSONObject jsonObject3 = jsonArray3.getJSONObject(j);
                            if (jsonObject3.getString("variacion").equals(selectedVariationCode3)) {
                                jsonObject3.put("curvas", s);
                                break;
                            }
                            ++j;
                        }
                        // No match means no save, no callback and an open dialog.
                        if (j != -1) {
                            jsonArray3.remove(j);
                            if (jsonArray3.length() == 0) {
                                this.parent.product.setEnable("");
                            }
                            else {
                                numberCurvas = jsonArray3.toString();
                            }
                            this.parent.product.setNumberCurvas(numberCurvas);
                            this.parent.product.recalculateNumber();
                            this.parent.setAddButtonLabel(true);
                            dialog.dismiss();
                            this.parent.callback.onProductChanged(this.parent.product, selectedVariationCode3, false);
                        }
                        return;
                    }
                    catch (JSONException ex3) {
                        ex3.printStackTrace();
                        return;
                    }
                }
                // Reached only when the value is zero and hasAvailableVariation is false.
                Toast.makeText(this.parent.context, "Debe ingresar un valor v\u00e1lido!", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // As in onQuantityChanged, two or more variation keys leave everything unchanged.
            this.parent.variationKeys.size();
        }
    }

    /**
     * Both references are kept for the listener's lifetime. The handlers dereference the
     * fragment's product, context and callback, so these must be set before the dialog reports a
     * value.
     */
    public VariationQuantityListener(final CatalogPageFragment parent, final QuantityDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }
}
