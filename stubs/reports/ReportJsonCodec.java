// Stand-in for Firebase Crashlytics' report JSON transform (com.google.firebase:firebase-crashlytics,
// served by no public registry): the report encoder and the parser callback for one JSON object.
package reports;

import android.util.JsonReader;

import java.io.IOException;

import jsonencoding.JsonDataEncoder;

public final class ReportJsonCodec {
    public static final JsonDataEncoder ENCODER = new JsonDataEncoder();

    private ReportJsonCodec() {
    }

    public interface ValueParser {
        Object parse(JsonReader reader) throws IOException;
    }
}
