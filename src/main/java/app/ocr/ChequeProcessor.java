/*
 * Reads cheque fields from camera text detections. The text blocks of each frame are drawn on the
 * overlay, and each line has look-alike letters mapped to digits, then is matched against fixed
 * patterns: an account number, an eight-digit branch code and an eleven-digit cheque number, plus
 * an amount and an account line found by screen position. Matches collect in lists that persist
 * across calls until every field is done, and for a bank listed in activity.bankList until each
 * list holds maxItems reads. listo then tallies repeated reads into count-sorted tables, looks up
 * the bank name and passes everything to the activity, either directly or through a picture
 * callback.
 */
package app.ocr;

import android.graphics.RectF;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;
import android.util.SparseArray;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;

import ocr.cheques.OcrCaptureActivity;
import ocr.cheques.ui.camera.GraphicOverlay;
import camerasource.ChequeReader;

public final class ChequeProcessor implements Detector.Processor<TextBlock> {
    public final GraphicOverlay<OcrGraphic> overlay;
    /**
     * Set once the results have been handed off, so later frames cannot trigger listo a second
     * time.
     */
    public boolean finished;
    public final OcrCaptureActivity activity;
    public final TextView statusView;
    /**
     * Most recently matched account number, which isKnownBank checks and whose first three
     * characters listo uses for the bank-name lookup.
     */
    public String accountNumber;
    /**
     * Raw text of the last block found in the account-line region, passed unchanged to the result.
     */
    public String accountLine;
    public String amount;
    /**
     * Each flag is set once its field has been read often enough: two account reads, two branch
     * reads and one cheque-number read.
     */
    public boolean accountDone,checkNumberDone,branchDone;
    /**
     * Raw lists that keep every read, duplicates included; tallyFrequencies later turns repeats
     * into counts.
     */
    public final ArrayList accounts,checkNumbers,branchCodes;
    /**
     * Maps five-digit codes to names. listo looks up "00" plus the account's first three
     * characters, so an account "007-123-4567" yields key "00007".
     */
    public HashMap<String,String> bankNames;
    public final long startTime;
    /**
     * Taken from activity.readingCount, this caps how many reads each list collects for a listed
     * bank.
     */
    public final int maxItems;
    /**
     * Successful account and branch matches, shown as progress out of 4 (two of each).
     */
    public int accountCount=0,branchCount=0;



    public ChequeProcessor(OcrCaptureActivity activity, GraphicOverlay<OcrGraphic> overlay, TextView statusView) {
        bankNames=new HashMap<>();
        bankNames.put("00007", "BANCO DE GALICIA Y BUENOS AIRES S.A.U.");
        bankNames.put("00011", "BANCO DE LA NACION ARGENTINA");
        bankNames.put("00014", "BANCO DE LA PROVINCIA DE BUENOS AIRES");
        bankNames.put("00015", "INDUSTRIAL AND COMMERCIAL BANK OF CHINA");
        bankNames.put("00016", "CITIBANK N.A.");
        bankNames.put("00017", "BBVA BANCO FRANCES S.A.");
        bankNames.put("00018", "MUFG BANK, LTD");
        bankNames.put("00020", "BANCO DE LA PROVINCIA DE CORDOBA S.A.");
        bankNames.put("00027", "BANCO SUPERVIELLE S.A.");
        bankNames.put("00029", "BANCO DE LA CIUDAD DE BUENOS AIRES");
        bankNames.put("00034", "BANCO PATAGONIA S.A.");
        bankNames.put("00044", "BANCO HIPOTECARIO S.A.");
        bankNames.put("00045", "BANCO DE SAN JUAN S.A.");
        bankNames.put("00060", "BANCO DEL TUCUMAN S.A.");
        bankNames.put("00065", "BANCO MUNICIPAL DE ROSARIO");
        bankNames.put("00072", "BANCO SANTANDER RIO S.A.");
        bankNames.put("00083", "BANCO DEL CHUBUT S.A.");
        bankNames.put("00086", "BANCO DE SANTA CRUZ S.A.");
        bankNames.put("00093", "BANCO DE LA PAMPA SOCIEDAD DE ECONOMÍA M");
        bankNames.put("00094", "BANCO DE CORRIENTES S.A.");
        bankNames.put("00097", "BANCO PROVINCIA DEL NEUQUÉN SOCIEDAD ANÓ");
        bankNames.put("00143", "BRUBANK S.A.U.");
        bankNames.put("00147", "BANCO INTERFINANZAS S.A.");
        bankNames.put("00150", "HSBC BANK ARGENTINA S.A.");
        bankNames.put("00165", "JPMORGAN CHASE BANK, NATIONAL ASSOCIATIO");
        bankNames.put("00191", "BANCO CREDICOOP COOPERATIVO LIMITADO");
        bankNames.put("00198", "BANCO DE VALORES S.A.");
        bankNames.put("00247", "BANCO ROELA S.A.");
        bankNames.put("00254", "BANCO MARIVA S.A.");
        bankNames.put("00259", "BANCO ITAU ARGENTINA S.A.");
        bankNames.put("00262", "BANK OF AMERICA, NATIONAL ASSOCIATION");
        bankNames.put("00266", "BNP PARIBAS");
        bankNames.put("00268", "BANCO PROVINCIA DE TIERRA DEL FUEGO");
        bankNames.put("00269", "BANCO DE LA REPUBLICA ORIENTAL DEL URUGU");
        bankNames.put("00277", "BANCO SAENZ S.A.");
        bankNames.put("00281", "BANCO MERIDIAN S.A.");
        bankNames.put("00285", "BANCO MACRO S.A.");
        bankNames.put("00299", "BANCO COMAFI SOCIEDAD ANONIMA");
        bankNames.put("00300", "BANCO DE INVERSION Y COMERCIO EXTERIOR S");
        bankNames.put("00301", "BANCO PIANO S.A.");
        bankNames.put("00305", "BANCO JULIO SOCIEDAD ANONIMA");
        bankNames.put("00309", "BANCO RIOJA SOCIEDAD ANONIMA UNIPERSONAL");
        bankNames.put("00310", "BANCO DEL SOL S.A.");
        bankNames.put("00311", "NUEVO BANCO DEL CHACO S. A.");
        bankNames.put("00312", "BANCO VOII S.A.");
        bankNames.put("00315", "BANCO DE FORMOSA S.A.");
        bankNames.put("00319", "BANCO CMF S.A.");
        bankNames.put("00321", "BANCO DE SANTIAGO DEL ESTERO S.A.");
        bankNames.put("00322", "BANCO INDUSTRIAL S.A.");
        bankNames.put("00330", "NUEVO BANCO DE SANTA FE SOCIEDAD ANONIMA");
        bankNames.put("00331", "BANCO CETELEM ARGENTINA S.A.");
        bankNames.put("00332", "BANCO DE SERVICIOS FINANCIEROS S.A.");
        bankNames.put("00336", "BANCO BRADESCO ARGENTINA S.A.U.");
        bankNames.put("00338", "BANCO DE SERVICIOS Y TRANSACCIONES S.A.");
        bankNames.put("00339", "RCI BANQUE S.A.");
        bankNames.put("00340", "BACS BANCO DE CREDITO Y SECURITIZACION S");
        bankNames.put("00341", "BANCO MASVENTAS S.A.");
        bankNames.put("00384", "WILOBANK S.A.");
        bankNames.put("00386", "NUEVO BANCO DE ENTRE RÍOS S.A.");
        bankNames.put("00389", "BANCO COLUMBIA S.A.");
        bankNames.put("00426", "BANCO BICA S.A.");
        bankNames.put("00431", "BANCO COINAG S.A.");
        bankNames.put("00432", "BANCO DE COMERCIO S.A.");
        bankNames.put("44059", "FORD CREDIT COMPAÑIA FINANCIERA S.A.");
        bankNames.put("44077", "COMPAÑIA FINANCIERA ARGENTINA S.A.");
        bankNames.put("44088", "VOLKSWAGEN FINANCIAL SERVICES COMPAÑIA F");
        bankNames.put("44090", "CORDIAL COMPAÑÍA FINANCIERA S.A.");
        bankNames.put("44092", "FCA COMPAÑIA FINANCIERA S.A.");
        bankNames.put("44093", "GPAT COMPAÑIA FINANCIERA S.A.U.");
        bankNames.put("44094", "MERCEDES-BENZ COMPAÑÍA FINANCIERA ARGENT");
        bankNames.put("44095", "ROMBO COMPAÑÍA FINANCIERA S.A.");
        bankNames.put("44096", "JOHN DEERE CREDIT COMPAÑÍA FINANCIERA S.");
        bankNames.put("44098", "PSA FINANCE ARGENTINA COMPAÑÍA FINANCIER");
        bankNames.put("44099", "TOYOTA COMPAÑÍA FINANCIERA DE ARGENTINA");
        bankNames.put("44100", "FINANDINO COMPAÑIA FINANCIERA S.A.");
        bankNames.put("45056", "MONTEMAR COMPAÑIA FINANCIERA S.A.");
        bankNames.put("45072", "TRANSATLANTICA COMPAÑIA FINANCIERA S.A.");
        bankNames.put("65203", "CAJA DE CREDITO CUENCA COOPERATIVA LIM");
        maxItems=activity.readingCount;
        // Start of reading; listo reports the elapsed whole seconds from here.
        startTime=System.currentTimeMillis();
        accounts=new ArrayList();
        branchCodes=new ArrayList();
        checkNumbers=new ArrayList();
        accountLine="";
        this.activity = activity;
        this.overlay = overlay;
        this.statusView=statusView;

    }
    @Override
    public final void release() {
        // Also called when reading finishes, so the last frame's boxes do not stay on screen.
        overlay.clear();
    }

    @Override
    public final void receiveDetections(Detector.Detections<TextBlock> detections) {
        // Each frame starts from an empty overlay, so only the current frame's blocks are drawn.
        overlay.clear();


        SparseArray<TextBlock> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); ++i) {
            TextBlock item = items.valueAt(i);

                // The graphic's constructor asks the overlay to redraw; the returned object is not
                // kept here.
                new OcrGraphic(overlay, item);
               RectF rect=new RectF(item.getBoundingBox());

               // The block is taken as the account line only if its box lies in this screen window
               // and its text has both "/" and "-"; a later matching block replaces an earlier
               // one.
               if (rect.left>100 && rect.left<350 && rect.bottom>500 && rect.bottom<700 && item.getValue().contains("/") && item.getValue().contains("-")) {
                   accountLine = item.getValue();
                   Log.e("CUENTAAAAAA",item.getValue());
               }

                // The regex is a backslash followed by a newline, which matches a literal newline,
                // so the block is split into its text lines.
                String[] lines = item.getValue().split("\\\n");
                    for (String line : lines) {

                        // Each listed letter or symbol becomes a digit before matching, so "S0I"
                        // becomes "501" and "$" becomes "5".
                        String trimmedLine = line.replaceAll("%", "6").replaceAll("a", "6").replaceAll("b", "6").
                                replaceAll("D", "0").replaceAll("O", "0").replaceAll("o", "0").replaceAll("I", "1").
                                replaceAll("i", "1").replaceAll("S", "5").replaceAll("s", "5").replaceAll("y", "7").
                                replaceAll("Y", "7").replaceAll("\\$", "5").replaceAll("&", "6").replaceAll("L", "6");

                        // Lines in the top-right region are read only as the amount and are never
                        // tried as account, branch or cheque numbers.
                        if (activity.readAmount && rect.left>999 && rect.bottom<400) {
                            // Whitespace is removed, then only digits, "." and "," are kept. For
                            // example, "$ 1.500,00" maps to "5 1.500,00" and ends up as
                            // "51.500,00".
                            String trimmedLine2=trimmedLine.replaceAll("\\s+","");
                            ArrayList digits=new ArrayList<Character>();

                           for(int z=0;z<trimmedLine2.length();z++){
                               char c=trimmedLine2.charAt(z);
                               if ("0123456789.,".contains(String.valueOf(c))){
                                   digits.add(c);
                               }
                           }
                          String amount=null;
                          if(digits!=null && digits.size()>0) {
                              StringBuilder sb = new StringBuilder();
                              for (Object character : digits) {
                                  sb.append(character);
                              }
                              // A digit run without a decimal or thousands separator is not taken
                              // as an amount, so an earlier amount stays.
                              if(sb.toString().contains(".") || sb.toString().contains(",")) {
                                  amount=sb.toString();
                              }
                          }
                          if (amount!=null && amount.length()>0) this.amount=amount;

                            // This ends the amount block (its lines are all at the amount's
                            // place); later items and the completion check still run.
                            break;
                        }
                        // Because && binds tighter than ||, this runs while the account is not
                        // done, or when the account belongs to a listed bank and fewer than
                        // maxItems accounts are stored.
                        if ((!accountDone || (isKnownBank(accountNumber)) && accounts.size()<maxItems)) {
                            if (trimmedLine.contains("-")) {

                                // Tokens are split on whitespace, and one is accepted when it is
                                // three, three and four digits joined by hyphens, for example
                                // "123-456-7890".
                                String[] numbers = trimmedLine.split("\\s+");
                                int found = 0;
                                for (String number : numbers) {
                                    if (number.contains("-")) {
                                        Pattern pattern2 = Pattern.compile("^([0-9]{3})-([0-9]{3})-([0-9]{4})\\s([0-9]{1})$");
                                        Matcher matcher2 = pattern2.matcher(number);
                                        boolean result = matcher2.matches();
                                        if (!result) {
                                            pattern2 = Pattern.compile("^([0-9]{3})-([0-9]{3})-([0-9]{4})$");
                                            matcher2 = pattern2.matcher(number);
                                            result = matcher2.matches();
                                        }
                                        if (result) {

                                            if (found == 1)
                                                Log.e("ERROR", "numberiden=" + number);
                                            accounts.add(number);
                                            accountNumber = number;
                                            found++;
                                            accountCount++;
                                            // Done is set on exactly the second match. Later
                                            // matches, which only a listed bank allows, still add
                                            // to the list and to the count.
                                            if (accountCount == 2) {
                                                accountDone = true;
                                                Log.e("ENCONTRADO", "PRIMERO");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Same precedence as the account check: this runs while not done, or for a
                        // listed bank with fewer than maxItems branch codes.
                        if ((!branchDone || (isKnownBank(accountNumber)) && branchCodes.size()<maxItems)) {
                            // The length filter allows either eight digits alone or eight digits,
                            // a space and one more digit. The matcher uses the untrimmed line, so
                            // leading spaces make it fail.
                            if (trimmedLine.trim().length()==8 || trimmedLine.trim().length()==10) {
                                Pattern pattern3 = Pattern.compile("^([0-9]{8})\\s[0-9]{1}$");
                                Matcher matcher3 = pattern3.matcher(trimmedLine);
                                boolean result3 = matcher3.matches();
                                if (!result3) {
                                    pattern3 = Pattern.compile("^([0-9]{8})$");
                                    matcher3 = pattern3.matcher(trimmedLine);
                                    result3 = matcher3.matches();
                                }
                                if (result3) {
                                    // Only the first eight characters are stored, so "12345678 9"
                                    // is saved as "12345678".
                                    branchCodes.add(trimmedLine.substring(0,8));
                                    branchCount++;
                                    if (branchCount == 2) {
                                        branchDone = true;
                                        Log.e("ENCONTRADO", "SEGUNDO");
                                    }
                                }

                            }
                        }
                        // Same precedence as above. A single match sets done, because no counter
                        // is kept for cheque numbers.
                        if ((!checkNumberDone || (isKnownBank(accountNumber)) && checkNumbers.size()<maxItems)) {
                            if (trimmedLine.trim().length()==11 || trimmedLine.trim().length()==13){
                                // Accepts eleven digits, optionally followed by a space and one
                                // digit; the stored value is the first eleven characters.
                                Pattern pattern4=Pattern.compile("^([0-9]{11})\\s[0-9]{1}$");
                                Matcher matcher4=pattern4.matcher(trimmedLine);
                                boolean result4=matcher4.matches();
                                if (!result4){
                                    pattern4=Pattern.compile("^([0-9]{11})$");
                                    matcher4=pattern4.matcher(trimmedLine);
                                    result4=matcher4.matches();
                                }
                                if (result4) {
                                    checkNumbers.add(trimmedLine.substring(0, 11));
                                    checkNumberDone = true;
                                    Log.e("ENCONTRADO", "TERCERO");
                                }
                            }
                        }


                    }
                    // This check runs after each block's lines, so results can be handed off
                    // partway through a frame.
                    if (!finished && accountDone && branchDone && checkNumberDone){
                        // For a listed bank, keep reading until every field has been seen enough times.
                        if (isKnownBank(accountNumber) && (accounts==null || accounts.size()<maxItems || branchCodes==null || branchCodes.size()<maxItems || checkNumbers==null || checkNumbers.size()<maxItems)) continue;
                        // Set before release and listo so the guard above stops any later call
                        // from finishing a second time.
                        finished=true;
                        release();
                       listo();
                        // Stops processing the remaining blocks of this frame once the results are
                        // handed off.
                        break;
                    }
                    else {
                        // This runs on the detector's thread, so the view is set on the UI thread.
                        final String progreso = String.valueOf(accountCount+branchCount)+"/"+4;
                        activity.runOnUiThread(() -> statusView.setText(progreso));
                    }

        }
    }
    /**
     * Plays a tone, builds the three count-sorted tables and the bank name, then either takes a
     * picture with a ChequeData callback or returns the results to the activity at once.
     */
    private void listo(){
        long endTime = System.currentTimeMillis();
        // Integer division drops the fraction, so 4 700 ms is reported as "4".
        long tiempo = (endTime - startTime)/1000;

        ToneGenerator toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        toneGen1.startTone(44, 150);

        ArrayList<ResultEntry> tableAccounts=  tallyFrequencies(accounts);
        // Collections.sort is stable, so reads with equal counts keep the reverse text order that
        // tallyFrequencies produced.
        Collections.sort(tableAccounts, new ResultEntryComparator());
        ArrayList<ResultEntry> tableBranches=  tallyFrequencies(branchCodes);
        Collections.sort(tableBranches, new ResultEntryComparator());
        ArrayList<ResultEntry> tableChecks=  tallyFrequencies(checkNumbers);
        Collections.sort(tableChecks, new ResultEntryComparator());

        // accountNumber must be non-null and at least three characters long here, which the
        // completion check ensures through accountDone.
        String bankName=bankNames.get("00"+accountNumber.substring(0,3));
        if (activity.captureImage) {
            // The progress task runs on the UI thread because listo runs on the detector's thread.
            activity.runOnUiThread(new ShowCaptureProgressTask(activity));
            ChequeReader cameraSource = activity.cameraSource;
            ChequeData callback = new ChequeData(activity,tableAccounts,tableBranches,tableChecks,bankName,String.valueOf(tiempo),amount,accountLine);
            // The camera is read and used under cameraSource.lock. The method returns even when
            // the camera is null, so in capture mode the results go only through the picture
            // callback.
            synchronized (cameraSource.lock) {
                Camera camera = cameraSource.camera;
                if (camera != null) {
                    ChequeReader.ShutterHandler shutter = new ChequeReader.ShutterHandler();
                    ChequeReader.PictureHandler picture = cameraSource.new PictureHandler();
                    picture.callback = callback;
                    camera.takePicture(shutter, null, null, picture);
                }
                return;
            }
        }
        // The path without capture passes null in the fifth argument, where the capture path
        // supplies its data through ChequeData instead.
        activity.returnResult(tableAccounts,tableBranches,tableChecks,bankName,null,String.valueOf(tiempo),amount,accountLine);
    }
    /**
     * Counts how often each string appears, then emits one entry per distinct string in reverse
     * natural order. For example, ["123-456-7890", "123-456-7890", "123-456-7891"] gives 7891 with
     * count 1, then 7890 with count 2. Every element must be a String, or the cast fails.
     */
    public static ArrayList tallyFrequencies(ArrayList arrayList) {
        HashMap<String, Integer> tally = new HashMap<String, Integer>();
        Iterator ocrTextItr = arrayList.iterator();
        while (ocrTextItr.hasNext()) {
            String ocrText = (String) ocrTextItr.next();
            Integer tallyValue = tally.get(ocrText);
            // The first occurrence starts at 1, and each repeat adds one to the stored count.
            int count = (tallyValue == null ? 1 : tallyValue + 1);
            tally.put(ocrText, count);
        }
        ArrayList<ResultEntry> tableModel = new ArrayList<>();

        // Order the texts in reverse natural order by using a TreeMap with a reverse-order comparator.
        Map<String, Integer> sorted = new TreeMap(Collections.reverseOrder());
        sorted.putAll(tally);

        // One entry per distinct text, with the number of times it was read.
        for (Map.Entry ocrTextEntry : sorted.entrySet()) {
            ResultEntry rowObj = new ResultEntry();
            rowObj.key = (String) ocrTextEntry.getKey();
            rowObj.count = (Integer) ocrTextEntry.getValue();
            tableModel.add(rowObj);
        }

        return tableModel;
    }
    /**
     * Returns true when the text is at least 12 characters long (the length of an "ddd-ddd-dddd"
     * account) and its first three characters equal one of the strings in activity.bankList. A
     * null or empty bank list gives false.
     */
    public final boolean isKnownBank(String text){
        if (text==null || text.length()<12 || activity.bankList==null || activity.bankList.size()==0) return false;
        Iterator bankNr = activity.bankList.iterator();
        while (bankNr.hasNext()) {
            if (text.substring(0,3).compareTo((String) bankNr.next())==0) return true;
        }
        return false;

    }
}
