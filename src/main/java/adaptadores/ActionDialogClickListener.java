/*
 * Dialog click callback: whichever button is pressed, it calls removeVariation on the adapter's
 * listener with the position and label captured at construction, and ignores the button index.
 */
package adaptadores;

import android.content.DialogInterface;

public final class ActionDialogClickListener implements DialogInterface.OnClickListener {
    public final String label;
    public final int position;
    public final ProductListAdapter handler;

    public ActionDialogClickListener(ProductListAdapter handler, int position, String label) {
        this.handler = handler;
        this.position = position;
        this.label = label;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        this.handler.listener.removeVariation(this.position, this.label);
    }
}
