/*
 * Starts the ChequeReader on this view's SurfaceView only when three things hold at once: a start
 * has been requested, the surface exists and a camera source is set. The surface callbacks keep
 * surfaceAvailable current and retry the start when the surface appears. A caller can therefore
 * set cameraSource and startRequested, call startIfReady, and let the surface's creation finish
 * the job.
 */
package ocr.cheques.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

import camerasource.ChequeReader;

/**
 * Shows the cheque reader's camera preview; the camera starts once it is asked to and the
 * surface exists.
 */
public class CameraSourcePreview extends ViewGroup {
    public final SurfaceView surfaceView;
    public boolean startRequested;
    public boolean surfaceAvailable;
    public ChequeReader cameraSource;
    public GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    Log.e("CameraSourcePreview", "Could not start camera source.", e);
                    // Clearing the request after a failure keeps a later surface creation from
                    // trying again until the caller asks anew.
                    startRequested = false;
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable && cameraSource != null) {
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) overlay.setCameraInfo(cameraSource.requestedWidth, cameraSource.requestedHeight);
            // Cleared after a successful start so that a surface created later does not start the
            // camera a second time.
            startRequested = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every child, the surface included, is laid out to fill the whole view.
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).layout(0, 0, right - left, bottom - top);
    }
}
