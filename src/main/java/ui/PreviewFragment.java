/*
 * Downloads a PDF from the "urlreporte" argument on a background task, then opens it with
 * PdfRenderer and shows one page at a time as a bitmap in a zoomable image view. onViewCreated
 * wires the views and starts the task. onPostExecute then calls loadPdf, which sets the renderer
 * and the page controls, and after it showPage, which needs that renderer. The renderer, page and
 * currentPage are shared between these steps, and only one page is kept open at a time.
 */
package ui;

import adaptadores.ClickDispatcher;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gartevik.glisergo.DialogClickDispatcher;
import com.gartevik.glisergo.DispatchingCallback;
import com.gartevik.glisergo.MultiCallbackListener;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.TouchImageView;

import config.CommonUtils;
import dialogs.ProgressWaitDialog;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PreviewFragment extends BasePreviewFragment {

    public static final int INITIAL_PAGE = 0;

    public ParcelFileDescriptor descriptor;
    public PdfRenderer renderer;
    public PdfRenderer.Page page;
    public ImageButton previousButton;
    public ImageButton nextButton;
    public ImageButton cancelButton;
    public TextView pageCountLabel;
    public TextView pageNumberLabel;
    public TouchImageView pageImage;
    public File pdfFile;
    public int currentPage;
    public ProgressWaitDialog loadingDialog;
    public DispatchingCallback host;

    public PreviewFragment() {
    }

    public final void loadPdf(Context ctx) throws IOException {
        // The fixed name matches the one DownloadTask writes, so after a download the file exists
        // and the bundled asset copy below is skipped.
        pdfFile = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "pedido.pdf");

        if (!pdfFile.exists()) {
            InputStream assetInputStream = ctx.getAssets().open("pedido.pdf");

            FileOutputStream output = new FileOutputStream(pdfFile);

            // The asset is copied in 1 KB chunks; read returns -1 at the end of the stream.
            final byte[] buffer = new byte[1024];

            int size;

            while ((size = assetInputStream.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }

            assetInputStream.close();

            output.close();
        }

        descriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);

        // This is the PdfRenderer we use to render the PDF.
        if (null != descriptor) {
            renderer = new PdfRenderer(descriptor);
        }

        int pageTotal = renderer.getPageCount();
        // Navigation buttons are made visible only for documents with more than one page; a
        // one-page PDF leaves them as the layout set them.
        if (pageTotal > 1) {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
        pageCountLabel.setText(String.valueOf(pageTotal));
    }

    public final void showPage(int index) {
        // currentPage and the zoom change before the range check, so an index at or past the page
        // count leaves the old page on screen with these already updated.
        currentPage = index;

        // Reset the zoom before showing another page.
        pageImage.saveScale = 1.0F;
        pageImage.fitImageToView();
        pageImage.applyZoom();
        cancelButton.setVisibility(View.GONE);

        if (renderer.getPageCount() <= index) {
            return;
        }

        // Close the current page before opening another one.
        if (null != page) {
            page.close();
        }

        // The label is one-based: index 0 shows 1.
        pageNumberLabel.setText(String.valueOf(index + 1));

        // Use `openPage` to open a specific page in PDF.
        page = renderer.openPage(index);

        // Page sizes are in points, 72 per inch, and are scaled to the screen's dpi: a 612 x 792
        // pt page at 420 dpi gives 612 * 420 / 72 = 3570 by 792 * 420 / 72 = 4620 pixels.
        // Multiplying first keeps the integer division from losing precision.
        int px1 = (page.getWidth() * getResources().getDisplayMetrics().densityDpi) / 72;
        int px2 = (page.getHeight() * getResources().getDisplayMetrics().densityDpi) / 72;
        Bitmap bitmap = Bitmap.createBitmap(px1, px2, Bitmap.Config.ARGB_8888);

        // Important: the destination bitmap must be ARGB (not RGB).
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        // Display the page
        pageImage.setImageBitmap(bitmap);

        // Enable the navigation buttons that apply to this page.
        int curRenderPage = page.getIndex();
        int pageCount = renderer.getPageCount();
        // Previous is disabled on the first page and next on the last: with 3 pages at index 2, 2
        // + 1 < 3 is false.
        previousButton.setEnabled(0 != curRenderPage);
        nextButton.setEnabled(curRenderPage + 1 < pageCount);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireArguments throws IllegalStateException when the fragment has no arguments, and a
        // missing key yields null.
        String urlreporte = requireArguments().getString("urlreporte");

        currentPage = INITIAL_PAGE;

        // The loading dialog cannot be cancelled, so it stays until onPostExecute dismisses it on
        // either outcome.
        loadingDialog = new ProgressWaitDialog(getContext(), getString(R.string.cargando_preview), false);
        loadingDialog.setCancelable(false);

        pageCountLabel = view.findViewById(R.id.txt_pdf_render_total_pagina);
        pageNumberLabel = view.findViewById(R.id.txt_pdf_render_pagina_actual);
        pageImage = view.findViewById(R.id.img_pdf_render_page);

        pageImage.setTouchImageViewListener(new MultiCallbackListener(7, this));
        nextButton = view.findViewById(R.id.ibtn_render_pdf_next);
        nextButton.setOnClickListener(new ImageControlClickListener(this, 0));
        previousButton = view.findViewById(R.id.ibtn_render_pdf_previous);
        previousButton.setOnClickListener(new ClickDispatcher(11, this));
        cancelButton = view.findViewById(R.id.ibtn_render_pdf_cancel);
        cancelButton.setOnClickListener(new ImageControlClickListener(this, 1));

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // The URL and file name are passed in the order doInBackground reads them, as params[0]
        // and params[1].
        new DownloadTask().execute(urlreporte, "pedido.pdf");
    }

    /**
     * doInBackground runs off the main thread and returns a status code; onPostExecute receives it
     * on the main thread, where 0 means success and any other value picks an error message.
     */
    public final class DownloadTask extends AsyncTask<String, Integer, Integer> {

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final Integer doInBackground(String... params) {
            Log.d("PreviewFragment", "DESCARGANDO EL COMPROBANTE... ");
            String origenUrl = params[0];
            String fileName = params[1];
            int result;
            // Without an activity the fragment is not attached, so no file is made and the result
            // is 4.
            if (getActivity() != null) {
                File archivo = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), fileName);
                try {
                    // createNewFile leaves an existing file in place; an IOException here or in
                    // downloadFile gives result 5.
                    archivo.createNewFile();
                    result = CommonUtils.downloadFile(archivo, origenUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                    result = 5;
                }

            } else {
                result = 4;
            }
            return result;
        }

        @Override
        public final void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // If the fragment lost its context while downloading, nothing is shown.
            if (getContext() == null) {
                return;
            }
            if (result == 0) {
                try {
                    // loadPdf must run before showPage, which needs the renderer. An IOException
                    // is printed and reported to the user, and the dialog is dismissed.
                    loadPdf(getContext());
                    showPage(currentPage);
                } catch (IOException e) {
                    e.printStackTrace();
                    AlertDialog.Builder errorBuilder = new AlertDialog.Builder(getContext());
                    errorBuilder.setTitle("Información");
                    errorBuilder.setMessage("Lo sentimos, ha ocurrido un error al cargar el comprobante. ");
                    errorBuilder.setPositiveButton("De acuerdo", new DialogClickDispatcher(8, PreviewFragment.this));
                    errorBuilder.create().show();
                }
                // The image is shown and the loading dialog dismissed even after a load error
                // alert.
                pageImage.setVisibility(View.VISIBLE);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Log.d("PreviewFragment", "DOWNLOAD OK");
            } else {
                String errorMsg;
                // Codes map to messages appended to the generic text; an unknown code adds
                // nothing.
                switch (result) {
                    case 1:
                        errorMsg = "El comprobante no existe.";
                        break;
                    case 2:
                        errorMsg = "URL malformada.";
                        break;
                    case 3:
                        errorMsg = "Error IO.";
                        break;
                    case 4:
                        errorMsg = "No se puede crear la carpeta \"PDF\".";
                        break;
                    case 5:
                        errorMsg = "No se puede generar el archivo.";
                        break;
                    default:
                        errorMsg = "";
                        break;
                }

                // The loading dialog is dismissed before the error alert appears.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Información");
                builder.setMessage("Lo sentimos, ha ocurrido un error al cargar el comprobante. " + errorMsg);

                builder.setPositiveButton("De acuerdo", new DialogClickDispatcher(8, PreviewFragment.this));

                AlertDialog dialog = builder.create();
                dialog.show();

                Log.d("PreviewFragment", errorMsg);
            }
        }

    }

}
