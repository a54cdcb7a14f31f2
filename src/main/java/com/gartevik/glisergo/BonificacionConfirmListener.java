/*
 * Applies three bonus percentages once the user confirms them. The typed values are checked
 * against the wizard's three maxima, and the first one exceeded shows a toast and leaves the entry
 * dialog open. When all three pass, the amounts captured at save time are written into the budget.
 * The surcharge list, the totals and the product list are then refreshed and the entry dialog
 * closes. When a promotion is active, the promotion layout is rebuilt.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

import modelos.BonificacionRecargo;

public final class BonificacionConfirmListener implements DialogInterface.OnClickListener {
    public final BonificacionSaveListener owner;
    /**
     * These values were parsed by the save listener when the confirmation dialog was built, and
     * they, not the re-read text, are what gets stored.
     */
    public final double bonus001;
    public final double bonus101;
    public final double bonus201;

    public BonificacionConfirmListener(BonificacionSaveListener owner, double bonus001, double bonus101, double bonus201) {
        this.owner = owner;
        this.bonus001 = bonus001;
        this.bonus101 = bonus101;
        this.bonus201 = bonus201;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        double maxDiscount = 0;
        double maxDiscount1 = 0;
        double maxDiscount2 = 0;
        double desc001 = 0;
        double desc101 = 0;
        double desc201 = 0;
        // Each value is parsed on its own; any value that fails to parse stays at zero
        try {
            desc001 = parseOrZero(owner.owner.input001.getText().toString());
            desc101 = parseOrZero(owner.owner.input101.getText().toString());
            desc201 = parseOrZero(owner.owner.input201.getText().toString());
            maxDiscount = parseOrZero(owner.owner.wizard.maxDiscount);
            maxDiscount1 = parseOrZero(owner.owner.wizard.maxDiscount1);
            maxDiscount2 = parseOrZero(owner.owner.wizard.maxDiscount2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Validar que no se supero el maximo de bonifi establecido
        if (!owner.owner.wizard.maxDiscount.equals("") && desc001 > maxDiscount) {
            Toast.makeText(owner.owner.wizard, "La bonificación supera el valor " + owner.owner.wizard.maxDiscount + "% establecido", Toast.LENGTH_SHORT).show();
        } else if (!owner.owner.wizard.maxDiscount1.equals("") && desc101 > maxDiscount1) {
            Toast.makeText(owner.owner.wizard, "La bonificación 2 supera el valor " + owner.owner.wizard.maxDiscount1 + "% establecido", Toast.LENGTH_SHORT).show();
        } else if (!owner.owner.wizard.maxDiscount2.equals("") && desc201 > maxDiscount2) {
            Toast.makeText(owner.owner.wizard, "La bonificación 3 supera el valor " + owner.owner.wizard.maxDiscount2 + "% establecido", Toast.LENGTH_SHORT).show();
        } else {
            // Each bonus is stored under its own code "001", "101" or "201". With no budget
            // nothing is stored, and the adapter gets an empty list below.
            if (owner.owner.wizard.budget != null) {
                owner.owner.wizard.budget.putBonificacionRecargo(new BonificacionRecargo("001", "B",
                        "GEN", "0", bonus001));
                owner.owner.wizard.budget.putBonificacionRecargo(new BonificacionRecargo("101", "B",
                        "GEN", "0", bonus101));
                owner.owner.wizard.budget.putBonificacionRecargo(new BonificacionRecargo("201", "B",
                        "GEN", "0", bonus201));
            }
            owner.owner.wizard.adapter.surcharges = owner.owner.wizard.budget != null ? owner.owner.wizard.budget.getBonificacionesRecargo() : new ArrayList<>();
            owner.owner.wizard.adapter.notifyDataSetChanged();
            owner.owner.wizard.refreshTotals(bonus001, bonus101, bonus201, true);
            owner.owner.wizard.dialog.dismiss();
            owner.owner.wizard.setAdjustResizeMode();
            owner.owner.wizard.refreshProductList();
            // The promotion panel is rebuilt with the budget's current surcharges, so it includes
            // the bonuses just stored.
            if (owner.owner.wizard.hasPromotion) {
                String descuentoPedidos = owner.owner.wizard.user.getPermisos().p_pedidos_descuento;
                owner.owner.wizard.appHelper.fillPromocionesLayout((android.widget.LinearLayout) owner.owner.wizard.findViewById(R.id.expandable_promo), owner.owner.wizard.user, owner.owner.wizard.columnMask, owner.owner.wizard.labels, owner.owner.wizard.client, owner.owner.wizard.priceType, false, owner.owner.wizard.bonusCode, owner.owner.wizard.allowBonus, owner.owner.wizard.discountType, owner.owner.wizard.budget != null ? owner.owner.wizard.budget.getBonificacionesRecargo() : new ArrayList<>(), owner.owner.wizard.hasPromotion);
            }
        }
    }

    /**
     * Returns the parsed number, or 0 for empty, malformed or null text, logging the exception.
     * Because an empty maximum parses to 0, the checks above test for empty text before comparing.
     */
    private static double parseOrZero(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
