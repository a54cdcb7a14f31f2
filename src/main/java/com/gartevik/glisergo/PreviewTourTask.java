package com.gartevik.glisergo;

import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import adaptadores.ProductPagerAdapter;
import adaptadores.ProductPagerAdapter4;
import app.async.TourRunner;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the first-run feature tour of the screen it was created for; {@code kind} selects the screen.
 */
public final class PreviewTourTask implements Runnable {
    /**
     * Picks the switch branch in run(). The constructor comment lists which activity type each
     * value requires.
     */
    public final int kind;
    public final AppCompatActivity target;

    /**
     * The cast in run() depends on mode: 0 needs a CalendarActivity, 1 a
     * ClienteEreciboMediopagoCheque, and so on through 13. Any other value, negative included,
     * needs a Wizard_presupuesto_3_det. Every cast sits outside the try blocks, so a mismatched
     * target throws ClassCastException out of run().
     */
    public PreviewTourTask(AppCompatActivity target, int mode) {
        this.kind = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        AppCompatActivity target = this.target;
        switch (kind) {
            case 0: {
                CalendarActivity activity = (CalendarActivity) target;
                // A submitted search skips exactly one reload. The flag is cleared on every pass,
                // so the next run calls reloadIfQuery again.
                if (!activity.searchSubmitted) {
                    activity.reloadIfQuery();
                }
                activity.searchSubmitted = false;
                break;
            }
            case 1: {
                ClienteEreciboMediopagoCheque cheque = (ClienteEreciboMediopagoCheque) target;
                // The TourRunner is queued on the toolbar rather than run inline, so it starts
                // only after this method has returned.
                cheque.toolbar.post(new TourRunner(2, cheque));
                break;
            }
            case 2: {
                ComodatoPreview preview = (ComodatoPreview) target;
                BluetoothSocket socket = ComodatoPreview.btSocket;

                // Any exception while building or starting the tour is swallowed, for example an
                // IllegalFormatException from String.format. The screen then shows no tour.
                // Nothing in this block writes the preference, so the same check repeats on the
                // next run.
                try {
                    // Mode 0 is Context.MODE_PRIVATE. Kinds 2, 3, 4 and 6 share the "update" file
                    // and the "pantalla_preview" key. Because the default is true, the tour is
                    // offered until something stores false.
                    SharedPreferences preferences = preview.getSharedPreferences("update", 0);
                    if (preferences.getBoolean("pantalla_preview", true)) {
                        g4.d_2 sequence = new g4.d_2(preview);
                        g4.c_2[] items = new g4.c_2[2];
                        // Each format string gets the screen name as its only argument, e.g.
                        // "Comodato". A string without a placeholder drops the name. A non-string
                        // conversion such as %d throws and ends in the catch below.
                        g4.c_2 first = new g4.i(preview.toolbar, R.id.action_new, String.format(preview.getString(R.string.update_preview_title1), "Comodato"), String.format(preview.getString(R.string.update_preview_desc1), "Comodato"));
                        // e, f and g take colour resource ids (R.color, android.R.color), not
                        // resolved colour values.
                        first.e = R.color.colorAccent;
                        first.f = android.R.color.black;
                        first.g = android.R.color.black;
                        items[0] = first;
                        g4.c_2 second = new g4.i(preview.toolbar, R.id.action_new_same, String.format(preview.getString(R.string.update_preview_title2), "Comodato"), String.format(preview.getString(R.string.update_preview_desc2), "Comodato"));
                        second.e = R.color.colorAccent;
                        second.f = android.R.color.black;
                        second.g = android.R.color.black;
                        items[1] = second;
                        // Collections.addAll appends in array order, so action_new is always first
                        // and action_new_same second.
                        Collections.addAll(sequence.b, items);
                        // The listener gets the same preferences instance that the guard above
                        // read.
                        sequence.d = new PreviewPrefsResetListener(preferences);
                        sequence.b();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 3: {
                PedidoPreview preview = (PedidoPreview) target;
                BluetoothSocket socket = PedidoPreview.btSocket;

                try {
                    SharedPreferences preferences = preview.getSharedPreferences("update", 0);
                    if (preferences.getBoolean("pantalla_preview", true)) {
                        g4.d_2 sequence = new g4.d_2(preview);
                        g4.c_2[] items = new g4.c_2[2];
                        g4.c_2 first = new g4.i(preview.toolbar, R.id.action_new, String.format(preview.getString(R.string.update_preview_title1), "Pedido"), String.format(preview.getString(R.string.update_preview_desc1), "Pedido"));
                        first.e = R.color.colorAccent;
                        first.f = android.R.color.black;
                        first.g = android.R.color.black;
                        items[0] = first;
                        g4.c_2 second = new g4.i(preview.toolbar, R.id.action_new_same, String.format(preview.getString(R.string.update_preview_title2), "Pedido"), String.format(preview.getString(R.string.update_preview_desc2), "Pedido"));
                        second.e = R.color.colorAccent;
                        second.f = android.R.color.black;
                        second.g = android.R.color.black;
                        items[1] = second;
                        Collections.addAll(sequence.b, items);
                        sequence.d = new PreviewPreferenceResetListener(preferences);
                        sequence.b();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 4: {
                PresupuestoPreview preview = (PresupuestoPreview) target;
                BluetoothSocket socket = PresupuestoPreview.btSocket;

                try {
                    SharedPreferences preferences = preview.getSharedPreferences("update", 0);
                    if (preferences.getBoolean("pantalla_preview", true)) {
                        g4.d_2 sequence = new g4.d_2(preview);
                        g4.c_2[] items = new g4.c_2[2];
                        g4.c_2 first = new g4.i(preview.toolbar, R.id.action_new, String.format(preview.getString(R.string.update_preview_title1), "Presupuesto"), String.format(preview.getString(R.string.update_preview_desc1), "Presupuesto"));
                        first.e = R.color.colorAccent;
                        first.f = android.R.color.black;
                        first.g = android.R.color.black;
                        items[0] = first;
                        g4.c_2 second = new g4.i(preview.toolbar, R.id.action_new_same, String.format(preview.getString(R.string.update_preview_title2), "Presupuesto"), String.format(preview.getString(R.string.update_preview_desc2), "Presupuesto"));
                        second.e = R.color.colorAccent;
                        second.f = android.R.color.black;
                        second.g = android.R.color.black;
                        items[1] = second;
                        Collections.addAll(sequence.b, items);
                        sequence.d = new PreviewEventsListenerPlaceholder(preferences);
                        sequence.b();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 5: {
                Promociones promociones = (Promociones) target;
                Promociones instance = Promociones.instance;

                try {
                    SharedPreferences preferences = promociones.getSharedPreferences("update", 0);
                    // Kind 5 has its own key, "promocion_principal2", so its stored state does not
                    // depend on the preview screens.
                    if (preferences.getBoolean("promocion_principal2", true)) {
                        g4.d_2 sequence = new g4.d_2(promociones);
                        g4.c_2[] items = new g4.c_2[2];
                        g4.c_2 first = new g4.i(promociones.toolbar, R.id.item_count, promociones.getString(R.string.promocion_title_icon_items), promociones.getString(R.string.promocion_title_icon_items_desc));
                        first.e = R.color.colorAccent;
                        first.f = android.R.color.black;
                        first.g = android.R.color.black;
                        items[0] = first;
                        g4.c_2 second = new g4.i(promociones.toolbar, R.id.item_list, promociones.getString(R.string.promocion_title_icon_list), promociones.getString(R.string.promocion_title_icon_list_desc));
                        second.e = R.color.colorAccent;
                        second.f = android.R.color.black;
                        second.g = android.R.color.black;
                        items[1] = second;
                        Collections.addAll(sequence.b, items);
                        sequence.d = new PromoPrefsCallback(preferences);
                        sequence.b();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 6: {
                RemisionesPreview preview = (RemisionesPreview) target;
                BluetoothSocket socket = RemisionesPreview.printerSocket;

                try {
                    SharedPreferences preferences = preview.getSharedPreferences("update", 0);
                    if (preferences.getBoolean("pantalla_preview", true)) {
                        g4.d_2 sequence = new g4.d_2(preview);
                        g4.c_2[] items = new g4.c_2[1];
                        // Kind 6 has a single item: only action_new is included.
                        g4.c_2 first = new g4.i(preview.toolbar, R.id.action_new, String.format(preview.getString(R.string.update_preview_title1), "Remito"), String.format(preview.getString(R.string.update_preview_desc1), "Remisión"));
                        first.e = R.color.colorAccent;
                        first.f = android.R.color.black;
                        first.g = android.R.color.black;
                        items[0] = first;
                        Collections.addAll(sequence.b, items);
                        sequence.d = new PreviewStateCallback(preferences);
                        sequence.b();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 7: {
                WizardOrder2CatalogActivity activity = (WizardOrder2CatalogActivity) target;
                String screenName = WizardOrder2CatalogActivity.screenName;

                try {
                    SharedPreferences preferences = activity.getSharedPreferences("update", 0);
                    // Kinds 7 to 12 share the "pantalla_wizard" key. When the client has zero
                    // items, nothing is shown. Because of the short-circuit, countItems() is never
                    // called once the flag is false.
                    if (preferences.getBoolean("pantalla_wizard", true) && activity.client.countItems() != 0) {
                        ArrayList<g4.c_2> items = new ArrayList<>();
                        // Menu.findItem returns null for an id that is not in the menu. Only
                        // entries that exist and are visible get added. A null optionsMenu throws
                        // here, and the catch skips the whole tour.
                        if (activity.optionsMenu.findItem(R.id.action_carga_rapida) != null && activity.optionsMenu.findItem(R.id.action_carga_rapida).isVisible()) {
                            g4.c_2 item = new g4.i(activity.toolbar, R.id.action_carga_rapida, activity.getString(R.string.update_wizard2_title1), activity.getString(R.string.update_wizard2_desc1));
                            item.e = R.color.colorAccent;
                            item.f = android.R.color.black;
                            item.g = android.R.color.black;
                            items.add(item);
                        }

                        if (activity.optionsMenu.findItem(R.id.action_promocion) != null && activity.optionsMenu.findItem(R.id.action_promocion).isVisible()) {
                            g4.c_2 item = new g4.i(activity.toolbar, R.id.action_promocion, activity.getString(R.string.promocion_title_icon_promocion), activity.getString(R.string.promocion_title_icon_promocion_desc));
                            item.e = R.color.colorAccent;
                            item.f = android.R.color.black;
                            item.g = android.R.color.black;
                            // h is set only on the action_promocion entries (kinds 7, 8, 13 and
                            // the default).
                            item.h = true;
                            items.add(item);
                        }

                        // items is empty when neither menu entry is present and visible. The
                        // sequence is still built and b() is still called.
                        g4.d_2 sequence = new g4.d_2(activity);
                        sequence.b.addAll(items);
                        sequence.d = new WizardSequenceListener(preferences);
                        sequence.b();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 8: {
                Wizard_order_2_pro activity = (Wizard_order_2_pro) target;
                int categoryId = Wizard_order_2_pro.categoryId;

                try {
                    SharedPreferences preferences = activity.getSharedPreferences("update", 0);
                    // Same rules as kind 7, with a different listener.
                    if (preferences.getBoolean("pantalla_wizard", true) && activity.client.countItems() != 0) {
                        ArrayList<g4.c_2> items = new ArrayList<>();
                        if (activity.optionsMenu.findItem(R.id.action_carga_rapida) != null && activity.optionsMenu.findItem(R.id.action_carga_rapida).isVisible()) {
                            g4.c_2 item = new g4.i(activity.toolbar, R.id.action_carga_rapida, activity.getString(R.string.update_wizard2_title1), activity.getString(R.string.update_wizard2_desc1));
                            item.e = R.color.colorAccent;
                            item.f = android.R.color.black;
                            item.g = android.R.color.black;
                            items.add(item);
                        }

                        if (activity.optionsMenu.findItem(R.id.action_promocion) != null && activity.optionsMenu.findItem(R.id.action_promocion).isVisible()) {
                            g4.c_2 item = new g4.i(activity.toolbar, R.id.action_promocion, activity.getString(R.string.promocion_title_icon_promocion), activity.getString(R.string.promocion_title_icon_promocion_desc));
                            item.e = R.color.colorAccent;
                            item.f = android.R.color.black;
                            item.g = android.R.color.black;
                            item.h = true;
                            items.add(item);
                        }

                        g4.d_2 sequence = new g4.d_2(activity);
                        sequence.b.addAll(items);
                        sequence.d = new WizardPrefsResetListenerA(preferences);
                        sequence.b();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 9: {
                ProductSelectionFragment activity = (ProductSelectionFragment) target;
                int lastFilterId = ProductSelectionFragment.lastFilterIdA;

                try {
                    SharedPreferences preferences = activity.getSharedPreferences("update", 0);
                    // Unlike kinds 7 and 8, this adds action_carga_rapida without checking whether
                    // the menu has that entry or shows it.
                    if (preferences.getBoolean("pantalla_wizard", true) && activity.client.countItems() != 0) {
                        g4.d_2 sequence = new g4.d_2(activity);
                        g4.c_2[] items = new g4.c_2[1];
                        g4.c_2 item = new g4.i(activity.toolbar, R.id.action_carga_rapida, activity.getString(R.string.update_wizard2_title1), activity.getString(R.string.update_wizard2_desc1));
                        item.e = R.color.colorAccent;
                        item.f = android.R.color.black;
                        item.g = android.R.color.black;
                        items[0] = item;
                        Collections.addAll(sequence.b, items);
                        sequence.d = new WizardScreenPrefListener(preferences);
                        sequence.b();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 10: {
                Wizard_order_2_pro_p1 activity = (Wizard_order_2_pro_p1) target;
                ProductPagerAdapter4 adapter = Wizard_order_2_pro_p1.productAdapter;

                try {
                    SharedPreferences preferences = activity.getSharedPreferences("update", 0);
                    // Here client is read as a static field of the activity class. Kinds 7 to 9
                    // read it from the activity instance.
                    if (preferences.getBoolean("pantalla_wizard", true) && Wizard_order_2_pro_p1.client.countItems() != 0) {
                        g4.d_2 sequence = new g4.d_2(activity);
                        g4.c_2[] items = new g4.c_2[1];
                        g4.c_2 item = new g4.i(activity.toolbar, R.id.action_carga_rapida, activity.getString(R.string.update_wizard2_title1), activity.getString(R.string.update_wizard2_desc1));
                        item.e = R.color.colorAccent;
                        item.f = android.R.color.black;
                        item.g = android.R.color.black;
                        items[0] = item;
                        Collections.addAll(sequence.b, items);
                        sequence.d = new WizardScreenCloseListener(preferences);
                        sequence.b();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 11: {
                Wizard_order_2_pro_p1_comodato activity = (Wizard_order_2_pro_p1_comodato) target;
                ProductPagerAdapter adapter = Wizard_order_2_pro_p1_comodato.productAdapter;

                try {
                    SharedPreferences preferences = activity.getSharedPreferences("update", 0);
                    if (preferences.getBoolean("pantalla_wizard", true) && Wizard_order_2_pro_p1_comodato.client.countItems() != 0) {
                        g4.d_2 sequence = new g4.d_2(activity);
                        g4.c_2[] items = new g4.c_2[1];
                        g4.c_2 item = new g4.i(activity.toolbar, R.id.action_carga_rapida, activity.getString(R.string.update_wizard2_title1), activity.getString(R.string.update_wizard2_desc1));
                        item.e = R.color.colorAccent;
                        item.f = android.R.color.black;
                        item.g = android.R.color.black;
                        items[0] = item;
                        Collections.addAll(sequence.b, items);
                        sequence.d = new WizardStateCallback(preferences);
                        sequence.b();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 12: {
                Wizard_order_2_pro_p1_remision activity = (Wizard_order_2_pro_p1_remision) target;
                ProductPagerAdapter4 adapter = Wizard_order_2_pro_p1_remision.productAdapter;

                try {
                    SharedPreferences preferences = activity.getSharedPreferences("update", 0);
                    if (preferences.getBoolean("pantalla_wizard", true) && Wizard_order_2_pro_p1_remision.client.countItems() != 0) {
                        g4.d_2 sequence = new g4.d_2(activity);
                        g4.c_2[] items = new g4.c_2[1];
                        g4.c_2 item = new g4.i(activity.toolbar, R.id.action_carga_rapida, activity.getString(R.string.update_wizard2_title1), activity.getString(R.string.update_wizard2_desc1));
                        item.e = R.color.colorAccent;
                        item.f = android.R.color.black;
                        item.g = android.R.color.black;
                        items[0] = item;
                        Collections.addAll(sequence.b, items);
                        sequence.d = new WizardScreenPrefsCallback(preferences);
                        sequence.b();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 13: {
                Wizard_order_3_det activity = (Wizard_order_3_det) target;
                String screenName = Wizard_order_3_det.screenName;

                try {
                    SharedPreferences preferences = activity.getSharedPreferences("update", 0);
                    // Kind 13 and the default share the "promocion_wizard4" key. Unlike the wizard
                    // screens above, they show the item without checking the client's item count
                    // or whether the menu entry is visible.
                    if (preferences.getBoolean("promocion_wizard4", true)) {
                        g4.d_2 sequence = new g4.d_2(activity);
                        g4.c_2[] items = new g4.c_2[1];
                        g4.c_2 item = new g4.i(activity.toolbar, R.id.action_promocion, activity.getString(R.string.promocion_title_icon_promocion), activity.getString(R.string.promocion_title_icon_promocion_desc));
                        item.e = R.color.colorAccent;
                        item.f = android.R.color.black;
                        item.g = android.R.color.black;
                        item.h = true;
                        items[0] = item;
                        Collections.addAll(sequence.b, items);
                        sequence.d = new PromocionWizardResetCallback(preferences);
                        sequence.b();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            // Reached for every kind outside 0..13, not only for 14.
            default: {
                Wizard_presupuesto_3_det activity = (Wizard_presupuesto_3_det) target;
                String activityName = Wizard_presupuesto_3_det.activityName;

                try {
                    SharedPreferences preferences = activity.getSharedPreferences("update", 0);
                    if (preferences.getBoolean("promocion_wizard4", true)) {
                        g4.d_2 sequence = new g4.d_2(activity);
                        g4.c_2[] items = new g4.c_2[1];
                        g4.c_2 item = new g4.i(activity.toolbar, R.id.action_promocion, activity.getString(R.string.promocion_title_icon_promocion), activity.getString(R.string.promocion_title_icon_promocion_desc));
                        item.e = R.color.colorAccent;
                        item.f = android.R.color.black;
                        item.g = android.R.color.black;
                        item.h = true;
                        items[0] = item;
                        Collections.addAll(sequence.b, items);
                        sequence.d = new PromocionWizard4Listener(preferences);
                        sequence.b();
                    }
                } catch (Exception ignored) {
                }
            }
        }

    }
}
