package app.ocr;

/**
 * activity.resultProcessor must already be set, normally by ShowCaptureProgressTask, or dismiss()
 * throws NullPointerException.
 */
public final class DismissProgressTask implements Runnable {

    public final ChequeData parent;

    public DismissProgressTask(ChequeData parent){
        this.parent = parent;
    }

    @Override
    public void run(){
        parent.activity.resultProcessor.dismiss();
    }
}
