// Stand-in for the encoder configuration of Firebase Crashlytics' report encoder
// (com.google.firebase:firebase-crashlytics, served by no public registry).
package encoding;

public final class EncodingSetup {
    public static final EncodingSetup DEFAULT = new EncodingSetup();

    private EncodingSetup() {
    }
}
