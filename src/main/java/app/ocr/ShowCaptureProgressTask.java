package app.ocr;

import com.gartevik.glisergo.R;

import dialogs.ProgressWaitDialog;

import ocr.cheques.OcrCaptureActivity;

/**
 * Shows a dialog, so it must run on the UI thread. It replaces activity.progressDialog, which
 * DismissProgressTask later closes.
 */
public final class ShowCaptureProgressTask implements Runnable {

    public final OcrCaptureActivity activity;

    public ShowCaptureProgressTask(OcrCaptureActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        String message = activity.getString(R.string.capturing_image);
        activity.progressDialog = new ProgressWaitDialog(activity, message,false);
        activity.progressDialog.show();
    }
}
