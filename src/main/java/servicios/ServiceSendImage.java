/*
 * Starts a thread running NoOpImageTask, whose run method does nothing, and then stops the service
 * at once, so no image is actually sent.
 */
package servicios;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ServiceSendImage extends Service {
    @Override
    public final IBinder onBind(Intent intent) { throw new UnsupportedOperationException("Not yet implemented"); }

    @Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        new Thread(new NoOpImageTask()).start();

        this.stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
