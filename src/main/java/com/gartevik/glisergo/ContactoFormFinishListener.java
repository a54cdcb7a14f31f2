/*
 * Dialog button listener that ends the ContactoFormActivity passed at construction by calling
 * finish(), whatever button index it receives.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ContactoFormFinishListener implements DialogInterface.OnClickListener {
    public final ContactoFormActivity activity;

    public ContactoFormFinishListener(ContactoFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
