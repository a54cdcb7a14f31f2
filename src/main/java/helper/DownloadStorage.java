/*
 * Builds File handles in the app's external Downloads files directory, putting a prefix before
 * every name and removing any older file with the same name. The directory sits in a static field,
 * so prepareFile and buildFileName work without an instance once one DownloadStorage has been
 * constructed.
 */
package helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * storageDir is static and set only by the constructor, which AppController runs at the app's
 * start.
 */
public final class DownloadStorage {
    public static DownloadStorage instance;
    public static File storageDir;
    public static final String directoryName = Environment.DIRECTORY_DOWNLOADS;

    public DownloadStorage(Context context) {
        storageDir = new File(String.valueOf(context.getExternalFilesDir(directoryName)));
    }

    /**
     * Returns a fresh handle for the prefixed name; a file already at that path is deleted first,
     * so the caller writes to an empty slot.
     */
    public static File prepareFile(String fileName) {
        fileName = buildFileName(fileName);
        File file = new File(storageDir, fileName);
        if (file.exists()) {
            file.delete();
        }
        return new File(storageDir, fileName);
    }

    /**
     * The prefix is the lowercased third dot-separated segment of the package-style string plus an
     * underscore; if the split fails it stays "fieldapp" with no underscore.
     */
    public static String buildFileName(String fileName) {
        StringBuilder builder = new StringBuilder();
        String prefix = "fieldapp";

        try {
            prefix = "com.gartevik.fieldapp".split("\\.")[2].toLowerCase() + "_";
        } catch (Exception ignored) {}

        builder.append(prefix);
        builder.append(fileName);
        return builder.toString();
    }

    /**
     * Creates the single instance lazily; later calls ignore the context passed in.
     */
    public static DownloadStorage getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadStorage(context);
        }
        return instance;
    }
}
