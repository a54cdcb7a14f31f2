/*
 * Dialog click handler that starts the service described by the stored Intent, cancels the
 * notification with id 99 and finishes the activity. It does this for every button, since which is
 * not checked.
 */
package base;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public final class StopServiceClickListener implements DialogInterface.OnClickListener {
	public final BaseActivity activity;
	public final Intent intent;

	@Override public void onClick(DialogInterface dialog, int which) {
		activity.startService(intent);
		NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(99);
		activity.finish();
	}

	public StopServiceClickListener(BaseActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}
}
