/*
 * Click handler for Wizard_order_4_fin whose action is chosen by caseIndex. Index 0 builds and
 * shows a totals dialog from HelperApp.calculateTotals: item count or curve detail, subtotal, net,
 * IVA lines, general and condition-of-sale bonuses, and the total in the customer's currency.
 * Indexes 1 and 2 open the delivery address and condition spinners. Index 3 shows a hint on the
 * item count, and any other value opens the JSON form activity for "FORMNUEVOCLI".
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;
import adaptadores.StringViewUtils;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Iterator;

import modelos.IvaModel;
import modelos.ProductMinModel;

public final class WizardOrder4FinClickListener implements View.OnClickListener {
    public final Wizard_order_4_fin wizard;
    public final int caseIndex;

    public WizardOrder4FinClickListener(Wizard_order_4_fin wizard_order_4_fin, int caseIndex) {
        this.caseIndex = caseIndex;
        this.wizard = wizard_order_4_fin;
    }

    @Override
    public final void onClick(View view) {
        Wizard_order_4_fin wizard_order_4_fin = this.wizard;
        // Each caseIndex value is fixed when the listener is built, so one instance serves one
        // kind of view.
        switch (this.caseIndex) {
            case 0:
                LayoutInflater inflater = LayoutInflater.from(wizard_order_4_fin);
                // The layout is inflated with a null parent, so it gets no parent layout params;
                // the dialog supplies the container through setView.
                View infoTotalView = inflater.inflate(R.layout.dialog_infototal, (ViewGroup) null);
                TextView totalView = (TextView) infoTotalView.findViewById(R.id.preview_total);
                TextView bonificaPorcTxtView = (TextView) infoTotalView.findViewById(R.id.bonificaporc_txt);
                TextView bonificaPorcView = (TextView) infoTotalView.findViewById(R.id.preview_bonificaporc);
                TextView itemsView = (TextView) infoTotalView.findViewById(R.id.preview_items);
                TextView itemsTxtView = (TextView) infoTotalView.findViewById(R.id.items_txt);
                TextView subtotalView = (TextView) infoTotalView.findViewById(R.id.preview_subtotal);
                TextView netoView = (TextView) infoTotalView.findViewById(R.id.preview_neto);
                TextView impInternosView = (TextView) infoTotalView.findViewById(R.id.preview_impinternos);
                TextView ivaImpView = (TextView) infoTotalView.findViewById(R.id.preview_iva21_imp);
                TextView ivaTxtView = (TextView) infoTotalView.findViewById(R.id.iva_imp_txt2);
                StringViewUtils.setViewsVisibility(infoTotalView, R.id.li_neto, View.VISIBLE, R.id.li_subtotal, View.VISIBLE);
                TextView totalTxtView = (TextView) infoTotalView.findViewById(R.id.total_txt);
                StringViewUtils.setViewsVisibility(infoTotalView, R.id.li_neto, View.VISIBLE, R.id.li_subtotal, View.VISIBLE);
                // The header reads "TOTAL " followed by the symbol of the customer's currency,
                // while the amounts use wizard.currencyPrefix.
                totalTxtView.setText(String.format("TOTAL %s", HelperApp.getCurrency(wizard_order_4_fin, wizard_order_4_fin.client.getMoneda()).getSymbol()));
                LinearLayout boniCondLayout = (LinearLayout) infoTotalView.findViewById(R.id.li_bonificacion_cond);
                TextView boniCondText = (TextView) infoTotalView.findViewById(R.id.tw_bonifica_cond);
                TextView boniCondValue = (TextView) infoTotalView.findViewById(R.id.tw_bonifica_cond_value);
                // Totals run over a copy of products, so the helper does not iterate the wizard's
                // own list. The Dictionary maps string keys to values cast below, and a missing
                // key or a value of another type throws at the cast.
                Dictionary totals = HelperApp.calculateTotals(wizard_order_4_fin, new ArrayList(wizard_order_4_fin.products), wizard_order_4_fin.order.getBoniRec(), false, false, wizard_order_4_fin.currencyPrefix);
                subtotalView.setText(wizard_order_4_fin.currencyPrefix + HelperApp.formatNumber(wizard_order_4_fin, ((Double) totals.get("KEY_SUBTOTAL")).doubleValue()));
                Iterator<ProductMinModel> it = wizard_order_4_fin.products.iterator();
                // The scan stops at the first product with curves; any one such product switches
                // the item row to a "Detalle:" summary built from KEY_Q and the products.
                boolean hasCurvas = false;
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    } else if (it.next().hasCurvas()) {
                        hasCurvas = true;
                        break;
                    }
                }
                if (hasCurvas) {
                    itemsTxtView.setText("Detalle:");
                    // KEY_Q goes through String.valueOf, so a null count would print as "null"
                    // rather than throw.
                    itemsView.setText(HelperApp.buildItemsSummary(String.valueOf(totals.get("KEY_Q")), wizard_order_4_fin.products));
                } else {
                    itemsView.setText(String.valueOf(totals.get("KEY_Q")));
                }
                // For IVA_2, total and net show the same KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P amount,
                // and the IVA row is hidden.
                if (((String) totals.get("KEY_IVA_TYPE")).equals("IVA_2")) {
                    totalView.setText(wizard_order_4_fin.currencyPrefix + HelperApp.formatNumber(wizard_order_4_fin, ((Double) totals.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue()));
                    netoView.setText(wizard_order_4_fin.currencyPrefix + HelperApp.formatNumber(wizard_order_4_fin, ((Double) totals.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue()));
                    infoTotalView.findViewById(R.id.li_iva).setVisibility(View.GONE);
                } else {
                    // Each IvaModel adds one label line, "IVA " plus the formatted percentage and
                    // "%:" (the %% yields a literal %), and one amount line of currencyPrefix plus
                    // the value. Newlines go between entries so the two columns line up.
                    ArrayList ivaList = (ArrayList) totals.get("KEY_IVA_ALL");
                    String ivaLabels = "", ivaAmounts = "";
                    boolean anyIvaRate = false;
                    for (int i = 0; i < ivaList.size(); i++) {
                        if (i > 0) {
                            ivaLabels = UiHelpers.concatTwo(ivaLabels, "\n");
                            ivaAmounts = UiHelpers.concatTwo(ivaAmounts, "\n");
                        }
                        ivaLabels = StringViewUtils.appendFormattedArgs("IVA %s%%:", new Object[]{HelperApp.formatNumber(wizard_order_4_fin, ((IvaModel) ivaList.get(i)).getPercentage())}, StringViewUtils.newBuilder(ivaLabels));
                        ivaAmounts = StringViewUtils.appendFormattedArgs(StringViewUtils.appendBoth(new StringBuilder(), wizard_order_4_fin.currencyPrefix, "%s"), new Object[]{HelperApp.formatNumber(wizard_order_4_fin, ((IvaModel) ivaList.get(i)).getValue())}, StringViewUtils.newBuilder(ivaAmounts));
                        if (((IvaModel) ivaList.get(i)).getPercentage().doubleValue() != 0.0d) {
                            anyIvaRate = true;
                        }
                    }
                    ivaTxtView.setText(ivaLabels);
                    ivaImpView.setText(ivaAmounts);
                    // If the list is empty or every rate is 0, both IVA columns are hidden,
                    // leaving only net and total.
                    if (!anyIvaRate) {
                        ivaTxtView.setVisibility(View.GONE);
                        ivaImpView.setVisibility(View.GONE);
                    }
                    // Outside IVA_2, net and total come from separate keys, KEY_NETO and
                    // KEY_TOTAL.
                    netoView.setText(wizard_order_4_fin.currencyPrefix + HelperApp.formatNumber(wizard_order_4_fin, ((Double) totals.get("KEY_NETO")).doubleValue()));
                    totalView.setText(wizard_order_4_fin.currencyPrefix + HelperApp.formatNumber(wizard_order_4_fin, ((Double) totals.get("KEY_TOTAL")).doubleValue()));
                }
                // The bonus row stays hidden unless at least one of the records "001", "101" or
                // "201" exists with its permission (p_pedidos_bonificacion, bonificacion2,
                // bonificacion3) not equal to "0".
                if ((wizard_order_4_fin.order.findBoniRec("001") == null || wizard_order_4_fin.user.getPermisos().p_pedidos_bonificacion.equals("0")) && ((wizard_order_4_fin.order.findBoniRec("101") == null || wizard_order_4_fin.user.getPermisos().getBonificacion2().equals("0")) && (wizard_order_4_fin.order.findBoniRec("201") == null || wizard_order_4_fin.user.getPermisos().getBonificacion3().equals("0")))) {
                    infoTotalView.findViewById(R.id.libon).setVisibility(View.GONE);
                } else {
                    infoTotalView.findViewById(R.id.libon).setVisibility(View.VISIBLE);
                    String boni1, boni2, boni3;
                    // A bonus whose record is missing or whose permission is "0" contributes an
                    // empty string, keeping its slot in the three-element array passed to
                    // buildBonusLabel.
                    if (wizard_order_4_fin.user.getPermisos().p_pedidos_bonificacion.equals("0") || wizard_order_4_fin.order.findBoniRec("001") == null) {
                        boni1 = "";
                    } else {
                        boni1 = HelperApp.formatNumber(wizard_order_4_fin, String.valueOf(wizard_order_4_fin.order.findBoniRec("001").getBrPercentage()));
                    }
                    if (wizard_order_4_fin.user.getPermisos().getBonificacion2().equals("0") || wizard_order_4_fin.order.findBoniRec("101") == null) {
                        boni2 = "";
                    } else {
                        boni2 = HelperApp.formatNumber(wizard_order_4_fin, String.valueOf(wizard_order_4_fin.order.findBoniRec("101").getBrPercentage()));
                    }
                    if (wizard_order_4_fin.user.getPermisos().getBonificacion3().equals("0") || wizard_order_4_fin.order.findBoniRec("201") == null) {
                        boni3 = "";
                    } else {
                        boni3 = HelperApp.formatNumber(wizard_order_4_fin, String.valueOf(wizard_order_4_fin.order.findBoniRec("201").getBrPercentage()));
                    }
                    String bonusLabel = HelperApp.buildBonusLabel(wizard_order_4_fin, wizard_order_4_fin.user, new String[]{boni1, boni2, boni3});
                    // Any %s in the layout's existing text is replaced by the built label; the
                    // amount comes from KEY_BONI_GEN.
                    bonificaPorcTxtView.setText(bonificaPorcTxtView.getText().toString().replace("%s", bonusLabel));
                    bonificaPorcView.setText(wizard_order_4_fin.currencyPrefix + HelperApp.formatNumber(wizard_order_4_fin, ((Double) totals.get("KEY_BONI_GEN")).doubleValue()));
                }
                // The condition-of-sale row ("002") shows only for a non-zero percentage. Type "B"
                // is labelled "Boni.", and any other type is labelled "Rec.".
                if (wizard_order_4_fin.order.findBoniRec("002") == null || wizard_order_4_fin.order.findBoniRec("002").getBrPercentage().doubleValue() == 0.0d) {
                    boniCondLayout.setVisibility(View.GONE);
                } else {
                    boniCondLayout.setVisibility(View.VISIBLE);
                    boniCondText.setText(String.format(wizard_order_4_fin.order.findBoniRec("002").getBrType().equals("B") ? "Boni. Cond. Venta (%s%%): " : "Rec. Cond. Venta (%s%%): ", HelperApp.formatNumber(wizard_order_4_fin, wizard_order_4_fin.order.findBoniRec("002").getBrPercentage().doubleValue())));
                    // The amount is shown as an absolute value, so only the label tells bonus from
                    // surcharge: a KEY_BONI_COND of -150.0 displays as currencyPrefix plus the
                    // formatted 150.
                    UiHelpers.formatToView("%s", new Object[]{HelperApp.formatNumber(wizard_order_4_fin, Math.abs(((Double) totals.get("KEY_BONI_COND")).doubleValue()))}, new StringBuilder().append(wizard_order_4_fin.currencyPrefix), boniCondValue);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(wizard_order_4_fin);
                builder.setView(infoTotalView);
                builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                builder.setCustomTitle(HelperApp.createDialogTitle(wizard_order_4_fin, "Información", false, false));
                // The dialog is not cancelable, so back or outside taps do not close it; only the
                // positive button, whose listener does nothing, dismisses it.
                builder.setCancelable(false);
                builder.setPositiveButton(wizard_order_4_fin.getString(R.string.txt_bonificacion_info_btn1), new NoOpDialogClickListener());
                AlertDialog dialog = builder.create();
                dialog.show();
                // The message view is looked up only after show(), once the dialog's views exist;
                // the null check covers a dialog without a message view.
                TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                Typeface.createFromAsset(wizard_order_4_fin.getAssets(), "fonts/coolvetica_rg.ttf");
                if (messageView != null) {
                    messageView.setTypeface(Typeface.DEFAULT);
                }
                return;
            case 1:
                // performClick on a Spinner opens its selection list, so tapping this view behaves
                // like tapping the spinner.
                wizard_order_4_fin.deliveryAddressSpinner.performClick();
                return;
            case 2:
                wizard_order_4_fin.conditionSpinner.performClick();
                return;
            case 3:
                // This only shows an explanation; nothing on the order changes.
                HelperApp.showMessage(wizard_order_4_fin, "Cantidad total de items (sku) que forman parte del pedido");
                return;
            default:
                // Any caseIndex above 3 lands here and opens the "FORMNUEVOCLI" form for the
                // user's company with the value 2.
                HelperApp.openJsonFormActivity(wizard_order_4_fin, wizard_order_4_fin.user.getPermisos().codigoempresa, "FORMNUEVOCLI", 2);
                return;
        }
    }
}
