/*
 * Runs one deferred UI action, chosen by screenIndex, on a target that is cast to the screen or
 * task type that index expects. Most branches build a feature tour. They read a boolean from the
 * private "update" preferences, collect ShowcaseItem steps that point at toolbar items or views,
 * attach a listener that is handed those preferences, and call start on a PreviewEvents bound to
 * the screen. The other branches reset a page position, open a wait dialog for a product search,
 * or run a reload unless a one-shot skip flag is set, clearing that flag afterwards.
 */
package app.async;

import adaptadores.ProductPagerAdapter4;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;

import com.gartevik.glisergo.CargaRapidaActivity;
import com.gartevik.glisergo.ChequesSequenceListener;
import com.gartevik.glisergo.ClienteEreciboMediopagoCheque;
import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.ClienteSoloPreview;
import com.gartevik.glisergo.DevolucionesPreview;
import com.gartevik.glisergo.DispatchingCallback;
import com.gartevik.glisergo.MultiMapActivity;
import com.gartevik.glisergo.MultimapVisibilityListener;
import com.gartevik.glisergo.PantallaPreviewResetCallback;
import com.gartevik.glisergo.PantallaWizardResetListener;
import com.gartevik.glisergo.PickingPreparaciones;
import com.gartevik.glisergo.PreviewScreenCloseListener;
import com.gartevik.glisergo.PreviewScreenListener;
import com.gartevik.glisergo.PreviewVisibilityListener;
import com.gartevik.glisergo.Productos;
import com.gartevik.glisergo.ProductosScreenListener;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.ReciboPreview;
import com.gartevik.glisergo.RemitosEntregaPreview;
import com.gartevik.glisergo.TareaPreview;
import com.gartevik.glisergo.TareasPreviewPrefsListener;
import com.gartevik.glisergo.TareasPreviewSequenceListener;
import com.gartevik.glisergo.WizardOrder2CatalogActivity;
import com.gartevik.glisergo.WizardPreferenceCallback;
import com.gartevik.glisergo.WizardPreferenceResetListener;
import com.gartevik.glisergo.WizardPrefsCallback;
import com.gartevik.glisergo.WizardPrefsResetListenerB;
import com.gartevik.glisergo.Wizard_order_2_pro_devolucion;
import com.gartevik.glisergo.Wizard_order_2_pro_p1_devolucion;
import com.gartevik.glisergo.Wizard_order_2_pro_remision;
import com.gartevik.glisergo.Wizard_presupuesto_2_pro;
import com.gartevik.glisergo.Wizard_presupuesto_2_pro_p1;

import dialogs.ProgressWaitDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import modelos.ProductModel;

import showcase.PreviewEvents;
import showcase.ShowcaseItem;
import showcase.ToolbarShowcaseItem;
import showcase.ViewShowcaseItem;

/**
 * Deferred UI action for one of several screens; {@code screenIndex} selects the action,
 * {@code target} is the screen (or task) it acts on. Most actions show a one-time
 * feature tour, controlled by a flag in the "update" preferences.
 */
public final class TourRunner implements Runnable {

    /**
     * Selects the branch in run. Values 0 to 16 pick a fixed screen type, and any other value,
     * negative ones included, falls to the default branch for Wizard_presupuesto_2_pro_p1. The
     * field is final, so one runner always performs the same action each time it runs.
     */
    public final int screenIndex;
    /**
     * The object acted on. Its runtime type has to match screenIndex, for example a ClienteLista
     * for 3 or a Productos for 8. A null target throws NullPointerException in every branch, and
     * in the tour branches it does so before the try, so the catch does not swallow it.
     */
    public final Object target;

    /**
     * Every branch changes fields, menus, views or dialogs, and Android expects view and dialog
     * work on the main thread. Casts sit before any try block, so a wrong target type escapes as
     * ClassCastException. Failures inside a tour's try are dropped, leaving the screen without a
     * tour.
     */
    @Override
    public void run() {
        // Arrow cases do not fall through, so exactly one branch runs per call.
        switch (screenIndex) {
            // Only stores -1 into position of the given selection. No view or adapter is touched
            // here.
            case 0 -> ((PagedListState.PageSelection) target).position = -1;
            case 1 -> {
                CargaRapidaActivity.ProductSearchTask task = (CargaRapidaActivity.ProductSearchTask) target;
                // The task's context serves both as an Activity for the finishing check and as a
                // Context for the dialog and its message. If it is not an Activity, the cast below
                // throws.
                Context context = task.context;
                // No dialog is made while the activity is finishing, because showing a window for
                // an activity that is going away can fail with a bad window token. In that case
                // task.dialog keeps whatever value it already had.
                if (!((Activity) context).isFinishing()) {
                    // The dialog is stored on the task, and its message comes from the
                    // cargando_datos resource.
                    task.dialog = new ProgressWaitDialog(context, context.getString(R.string.cargando_datos), false);
                    // Cancel handling goes through DispatchingCallback with code 1 and this task,
                    // and it is set before show is called.
                    task.dialog.cancelCallback = new DispatchingCallback(1, task);
                    task.dialog.show();
                }
            }
            case 2 -> {
                ClienteEreciboMediopagoCheque cheque = (ClienteEreciboMediopagoCheque) target;
                int defaultSelection = ClienteEreciboMediopagoCheque.DEFAULT_SELECTION;
                // getClass runs before the try, so a null cheque throws NullPointerException here
                // and is not caught below. Every tour branch opens with this same pattern.
                cheque.getClass();
                try {
                    // The private "update" file holds one boolean per tour. getBoolean defaults to
                    // true, so when the key has never been written the tour is shown.
                    SharedPreferences sharedPreferences = cheque.getSharedPreferences("update", Context.MODE_PRIVATE);
                    if (sharedPreferences.getBoolean("pantalla_cheques", true)) {
                        // The scan item is made visible before the step that targets
                        // R.id.action_scan in the toolbar is built, so the step has an item on
                        // screen to point at.
                        cheque.scanMenuItem.setVisible(true);
                        // PreviewEvents is bound to this screen. Steps are queued in
                        // events.targets, and nothing is displayed until start is called, after
                        // the listener is set.
                        PreviewEvents events = new PreviewEvents(cheque);
                        ShowcaseItem item0 = new ToolbarShowcaseItem(cheque.toolbar, R.id.action_scan, cheque.getString(R.string.cheques_title1), cheque.getString(R.string.cheques_desc1));
                        // Every step built in run gets the same three colours: colorAccent for the
                        // accent, and black for the target and the text.
                        item0.accentColorRes = R.color.colorAccent;
                        item0.targetColorRes = android.R.color.black;
                        item0.textColorRes = android.R.color.black;
                        ShowcaseItem[] items = new ShowcaseItem[1];
                        items[0] = item0;
                        // Appends the array in index order, so the index of an item equals its
                        // position in the tour.
                        Collections.addAll(events.targets, items);
                        // The listener is handed the same preferences object that was read above.
                        // No branch in run writes a flag itself.
                        events.listener = new ChequesSequenceListener(sharedPreferences);
                        events.start();
                    }
                } catch (Exception ignored) {
                }
            }
            case 3 -> {
                ClienteLista lista = (ClienteLista) target;
                // One-shot skip. When mostrarTodos is true, the default client load is skipped for
                // this run only. Trace: true means skip and set false; on the next run false means
                // cargarClientesPorDefecto runs and the flag stays false.
                if (!lista.mostrarTodos) {
                    lista.cargarClientesPorDefecto();
                }
                // Cleared on both paths, so a skip never lasts beyond one run.
                lista.mostrarTodos = false;
            }
            case 4 -> {
                ClienteSoloPreview preview = (ClienteSoloPreview) target;
                String[] permissions = ClienteSoloPreview.permissions;
                preview.getClass();
                try {
                    SharedPreferences sharedPreferences = preview.getSharedPreferences("update", Context.MODE_PRIVATE);
                    // pantalla_preview is the same key that cases 5, 9 and 10 read, so any change
                    // to it affects all four preview tours at once.
                    if (sharedPreferences.getBoolean("pantalla_preview", true)) {
                        PreviewEvents events = new PreviewEvents(preview);
                        // Title and text here are string literals rather than resources, so they
                        // stay the same whatever the device locale is.
                        ShowcaseItem item0 = new ToolbarShowcaseItem(preview.toolbar, R.id.action_new, "Cliente", "Podrá dar de alta un nuevo cliente desde esta opción");
                        item0.accentColorRes = R.color.colorAccent;
                        item0.targetColorRes = android.R.color.black;
                        item0.textColorRes = android.R.color.black;
                        ShowcaseItem[] items = new ShowcaseItem[1];
                        items[0] = item0;
                        Collections.addAll(events.targets, items);
                        // This branch uses PreviewScreenCloseListener, while the other three
                        // branches on pantalla_preview each use a different listener class.
                        events.listener = new PreviewScreenCloseListener(sharedPreferences);
                        events.start();
                    }
                } catch (Exception ignored) {
                }
            }
            case 5 -> {
                DevolucionesPreview preview = (DevolucionesPreview) target;
                BluetoothSocket bluetoothSocket = DevolucionesPreview.bluetoothSocket;
                preview.getClass();
                try {
                    SharedPreferences sharedPreferences = preview.getSharedPreferences("update", Context.MODE_PRIVATE);
                    if (sharedPreferences.getBoolean("pantalla_preview", true)) {
                        PreviewEvents events = new PreviewEvents(preview);
                        // update_preview_title1 and update_preview_desc1 are format strings with
                        // "Pedido" substituted in. Case 10 passes the same word, and case 9 passes
                        // "Recibo".
                        ShowcaseItem item0 = new ToolbarShowcaseItem(preview.toolbar, R.id.action_new, String.format(preview.getString(R.string.update_preview_title1), "Pedido"), String.format(preview.getString(R.string.update_preview_desc1), "Pedido"));
                        item0.accentColorRes = R.color.colorAccent;
                        item0.targetColorRes = android.R.color.black;
                        item0.textColorRes = android.R.color.black;
                        // The second step follows the same pattern for R.id.action_new_same. Array
                        // order places it after the action_new step.
                        ShowcaseItem item1 = new ToolbarShowcaseItem(preview.toolbar, R.id.action_new_same, String.format(preview.getString(R.string.update_preview_title2), "Pedido"), String.format(preview.getString(R.string.update_preview_desc2), "Pedido"));
                        item1.accentColorRes = R.color.colorAccent;
                        item1.targetColorRes = android.R.color.black;
                        item1.textColorRes = android.R.color.black;
                        ShowcaseItem[] items = new ShowcaseItem[2];
                        items[0] = item0;
                        items[1] = item1;
                        Collections.addAll(events.targets, items);
                        // The listener is handed the preferences. The two steps run in the order
                        // they were added: action_new, then action_new_same.
                        events.listener = new PantallaPreviewResetCallback(sharedPreferences);
                        events.start();
                    }
                } catch (Exception ignored) {
                }
            }
            case 6 -> {
                MultiMapActivity activity = (MultiMapActivity) target;
                String[] locationPermissions = MultiMapActivity.locationPermissions;
                activity.getClass();
                try {
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("update", Context.MODE_PRIVATE);
                    // pantalla_multimap is read only by this branch, so this tour is independent
                    // of the preview and wizard flags.
                    if (sharedPreferences.getBoolean("pantalla_multimap", true)) {
                        PreviewEvents events = new PreviewEvents(activity);
                        // A single step that points at the R.id.action_showroad toolbar item.
                        ShowcaseItem item0 = new ToolbarShowcaseItem(activity.toolbar, R.id.action_showroad, activity.getString(R.string.update_multimap_title1), activity.getString(R.string.update_multimap_desc1));
                        item0.accentColorRes = R.color.colorAccent;
                        item0.targetColorRes = android.R.color.black;
                        item0.textColorRes = android.R.color.black;
                        ShowcaseItem[] items = new ShowcaseItem[1];
                        items[0] = item0;
                        Collections.addAll(events.targets, items);
                        events.listener = new MultimapVisibilityListener(sharedPreferences);
                        events.start();
                    }
                } catch (Exception ignored) {
                }
            }
            case 7 -> {
                PickingPreparaciones preparaciones = (PickingPreparaciones) target;
                // Same one-shot rule as case 3. When searchActive is true, a single restartSearch
                // is skipped. Trace: true means skip and reset to false; on the next run false
                // means restartSearch runs.
                if (!preparaciones.searchActive) {
                    preparaciones.restartSearch();
                }
                // Reset on both paths, so the skip covers exactly one run.
                preparaciones.searchActive = false;
            }
            case 8 -> {
                Productos productos = (Productos) target;
                List<ProductModel> products = Productos.products;
                productos.getClass();
                try {
                    SharedPreferences sharedPreferences = productos.getSharedPreferences("update", Context.MODE_PRIVATE);
                    if (sharedPreferences.getBoolean("pantalla_productos", true)) {
                        // The item-count menu entry is made visible before the tour starts, on the
                        // same flag check as the tour itself.
                        productos.itemCountMenuItem.setVisible(true);
                        PreviewEvents events = new PreviewEvents(productos);
                        // The options view is looked up in the adapter's selectedCard, not in the
                        // activity layout. If no view with that id is there, findViewById returns
                        // null, and that null is what the first step receives.
                        ShowcaseItem item0 = new ViewShowcaseItem(productos.productAdapter.selectedCard.findViewById(R.id.opciones), productos.getString(R.string.productos_title1), productos.getString(R.string.productos_desc1));
                        item0.accentColorRes = R.color.colorAccent;
                        item0.targetColorRes = android.R.color.black;
                        item0.textColorRes = android.R.color.black;
                        // The second step targets the fabTop view directly and not a toolbar id,
                        // so it uses ViewShowcaseItem like the first step.
                        ShowcaseItem item1 = new ViewShowcaseItem(productos.fabTop, productos.getString(R.string.productos_title4), productos.getString(R.string.productos_desc4));
                        item1.accentColorRes = R.color.colorAccent;
                        item1.targetColorRes = android.R.color.black;
                        item1.textColorRes = android.R.color.black;
                        // transparentTarget is set only here and on the promotion step in case 16.
                        // Every other step keeps the default value.
                        item1.transparentTarget = true;
                        ShowcaseItem[] items = new ShowcaseItem[2];
                        items[0] = item0;
                        items[1] = item1;
                        Collections.addAll(events.targets, items);
                        // Unlike the other tour listeners, this one also receives the Productos
                        // screen along with the preferences.
                        events.listener = new ProductosScreenListener(productos, sharedPreferences);
                        events.start();
                    }
                } catch (Exception ignored) {
                }
            }
            case 9 -> {
                ReciboPreview preview = (ReciboPreview) target;
                String[] storagePermissions = ReciboPreview.storagePermissions;
                preview.getClass();
                try {
                    SharedPreferences sharedPreferences = preview.getSharedPreferences("update", Context.MODE_PRIVATE);
                    if (sharedPreferences.getBoolean("pantalla_preview", true)) {
                        PreviewEvents events = new PreviewEvents(preview);
                        // The shared preview strings are formatted with "Recibo", so the same two
                        // resources word the tours in cases 5, 9 and 10.
                        ShowcaseItem item0 = new ToolbarShowcaseItem(preview.toolbar, R.id.action_new, String.format(preview.getString(R.string.update_preview_title1), "Recibo"), String.format(preview.getString(R.string.update_preview_desc1), "Recibo"));
                        item0.accentColorRes = R.color.colorAccent;
                        item0.targetColorRes = android.R.color.black;
                        item0.textColorRes = android.R.color.black;
                        ShowcaseItem item1 = new ToolbarShowcaseItem(preview.toolbar, R.id.action_new_same, String.format(preview.getString(R.string.update_preview_title2), "Recibo"), String.format(preview.getString(R.string.update_preview_desc2), "Recibo"));
                        item1.accentColorRes = R.color.colorAccent;
                        item1.targetColorRes = android.R.color.black;
                        item1.textColorRes = android.R.color.black;
                        ShowcaseItem[] items = new ShowcaseItem[2];
                        items[0] = item0;
                        items[1] = item1;
                        Collections.addAll(events.targets, items);
                        // Steps are identical in shape to case 5. Only the document word and the
                        // listener class differ.
                        events.listener = new PreviewScreenListener(sharedPreferences);
                        events.start();
                    }
                } catch (Exception ignored) {
                }
            }
            case 10 -> {
                RemitosEntregaPreview preview = (RemitosEntregaPreview) target;
                BluetoothSocket bluetoothSocket = RemitosEntregaPreview.socket;
                preview.getClass();
                try {
                    SharedPreferences sharedPreferences = preview.getSharedPreferences("update", Context.MODE_PRIVATE);
                    if (sharedPreferences.getBoolean("pantalla_preview", true)) {
                        PreviewEvents events = new PreviewEvents(preview);
                        // Uses the same strings and the same "Pedido" word as case 5, so the two
                        // screens show the same text.
                        ShowcaseItem item0 = new ToolbarShowcaseItem(preview.toolbar, R.id.action_new, String.format(preview.getString(R.string.update_preview_title1), "Pedido"), String.format(preview.getString(R.string.update_preview_desc1), "Pedido"));
                        item0.accentColorRes = R.color.colorAccent;
                        item0.targetColorRes = android.R.color.black;
                        item0.textColorRes = android.R.color.black;
                        ShowcaseItem item1 = new ToolbarShowcaseItem(preview.toolbar, R.id.action_new_same, String.format(preview.getString(R.string.update_preview_title2), "Pedido"), String.format(preview.getString(R.string.update_preview_desc2), "Pedido"));
                        item1.accentColorRes = R.color.colorAccent;
                        item1.targetColorRes = android.R.color.black;
                        item1.textColorRes = android.R.color.black;
                        ShowcaseItem[] items = new ShowcaseItem[2];
                        items[0] = item0;
                        items[1] = item1;
                        Collections.addAll(events.targets, items);
                        // Case 5 uses PantallaPreviewResetCallback, while this screen uses
                        // PreviewVisibilityListener. Both are handed the same pantalla_preview
                        // preferences.
                        events.listener = new PreviewVisibilityListener(sharedPreferences);
                        events.start();
                    }
                } catch (Exception ignored) {
                }
            }
            case 11 -> {
                TareaPreview preview = (TareaPreview) target;
                String[] permissions = TareaPreview.permissions;
                preview.getClass();
                try {
                    SharedPreferences sharedPreferences = preview.getSharedPreferences("update", Context.MODE_PRIVATE);
                    // pantalla_tareas_preview is read only by this branch. The flag is checked
                    // once, before the find test chooses the set of steps.
                    if (sharedPreferences.getBoolean("pantalla_tareas_preview", true)) {
                        // With find true the tour has two steps, next task and then calendar. With
                        // find false the next-task step is left out and only the calendar step
                        // runs. Each path attaches its own listener class.
                        if (preview.find) {
                            PreviewEvents events = new PreviewEvents(preview);
                            // The title is the literal "Siguiente tarea", and the description
                            // comes from update_tarea_preview_desc1.
                            ShowcaseItem item0 = new ToolbarShowcaseItem(preview.toolbar, R.id.action_calendar_next, "Siguiente tarea", preview.getString(R.string.update_tarea_preview_desc1));
                            item0.accentColorRes = R.color.colorAccent;
                            item0.targetColorRes = android.R.color.black;
                            item0.textColorRes = android.R.color.black;
                            ShowcaseItem item1 = new ToolbarShowcaseItem(preview.toolbar, R.id.action_calendar, "Calendario", preview.getString(R.string.update_tarea_preview_desc2));
                            item1.accentColorRes = R.color.colorAccent;
                            item1.targetColorRes = android.R.color.black;
                            item1.textColorRes = android.R.color.black;
                            ShowcaseItem[] items = new ShowcaseItem[2];
                            items[0] = item0;
                            items[1] = item1;
                            Collections.addAll(events.targets, items);
                            events.listener = new TareasPreviewPrefsListener(sharedPreferences);
                            events.start();
                        } else {
                            PreviewEvents events = new PreviewEvents(preview);
                            // Uses the same calendar step as the two-step path, now as the only
                            // item in the array.
                            ShowcaseItem item0 = new ToolbarShowcaseItem(preview.toolbar, R.id.action_calendar, "Calendario", preview.getString(R.string.update_tarea_preview_desc2));
                            item0.accentColorRes = R.color.colorAccent;
                            item0.targetColorRes = android.R.color.black;
                            item0.textColorRes = android.R.color.black;
                            ShowcaseItem[] items = new ShowcaseItem[1];
                            items[0] = item0;
                            Collections.addAll(events.targets, items);
                            events.listener = new TareasPreviewSequenceListener(sharedPreferences);
                            events.start();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            case 12 -> {
                WizardOrder2CatalogActivity activity = (WizardOrder2CatalogActivity) target;
                // Same one-shot rule: searchPending skips one text search and is then cleared.
                if (!activity.searchPending) {
                    activity.applySearch();
                }
                activity.searchPending = false;
            }
            case 13 -> {
                Wizard_order_2_pro_devolucion wizard_order_2_pro_devolucion = (Wizard_order_2_pro_devolucion) target;
                wizard_order_2_pro_devolucion.getClass();
                try {
                    // If cliente or its identificador is null, the condition below throws inside
                    // the try, and the tour is skipped just as for an empty code.
                    SharedPreferences sharedPreferences = wizard_order_2_pro_devolucion.getSharedPreferences("update", Context.MODE_PRIVATE);
                    // Reads the cliente of this instance. Case 14 and the default branch read a
                    // static field instead (customer, cliente).
                    if (sharedPreferences.getBoolean("pantalla_wizard", true) && !wizard_order_2_pro_devolucion.cliente.getIdentificador().equals("")) {
                        PreviewEvents events = new PreviewEvents(wizard_order_2_pro_devolucion);
                        // The single step points at R.id.action_carga_rapida, with the
                        // update_wizard2 title and description that cases 14, 15, 16 and default
                        // also use.
                        ShowcaseItem item0 = new ToolbarShowcaseItem(wizard_order_2_pro_devolucion.toolbar, R.id.action_carga_rapida, wizard_order_2_pro_devolucion.getString(R.string.update_wizard2_title1), wizard_order_2_pro_devolucion.getString(R.string.update_wizard2_desc1));
                        item0.accentColorRes = R.color.colorAccent;
                        item0.targetColorRes = android.R.color.black;
                        item0.textColorRes = android.R.color.black;
                        ShowcaseItem[] items = new ShowcaseItem[1];
                        items[0] = item0;
                        Collections.addAll(events.targets, items);
                        // Cases 13 to 16 and default share the pantalla_wizard key, and each of
                        // them attaches a different listener class.
                        events.listener = new WizardPrefsCallback(sharedPreferences);
                        events.start();
                    }
                } catch (Exception ignored) {
                }
            }
            case 14 -> {
                Wizard_order_2_pro_p1_devolucion wizard_order_2_pro_p1_devolucion = (Wizard_order_2_pro_p1_devolucion) target;
                ProductPagerAdapter4 pagerAdapter = Wizard_order_2_pro_p1_devolucion.pagerAdapter;
                wizard_order_2_pro_p1_devolucion.getClass();
                try {
                    // A null static customer, or a null identificador on it, throws inside the try
                    // below and ends the branch with no tour.
                    SharedPreferences sharedPreferences = wizard_order_2_pro_p1_devolucion.getSharedPreferences("update", Context.MODE_PRIVATE);
                    // customer is accessed through the class, so this checks the static field and
                    // not a value held by this instance.
                    if (sharedPreferences.getBoolean("pantalla_wizard", true) && !Wizard_order_2_pro_p1_devolucion.customer.getIdentificador().equals("")) {
                        PreviewEvents events = new PreviewEvents(wizard_order_2_pro_p1_devolucion);
                        ShowcaseItem item0 = new ToolbarShowcaseItem(wizard_order_2_pro_p1_devolucion.toolbar, R.id.action_carga_rapida, wizard_order_2_pro_p1_devolucion.getString(R.string.update_wizard2_title1), wizard_order_2_pro_p1_devolucion.getString(R.string.update_wizard2_desc1));
                        item0.accentColorRes = R.color.colorAccent;
                        item0.targetColorRes = android.R.color.black;
                        item0.textColorRes = android.R.color.black;
                        ShowcaseItem[] items = new ShowcaseItem[1];
                        items[0] = item0;
                        Collections.addAll(events.targets, items);
                        // WizardPrefsResetListenerB is handed the preferences. Apart from the
                        // class of the listener and where the client is read from, the step
                        // matches case 13.
                        events.listener = new WizardPrefsResetListenerB(sharedPreferences);
                        events.start();
                    }
                } catch (Exception ignored) {
                }
            }
            case 15 -> {
                Wizard_order_2_pro_remision wizard_order_2_pro_remision = (Wizard_order_2_pro_remision) target;
                int savedPosition1 = Wizard_order_2_pro_remision.savedCompanyIndex;
                wizard_order_2_pro_remision.getClass();
                try {
                    // A null client, or a null identificador on it, throws inside the try and is
                    // handled like an empty code: no tour.
                    SharedPreferences sharedPreferences = wizard_order_2_pro_remision.getSharedPreferences("update", Context.MODE_PRIVATE);
                    // Same skip rule as case 13: no tour while the instance's client has no code.
                    if (sharedPreferences.getBoolean("pantalla_wizard", true) && !wizard_order_2_pro_remision.client.getIdentificador().equals("")) {
                        PreviewEvents events = new PreviewEvents(wizard_order_2_pro_remision);
                        ShowcaseItem item0 = new ToolbarShowcaseItem(wizard_order_2_pro_remision.toolbar, R.id.action_carga_rapida, wizard_order_2_pro_remision.getString(R.string.update_wizard2_title1), wizard_order_2_pro_remision.getString(R.string.update_wizard2_desc1));
                        item0.accentColorRes = R.color.colorAccent;
                        item0.targetColorRes = android.R.color.black;
                        item0.textColorRes = android.R.color.black;
                        ShowcaseItem[] items = new ShowcaseItem[1];
                        items[0] = item0;
                        Collections.addAll(events.targets, items);
                        // PantallaWizardResetListener is handed the preferences for this remision
                        // screen.
                        events.listener = new PantallaWizardResetListener(sharedPreferences);
                        events.start();
                    }
                } catch (Exception ignored) {
                }
            }
            case 16 -> {
                Wizard_presupuesto_2_pro wizard_presupuesto_2_pro = (Wizard_presupuesto_2_pro) target;
                int lastClickedPosition = Wizard_presupuesto_2_pro.lastClickedPosition;
                wizard_presupuesto_2_pro.getClass();
                try {
                    SharedPreferences sharedPreferences = wizard_presupuesto_2_pro.getSharedPreferences("update", Context.MODE_PRIVATE);
                    // Requires both the shared flag and a cliente with a non-empty code, as case
                    // 13 does.
                    if (sharedPreferences.getBoolean("pantalla_wizard", true) && !wizard_presupuesto_2_pro.cliente.getIdentificador().equals("")) {
                        // Steps are collected in a list because each one depends on the options
                        // menu. Only items that exist and are visible become steps, so the tour
                        // can have zero, one or two steps.
                        List<ShowcaseItem> list = new ArrayList<>();
                        // findItem runs twice per item, and the null test guards the isVisible
                        // call. If optionsMenu is null, this line throws and the catch turns that
                        // into no tour.
                        if (wizard_presupuesto_2_pro.optionsMenu.findItem(R.id.action_carga_rapida) != null && wizard_presupuesto_2_pro.optionsMenu.findItem(R.id.action_carga_rapida).isVisible()) {
                            ToolbarShowcaseItem item0 = new ToolbarShowcaseItem(wizard_presupuesto_2_pro.toolbar, R.id.action_carga_rapida, wizard_presupuesto_2_pro.getString(R.string.update_wizard2_title1), wizard_presupuesto_2_pro.getString(R.string.update_wizard2_desc1));
                            item0.accentColorRes = R.color.colorAccent;
                            item0.targetColorRes = android.R.color.black;
                            item0.textColorRes = android.R.color.black;
                            list.add(item0);
                        }
                        // Checked after carga_rapida, so when both items are visible the promotion
                        // step comes second. Example: carga_rapida hidden and promocion visible
                        // gives a one-step tour that targets promocion.
                        if (wizard_presupuesto_2_pro.optionsMenu.findItem(R.id.action_promocion) != null && wizard_presupuesto_2_pro.optionsMenu.findItem(R.id.action_promocion).isVisible()) {
                            ToolbarShowcaseItem item0 = new ToolbarShowcaseItem(wizard_presupuesto_2_pro.toolbar, R.id.action_promocion, wizard_presupuesto_2_pro.getString(R.string.promocion_title_icon_promocion), wizard_presupuesto_2_pro.getString(R.string.promocion_title_icon_promocion_desc));
                            item0.accentColorRes = R.color.colorAccent;
                            item0.targetColorRes = android.R.color.black;
                            item0.textColorRes = android.R.color.black;
                            // The promotion step is drawn with transparentTarget set, while the
                            // carga_rapida step in this list keeps the default.
                            item0.transparentTarget = true;
                            list.add(item0);
                        }
                        // start is still called when neither menu item qualifies, with an empty
                        // target list.
                        PreviewEvents events = new PreviewEvents(wizard_presupuesto_2_pro);
                        events.targets.addAll(list);
                        events.listener = new WizardPreferenceCallback(sharedPreferences);
                        events.start();
                    }
                } catch (Exception ignored) {
                }
            }
            // Catches every index outside 0 to 16, for example 17 or -1, and treats target as
            // Wizard_presupuesto_2_pro_p1.
            default -> {
                Wizard_presupuesto_2_pro_p1 wizard_presupuesto_2_pro_p = (Wizard_presupuesto_2_pro_p1) target;
                ProductPagerAdapter4 productAdapter = Wizard_presupuesto_2_pro_p1.productAdapter;
                wizard_presupuesto_2_pro_p.getClass();
                try {
                    SharedPreferences sharedPreferences = wizard_presupuesto_2_pro_p.getSharedPreferences("update", Context.MODE_PRIVATE);
                    // "pantalla_wizard" is one flag shared with cases 13 to 16. The tour is also
                    // skipped while the static cliente has no code. The flag is left as it was in
                    // that case, so the tour can still appear on a later run.
                    if (sharedPreferences.getBoolean("pantalla_wizard", true) && !Wizard_presupuesto_2_pro_p1.client.getIdentificador().equals("")) {
                        PreviewEvents events = new PreviewEvents(wizard_presupuesto_2_pro_p);
                        // The same single carga_rapida step as cases 13 to 15, built from the
                        // update_wizard2 strings.
                        ShowcaseItem item0 = new ToolbarShowcaseItem(wizard_presupuesto_2_pro_p.toolbar, R.id.action_carga_rapida, wizard_presupuesto_2_pro_p.getString(R.string.update_wizard2_title1), wizard_presupuesto_2_pro_p.getString(R.string.update_wizard2_desc1));
                        item0.accentColorRes = R.color.colorAccent;
                        item0.targetColorRes = android.R.color.black;
                        item0.textColorRes = android.R.color.black;
                        ShowcaseItem[] items = new ShowcaseItem[1];
                        items[0] = item0;
                        Collections.addAll(events.targets, items);
                        // WizardPreferenceResetListener is handed the preferences, and the call to
                        // start follows once the step is queued.
                        events.listener = new WizardPreferenceResetListener(sharedPreferences);
                        events.start();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Stores both values without any check. Whether target suits screenIndex is found out only
     * when run casts it.
     */
    public TourRunner(int screenIndex, Object target) {
        this.screenIndex = screenIndex;
        this.target = target;
    }

}
