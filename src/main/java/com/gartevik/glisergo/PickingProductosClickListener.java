/*
 * Click handler for PickingProductos in which action picks the behaviour. Actions 0 and 1 hide
 * menu items, 2 clears filters, 3 opens the send confirmation, and any other value saves and
 * closes the activity.
 */
package com.gartevik.glisergo;

import android.view.View;

import dialogs.SendConfirmDialog;

// Clics de PickingProductos; `action` elige qué acción ejecutar.
public final class PickingProductosClickListener implements View.OnClickListener {

    public final int action;
    public final PickingProductos activity;

    public PickingProductosClickListener(PickingProductos activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            // Actions 0 and 1 are identical: both hide the search, filter and scanner menu items.
            case 0: {
                activity.searchItem.setVisible(false);
                activity.filterItem.setVisible(false);
                activity.scannerItem.setVisible(false);
                break;
            }
            case 1: {
                activity.searchItem.setVisible(false);
                activity.filterItem.setVisible(false);
                activity.scannerItem.setVisible(false);
                break;
            }
            case 2: {
                // false is passed to clearFilters; PickingProductos decides what that flag
                // controls.
                activity.clearFilters(false);
                break;
            }
            case 3: {
                // Abre el diálogo de confirmación y deshabilita el botón de envío.
                SendConfirmDialog dialog = new SendConfirmDialog(
                        activity, activity.picking, activity.usuario,
                        activity.finishButton, "", true);
                // PickingListener is attached as the callback before show, so it is in place for
                // the dialog's outcome.
                dialog.callback = new PickingListener(activity);
                dialog.show();
                // Right after the dialog opens, the finish button is disabled and put into its
                // loading state, so it cannot be tapped again while the send is pending.
                activity.finishButton.setEnabled(false);
                activity.finishButton.setClickable(false);
                activity.finishButton.startLoading();
                break;
            }
            default: {
                // The local save runs before finish, so the picking state is written while the
                // activity still exists.
                activity.saveLocally();
                activity.finish();
                break;
            }
        }
    }
}
