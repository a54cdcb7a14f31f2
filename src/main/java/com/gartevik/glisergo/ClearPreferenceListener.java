/*
 * Dialog button listener that sets one boolean flag to false in the private preferences file named
 * geo_1 of TareasListActivity; the flag's key is given at construction.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class ClearPreferenceListener implements DialogInterface.OnClickListener {

    public final TareasListActivity activity;
    public final String key;

    public ClearPreferenceListener(TareasListActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = "geo_1";
        SharedPreferences sp = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean(key, false);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the click does not wait on storage.
        ed.apply();
    }
}
