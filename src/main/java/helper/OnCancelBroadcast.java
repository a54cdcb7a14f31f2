/*
 * Broadcast receiver that, whatever intent arrives, cancels a notification through the system
 * NotificationManager.
 */
package helper;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import servicios.MiFirebaseMessagingService;

public class OnCancelBroadcast extends BroadcastReceiver {
    @Override
    public final void onReceive(Context ctx, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = MiFirebaseMessagingService.notificationId;
        // Only the notification with id 99 is cancelled; other notifications of the app remain.
        notificationManager.cancel(99);
    }
}
