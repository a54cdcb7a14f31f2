package com.gartevik.glisergo;

import dialogs.ActionCallbacks;

/**
 * The confirmation of a client's creation or change: either button sends the form through
 * SendClientTask, which sends it when there is a connection and keeps it pending otherwise.
 */
public final class ClientesRefreshListener implements ActionCallbacks {
    public final AMClientesActivity activity;

    public ClientesRefreshListener(AMClientesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFirstAction() {
        activity.new SendClientTask().execute();
    }

    @Override
    public void onSecondAction() {
        activity.new SendClientTask().execute();
    }
}
