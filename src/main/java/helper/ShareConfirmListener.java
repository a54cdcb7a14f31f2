/*
 * ACEPTAR handler for the PdfDownloadReceiver dialog shown when some files are missing. It
 * dismisses the dialog and shares only the found files through HelperApp.shareFiles, using the
 * receiver's tipo, codigo and compartir.
 */
package helper;

import android.content.DialogInterface;

import java.util.ArrayList;

public final class ShareConfirmListener implements DialogInterface.OnClickListener {
    public final PdfDownloadReceiver this$0;

    public ShareConfirmListener(PdfDownloadReceiver receiver) {
        super();
        this$0 = receiver;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        ArrayList encontrados = this$0.encontrados;
        String tipo = this$0.tipo;
        String codigo = this$0.codigo;
        HelperApp.shareFiles(this$0.app, encontrados, tipo, codigo, this$0.compartir);
    }
}
