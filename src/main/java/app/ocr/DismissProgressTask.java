package app.ocr;

/**
 * activity.progressDialog must already be set, normally by ShowCaptureProgressTask, or dismiss()
 * throws NullPointerException.
 */
public final class DismissProgressTask implements Runnable {

    public final ChequeData parent;

    public DismissProgressTask(ChequeData parent){
        this.parent = parent;
    }

    @Override
    public void run(){
        parent.activity.progressDialog.dismiss();
    }
}
