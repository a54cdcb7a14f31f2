/*
 * Routes a dialog button click to one action chosen by the integer kind given at construction, and
 * casts the stored target to the type that kind expects. Kinds 0 to 7 cover moving to the next
 * screen, starting an image download, deleting a pending order, finishing a wizard screen,
 * confirming a list selection, closing a server config dialog and two filter-clearing dialogs. Any
 * other kind treats the target as a PreviewFragment. The two filter kinds switch a second time, on
 * the dialog's own mode, to pick which host activity gets its filters reset.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import adaptadores.StringViewUtils;
import dialogs.ClientSearchDialog;
import dialogs.DownloadProgressDialog;
import dialogs.FilterListDialogFragment;
import dialogs.SearchListDialog;
import dialogs.ServerConfigDialog;
import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.PedidoModel;
import ui.PreviewFragment;

/**
 * Dialog click listener that runs one of several actions, chosen by {@code kind},
 * on the captured {@code target}.
 */
public final class DialogClickDispatcher implements DialogInterface.OnClickListener {

    /**
     * Picks the branch in onClick. Values 0 to 7 have their own cases, and every other value,
     * negative ones included, falls to the default branch, which expects a PreviewFragment target.
     */
    public final int kind;
    /**
     * Stays untyped and is only cast inside onClick, so a target that does not match its kind
     * fails with ClassCastException at click time, not at construction.
     */
    public final Object target;

    public DialogClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                ((ClienteEreciboMediopagoCheque) target).navigateToNextScreen();
                break;
            // The progress dialog's total is the image count taken when the click happens. It is
            // stored on the activity first, and the calls that follow go through
            // activity.progressCounter, so they act on this same dialog.
            case 1: {
                ImageDownloadActivity activity = (ImageDownloadActivity) target;
                DownloadProgressDialog progressDialog = new DownloadProgressDialog(activity.images.size(), activity);
                activity.progressCounter = progressDialog;
                progressDialog.imageDownloader = new MultiCallbackListener(1, activity);
                // With back-press and outside-touch cancellation both turned off, the dialog
                // cannot be dismissed by the user while the download runs.
                progressDialog.setCancelable(false);
                activity.progressCounter.setCanceledOnTouchOutside(false);
                activity.progressCounter.show();
                // The imagenes table is emptied before the download task is launched with the
                // single argument 0.
                AppDatabase.deleteTable("imagenes");
                activity.new DownloadTask().execute(new Integer[]{Integer.valueOf(0)});
                break;
            }
            // Copies the order's identifiers, date, pending code and detail onto the preview, then
            // deletes the pending record using them. The type tag is "isacopio" for acopio
            // previews and "PED" otherwise.
            case 2: {
                PedidoPreview preview = (PedidoPreview) target;
                PedidoModel pedido = preview.pedido;
                preview.internalId = pedido.idinterno;
                preview.orderNumber = pedido.nroPedido;
                preview.date = pedido.date;
                preview.code = pedido.getPendiente();
                preview.summary = preview.pedido.getDetalle();
                int deleted = AppDatabase.getInstance(preview.getBaseContext())
                        .deletePending(preview.internalId, "", preview.isAcopio ? "isacopio" : "PED", preview.code, true);
                // The notification id comes from the order number, and both the success and
                // failure notifications below post under it.
                int notificationId = HelperApp.getNotificationId(preview.orderNumber);
                // Builds the title pattern from the preview title. For example, a title "Pedido"
                // gives "Pedido | %s", and an order number "0001-00000042" then yields "Pedido |
                // 0001-00000042".
                String format = StringViewUtils.concat3("", preview.title, " | %s");
                Object[] formatArgs = new Object[1];
                String orderNumber = preview.orderNumber;
                // A null order number is shown as the placeholder text instead of the word "null".
                formatArgs[0] = orderNumber == null ? "(XXXX-XXXXXXXX)" : orderNumber;
                String notificationTitle = String.format(format, formatArgs);
                // The delete count decides the outcome. With one or more rows removed, a green
                // "Borrado" notification is posted, RESULT_OK is returned and the preview closes.
                // With zero, a red "Error al borrar" notification is posted and the preview stays
                // open.
                if (deleted > 0) {
                    HelperApp.showNotification(preview.getApplicationContext(), notificationTitle,
                            String.format("%s | Borrado", preview.date), notificationId, R.color.noti_verde, false,
                            preview.date, preview.subtitle, "Borrar", preview.code, -1, "", "", "", null, preview.pedido);
                    preview.setResult(Activity.RESULT_OK, new Intent());
                    preview.closePreview();
                } else {
                    HelperApp.showNotification(preview.getApplicationContext(), notificationTitle,
                            String.format("%s | Error al borrar", preview.date), notificationId, R.color.noti_rojo, false,
                            preview.date, preview.subtitle, "Borrar", preview.code, -1, "", "", "", null, preview.pedido);
                }
                break;
            }
            case 3:
                ((WizardOrder2CatalogActivity) target).finish();
                break;
            // Passes the adapter's current selectedPosition to the dialog's listener. Its value at
            // click time is whatever the adapter last recorded.
            case 4: {
                SearchListDialog searchDialog = (SearchListDialog) target;
                searchDialog.listener.onItemSelected(searchDialog.adapter.selectedPosition);
                break;
            }
            case 5:
                ((ServerConfigDialog) target).alertDialog.dismiss();
                break;
            // Resets filters on the activity hosting the client search dialog, chosen by
            // searchMode. The cast must match that mode. Modes 7, 9 and any value not listed do
            // nothing.
            case 6: {
                ClientSearchDialog dialog2 = (ClientSearchDialog) target;
                switch (dialog2.searchMode) {
                    case 0:
                        ((Wizard_order_2_pro) dialog2.getActivity()).resetFilters(4);
                        break;
                    case 1:
                        ((ClienteLista) dialog2.getActivity()).onFilterCleared();
                        break;
                    case 2:
                        ((Wizard_presupuesto_2_pro) dialog2.getActivity()).resetFilters(4);
                        break;
                    case 3:
                        ((Proveedores) dialog2.getActivity()).clearFilters();
                        break;
                    case 4:
                        ((ClienteGeneracionReciboActivity) dialog2.getActivity()).limpiarFiltros();
                        break;
                    case 5:
                        ((EclientesCuentaCorriente) dialog2.getActivity()).resetFilters();
                        break;
                    case 6:
                        ((Productos) dialog2.getActivity()).removeClientFilter();
                        break;
                    case 8:
                        ((Wizard_order_2_pro_p1) dialog2.getActivity()).resetFilters(4);
                        break;
                    case 10:
                        ((PendientesActivity) dialog2.getActivity()).clearFilters();
                        break;
                }
                break;
            }
            // Does the same for FilterListDialogFragment, keyed by its mode. Most modes call a
            // single reset method on the matching host activity, and any mode not listed here does
            // nothing.
            case 7: {
                FilterListDialogFragment dialog2 = (FilterListDialogFragment) target;
                switch (dialog2.mode) {
                    case 0:
                        ((Wizard_order_2_pro) dialog2.getActivity()).resetFilters(4);
                        break;
                    case 1:
                        ((ClienteLista) dialog2.getActivity()).onFilterCleared();
                        break;
                    case 2:
                        ((Wizard_presupuesto_2_pro) dialog2.getActivity()).resetFilters(4);
                        break;
                    case 3:
                        ((Proveedores) dialog2.getActivity()).clearFilters();
                        break;
                    case 4:
                        ((ClienteGeneracionReciboActivity) dialog2.getActivity()).limpiarFiltros();
                        break;
                    case 5:
                        ((EclientesCuentaCorriente) dialog2.getActivity()).resetFilters();
                        break;
                    case 6:
                        ((Productos) dialog2.getActivity()).clearFilters(false);
                        break;
                    case 7:
                        ((MisActividades) dialog2.getActivity()).resetFilters();
                        break;
                    case 8:
                        ((Wizard_order_2_pro_p1) dialog2.getActivity()).resetFilters(4);
                        break;
                    case 9:
                        ((Wizard_presupuesto_2_pro_p1) dialog2.getActivity()).resetFilters(4);
                        break;
                    // Clears only the seller filter. The button goes back to the accent colour,
                    // the chosen sellers are emptied, and the full recibos list is shown again.
                    // The filter state is then recomputed from the full count and from whether a
                    // from-date is still set, so an active date filter stays reported.
                    case 12: {
                        ClienteConsultarRecibosActivity rc = (ClienteConsultarRecibosActivity) dialog2.getActivity();
                        rc.sellerFilterButton.setColorNormalResId(R.color.colorAccent);
                        rc.selectedSellers.clear();
                        rc.filtersActive = false;
                        rc.showRecibos(rc.recibos);
                        boolean hasDate = !rc.fromDate.equals("");
                        rc.updateFilterState(rc.recibos.size(), hasDate);
                        break;
                    }
                    case 13:
                        ((Trazabilidad) dialog2.getActivity()).clearAllFilters();
                        break;
                    // Puts the menu items back, hides and closes the floating menu, replaces
                    // activeFilters with an empty list and reloads favourites before collapsing
                    // the search view.
                    case 14: {
                        Favoritos fav = (Favoritos) dialog2.getActivity();
                        fav.setMenuItemsVisible(true);
                        fav.fab_menu.setVisibility(View.GONE);
                        fav.fab_menu.close(true);
                        fav.activeFilters = new ArrayList<>();
                        fav.loadFavoritos();
                        SearchView sv = fav.searchView;
                        // The search view is collapsed only when it exists and is expanded.
                        // searching is true only for the duration of the collapse and false again
                        // afterwards, so code reading it during the collapse sees it set.
                        if (sv != null && !sv.isIconified()) {
                            fav.searching = true;
                            sv.setIconified(true);
                            fav.searchView.setIconified(true);
                            fav.searching = false;
                        }
                        break;
                    }
                    case 15:
                        ((CalendarActivity) dialog2.getActivity()).clearAllFilters();
                        break;
                    case 16:
                        ((TareasListActivity) dialog2.getActivity()).clearFilters();
                        break;
                    case 17: {
                        // Mirrors the favourites case for Reclamos. The state filter list is
                        // emptied and the claims reloaded, and ignoreClose is held true only while
                        // an expanded search view collapses.
                        Reclamos rc = (Reclamos) dialog2.getActivity();
                        rc.setMenuItemsVisible(true);
                        rc.actionMenu.setVisibility(View.GONE);
                        rc.actionMenu.close(true);
                        rc.estadosFiltro = new ArrayList<>();
                        rc.cargarReclamos();
                        SearchView sv = rc.searchView;
                        if (sv != null && !sv.isIconified()) {
                            rc.ignoreClose = true;
                            sv.setIconified(true);
                            rc.searchView.setIconified(true);
                            rc.ignoreClose = false;
                        }
                        break;
                    }
                    case 18:
                        ((PedidosAutorizacion) dialog2.getActivity()).clearFilters();
                        break;
                    // Modes 19, 20 and 21 differ only in the action string of the broadcast sent
                    // from the host activity: "1", "3" and "5".
                    case 19: {
                        ContenedorNotificacionesActivity a = (ContenedorNotificacionesActivity) dialog2.getActivity();
                        a.sendBroadcast(new Intent("1"));
                        break;
                    }
                    case 20: {
                        ContenedorNotificacionesActivity a = (ContenedorNotificacionesActivity) dialog2.getActivity();
                        a.sendBroadcast(new Intent("3"));
                        break;
                    }
                    case 21: {
                        ContenedorNotificacionesActivity a = (ContenedorNotificacionesActivity) dialog2.getActivity();
                        a.sendBroadcast(new Intent("5"));
                        break;
                    }
                    case 22:
                        ((ComprobantesPreviews) dialog2.getActivity()).resetFilters();
                        break;
                    case 23:
                        ((Wizard_order_2_pro_devolucion) dialog2.getActivity()).resetFilters(4);
                        break;
                    case 24:
                        ((DevolucionesConsulta) dialog2.getActivity()).clearFilters();
                        break;
                    case 25:
                        ((Wizard_order_2_pro_p1_devolucion) dialog2.getActivity()).applyFilters(4);
                        break;
                    case 26:
                        ((MotivoNoCompraConsulta) dialog2.getActivity()).clearAllFilters();
                        break;
                    case 27:
                        ((ProductSelectionFragment) dialog2.getActivity()).resetAllFilters(4);
                        break;
                    case 28:
                        ((Wizard_order_2_pro_p1_comodato) dialog2.getActivity()).clearAllFilters(4);
                        break;
                    case 29:
                        ((ComodatoConsultar) dialog2.getActivity()).clearAllFilters();
                        break;
                    case 30:
                        ((Wizard_order_2_pro_remision) dialog2.getActivity()).clearAllFilters(4);
                        break;
                    case 31:
                        ((RemitosConsulta) dialog2.getActivity()).limpiarFiltros();
                        break;
                    case 32:
                        ((Promociones) dialog2.getActivity()).limpiarFiltros();
                        break;
                    case 41:
                        ((CatalogoRubros) dialog2.getActivity()).resetFilters(false);
                        break;
                    case 42:
                        ((CatalogoSubrubros) dialog2.getActivity()).resetFilters(false);
                        break;
                    case 43:
                        ((CatalogoFiltroA) dialog2.getActivity()).resetFilters(false);
                        break;
                    case 44:
                        ((CatalogoFiltroB) dialog2.getActivity()).resetFilters(false);
                        break;
                    case 45:
                        ((ProductosCatalogo) dialog2.getActivity()).resetFilters(4);
                        break;
                    case 80:
                        ((PickingPreparaciones) dialog2.getActivity()).clearFilters();
                        break;
                    // Clears the filters with true, then sets the filter menu icon back to the
                    // plain ic_action_filter drawable. Modes 85 and 86 run the same steps.
                    case 85: {
                        PickingProductos pp = (PickingProductos) dialog2.getActivity();
                        pp.clearFilters(true);
                        pp.filterItem.setIcon(androidx.core.content.ContextCompat.getDrawable(pp, R.mipmap.ic_action_filter));
                        break;
                    }
                    case 86: {
                        PickingProductos pp = (PickingProductos) dialog2.getActivity();
                        pp.clearFilters(true);
                        pp.filterItem.setIcon(androidx.core.content.ContextCompat.getDrawable(pp, R.mipmap.ic_action_filter));
                        break;
                    }
                    case 87:
                        ((WizardOrder2CatalogActivity) dialog2.getActivity()).clearAllFilters(4);
                        break;
                }
                break;
            }
            // The target must be a PreviewFragment whose activity is a PreviewActivity. The dialog
            // is cancelled before returnToHome is called.
            default: {
                PreviewFragment frag = (PreviewFragment) target;
                dialog.cancel();
                ((PreviewActivity) frag.getActivity()).returnToHome();
                break;
            }
        }
    }
}
