/*
 * Two-level store for the payment method search, with a memory cache in front of a disk cache.
 * setSearch writes both levels and clear empties both. get returns a DataCall that answers from
 * memory when memory holds a search, and otherwise from disk. On the disk path, execute parses the
 * file inline, while enqueue hands the load to SearchDiskLoader through a CacheStoringCallback. A
 * search loaded either way goes into the memory cache, so later get calls take the memory branch.
 */
package app.paymentsearch;

import androidx.annotation.NonNull;

import callbacks.DataCallback;
import calls.DataCall;

import com.mercadopago.android.px.model.PaymentMethodSearch;
import com.mercadopago.android.px.model.exceptions.ApiException;

import java.io.File;

public final class CompositeSearchRepository implements PaymentSearchRepository {

    @NonNull
    public final SearchDiskCache diskCache;

    @NonNull
    public final InMemorySearchRepository memoryCache;

    public CompositeSearchRepository(@NonNull final SearchDiskCache diskCache,
                                     @NonNull final InMemorySearchRepository memoryCache) {
        this.diskCache = diskCache;
        this.memoryCache = memoryCache;
    }

    @Override
    public void setSearch(@NonNull final PaymentMethodSearch search) {
        memoryCache.setSearch(search);
        diskCache.setSearch(search);
    }

    public void clear() {
        diskCache.clear();
        // The memory cache takes null here, which makes its hasSearch false.
        memoryCache.setSearch(null);
    }

    @Override
    public DataCall<PaymentMethodSearch> get() {
        final DataCall<PaymentMethodSearch> source;
        // The branch is picked when get is called, not when the returned call runs; a search
        // cached afterwards still goes through the disk path of an earlier call.
        if (memoryCache.hasSearch()) {
            source = new InMemorySearchSource(memoryCache);
        } else {
            source = new DataCall<PaymentMethodSearch>() {
                @Override
                public void execute(@NonNull final DataCallback<PaymentMethodSearch> callback) {
                    // Reads the cached search straight from the disk file
                    if (diskCache.hasSearch()) {
                        final File cacheFile = diskCache.cacheFile;
                        final String json = diskCache.fileManager.readFileAsString(cacheFile);
                        final PaymentMethodSearch search =
                            diskCache.jsonUtil.fromJson(json, PaymentMethodSearch.class);
                        // A file that parses to null is reported as a failure and leaves the
                        // memory cache unchanged.
                        if (search != null) {
                            memoryCache.setSearch(search);
                            callback.success(search);
                        } else {
                            callback.failure(new ApiException());
                        }
                    } else {
                        callback.failure(new ApiException());
                    }
                }

                @Override
                public void enqueue(@NonNull final DataCallback<PaymentMethodSearch> callback) {
                    new SearchDiskLoader(diskCache).enqueue(new CacheStoringCallback(CompositeSearchRepository.this, callback));
                }
            };
        }
        return source;
    }

    @Override
    public boolean hasSearch() {
        // True when either level has a search, including when only the disk holds one that has not
        // been loaded yet.
        return memoryCache.hasSearch() || diskCache.hasSearch();
    }
}
