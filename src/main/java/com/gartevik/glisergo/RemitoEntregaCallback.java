/*
 * Maps the two dialog actions to guardarRemito with an empty string: the first action passes
 * false, the second passes true.
 */
package com.gartevik.glisergo;

import dialogs.ActionCallbacks;

public final class RemitoEntregaCallback implements ActionCallbacks {

    public final RemitoEntregaActivity activity;

    public RemitoEntregaCallback(RemitoEntregaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFirstAction() {
        activity.guardarRemito("", false);
    }

    @Override
    public void onSecondAction() {
        activity.guardarRemito("", true);
    }
}
