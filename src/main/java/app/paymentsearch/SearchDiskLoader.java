package app.paymentsearch;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import callbacks.DataCallback;

import com.mercadopago.android.px.model.PaymentMethodSearch;

/**
 * Reads the disk cache on a background thread and answers on the main thread: the search, or a
 * failure when there is no file or it does not parse.
 */
public final class SearchDiskLoader {

    @NonNull
    public final SearchDiskCache diskCache;

    public SearchDiskLoader(@NonNull final SearchDiskCache diskCache) {
        this.diskCache = diskCache;
    }

    public void enqueue(@NonNull final DataCallback<PaymentMethodSearch> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!diskCache.hasSearch()) {
                    handler.post(new ApiErrorRunnable(callback));
                    return;
                }
                final String json = diskCache.fileManager.readFileAsString(diskCache.cacheFile);
                final PaymentMethodSearch search = json == null ? null : diskCache.jsonUtil.fromJson(json, PaymentMethodSearch.class);
                handler.post(search != null ? new SearchSuccessRunnable(callback, search) : new ApiErrorNotifyRunnable(callback));
            }
        }).start();
    }
}
