/*
 * Application subclass that publishes itself through the static instance in onCreate and owns one
 * Volley request queue, built on first use. getInstance returns null until onCreate has run.
 * addToRequestQueue tags each request "AppController", creates the queue from the application
 * context the first time, then enqueues.
 */
package helper;

import android.app.Application;

public class AppController extends Application {
    public static AppController instance;
    public boolean initialized = false;
    public com.android.volley.RequestQueue requestQueue;

    public static synchronized AppController getInstance() {
        return instance;

    }

    public final <T> void addToRequestQueue(com.android.volley.Request<T> request) {
        request.setTag("AppController");
        if (this.requestQueue == null) {
            this.requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext());
        }
        this.requestQueue.add(request);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        // the downloads folder that DownloadStorage.prepareFile writes under (ReciboPreview's share)
        DownloadStorage.getInstance(this);
    }
}
