// Stand-in for Firebase Crashlytics' CrashlyticsReport.CustomAttribute
// (com.google.firebase:firebase-crashlytics, served by no public registry): one key/value pair.
package reportmodel;

public final class CustomAttribute {
    public final String key;
    public final String value;

    public CustomAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
