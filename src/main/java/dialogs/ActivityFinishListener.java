package dialogs;

import android.content.DialogInterface;

/**
 * Finishes host.host whenever the button this listener is attached to is pressed.
 */
public final class ActivityFinishListener implements DialogInterface.OnClickListener{

    public final AppDialogs host;

    public ActivityFinishListener(AppDialogs host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.host.finish();
    }
}
