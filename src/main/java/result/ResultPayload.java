package result;

import java.util.List;

import app.ocr.ResultEntry;

/**
 * What the cheque reader (OcrCaptureActivity) hands back as its "json" extra: the candidate
 * accounts, bank-branch-postal code keys and cheque numbers read, each with its count, the
 * picture taken, the reading time, the amount and the bank.
 */
public class ResultPayload {
    public List<ResultEntry> firstList;
    public List<ResultEntry> secondList;
    public List<ResultEntry> thirdList;
    public String image;
    public String time;
    public String amount;
    public String bank;
}
