/*
 * Runs one screen-specific action chosen by an integer, against the activity it was built with.
 * Two kinds do something other than a tour: kind 0 handles a calendar reload flag, and kind 1
 * posts another runnable onto a toolbar. Every other kind follows the same steps to build a
 * toolbar tour. It casts the target to its concrete class and reads a boolean flag, defaulting to
 * true, from the "update" SharedPreferences file. When the flag allows it, it fills a
 * PreviewEvents sequence with ToolbarShowcaseItem targets, hands it a listener holding those
 * preferences, and starts it. run() reads views and menus, so it belongs on the main thread.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import adaptadores.ProductPagerAdapter;
import adaptadores.ProductPagerAdapter4;
import app.async.TourRunner;

import java.util.ArrayList;
import java.util.Collections;
import showcase.PreviewEvents;
import showcase.ShowcaseItem;
import showcase.ToolbarShowcaseItem;

/**
 * Shows the first-run feature tour of the screen it was created for; {@code kind} selects the screen.
 */
public final class PreviewTourTask implements Runnable {
    /**
     * Selects the branch of run(). Kinds 0 to 13 each have their own case, and any other value,
     * negatives included, falls to the default branch. It must agree with the runtime class of
     * target, or the cast in that branch throws ClassCastException.
     */
    public final int kind;
    /**
     * Held as the base activity type and cast per branch, so one class can serve every screen. Its
     * toolbar, menu and client fields are read inside run(), so they must be set up before run()
     * executes.
     */
    public final AppCompatActivity target;

    /**
     * Stores mode as kind without checking it against target; a mismatch only shows up when run()
     * performs its cast.
     */
    public PreviewTourTask(AppCompatActivity target, int mode) {
        this.kind = mode;
        this.target = target;
    }

    /**
     * Dispatches on kind. In each branch the cast comes before the try block, so a wrong
     * kind/target pairing throws out of run(). Failures inside a tour's setup are caught and the
     * tour is simply not shown. Examples are a null client, a menu not yet created, or a missing
     * resource.
     */
    @Override
    public final void run() {
        int kind = this.kind;
        AppCompatActivity target = this.target;
        switch (kind) {
            case 0: {
                CalendarActivity activity = (CalendarActivity) target;
                // A submitted query suppresses exactly one reload. With querySubmitted true, the
                // reload is skipped and the flag cleared. With it false, reloadIfQuery runs and
                // the flag stays false, so the next run reloads again.
                if (!activity.querySubmitted) {
                    activity.reloadIfQuery();
                }
                // Cleared on both paths, so setting the flag affects only the next run of this
                // kind.
                activity.querySubmitted = false;
                break;
            }
            case 1: {
                ClienteEreciboMediopagoCheque cheque = (ClienteEreciboMediopagoCheque) target;
                // View.post puts the TourRunner on the toolbar's UI message queue instead of
                // running it now. It therefore runs after work already queued there, such as a
                // pending layout pass. The 2 is passed through to TourRunner unchanged, together
                // with this activity.
                cheque.toolbar.post(new TourRunner(2, cheque));
                break;
            }
            case 2: {
                // The cast happens outside the try, so a target of another class is not absorbed
                // by the catch below.
                ComodatoPreview preview = (ComodatoPreview) target;
                BluetoothSocket socket = ComodatoPreview.btSocket;

                try {
                    // Kinds 2, 3, 4 and 6 share the "update" file
                    // and the "pantalla_preview" key. Because the default is true, the tour is
                    // offered until something stores false.
                    SharedPreferences preferences = preview.getSharedPreferences("update", Context.MODE_PRIVATE);
                    if (preferences.getBoolean("pantalla_preview", true)) {
                        // The sequence is created on the activity, then filled, then given its
                        // listener. start() is called only after targets and listener are both
                        // set.
                        PreviewEvents sequence = new PreviewEvents(preview);
                        ShowcaseItem[] items = new ShowcaseItem[2];
                        // String.format fills the template's placeholder with the label, so a %s
                        // in the title resource becomes "Comodato". A template without one comes
                        // out unchanged, since String.format ignores surplus arguments. This
                        // target is the toolbar's action_new entry.
                        ShowcaseItem first = new ToolbarShowcaseItem(preview.toolbar, R.id.action_new, String.format(preview.getString(R.string.update_preview_title1), "Comodato"), String.format(preview.getString(R.string.update_preview_desc1), "Comodato"));
                        // Accent colour from the app theme, target and text colours black. Every
                        // item built in this class uses this same trio.
                        first.accentColorRes = R.color.colorAccent;
                        first.targetColorRes = android.R.color.black;
                        first.textColorRes = android.R.color.black;
                        items[0] = first;
                        // Second target is the action_new_same entry, with the same label
                        // substituted into the second title and description templates.
                        ShowcaseItem second = new ToolbarShowcaseItem(preview.toolbar, R.id.action_new_same, String.format(preview.getString(R.string.update_preview_title2), "Comodato"), String.format(preview.getString(R.string.update_preview_desc2), "Comodato"));
                        second.accentColorRes = R.color.colorAccent;
                        second.targetColorRes = android.R.color.black;
                        second.textColorRes = android.R.color.black;
                        items[1] = second;
                        // Collections.addAll appends in array order, so action_new precedes
                        // action_new_same in the targets list.
                        Collections.addAll(sequence.targets, items);
                        // The listener receives the same SharedPreferences object whose flag gated
                        // this tour. Kinds 2 and 4 share this listener class; kinds 3 and 6 each
                        // use a different one.
                        sequence.listener = new PreviewPrefsResetListener(preferences);
                        sequence.start();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 3: {
                // Same flow as kind 2, with "Pedido" as the label and
                // PreviewPreferenceResetListener as the listener.
                PedidoPreview preview = (PedidoPreview) target;
                BluetoothSocket socket = PedidoPreview.bluetoothSocket;

                try {
                    SharedPreferences preferences = preview.getSharedPreferences("update", Context.MODE_PRIVATE);
                    // Because this key is shared, the stored value read here also decides whether
                    // kinds 2, 4 and 6 offer their tours.
                    if (preferences.getBoolean("pantalla_preview", true)) {
                        PreviewEvents sequence = new PreviewEvents(preview);
                        ShowcaseItem[] items = new ShowcaseItem[2];
                        ShowcaseItem first = new ToolbarShowcaseItem(preview.toolbar, R.id.action_new, String.format(preview.getString(R.string.update_preview_title1), "Pedido"), String.format(preview.getString(R.string.update_preview_desc1), "Pedido"));
                        first.accentColorRes = R.color.colorAccent;
                        first.targetColorRes = android.R.color.black;
                        first.textColorRes = android.R.color.black;
                        items[0] = first;
                        ShowcaseItem second = new ToolbarShowcaseItem(preview.toolbar, R.id.action_new_same, String.format(preview.getString(R.string.update_preview_title2), "Pedido"), String.format(preview.getString(R.string.update_preview_desc2), "Pedido"));
                        second.accentColorRes = R.color.colorAccent;
                        second.targetColorRes = android.R.color.black;
                        second.textColorRes = android.R.color.black;
                        items[1] = second;
                        Collections.addAll(sequence.targets, items);
                        sequence.listener = new PreviewPreferenceResetListener(preferences);
                        sequence.start();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 4: {
                // Same flow as kind 2, with "Presupuesto" as the label and the same listener class
                // as kind 2.
                PresupuestoPreview preview = (PresupuestoPreview) target;
                BluetoothSocket socket = PresupuestoPreview.btSocket;

                try {
                    SharedPreferences preferences = preview.getSharedPreferences("update", Context.MODE_PRIVATE);
                    if (preferences.getBoolean("pantalla_preview", true)) {
                        PreviewEvents sequence = new PreviewEvents(preview);
                        ShowcaseItem[] items = new ShowcaseItem[2];
                        ShowcaseItem first = new ToolbarShowcaseItem(preview.toolbar, R.id.action_new, String.format(preview.getString(R.string.update_preview_title1), "Presupuesto"), String.format(preview.getString(R.string.update_preview_desc1), "Presupuesto"));
                        first.accentColorRes = R.color.colorAccent;
                        first.targetColorRes = android.R.color.black;
                        first.textColorRes = android.R.color.black;
                        items[0] = first;
                        ShowcaseItem second = new ToolbarShowcaseItem(preview.toolbar, R.id.action_new_same, String.format(preview.getString(R.string.update_preview_title2), "Presupuesto"), String.format(preview.getString(R.string.update_preview_desc2), "Presupuesto"));
                        second.accentColorRes = R.color.colorAccent;
                        second.targetColorRes = android.R.color.black;
                        second.textColorRes = android.R.color.black;
                        items[1] = second;
                        Collections.addAll(sequence.targets, items);
                        sequence.listener = new PreviewPrefsResetListener(preferences);
                        sequence.start();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 5: {
                Promociones promociones = (Promociones) target;
                Promociones instance = Promociones.instance;

                try {
                    SharedPreferences preferences = promociones.getSharedPreferences("update", Context.MODE_PRIVATE);
                    // Gated by its own key, promocion_principal2, in the same "update" file. This
                    // flag is independent of the preview and wizard keys.
                    if (preferences.getBoolean("promocion_principal2", true)) {
                        PreviewEvents sequence = new PreviewEvents(promociones);
                        ShowcaseItem[] items = new ShowcaseItem[2];
                        // Titles and descriptions come straight from string resources, with no
                        // formatting. The two targets are the item_count and item_list toolbar
                        // entries, added in that order.
                        ShowcaseItem first = new ToolbarShowcaseItem(promociones.toolbar, R.id.item_count, promociones.getString(R.string.promocion_title_icon_items), promociones.getString(R.string.promocion_title_icon_items_desc));
                        first.accentColorRes = R.color.colorAccent;
                        first.targetColorRes = android.R.color.black;
                        first.textColorRes = android.R.color.black;
                        items[0] = first;
                        ShowcaseItem second = new ToolbarShowcaseItem(promociones.toolbar, R.id.item_list, promociones.getString(R.string.promocion_title_icon_list), promociones.getString(R.string.promocion_title_icon_list_desc));
                        second.accentColorRes = R.color.colorAccent;
                        second.targetColorRes = android.R.color.black;
                        second.textColorRes = android.R.color.black;
                        items[1] = second;
                        Collections.addAll(sequence.targets, items);
                        // PromoPrefsCallback is given the preferences that hold
                        // promocion_principal2.
                        sequence.listener = new PromoPrefsCallback(preferences);
                        sequence.start();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 6: {
                RemisionesPreview preview = (RemisionesPreview) target;
                BluetoothSocket socket = RemisionesPreview.printerSocket;

                try {
                    SharedPreferences preferences = preview.getSharedPreferences("update", Context.MODE_PRIVATE);
                    if (preferences.getBoolean("pantalla_preview", true)) {
                        PreviewEvents sequence = new PreviewEvents(preview);
                        // Only one target on this screen; there is no action_new_same item, unlike
                        // kinds 2 to 4.
                        ShowcaseItem[] items = new ShowcaseItem[1];
                        // Title and description get different labels: the title template receives
                        // "Remito" and the description template receives "Remisión".
                        ShowcaseItem first = new ToolbarShowcaseItem(preview.toolbar, R.id.action_new, String.format(preview.getString(R.string.update_preview_title1), "Remito"), String.format(preview.getString(R.string.update_preview_desc1), "Remisión"));
                        first.accentColorRes = R.color.colorAccent;
                        first.targetColorRes = android.R.color.black;
                        first.textColorRes = android.R.color.black;
                        items[0] = first;
                        Collections.addAll(sequence.targets, items);
                        // This screen's listener is PreviewStateCallback, also built on the shared
                        // "update" preferences.
                        sequence.listener = new PreviewStateCallback(preferences);
                        sequence.start();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 7: {
                WizardOrder2CatalogActivity activity = (WizardOrder2CatalogActivity) target;
                String screenName = activity.screenName;

                try {
                    SharedPreferences preferences = activity.getSharedPreferences("update", Context.MODE_PRIVATE);
                    // Kinds 7 to 12 share the "pantalla_wizard" key. When the client has no quick
                    // load (getCr() 0, the tour's first item is hidden), nothing is shown. Because
                    // of the short-circuit, getCr() is never called once the flag is false.
                    if (preferences.getBoolean("pantalla_wizard", true) && activity.cliente.getCr() != 0) {
                        // Targets are collected only for menu entries that exist and are visible,
                        // so the list holds zero, one or two items. If neither entry qualifies,
                        // the sequence is still started, with an empty target list.
                        ArrayList<ShowcaseItem> items = new ArrayList<>();
                        // findItem runs twice, once for the null check and once for isVisible. If
                        // optionsMenu itself is null, the NullPointerException lands in the catch
                        // and no tour is shown.
                        if (activity.optionsMenu.findItem(R.id.action_carga_rapida) != null && activity.optionsMenu.findItem(R.id.action_carga_rapida).isVisible()) {
                            ShowcaseItem item = new ToolbarShowcaseItem(activity.toolbar, R.id.action_carga_rapida, activity.getString(R.string.update_wizard2_title1), activity.getString(R.string.update_wizard2_desc1));
                            item.accentColorRes = R.color.colorAccent;
                            item.targetColorRes = android.R.color.black;
                            item.textColorRes = android.R.color.black;
                            items.add(item);
                        }

                        // The promotion entry is checked independently of the quick-load entry.
                        // When only it is visible, it becomes the sole target.
                        if (activity.optionsMenu.findItem(R.id.action_promocion) != null && activity.optionsMenu.findItem(R.id.action_promocion).isVisible()) {
                            ShowcaseItem item = new ToolbarShowcaseItem(activity.toolbar, R.id.action_promocion, activity.getString(R.string.promocion_title_icon_promocion), activity.getString(R.string.promocion_title_icon_promocion_desc));
                            item.accentColorRes = R.color.colorAccent;
                            item.targetColorRes = android.R.color.black;
                            item.textColorRes = android.R.color.black;
                            // transparentTarget is set only on promotion items, here and in every
                            // other branch that shows the promotion entry.
                            item.transparentTarget = true;
                            items.add(item);
                        }

                        PreviewEvents sequence = new PreviewEvents(activity);
                        // addAll keeps list order, so quick load, when present, comes before the
                        // promotion entry.
                        sequence.targets.addAll(items);
                        sequence.listener = new WizardSequenceListener(preferences);
                        sequence.start();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 8: {
                // Same flow as kind 7, except the client is read from activity.client and the
                // listener is WizardPrefsResetListenerA.
                Wizard_order_2_pro activity = (Wizard_order_2_pro) target;
                int categoryId = Wizard_order_2_pro.categoryId;

                try {
                    SharedPreferences preferences = activity.getSharedPreferences("update", Context.MODE_PRIVATE);
                    // Shares the pantalla_wizard key with kinds 7 and 9 to 12, so one stored value
                    // gates all their tours.
                    if (preferences.getBoolean("pantalla_wizard", true) && activity.client.getCr() != 0) {
                        ArrayList<ShowcaseItem> items = new ArrayList<>();
                        if (activity.optionsMenu.findItem(R.id.action_carga_rapida) != null && activity.optionsMenu.findItem(R.id.action_carga_rapida).isVisible()) {
                            ShowcaseItem item = new ToolbarShowcaseItem(activity.toolbar, R.id.action_carga_rapida, activity.getString(R.string.update_wizard2_title1), activity.getString(R.string.update_wizard2_desc1));
                            item.accentColorRes = R.color.colorAccent;
                            item.targetColorRes = android.R.color.black;
                            item.textColorRes = android.R.color.black;
                            items.add(item);
                        }

                        if (activity.optionsMenu.findItem(R.id.action_promocion) != null && activity.optionsMenu.findItem(R.id.action_promocion).isVisible()) {
                            ShowcaseItem item = new ToolbarShowcaseItem(activity.toolbar, R.id.action_promocion, activity.getString(R.string.promocion_title_icon_promocion), activity.getString(R.string.promocion_title_icon_promocion_desc));
                            item.accentColorRes = R.color.colorAccent;
                            item.targetColorRes = android.R.color.black;
                            item.textColorRes = android.R.color.black;
                            item.transparentTarget = true;
                            items.add(item);
                        }

                        PreviewEvents sequence = new PreviewEvents(activity);
                        sequence.targets.addAll(items);
                        // The listener holds the same preferences that held the pantalla_wizard
                        // flag checked above.
                        sequence.listener = new WizardPrefsResetListenerA(preferences);
                        sequence.start();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 9: {
                ProductSelectionFragment activity = (ProductSelectionFragment) target;
                int lastFilterId = ProductSelectionFragment.sIndexA;

                try {
                    SharedPreferences preferences = activity.getSharedPreferences("update", Context.MODE_PRIVATE);
                    // Same gate as kind 7. The single quick-load target, however, is added without
                    // checking that the menu entry exists or is visible.
                    if (preferences.getBoolean("pantalla_wizard", true) && activity.client.getCr() != 0) {
                        PreviewEvents sequence = new PreviewEvents(activity);
                        ShowcaseItem[] items = new ShowcaseItem[1];
                        ShowcaseItem item = new ToolbarShowcaseItem(activity.toolbar, R.id.action_carga_rapida, activity.getString(R.string.update_wizard2_title1), activity.getString(R.string.update_wizard2_desc1));
                        item.accentColorRes = R.color.colorAccent;
                        item.targetColorRes = android.R.color.black;
                        item.textColorRes = android.R.color.black;
                        items[0] = item;
                        Collections.addAll(sequence.targets, items);
                        // WizardScreenPrefListener gets the preferences that hold the shared
                        // pantalla_wizard flag.
                        sequence.listener = new WizardScreenPrefListener(preferences);
                        sequence.start();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 10: {
                Wizard_order_2_pro_p1 activity = (Wizard_order_2_pro_p1) target;
                ProductPagerAdapter4 adapter = Wizard_order_2_pro_p1.productAdapter;

                try {
                    SharedPreferences preferences = activity.getSharedPreferences("update", Context.MODE_PRIVATE);
                    // Here the client comes from a static field of the activity class, not from
                    // the instance. If that field is null, the NullPointerException is caught and
                    // no tour is shown.
                    if (preferences.getBoolean("pantalla_wizard", true) && Wizard_order_2_pro_p1.client.getCr() != 0) {
                        PreviewEvents sequence = new PreviewEvents(activity);
                        ShowcaseItem[] items = new ShowcaseItem[1];
                        // One quick-load target, added unconditionally, as in kind 9.
                        ShowcaseItem item = new ToolbarShowcaseItem(activity.toolbar, R.id.action_carga_rapida, activity.getString(R.string.update_wizard2_title1), activity.getString(R.string.update_wizard2_desc1));
                        item.accentColorRes = R.color.colorAccent;
                        item.targetColorRes = android.R.color.black;
                        item.textColorRes = android.R.color.black;
                        items[0] = item;
                        Collections.addAll(sequence.targets, items);
                        sequence.listener = new WizardScreenCloseListener(preferences);
                        sequence.start();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 11: {
                // Same as kind 10 for this screen: static client, one unchecked quick-load target,
                // and WizardStateCallback as the listener.
                Wizard_order_2_pro_p1_comodato activity = (Wizard_order_2_pro_p1_comodato) target;
                ProductPagerAdapter adapter = Wizard_order_2_pro_p1_comodato.productAdapter;

                try {
                    SharedPreferences preferences = activity.getSharedPreferences("update", Context.MODE_PRIVATE);
                    if (preferences.getBoolean("pantalla_wizard", true) && Wizard_order_2_pro_p1_comodato.client.getCr() != 0) {
                        PreviewEvents sequence = new PreviewEvents(activity);
                        ShowcaseItem[] items = new ShowcaseItem[1];
                        ShowcaseItem item = new ToolbarShowcaseItem(activity.toolbar, R.id.action_carga_rapida, activity.getString(R.string.update_wizard2_title1), activity.getString(R.string.update_wizard2_desc1));
                        item.accentColorRes = R.color.colorAccent;
                        item.targetColorRes = android.R.color.black;
                        item.textColorRes = android.R.color.black;
                        items[0] = item;
                        Collections.addAll(sequence.targets, items);
                        sequence.listener = new WizardStateCallback(preferences);
                        sequence.start();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 12: {
                // Same as kind 10 for this screen, with WizardScreenPrefsCallback as the listener.
                Wizard_order_2_pro_p1_remision activity = (Wizard_order_2_pro_p1_remision) target;
                ProductPagerAdapter4 adapter = Wizard_order_2_pro_p1_remision.productAdapter;

                try {
                    SharedPreferences preferences = activity.getSharedPreferences("update", Context.MODE_PRIVATE);
                    if (preferences.getBoolean("pantalla_wizard", true) && Wizard_order_2_pro_p1_remision.client.getCr() != 0) {
                        PreviewEvents sequence = new PreviewEvents(activity);
                        ShowcaseItem[] items = new ShowcaseItem[1];
                        ShowcaseItem item = new ToolbarShowcaseItem(activity.toolbar, R.id.action_carga_rapida, activity.getString(R.string.update_wizard2_title1), activity.getString(R.string.update_wizard2_desc1));
                        item.accentColorRes = R.color.colorAccent;
                        item.targetColorRes = android.R.color.black;
                        item.textColorRes = android.R.color.black;
                        items[0] = item;
                        Collections.addAll(sequence.targets, items);
                        sequence.listener = new WizardScreenPrefsCallback(preferences);
                        sequence.start();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 13: {
                // Only the promotion tour is offered here; no client check is made before it.
                Wizard_order_3_det activity = (Wizard_order_3_det) target;
                String screenName = Wizard_order_3_det.screenName;

                try {
                    SharedPreferences preferences = activity.getSharedPreferences("update", Context.MODE_PRIVATE);
                    // Gated by promocion_wizard4, which the default branch reads too, so a single
                    // stored value decides the promotion tour on both screens.
                    if (preferences.getBoolean("promocion_wizard4", true)) {
                        PreviewEvents sequence = new PreviewEvents(activity);
                        ShowcaseItem[] items = new ShowcaseItem[1];
                        // The single target is the promotion entry, added without the existence
                        // and visibility checks kinds 7 and 8 perform.
                        ShowcaseItem item = new ToolbarShowcaseItem(activity.toolbar, R.id.action_promocion, activity.getString(R.string.promocion_title_icon_promocion), activity.getString(R.string.promocion_title_icon_promocion_desc));
                        item.accentColorRes = R.color.colorAccent;
                        item.targetColorRes = android.R.color.black;
                        item.textColorRes = android.R.color.black;
                        item.transparentTarget = true;
                        items[0] = item;
                        Collections.addAll(sequence.targets, items);
                        // PromocionWizardResetCallback receives the preferences that hold
                        // promocion_wizard4.
                        sequence.listener = new PromocionWizardResetCallback(preferences);
                        sequence.start();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            // Reached for any kind not listed above, including negatives and values over 13. An
            // unexpected kind therefore ends in a ClassCastException unless target happens to be
            // this class.
            default: {
                Wizard_presupuesto_3_det activity = (Wizard_presupuesto_3_det) target;
                String activityName = Wizard_presupuesto_3_det.activityName;

                try {
                    SharedPreferences preferences = activity.getSharedPreferences("update", Context.MODE_PRIVATE);
                    // Same key and same single transparent promotion target as kind 13.
                    if (preferences.getBoolean("promocion_wizard4", true)) {
                        PreviewEvents sequence = new PreviewEvents(activity);
                        ShowcaseItem[] items = new ShowcaseItem[1];
                        ShowcaseItem item = new ToolbarShowcaseItem(activity.toolbar, R.id.action_promocion, activity.getString(R.string.promocion_title_icon_promocion), activity.getString(R.string.promocion_title_icon_promocion_desc));
                        item.accentColorRes = R.color.colorAccent;
                        item.targetColorRes = android.R.color.black;
                        item.textColorRes = android.R.color.black;
                        item.transparentTarget = true;
                        items[0] = item;
                        Collections.addAll(sequence.targets, items);
                        // The listener class differs from kind 13's, though both are built on the
                        // same "update" preferences.
                        sequence.listener = new PromocionWizard4Listener(preferences);
                        sequence.start();
                    }
                } catch (Exception ignored) {
                }
            }
        }

    }
}
