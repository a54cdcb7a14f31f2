package helper;

import android.app.Application;

public class AppController extends Application {
    public static AppController instance;
    public boolean initialized = false;
    public t1.p requestQueue;

    public static synchronized AppController getInstance() {
        return instance;

    }

    public final <T> void addToRequestQueue(t1.o_2<T> request) {
        request.setTag("AppController");
        // The queue is created on the first request and reused afterwards, and every request
        // carries the same tag.
        if (this.requestQueue == null) {
            this.requestQueue = com.android.volley.toolbox.o_2.a(getApplicationContext());
        }
        this.requestQueue.a(request);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
    }
}
