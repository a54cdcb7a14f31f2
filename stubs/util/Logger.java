// Stand-in for Apache POI's POILogger (org.apache.poi.util; named here as the app's shrunken code
// names it, with the members that code kept): the shrunken code logs a warning with no text.
package util;

import android.util.Log;

public class Logger {
    public final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void warn() {
        Log.w(tag, "unexpected data");
    }
}
