/*
 * Confirm button of the result "4" dialog. It disables the wizard's send button and shows its
 * loading state, resends the order with the server comment, then closes the dialog.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class OrderConfirmClickListener implements View.OnClickListener {
    public final ButtonsDialogShowListener owner;

    @Override
    public final void onClick(View view) {
        ButtonsDialogShowListener l = owner;
        l.receiver.wizard.sendButton.setEnabled(false);
        l.receiver.wizard.sendButton.setClickable(false);
        l.receiver.wizard.sendButton.startLoading();
        l.receiver.wizard.sendOrder(l.comment, 1, false);
        l.dialog.dismiss();
    }

    public OrderConfirmClickListener(ButtonsDialogShowListener owner) {
        this.owner = owner;
    }
}
