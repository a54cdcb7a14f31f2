/*
 * Dialog click handler that finishes the activity held by its
 * ProductosCatalogo.CatalogCloseHandler owner, for any button index it receives.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CatalogCloseClickListener implements DialogInterface.OnClickListener {
    public final ProductosCatalogo.CatalogCloseHandler owner;

    public CatalogCloseClickListener(ProductosCatalogo.CatalogCloseHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }
}
