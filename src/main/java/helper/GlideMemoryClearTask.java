/*
 * Runnable that clears Glide's memory caches for the given activity and throws
 * IllegalArgumentException when run off the main thread, so callers must post it to the UI thread.
 */
package helper;

import android.app.Activity;
import android.os.Looper;

import com.bumptech.glide.Glide;


public final class GlideMemoryClearTask implements Runnable {
    public final Activity activity;

    public GlideMemoryClearTask(Activity activity) {
        this.activity = activity;
    }

    // Empties Glide's in-memory caches; must run on the main thread.
    @Override
    public void run() {
        Glide glid = Glide.get(activity);
        // The thread is checked by comparing the current Looper with the main Looper; a thread
        // with no Looper gets null and also fails.
        boolean main = Looper.myLooper() == Looper.getMainLooper();
        if (!main) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
        glid.clearMemory();
    }
}
