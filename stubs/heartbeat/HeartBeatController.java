// Stand-in for Firebase's DefaultHeartBeatController (com.google.firebase:firebase-common, served
// by no public registry): nothing is recorded or sent.
package heartbeat;

import android.content.Context;

public class HeartBeatController {
    public final Context context;

    public HeartBeatController(Context context) {
        this.context = context;
    }
}
