/*
 * Dialog button handler that, for any button, starts the fragment's LoadProductsTask with argument
 * 0 on AsyncTask's thread-pool executor, so it can run alongside other tasks instead of queueing
 * serially.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.os.AsyncTask;

public final class DialogOkListener3 implements DialogInterface.OnClickListener {

    public final ProductSelectionFragment owner;

    public DialogOkListener3(ProductSelectionFragment ProductSelectionFragment) {
        this.owner = ProductSelectionFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ProductSelectionFragment owner = this.owner;
        owner.new LoadProductsTask(owner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }
}
