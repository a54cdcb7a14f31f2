/*
 * On confirmation, moves every pending product into the order and then opens the order detail
 * screen. Each product with a quantity other than "0" that is not already disabled is set to "N"
 * and counted. Its identifier is recorded, and the badge and the second adapter's list are
 * updated. The list is then refreshed and the order saved. Finally Wizard_order_3_det starts for a
 * result with the client, user, mode, acopio flag and home flag.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;

public final class ProceedToOrderDetailsListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_p1 activity;

    public ProceedToOrderDetailsListener(Wizard_order_2_pro_p1 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i = 0;

        while (i < activity.products.size()) {
            // Skipping items already at "N" keeps a repeated confirmation from counting or
            // recording the same product twice.
            if (!activity.products.get(i).getNumber().equals("0") && !activity.products.get(i).getEnable().equals("N")) {
                activity.products.get(i).setEnable("N");
                activity.addedCount++;
                activity.addedCodes.add(activity.products.get(i).getIdentificador());

                activity.updateBadge();
                activity.updateItems(Wizard_order_2_pro_p1.getAdapter2().products, activity.products.get(i), false);
            }

            i++;
        }

        // update list
        Wizard_order_2_pro_p1.productAdapter.currentAdapter.notifyDataSetChanged();

        // Saving happens after every matching product is marked, so the saved order includes them
        // before the detail screen opens.
        activity.saveOrder();

        Intent intent = new Intent(activity, Wizard_order_3_det.class);
        intent.putExtra("cliente", Wizard_order_2_pro_p1.client);
        intent.putExtra("usuario", Wizard_order_2_pro_p1.user);

        intent.putExtra("mode", activity.productMode);
        intent.putExtra("isacopio", Wizard_order_2_pro_p1.isAcopio);
        intent.putExtra("home", activity.homeFlag);

        // The result returns to this activity's onActivityResult with request code 1.
        activity.startActivityForResult(intent, 1);
    }
}
