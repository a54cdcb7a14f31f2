/*
 * Long-press handler that totals the static CobroPagerAdapter.mercadoPagoQrs with
 * HelperApp.calculateTotal, stores the result in the fragment's totalACobrar and opens
 * ClienteEreciboMediopagoMPQrsVer.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.view.View;

import helper.HelperApp;

public final class LongPressQrListener implements View.OnLongClickListener {

    public final CobroPagerAdapter.CobroSectionFragment holder;

    public LongPressQrListener(CobroPagerAdapter.CobroSectionFragment holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View v) {
        Log.d("devtrace", "entro longpress qr");
        Double total = HelperApp.calculateTotal(CobroPagerAdapter.mercadoPagoQrs);
        final CobroPagerAdapter.CobroSectionFragment this_ = holder;
        this_.totalACobrar = total;
        this_.activity.openActivity(ClienteEreciboMediopagoMPQrsVer.class);
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }
}
