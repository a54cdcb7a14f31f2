/*
 * Handles a failed share-PDF request by closing the wait dialog and showing a short "try again
 * later" toast.
 */
package adaptadores;

import android.content.Context;
import android.widget.Toast;

import dialogs.ProgressWaitDialog;
import com.android.volley.VolleyError;
import com.android.volley.Response;

public final class PdfErrorListener implements Response.ErrorListener {
    public final ProgressWaitDialog dialog;
    public final Context context;

    public PdfErrorListener(ProgressWaitDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Dismisses first so the wait dialog does not stay open after the error.
        dialog.dismiss();
        Toast toast = Toast.makeText(context, "No se pudo obtener la información, intenta más tarde", Toast.LENGTH_SHORT);
        toast.show();
    }
}
