// Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common, served by no public
// registry): an app context with its options; nothing talks to Google's servers.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private final Context applicationContext;
    private final FirebaseOptions options;

    public FirebaseApp(Context context, FirebaseOptions options) {
        this.applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
