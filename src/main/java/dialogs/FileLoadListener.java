package dialogs;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import request.ImageLoadCallback;

/**
 * Hides the progress bar once a local file preview finishes, loaded or failed.
 */
public final class FileLoadListener implements ImageLoadCallback<Drawable> {

    public final ProgressBar progressBar;

    public FileLoadListener(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onResourceReady(Drawable drawable) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadFailed() {
        progressBar.setVisibility(View.GONE);
    }
}
