/*
 * Keeps the last payment method search as JSON in one fixed file under the given cache directory.
 * SearchDiskLoader reads it back through the public fileManager, jsonUtil and cacheFile fields, so
 * hasSearch only checks that the file exists and clear deletes it.
 */
package app.paymentsearch;

import androidx.annotation.NonNull;

import com.mercadopago.android.px.internal.util.JsonUtil;
import com.mercadopago.android.px.model.PaymentMethodSearch;

import java.io.File;

/**
 * The disk level of the payment search cache: the last search as JSON in one file of the cache
 * directory.
 */
public final class SearchDiskCache {

    public static final String FILE_NAME = "payment_method_search";

    @NonNull
    public final FileManager fileManager;
    @NonNull
    public final JsonUtil jsonUtil;
    @NonNull
    public final File cacheFile;

    public SearchDiskCache(@NonNull final FileManager fileManager, @NonNull final JsonUtil jsonUtil,
                           @NonNull final File cacheDir) {
        this.fileManager = fileManager;
        this.jsonUtil = jsonUtil;
        // The name is fixed, so each setSearch overwrites the previous search.
        this.cacheFile = new File(cacheDir, FILE_NAME);
    }

    public boolean hasSearch() {
        return fileManager.fileExists(cacheFile);
    }

    public void setSearch(@NonNull final PaymentMethodSearch search) {
        fileManager.writeToFile(cacheFile, jsonUtil.toJson(search));
    }

    public void clear() {
        fileManager.removeFile(cacheFile);
    }
}
