/*
 * Implements five callback interfaces in one object that serves several screens. target is cast to
 * whatever screen type each callback expects, so an instance works only for the callback its
 * target fits. onMenuToggle drives the floating menus of three order and budget wizards by mode,
 * and onResponse forwards a successful login reply to Login. onErrorResponse refreshes a
 * CatalogPageFragment after a failed load, and onListEnd reloads ClienteLista. Among these
 * callbacks, only onMenuToggle and onResponse read mode.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.view.View;
import android.widget.Toast;


import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.clans.fab.FloatingActionMenu;

import ui.CatalogPageFragment;

public final class MultiCallbackListener implements Response.Listener, FloatingActionMenu.OnMenuToggleListener, Response.ErrorListener, OrderCallback, TouchImageView.OnTouchImageViewListener {
    /**
     * onResponse has a lone default branch, so every mode goes to Login there.
     */
    public final int mode;
    public final Object target;

    public MultiCallbackListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // com.github.clans.fab.FloatingActionMenu.OnMenuToggleListener
    public final void onMenuToggle(boolean opened) {
        switch (this.mode) {
            case 3:
                WizardOrder2CatalogActivity wizardOrder2CatalogActivity = (WizardOrder2CatalogActivity) this.target;
                // Opening shows the order menu; closing restores the menu items and hides it. In
                // both cases selectionActive is reset to false.
                if (opened) {
                    wizardOrder2CatalogActivity.orderMenu.setVisibility(View.VISIBLE);
                } else {
                    wizardOrder2CatalogActivity.setMenuItemsVisible(true);
                    wizardOrder2CatalogActivity.orderMenu.setVisibility(View.GONE);
                }
                wizardOrder2CatalogActivity.selectionActive = false;
                return;
            case 4:
                Wizard_order_2_pro wizard_order_2_pro = (Wizard_order_2_pro) this.target;
                if (opened) {
                    wizard_order_2_pro.actionMenu.setVisibility(View.VISIBLE);
                    // fabAdd follows removeLastFilterText: it is hidden when that text is GONE and
                    // shown when it is VISIBLE or INVISIBLE.
                    if (wizard_order_2_pro.removeLastFilterText.getVisibility() == View.GONE) {
                        wizard_order_2_pro.fabAdd.setVisibility(View.GONE);
                    } else {
                        wizard_order_2_pro.fabAdd.setVisibility(View.VISIBLE);
                    }
                    // fabInfo is shown only while at least one filter is selected.
                    if (wizard_order_2_pro.selectedFilters.size() > 0) {
                        wizard_order_2_pro.fabInfo.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        wizard_order_2_pro.fabInfo.setVisibility(View.GONE);
                        return;
                    }
                }
                // On close, the menu items come back unless the screen is read-only; the action
                // menu is hidden either way.
                if (!wizard_order_2_pro.isReadOnly) {
                    wizard_order_2_pro.setMenuItemsVisible(true);
                }
                wizard_order_2_pro.actionMenu.setVisibility(View.GONE);
                return;
            default:
                // Every mode other than 3 and 4 ends up here.
                Wizard_presupuesto_2_pro wizard_presupuesto_2_pro = (Wizard_presupuesto_2_pro) this.target;
                if (opened) {
                    wizard_presupuesto_2_pro.fabMenu2.setVisibility(View.VISIBLE);
                    // This follows the same pattern as mode 4: the barcode button tracks the
                    // footer text, and the extra filter button shows only while filter codes are
                    // active.
                    if (wizard_presupuesto_2_pro.footerText.getVisibility() == View.GONE) {
                        wizard_presupuesto_2_pro.barcodeButton.setVisibility(View.GONE);
                    } else {
                        wizard_presupuesto_2_pro.barcodeButton.setVisibility(View.VISIBLE);
                    }
                    if (wizard_presupuesto_2_pro.activeFilterCodes.size() > 0) {
                        wizard_presupuesto_2_pro.fabFilterExtra.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        wizard_presupuesto_2_pro.fabFilterExtra.setVisibility(View.GONE);
                        return;
                    }
                }
                if (!wizard_presupuesto_2_pro.ignoreMenuToggle) {
                    wizard_presupuesto_2_pro.setMenuItemsVisible(true);
                }
                wizard_presupuesto_2_pro.fabMenu2.setVisibility(View.GONE);
                return;
        }
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(Object response) {
        switch (this.mode) {
            default:
                Login login = (Login) this.target;
                // Volley calls onResponse only on success, so the status passed is fixed at 200
                // and the body is handed over as a String.
                login.handleLoginResponse(200, (String) response);
                return;
        }
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        CatalogPageFragment catalogPageFragment = (CatalogPageFragment) this.target;
        catalogPageFragment.getClass();
        Log.e("e", "Error: " + volleyError.getMessage());
        // Even after a failed load, the fragment rebuilds its variant grid and media, shows media
        // 0 and sets the add-button label from variant availability before closing its dialog.
        catalogPageFragment.updateVariantGrid();
        catalogPageFragment.filterMediaByVariant();
        catalogPageFragment.showMedia(0);
        catalogPageFragment.setAddButtonLabel(!catalogPageFragment.hasAvailableVariation());
        catalogPageFragment.dismissDialog();
        Toast.makeText(catalogPageFragment.context, "No existe información para mostrar", Toast.LENGTH_SHORT).show();
    }

    @Override // com.gartevik.glisergo.OrderCallback
    public final void onListEnd() {
        ClienteLista clienteLista = (ClienteLista) this.target;
        // No reload happens while a sync is running, so reaching the list's end during a sync does
        // nothing.
        if (clienteLista.sincronizando) {
            return;
        }
        clienteLista.recargarDatos();
    }

    /** Mode 7: a zoomed PDF page (ui.PreviewFragment) shows the button that resets the zoom. */
    @Override // com.gartevik.glisergo.TouchImageView.OnTouchImageViewListener
    public final void onMove() {
        ((ui.PreviewFragment) this.target).cancelButton.setVisibility(View.VISIBLE);
    }
}
