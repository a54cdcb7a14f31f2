/*
 * Completion handler for a Firestore write that yields a DocumentReference. On success it stores
 * the new document id in the NotificacionModel, dismisses the wait dialog and then shows the sent
 * dialog.
 */
package com.gartevik.glisergo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import modelos.NotificacionModel;
import dialogs.ProgressWaitDialog;

public final class PushNotificationCallback implements OnCompleteListener<DocumentReference> {
    public final CrearNotificacionPush pushActivity;
    public final NotificacionModel notificationModel;
    public final ProgressWaitDialog dialog;

    public PushNotificationCallback(CrearNotificacionPush pushActivity, NotificacionModel notificationModel, ProgressWaitDialog dialog) {
        this.pushActivity = pushActivity;
        this.notificationModel = notificationModel;
        this.dialog = dialog;
    }

    @Override
    public final void onComplete(Task<DocumentReference> task) {
        // A failed task or a missing result only dismisses the wait dialog; no id is set and no
        // message appears.
        if (!task.isSuccessful() || task.getResult() == null) {
            dialog.dismiss();
            return;
        }
        notificationModel.id = task.getResult().getId();
        dialog.dismiss();
        pushActivity.showSentDialog();
    }
}
