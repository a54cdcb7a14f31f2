/*
 * Opens ClienteEreciboMediopagoRetencionesVer through the fragment's activity when the view is
 * long-pressed.
 */
package com.gartevik.glisergo;

import android.view.View;

// Un clic largo abre ClienteEreciboMediopagoRetencionesVer.
public final class ClienteRetencionesLongClickListener implements View.OnLongClickListener {

    public final CobroPagerAdapter.CobroSectionFragment itemHolder;

    public ClienteRetencionesLongClickListener(CobroPagerAdapter.CobroSectionFragment itemHolder) {
        this.itemHolder = itemHolder;
    }

    @Override
    public boolean onLongClick(View v) {
        itemHolder.activity.openActivity(ClienteEreciboMediopagoRetencionesVer.class);
        // Returning true consumes the long press, so no click or context menu follows it.
        return true;
    }
}
