/*
 * Full-screen activity that returns a scanned code to its caller. In scanner mode it shows a text
 * input watched by BarCodeTextWatcher and the animated scan line, and never opens the camera.
 * Otherwise it checks or requests camera permission, then startScanning builds a Play services
 * vision detector (every format in barcode mode, QR only otherwise) feeding a CameraSource drawn
 * on the SurfaceView. The first detection is put in the result under "code" with RESULT_OK and the
 * activity finishes. The camera stops in onStop and when the surface is destroyed, and is released
 * in onDestroy.
 */
package com.gartevik.glisergo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

public class BarCodeActivity extends AppCompatActivity {

    public ImageView barCodeImage, scannerLine;
    public TextView infoText;
    public EditText barCodeInput;
    public SurfaceView cameraView;

    public CameraSource cameraSource;

    /**
     * Request code 1 used with this array is the one onRequestPermissionsResult checks for.
     */
    public static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    public boolean barcodeMode, scannerMode;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_qr);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            //si no es una tablet, solo permitir vista vertical
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        barCodeImage = findViewById(R.id.imgBarCode);
        scannerLine = findViewById(R.id.scannerBar);
        infoText = findViewById(R.id.code_info);
        barCodeInput = findViewById(R.id.etBarCode);
        cameraView = findViewById(R.id.camera_view);

        barcodeMode = getIntent().getBooleanExtra("barcode", false);
        scannerMode = getIntent().getBooleanExtra("scanner", false);

        if (barcodeMode) {
            infoText.setText("Apunte hacia el Código de Barras");
        }

        if (scannerMode) {
            barCodeInput.setVisibility(View.VISIBLE);
            barCodeImage.setVisibility(View.VISIBLE);

            Animation a = AnimationUtils.loadAnimation(cameraView.getContext(), R.anim.anim_codebar);
            scannerLine.startAnimation(a);

            barCodeInput.addTextChangedListener(new BarCodeTextWatcher(this));
        }
        else {
            // On API levels above 21 the permission is checked at runtime; when it is not granted
            // yet, scanning starts from onRequestPermissionsResult instead of here.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                boolean permOk = (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);

                if (!permOk) {
                    ActivityCompat.requestPermissions(this, cameraPermissions, 1);
                }

                if (permOk) {
                    startScanning();
                }
            }
            else {
                startScanning();
            }
        }
    }

    public final void startScanning() {
        // Barcode mode accepts every format; the default is QR codes only.
        BarcodeDetector cfp = new BarcodeDetector.Builder(BarCodeActivity.this)
                .setBarcodeFormats(barcodeMode ? Barcode.ALL_FORMATS : Barcode.QR_CODE)
                .build();

        Intent resultIntent = new Intent();
        // The result always carries an empty "url" extra next to "code".
        resultIntent.putExtra("url", "");
        cfp.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Only the first detected item is returned; frames with no detections are ignored
                // and scanning continues.
                if (barcodes.size() != 0) {
                    resultIntent.putExtra("code",
                            barcodes.valueAt(0).displayValue);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }

            @Override
            public void release() {
                // Ninguna acción requerida.
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        CameraSource.Builder builder = new CameraSource.Builder(this, cfp);
        // The preview size is requested at the screen's pixel size; CameraSource chooses the
        // closest size the camera supports.
        builder.setRequestedPreviewSize(width, height);
        builder.setRequestedFps((float) 30.0);
        builder.setAutoFocusEnabled(true);
        cameraSource = builder.build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // Permission is checked again because start needs it and the surface can be
                    // created after permission is revoked; without it the camera is simply not
                    // started.
                    if (ContextCompat.checkSelfPermission(BarCodeActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    cameraSource.start(cameraView.getHolder());
                } catch (IOException ie) {
                    Log.e("CAMERA SOURCE", ie.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Stopping here frees the camera when the preview surface goes away, for example
                // when the activity leaves the screen.
                cameraSource.stop();
            }
        });

        cameraView.setVisibility(View.VISIBLE);

        Animation a = AnimationUtils.loadAnimation(cameraView.getContext(), R.anim.anim_codebar);
        scannerLine.startAnimation(a);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request made in onCreate is handled here.
        if (requestCode != 1) {
            return;
        }

        // An empty grantResults array, as with a cancelled prompt, counts as a denial: a toast is
        // shown and the activity closes without a result.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScanning();
        }
        else {
            Toast.makeText(this, getString (R.string.permission), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // cameraSource is only built in startScanning, so it is null in scanner mode or when
        // permission was denied.
        if (cameraSource != null ) {
            cameraSource.stop();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Release is final, so it belongs in onDestroy, while onStop only stops the preview.
        if (cameraSource != null) {
            // Releases the camera and its barcode detector.
            cameraSource.release();
        }
    }
}
