package dialogs;

import adaptadores.ClickDispatcher;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartevik.glisergo.ImageDownloadActivity;
import com.gartevik.glisergo.MultiCallbackListener;
import com.gartevik.glisergo.R;

/**
 * Un {@link Dialog} que muestra el avance de una descarga de imagenes.
 * Contiene un {@link TextView} para el título o el estado de la descarga,
 * una {@link ProgressBar} con el número de elementos descargados y un {@link Button}
 * que aparece al completarse la descarga y permite cerrar el Dialog.
 */
public final class DownloadProgressDialog extends Dialog {
    public final String title = "DESCARGA DE IMAGENES";
    public final int itemCount;
    public TextView titleView;
    public ProgressBar progressBar;
    public Button actionButton;

    public static final int defaultFlag = 0;
    public MultiCallbackListener imageDownloader;

    public DownloadProgressDialog(int itemCount, ImageDownloadActivity context) {
        super(context);
        this.itemCount = itemCount;
    }

    /**
     * Permite actualizar el número de elementos descargados hasta el momento en la barra de
     * progreso y en el texto del Dialog.
     * @param downloadedItems El número de descargas hasta el momento.
     */
    public void updateProgress(final int downloadedItems){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            progressBar.setProgress(downloadedItems, true);
        }
        else {
            progressBar.setProgress(downloadedItems);
        }
        String downloadMessage;
        if(downloadedItems == itemCount){
            downloadMessage = "Descarga finalizada! "+
                    "Elementos descargados: " + downloadedItems + "/" + itemCount + ".";

            actionButton.setVisibility(View.VISIBLE);
        }
        else {
            downloadMessage = "Descargando elementos... " +
                    "(" + downloadedItems + "/" + itemCount + ")";
        }
        titleView.setText(downloadMessage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_download_dialog);

        titleView = findViewById(R.id.tv_title_download_dialog);
        titleView.setText(title);

        progressBar = findViewById(R.id.pb_progress_download_dialog);
        progressBar.setMax(itemCount);
        progressBar.setProgress(0);

        actionButton = findViewById(R.id.btn_iniciar_download_dialog);
        actionButton.setText("Cerrar");
        actionButton.setVisibility(View.GONE);
        actionButton.setOnClickListener(new ClickDispatcher(10, this));
    }
}
