// Stand-in for the Google Maps Android API (com.google.android.gms.maps, served by no public registry): nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
