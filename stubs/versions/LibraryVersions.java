// Stand-in for Firebase's LibraryVersionComponent (com.google.firebase:firebase-common, served by no
// public registry): only its VersionExtractor callback, which reads a version from the context.
package versions;

import android.content.Context;

public final class LibraryVersions {
    private LibraryVersions() {
    }

    public interface VersionExtractor {
        String extract(Context context);
    }
}
