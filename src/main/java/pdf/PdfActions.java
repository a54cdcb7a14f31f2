package pdf;

import android.app.Activity;
import android.graphics.pdf.PdfDocument;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what a WebView shows as a one-page PDF file, then tells the caller's listener, which
 * shares it or gives up.
 */
public final class PdfActions {

    /** Told when the PDF file is written (sharePdf) or could not be (cancelShare). */
    public interface PdfActionListener {
        void sharePdf();

        void cancelShare();
    }

    private PdfActions() {
    }

    public static void createPdf(Activity activity, WebView webView, String path, PdfActionListener listener) {
        int width = Math.max(webView.getWidth(), 1);
        int height = Math.max(webView.getHeight(), 1);
        PdfDocument document = new PdfDocument();
        PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(width, height, 1).create());
        webView.draw(page.getCanvas());
        document.finishPage(page);
        try (FileOutputStream out = new FileOutputStream(path)) {
            document.writeTo(out);
        } catch (IOException e) {
            document.close();
            listener.cancelShare();
            return;
        }
        document.close();
        listener.sharePdf();
    }
}
