// Stand-in for Google Play services' cloud messaging Rpc (com.google.android.gms:play-services-
// cloud-messaging, served by no public registry): the channel to Play services; it sends nothing.
package com.google.android.gms.cloudmessaging;

import android.content.Context;

public class Rpc {
    public final Context context;

    public Rpc(Context context) {
        this.context = context;
    }
}
