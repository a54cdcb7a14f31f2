// Stand-in for Firebase Crashlytics' CrashlyticsReport (com.google.firebase:firebase-crashlytics,
// served by no public registry): a crash report; its fields are whatever the caller fills in.
package reportmodel;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class Report {
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public final List<CustomAttribute> customAttributes = new ArrayList<>();
}
