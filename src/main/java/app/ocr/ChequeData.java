/*
 * Carries the readings gathered from a cheque scan until the camera delivers the picture, then
 * hands everything back to the capture activity. When onPictureTaken runs, it first queues a
 * DismissProgressTask on the UI thread. It then decodes the bytes with BitmapFactory and saves
 * them through the activity. Finally it passes the three lists, the text fields and the saved
 * file's URI string to returnResult.
 */
package app.ocr;

import java.util.ArrayList;
import java.util.List;

import ocr.cheques.OcrCaptureActivity;

import camerasource.ChequeReader;

public final class ChequeData implements ChequeReader.ReadListener {


    public final List secondList;
    public final List thirdList;


    public final String bank;
    public final String time;
    public final String amount;
    public final String cuenta;

    /**
     * Holds the accounts list from the constructor, while secondList gets branches and thirdList
     * gets checks, which is the order returnResult receives them in.
     */
    public final List firstList;

    public final OcrCaptureActivity activity;

    public ChequeData(OcrCaptureActivity activity, ArrayList accounts, ArrayList branches, ArrayList checks,
               String bank, String time,
               String amount, String cuenta){
        this.activity = activity;
        this.firstList = accounts;
        this.secondList = branches;
        this.thirdList = checks;
        this.bank = bank;
        this.time = time;
        this.amount = amount;
        this.cuenta = cuenta;
    }

    /**
     * The picture of the cheque arrived: the wait dialog closes, the picture is saved and the
     * readings go back with its address.
     */
    @Override
    public void onPictureTaken(byte[] data) {
        // Posted to the UI thread, or run at once if the callback is already there, and it relies
        // on ShowCaptureProgressTask having set progressDialog.
        activity.runOnUiThread(new DismissProgressTask(this));
        java.io.File file = activity.saveBitmap(android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length));
        // A null file from saveBitmap becomes a null URI string rather than a failure, so the
        // readings still reach returnResult.
        activity.returnResult(firstList, secondList, thirdList, bank, file == null ? null : android.net.Uri.fromFile(file).toString(), time, amount, cuenta);
    }
}
