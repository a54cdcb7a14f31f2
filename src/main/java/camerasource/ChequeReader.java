/*
 * Callers set the public fields, then call start with the preview surface; stop releases the
 * camera. Both hold lock, so the camera field is only opened, configured or released by one thread
 * at a time. start applies the settings once, when it opens the camera.
 */
package camerasource;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * The camera behind the cheque reader: opens the camera facing as asked, with the requested
 * preview size, frame rate, flash and focus modes, shows its preview and takes the picture of
 * the cheque. Preview frames go to the processor's detector.
 */
public class ChequeReader {
    public Context context;
    public int facing;
    public int requestedWidth, requestedHeight;
    public float requestedFps;
    public String flashMode, focusMode;
    public FrameProcessor processor;
    public final Object lock = new Object();
    public Camera camera;

    /** Receives the JPEG bytes of the picture taken. */
    public interface ReadListener {
        void onPictureTaken(byte[] data);
    }

    /** Hands preview frames to the detector. */
    public class FrameProcessor {
        public Detector<?> detector;

        public FrameProcessor(Detector<?> detector) {
            this.detector = detector;
        }
    }

    /** The shutter sound's callback: nothing to do. */
    public static class ShutterHandler implements Camera.ShutterCallback {
        @Override
        public void onShutter() {
        }
    }

    /** Passes the picture taken to its listener. */
    public class PictureHandler implements Camera.PictureCallback {
        /**
         * With no callback set, the picture's bytes are dropped.
         */
        public ReadListener callback;

        @Override
        public void onPictureTaken(byte[] data, Camera cam) {
            if (callback != null) callback.onPictureTaken(data);
        }
    }

    public ChequeReader start(SurfaceHolder holder) throws IOException {
        synchronized (lock) {
            // A second start while open returns at once without applying new settings; call stop
            // first to reopen with them.
            if (camera != null) return this;
            camera = Camera.open(facing);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(requestedWidth, requestedHeight);
            // A requestedFps of 0 or less keeps the camera's default frame rate range.
            int[] fpsRange = requestedFps > 0 ? selectFpsRange(parameters, requestedFps) : null;
            if (fpsRange != null)
                parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            // Flash and focus modes are only set when the camera lists them as supported;
            // otherwise they are skipped.
            if (flashMode != null && parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(flashMode))
                parameters.setFlashMode(flashMode);
            if (focusMode != null && parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(focusMode))
                parameters.setFocusMode(focusMode);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            // The callback captures this local, so it keeps using the processor present at start
            // even if the field changes later.
            final FrameProcessor frameProcessor = processor;
            if (frameProcessor != null && frameProcessor.detector != null) {
                // The size is read back from the camera after setParameters, so frames are
                // described by the size the camera actually uses.
                final Camera.Size size = camera.getParameters().getPreviewSize();
                camera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera cam) {
                        // NV21 is the default preview format of android.hardware.Camera.
                        frameProcessor.detector.receiveFrame(new Frame.Builder()
                                .setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21)
                                .build());
                    }
                });
            }
            camera.startPreview();
            return this;
        }
    }

    public void stop() {
        synchronized (lock) {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                // Clearing the field lets a later start open the camera again.
                camera = null;
            }
        }
    }

    /**
     * Returns the supported range closest to fps, or null when the camera lists none.
     */
    private static int[] selectFpsRange(Camera.Parameters parameters, float fps) {
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges == null) return null;
        // Camera ranges are in frames per second times 1000: 30 fps gives 30000.
        int desired = (int) (fps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (int[] range : ranges) {
            // The distance of both ends is summed. With 30000 desired, [15000,30000] scores 15000
            // and [30000,30000] scores 0, so the latter wins.
            int diff = Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            // Strict less-than keeps the first of equally close ranges.
            if (diff < bestDiff) {
                best = range;
                bestDiff = diff;
            }
        }
        return best;
    }
}
