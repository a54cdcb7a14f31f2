/*
 * On a long press, recomputes the fragment's totalACobrar from fragment.comprobantes, then
 * refreshes the payment pages and opens ClienteEreciboMedioPagoChequeVer. It returns true, which
 * consumes the press, so no ordinary click follows.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

public final class ChequeVerLongClickListener implements View.OnLongClickListener {

    public final CobroPagerAdapter.CobroSectionFragment fragment;

    public ChequeVerLongClickListener(CobroPagerAdapter.CobroSectionFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onLongClick(View v) {
        fragment.totalACobrar = HelperApp
                .calculateTotal(fragment.comprobantes,
                        false, true);
        // The pages are refreshed before the new activity starts.
        fragment.activity.refreshPayments();
        fragment.activity.openActivity(ClienteEreciboMedioPagoChequeVer.class);
        return true;
    }
}
