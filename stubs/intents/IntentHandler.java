// Stand-in for a Google Play services callback that takes an Intent (named here as the app's
// shrunken code names it).
package intents;

import android.content.Intent;

public interface IntentHandler {
    void handle(Intent intent);
}
