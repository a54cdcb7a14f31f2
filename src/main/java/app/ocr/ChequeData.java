package app.ocr;

import java.util.ArrayList;
import java.util.List;

import ocr.cheques.OcrCaptureActivity;

import camerasource.ChequeReader;

/**
 * Fields are final, but the lists are the caller's own ArrayList objects, not copies, so later
 * changes to them show through here.
 */
public final class ChequeData implements ChequeReader.ReadListener {


    public final List secondList;
    public final List thirdList;


    public final String text1;
    public final String text2;
    public final String text3;
    public final String text4;

    public final List firstList;

    public final OcrCaptureActivity activity;

    public ChequeData(OcrCaptureActivity activity, ArrayList res, ArrayList pmlist, ArrayList smlist,
               String t1, String t2,
               String t3, String t4){
        this.activity = activity;
        this.firstList = res;
        this.secondList = pmlist;
        this.thirdList = smlist;
        this.text1 = t1;
        this.text2 = t2;
        this.text3 = t3;
        this.text4 = t4;
    }

    /**
     * The picture of the cheque arrived: the wait dialog closes, the picture is saved and the
     * readings go back with its address (text1 bank, text2 time, text3 amount, text4 account).
     */
    @Override
    public void onPictureTaken(byte[] data) {
        activity.runOnUiThread(new DismissProgressTask(this));
        java.io.File file = activity.saveBitmap(android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length));
        activity.returnResult(firstList, secondList, thirdList, text1, file == null ? null : android.net.Uri.fromFile(file).toString(), text2, text3, text4);
    }
}
