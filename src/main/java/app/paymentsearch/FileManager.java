package app.paymentsearch;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads and writes the small text files of the payment search disk cache.
 */
public final class FileManager {

    /** The file's text, or null when it can't be read. */
    public String readFileAsString(@NonNull final File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public void writeToFile(@NonNull final File file, @NonNull final String text) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean fileExists(@NonNull final File file) {
        return file.exists();
    }

    public void removeFile(@NonNull final File file) {
        if (file.exists()) file.delete();
    }
}
