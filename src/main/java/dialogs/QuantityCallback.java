/*
 * Callback interface for passing edited quantity and discount text, as strings, to a caller.
 */
package dialogs;

public interface QuantityCallback {
    void onQuantityChanged(String qty);
    void onDiscountChanged(String discount);
}
