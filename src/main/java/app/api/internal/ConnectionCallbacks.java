/*
 * Callback pair for a connection coming up and for its suspension with a cause code.
 */
package app.api.internal;

import android.os.Bundle;

public interface ConnectionCallbacks {
    void onConnected(Bundle bundle);

    void onConnectionSuspended(int cause);
}
