/*
 * Forwards a view click to the activity's confirmExit, using the activity reference given at
 * construction, and does nothing else.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class ClienteWanderClickListener implements View.OnClickListener {
    public final AMClienteWanderActivity activity;

    public ClienteWanderClickListener(AMClienteWanderActivity aMClienteWanderActivity) {
        this.activity = aMClienteWanderActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.confirmExit();
    }

}
