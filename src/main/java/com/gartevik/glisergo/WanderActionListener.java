/*
 * Action callbacks for AMClienteWanderActivity. The first action runs SendClienteTask and the
 * second runs SaveClienteTask. Each disables btnNext and makes it unclickable before starting its
 * task, so the button cannot be pressed again.
 */
package com.gartevik.glisergo;

import dialogs.ActionCallbacks;

public final class WanderActionListener implements ActionCallbacks {

    public final AMClienteWanderActivity activity;

    public WanderActionListener(AMClienteWanderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFirstAction() {
        activity.btnNext.setEnabled(false);
        activity.btnNext.setClickable(false);
        (activity.new SendClienteTask()).execute();
    }

    @Override
    public final void onSecondAction() {
        activity.btnNext.setEnabled(false);
        activity.btnNext.setClickable(false);
        (activity.new SaveClienteTask()).execute();
    }
}
