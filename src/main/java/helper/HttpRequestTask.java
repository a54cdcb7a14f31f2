/*
 * Base AsyncTask for the app's HTTP calls. doInBackground opens a connection through HelperApp for
 * the given address and method, writes an optional body, and returns the text from
 * HelperApp.readResponse. Exceptions are logged, as are non-200 statuses on plain HTTP, and both
 * yield an empty string. Subclasses deal with the result in onPostExecute and may override
 * onPreExecute, for example to show a wait dialog.
 */
package helper;

import android.os.AsyncTask;
import android.util.Log;

import dialogs.ProgressWaitDialog;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequestTask extends AsyncTask {
    /**
     * Used by SurveysLoadTask. The other load tasks keep their own waitDialog field instead.
     */
    public ProgressWaitDialog progressDialog;

    // Expects the address, the request method and an optional request body.
    @Override
    public final Object doInBackground(Object[] array) {
        // Callers pass the address and the method (as a String[] or as separate arguments, which
        // arrive as an Object[]). The copy and the two reads below sit outside the try, so fewer
        // elements or a non-String element throws.
        String[] strings = java.util.Arrays.copyOf(array, array.length, String[].class);
        String result = "";
        String address = strings[0];
        String method = strings[1];
        try {
            // A third element, when present, is sent as the request body. An empty body skips
            // writing altogether.
            String body = (strings.length > 2) ? strings[2] : "";
            URL url = HelperApp.createUrl(address);
            // The protocol decides the branch. Only the plain HTTP branch sets the form content
            // type and checks the status code. The https branch passes the connection to
            // readResponse whatever the status.
            if ("https".equals(url.getProtocol())) {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) HelperApp.openConnection(url, method);
                if (!body.equals("")) {
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpsURLConnection.getOutputStream());
                    outputStreamWriter.write(body);
                    outputStreamWriter.flush();
                    outputStreamWriter.close();
                }
                return HelperApp.readResponse(httpsURLConnection);
            } else {
                HttpURLConnection httpURLConnection = HelperApp.openConnection(url, method);
                if (!body.equals("")) {
                    // setDoOutput(true) must come before getOutputStream, because writing is not
                    // allowed on a connection without it.
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setRequestMethod(method);
                    httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
                    outputStreamWriter.write(body);
                    outputStreamWriter.flush();
                    outputStreamWriter.close();
                }
                if (httpURLConnection != null) {
                    int responseCode = httpURLConnection.getResponseCode ();
                    // Example: a 404 reply logs "status=404", and the method falls through to
                    // return the empty string.
                    if (responseCode == 200) {
                        return HelperApp.readResponse(httpURLConnection);
                    } else {
                        Log.e("ASYNC","status="+responseCode);
                    }
                } else {
                    Log.e("ASYNC","urlConnection==null");
                }
            }
        } catch (Exception ex1) {
            Log.e("ASYNC",ex1.toString());
        }
        // Reached after an exception or a non-200 plain HTTP status, so callers get "" rather than
        // null in those cases.
        return result;
    }

    @Override
    public void onPreExecute() {
    }
}
