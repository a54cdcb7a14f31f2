/*
 * Runs a camera screen that feeds frames to a text recognizer for cheque reading and hands a
 * result back to the calling activity. onCreate reads options from the launching intent, then
 * either configures the camera source at once or asks for camera permission, and a grant
 * configures it later in onRequestPermissionsResult. onResume attaches the source to the preview
 * and starts it, onPause only stops it, and onDestroy stops it and releases its detector. The
 * flash menu and pinch zoom change camera parameters on the shared cameraSource while holding its
 * lock. returnResult packs results into the result intent and finishes, and saveBitmap writes a
 * frame to storage as a JPEG.
 */
package ocr.cheques;

import androidx.core.app.ActivityCompat;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.gartevik.glisergo.R;

import androidx.annotation.NonNull;

import androidx.core.content.ContextCompat;

import helper.DownloadStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.ocr.ArrayClickListener;
import app.ocr.ChequeProcessor;
import app.ocr.OcrGraphic;
import app.ocr.ResultEntry;
import app.ocr.ScanLineLayoutListener;

import ocr.cheques.ui.camera.CameraSourcePreview;
import ocr.cheques.ui.camera.GraphicOverlay;

import dialogs.ProgressWaitDialog;


import result.ResultPayload;

import camerasource.ChequeReader;

public final class OcrCaptureActivity extends AppCompatActivity {
    /**
     * Raw comma-separated text from the EXHAUSTIVE_READING_BANK extra; bankList is split from it
     * and stays null when the extra is missing or empty.
     */
    public String exhaustiveReadingBank;
    /**
     * Taken from NUMBER_OF_READINGS and defaults to 4 when the extra is absent.
     */
    public int readingCount;
    public ArrayList<String> bankList;
    public boolean captureImage;
    public boolean flashOn;
    public boolean readAmount;

    public CameraSourcePreview cameraPreview;
    public GraphicOverlay<OcrGraphic> graphicOverlay;

    /**
     * Null until startCamera runs, and reset to null when starting the preview fails in onResume,
     * so every user checks it first.
     */
    public ChequeReader cameraSource;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;

    /**
     * Set in onCreateOptionsMenu; updateFlashMenu dereferences both items, so it must not run
     * before the menu exists.
     */
    public MenuItem flashOnItem;
    public MenuItem flashOffItem;

    public TextView percentageText;

    public View scannerLayout;
    public View scannerBar;
    public ObjectAnimator animator;

    public TextRecognizer textDetector;

    public ProgressWaitDialog progressDialog;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ocr_capture);
        cameraPreview = (CameraSourcePreview) findViewById(R.id.preview);
        graphicOverlay = (GraphicOverlay) findViewById(R.id.graphicOverlay);
        percentageText = (TextView) findViewById(R.id.tvPorcentaje);
        scannerLayout = findViewById(R.id.scannerLayout);
        scannerBar = findViewById(R.id.scannerBar);
        ImageView imageView = (ImageView) findViewById(R.id.imgIcon);
        animator = null;

        captureImage = getIntent().getBooleanExtra("CAPTURE_IMAGE", false);
        flashOn = getIntent().getBooleanExtra("USE_FLASH", false);
        readAmount = getIntent().getBooleanExtra("READ_AMOUNT", false);
        exhaustiveReadingBank = getIntent().getStringExtra("EXHAUSTIVE_READING_BANK");
        readingCount = getIntent().getIntExtra("NUMBER_OF_READINGS", 4);

        // A null or empty extra leaves bankList null rather than empty. "A,B" gives [A, B], while
        // "," splits to a zero-length array and gives an empty list, because split drops trailing
        // empty strings.
        if (exhaustiveReadingBank != null && exhaustiveReadingBank.length() > 0) {
            bankList = new ArrayList<>();
            String[] banks = exhaustiveReadingBank.split(",");
            if (banks.length > 0) {
                for (String b: banks) {
                    bankList.add(b);
                }
            }
        }

        scannerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ScanLineLayoutListener(this));

        // With permission already granted, autofocus is always on here, whereas the grant path
        // reads the AutoFocus extra. Either way the source is only configured here and is started
        // in onResume.
        if (ContextCompat.checkSelfPermission(
                this,
                "android.permission.CAMERA") ==
                PackageManager.PERMISSION_GRANTED) {
            startCamera(true, flashOn);
        } else {
            requestCameraPermission();
        }

        // Both detectors are created at the end of onCreate, so they exist before onTouchEvent can
        // receive any event.
        gestureDetector = new GestureDetector(this, new SingleTapListener());
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
    }

    private void requestCameraPermission() {
        final String[] permissions = new String[]{android.Manifest.permission.CAMERA};
        // Ask directly unless a rationale should be shown first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
            // Request code 2 must match the check in onRequestPermissionsResult, or the answer
            // would go to the superclass and the camera would never be configured.
            ActivityCompat.requestPermissions(this, permissions, 2);
        } else {
            ArrayClickListener listener = new ArrayClickListener(this, permissions);
            View overlay = graphicOverlay;
            // LENGTH_INDEFINITE keeps the rationale on screen until its action is tapped or it is
            // dismissed.
            Snackbar snackbar = Snackbar.make(overlay, overlay.getResources().getText(R.string.permission_camera_rationale), Snackbar.LENGTH_INDEFINITE);
            // The action button shows the OK text and is wired to the listener.
            snackbar.setAction(R.string.dialog_pago_btn_ok, listener);
            snackbar.show();
        }
    }

    public final void startCamera(boolean autoFocus, boolean useFlash) {
        boolean threadHasRequiredLibraries;
        Context context = getApplicationContext();
        // A new recognizer is built on each call, and its ChequeProcessor receives the recognized
        // text together with the overlay and the percentage label.
        textDetector = new TextRecognizer.Builder(context).build();
        textDetector.setProcessor(new ChequeProcessor(this, graphicOverlay, percentageText));
        // isOperational is false while the recognizer's native dependencies are unavailable.
        // Passing a null receiver returns the sticky low-storage broadcast if one is current, so
        // the toast appears only while storage is low.
        if (!(threadHasRequiredLibraries = textDetector.isOperational())) {
            IntentFilter lowstorageFilter = new IntentFilter("android.intent.action.DEVICE_STORAGE_LOW");
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;
            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
            }
        }
        Context context2 = getApplicationContext();
        TextRecognizer detector = textDetector;
        // The reader is only configured here and no camera is opened: facing 0 is the back camera,
        // and the request is 1280x1024 at 4 frames per second.
        ChequeReader chequeReader = new ChequeReader();
        if (context2 != null) {
            if (detector != null) {
                chequeReader.context = context2;
                chequeReader.facing = 0;
                chequeReader.requestedWidth = 1280;
                chequeReader.requestedHeight = 1024;
                chequeReader.requestedFps = 4.0f;
                // A null flash or focus mode leaves the camera's default in place instead of
                // forcing "off".
                chequeReader.flashMode = useFlash ? "torch" : null;
                chequeReader.focusMode = autoFocus ? "continuous-picture" : null;
                // FrameProcessor is an inner class, so it is bound to this reader and passes
                // frames to the given detector.
                chequeReader.processor = chequeReader.new FrameProcessor(detector);
                cameraSource = chequeReader;
                return;
            }
            throw new IllegalArgumentException("No detector supplied.");
        }
        throw new IllegalArgumentException("No context supplied.");
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ocr_toolbar, menu);
        // Relies on the order in ocr_toolbar: item 0 is the flash-off action and item 1 the
        // flash-on action. Reordering the resource swaps their roles.
        flashOffItem = menu.getItem(0);
        flashOnItem = menu.getItem(1);
        updateFlashMenu();
        return true;
    }

    public final void updateFlashMenu() {
        // Shows only the item that matches the current state: with flashOn true, just the flash-on
        // item is visible.
        if (flashOn) {
            flashOffItem.setVisible(false);
            flashOnItem.setVisible(true);
        } else {
            flashOffItem.setVisible(true);
            flashOnItem.setVisible(false);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids that neither case handles.
        int menuId = item.getItemId();
        switch (menuId) {
            case R.id.action_flash_off:
                // flashOn is set before applyFlashMode because that method reads it. The menu then
                // follows flashOn whether or not the camera took the mode.
                flashOn = false;
                applyFlashMode();
                updateFlashMenu();
                break;
            case R.id.action_flash_on:
                flashOn = true;
                applyFlashMode();
                updateFlashMenu();
                break;
        }
        return true;
    }

    public final void applyFlashMode() {
        ChequeReader cameraSource = this.cameraSource;
        // Does nothing when there is no source or its camera is not open. The flag is still kept,
        // so configuration reads it later.
        if (cameraSource == null) {
            return;
        }
        // Uses "off" rather than null so the camera is switched off explicitly.
        String mode = flashOn ? "torch" : "off";
        synchronized (cameraSource.lock) {
            if (cameraSource.camera != null) {
                Camera.Parameters parameters = cameraSource.camera.getParameters();
                if (parameters != null) {
                    List<String> supportedFlashModes = parameters.getSupportedFlashModes();
                    if (supportedFlashModes != null) {
                        // The mode is applied and recorded in flashMode only when the device lists
                        // it. Otherwise the camera and flashMode are left unchanged.
                        if (supportedFlashModes.contains(mode)) {
                            parameters.setFlashMode(mode);
                            cameraSource.camera.setParameters(parameters);
                            cameraSource.flashMode = mode;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] strArr, int[] iArr) {
        // Only code 2 comes from requestCameraPermission; any other code goes to the superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, strArr, iArr);
            return;
        }
        // An empty result array means the request was interrupted and is treated like a denial; 0
        // is PackageManager.PERMISSION_GRANTED.
        if (iArr.length != 0 && iArr[0] == 0) {
            startCamera(
                    getIntent().getBooleanExtra("AutoFocus", true),
                    getIntent().getBooleanExtra("USE_FLASH", false));
        } else {
            // On denial the only way out of the dialog is OK, which finishes the activity.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(R.string.no_camera_permission)
                    .setPositiveButton(
                            R.string.dialog_pago_btn_ok,
                            new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            })
                    .show();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Any status other than SUCCESS shows the Play services error dialog with request code
        // 9001, and the code still goes on to start the camera.
        int playAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (playAvailable != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, playAvailable, 9001, (DialogInterface.OnCancelListener) null).show();
        }

        // The source is null while permission is pending or after an earlier start failed, and
        // then nothing is started.
        if (cameraSource != null) {
            try {
                CameraSourcePreview cameraPreview = this.cameraPreview;
                // The preview gets the overlay and source before startRequested and startIfReady,
                // because it uses them when it starts.
                cameraPreview.overlay = graphicOverlay;
                cameraPreview.cameraSource = cameraSource;
                cameraPreview.startRequested = true;
                cameraPreview.startIfReady();
            } catch (IOException e) {
                ChequeReader source = cameraSource;
                synchronized (source.lock) {
                    source.stop();
                    ChequeReader.FrameProcessor processor = source.processor;
                    processor.detector.release();
                    processor.detector = null;
                }
                this.cameraPreview.cameraSource = null;
                cameraSource = null;
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only stops the camera and keeps the detector, so the next onResume can start the same
        // source again.
        if (cameraPreview != null) {
            ChequeReader source = cameraPreview.cameraSource;
            if (source != null) {
                source.stop();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (cameraPreview != null) {
            ChequeReader source = cameraPreview.cameraSource;
            if (source != null) {
                // Stop the camera and release the detector behind it.
                synchronized (source.lock) {
                    source.stop();
                    ChequeReader.FrameProcessor processor = source.processor;
                    processor.detector.release();
                    processor.detector = null;
                }
                // Clearing the preview's reference keeps it from reaching the released detector;
                // the activity's own cameraSource field is left as it is.
                cameraPreview.cameraSource = null;
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Both detectors are called before the results are combined, so each one sees every event
        // and no || short-circuit starves the gesture detector.
        boolean scaleHandled = scaleDetector.onTouchEvent(event);
        boolean gestureHandled = gestureDetector.onTouchEvent(event);

        if (scaleHandled || gestureHandled) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Returns false, so single taps are never consumed.
     */
    public final class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    }

    /**
     * onScaleBegin returns true so the gesture is tracked, onScale does nothing, and zoom is
     * changed once in onScaleEnd from the final scale factor.
     */
    public final class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public final boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public final void onScaleEnd(ScaleGestureDetector detector) {
            ChequeReader chequeReader = OcrCaptureActivity.this.cameraSource;
            if (chequeReader == null) {
                return;
            }
            float scaleFactor = detector.getScaleFactor();
            synchronized (chequeReader.lock) {
                int i;
                // i is 1 when no camera is open, and then zooming is skipped.
                if (chequeReader.camera == null) {
                    i = 1;
                } else {
                    i = 0;
                }
                if (i == 0) {
                    Camera.Parameters parameters = chequeReader.camera.getParameters();
                    if (!parameters.isZoomSupported()) {
                        Log.w("OpenCameraSource", "Zoom is not supported on this device");
                    } else {
                        int maxZoom = parameters.getMaxZoom();
                        // Zoom in by steps of a tenth of the range, zoom out proportionally.
                        int round = Math.round(scaleFactor > 1.0f ? ((float) (parameters.getZoom() + 1)) + (scaleFactor * ((float) (maxZoom / 10))) : ((float) (parameters.getZoom() + 1)) * scaleFactor) - 1;
                        // Clamps the result to the valid range 0..maxZoom before setting it.
                        if (round < 0) {
                            round = 0;
                        } else if (round > maxZoom) {
                            round = maxZoom;
                        }
                        parameters.setZoom(round);
                        chequeReader.camera.setParameters(parameters);
                    }
                }
            }
        }
    }

    /**
     * All three lists must be non-null, because each is copied into a new ArrayList as
     * putParcelableArrayListExtra requires. cuenta is sent only as the datacuenta extra and is not
     * included in the JSON payload.
     */
    public final void returnResult(
            List<ResultEntry> list,
            List<ResultEntry> list2,
            List<ResultEntry> list3,
            String bank,
            String image,
            String time,
            String amount,
            String cuenta) {
        Intent intent = new Intent();
        ResultPayload payload = new ResultPayload();
        payload.firstList = list;
        payload.secondList = list2;
        payload.thirdList =list3;
        payload.image = image;
        payload.time = time;
        payload.amount = amount;
        payload.bank = bank;

        intent.putParcelableArrayListExtra("r1",
                new ArrayList<>(list));
        intent.putParcelableArrayListExtra("r2",
                new ArrayList<>(list2));
        intent.putParcelableArrayListExtra("r3",
                new ArrayList<>(list3));
        intent.putExtra("image", image);
        intent.putExtra("time", time);
        intent.putExtra("bank", bank);
        intent.putExtra("amount", amount);
        intent.putExtra("datacuenta", cuenta);
        // The same data is also sent as one Gson-serialized ResultPayload under "json", besides
        // the separate extras.
        intent.putExtra("json", new Gson().toJson(payload));
        setResult(CommonStatusCodes.SUCCESS, intent);
        finish();
    }

    /**
     * Writes the bitmap as a JPEG at quality 100, buffered fully in memory. The file is named by
     * the current time in milliseconds. Returns null if prepareFile or the write throws; a partly
     * written file is deleted.
     */
    public final File saveBitmap(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole JPEG is encoded in memory before any file exists, so a failure during encoding
        // leaves nothing to delete.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String filename = System.currentTimeMillis() + "_cheque.jpg";
        File file = null;
        try {
            file = DownloadStorage
                    .getInstance(getApplicationContext())
                    .prepareFile(filename);
            // try-with-resources closes the stream before the catch block runs, so the delete acts
            // on a closed file.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // file is still null when prepareFile itself threw.
            if (file != null) {
                file.delete();
            }
            return null;
        }

        return file;
    }
}
