package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * No product has been synced yet: after the notice the product screen closes, so the user can
 * sync from the menu.
 */
public final class NoProductsDialogListener implements DialogInterface.OnClickListener {
    public final Productos owner;

    public NoProductsDialogListener(Productos owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.finish();
    }
}
