/*
 * Shows a payment QR image with detail text, waits for a matching payment broadcast and returns
 * the payment to the caller; it can also print or share the on-screen receipt area. onCreate reads
 * the intent extras, loads the image with Glide and presets a cancelled result.
 * PaymentResultReceiver is registered only between onResume and onPause, and on a match it
 * replaces that result with RESULT_OK plus the payment id and receipt model. Printing runs
 * onActivityResult → PrintTask: the task captures linearLayout once into the cached bitmap, turns
 * it into 1-bit raster rows with toPrinterBytes and writes them to a Bluetooth socket. That socket
 * and its stream are held in static fields, which onDestroy closes.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import adaptadores.UiHelpers;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import dialogs.AppDialogs;
import dialogs.ProgressWaitDialog;

import helper.BTDeviceList;
import helper.HelperApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import modelos.ReciboModel;

public class VerQrMercadoPago extends AppCompatActivity {
    /**
     * Request code that onActivityResult compares against before it takes the Bluetooth socket;
     * results with any other code are ignored.
     */
    private static final int REQUEST_BLUETOOTH = 8960;
    /**
     * Created once with the activity, so the same instance is registered in onResume and
     * unregistered in onPause.
     */
    public final PaymentResultReceiver paymentReceiver = new PaymentResultReceiver();
    public ImageView imageView;
    public TextView tvDetalle;
    /**
     * Copied from the launching intent in onCreate; an incoming payment broadcast must match
     * str_idinterno and str_idqr.
     */
    public String str_UrlImagen, str_detalle, str_detalle2, str_acces_token,
            str_idinterno, str_idqr;
    public LinearLayout linearLayout;
    public Menu menu;
    /**
     * Result intent passed to setResult; it starts as the cancelled result, and the receiver adds
     * the payment extras to it.
     */
    public Intent intent;
    public Button btnConfirmar;
    /**
     * Cached capture of linearLayout, filled by captureViewBitmap on the UI thread and read by
     * PrintTask on its background thread.
     */
    public Bitmap bitmap;
    public Toolbar toolbar;

    /**
     * Static so the socket and its stream outlive this instance: onActivityResult sets btSocket,
     * PrintTask opens outputStream, and onDestroy closes both.
     */
    public static BluetoothSocket btSocket;
    public static OutputStream outputStream;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The stream is closed only inside the socket branch, after the socket itself.
        try {
            if (btSocket != null) {
                btSocket.close();
                btSocket = null;
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a broadcast only when its receipt's idinterno and its idqr extra equal the values
     * this screen was opened with; other broadcasts leave the screen open. On a match it puts
     * payment_id and reciboModel on the result intent, switches the result to RESULT_OK and
     * finishes, so the caller receives both extras.
     */
    final class PaymentResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ReciboModel reciboModel = intent.getParcelableExtra("reciboModel");
            if (str_idinterno.equals(reciboModel.idinterno) && str_idqr.equals(intent.getStringExtra("idqr"))) {
                String stringExtra = intent.getStringExtra("payment_id");
                VerQrMercadoPago.this.intent.putExtra("payment_id", stringExtra);
                VerQrMercadoPago.this.intent.putExtra("reciboModel", reciboModel);
                VerQrMercadoPago.this.setResult(RESULT_OK, VerQrMercadoPago.this.intent);
                Toast.makeText(VerQrMercadoPago.this, "Pago recibido", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Builds a two-button confirmation dialog on the given activity: Aceptar passes the activity
     * and hexValue to ConfirmPaymentListener, and Cancelar goes to NoOpDialogClickListenerB.
     */
    public static void showPaymentConfirmation(final VerQrMercadoPago verQrMercadoPago, final String hexValue) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(verQrMercadoPago);
        builder.setTitle("Confirmar pago");
        builder.setPositiveButton("Aceptar", new ConfirmPaymentListener(verQrMercadoPago, hexValue));
        builder.setNegativeButton("Cancelar", new NoOpDialogClickListenerB());
        builder.show();
    }

    /**
     * Converts a bitmap into printer raster rows, each prefixed with a 4-byte command header.
     */
    public static byte[] toPrinterBytes(Bitmap bMap) {
        // Returns null when there is no bitmap to convert.
        if (bMap == null) {
            return null;
        }
        // Each pixel first gets one byte holding a 0 or 1 flag; the packing step below turns those
        // flags into bits.
        int width = bMap.getWidth();
        int height = bMap.getHeight();
        int size = width * height;
        int[] pixels = new int[size];
        byte[] data = new byte[size];
        bMap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] errorBuffer = new int[size];
        int[] errorBuffer2 = new int[size];
        int halfWidth = width / 2;
        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[index];
                // Calculate brightness
                int bright = (UiHelpers.computeLinear(pixel & 0xFF, 25,
                        ((pixel & 0xFF00) >> 8) * 129 + ((pixel & 0xFF0000) >> 16) * 66, 128) >> 8) + 16;
                // Clips the computed value to 0..255 before the flag is taken.
                if (bright < 0) {
                    bright = 0;
                } else if (bright > 255) {
                    bright = 255;
                }
                // The cast to a signed byte happens before the comparison, so clipped values 1 to
                // 127 give 1, while 0 and 128 to 255 give 0.
                data[index] = (byte) bright > 0 ? (byte) 1 : (byte) 0;
                index++;
            }
        }

        // Pack one bit per pixel, eight pixels per byte
        int bytesPerRow = (width + 7) / 8;
        // Example: a width of 384 gives 48 bytes per row, and a width of 385 gives 49, with the
        // last byte holding one pixel in its high bit.
        int packedLength = bytesPerRow * height;
        byte[] dithered_bits = new byte[packedLength];
        // bit is the shift for the next pixel and counts down from 7, so the leftmost pixel of
        // each byte lands in the most significant bit.
        int bit = 7;
        byte current = 0;
        int packedIndex = 0;
        for (int k = 0; k < size; k++) {
            // Each flag is 0 or 1, so shifting it to position bit and adding it sets at most that
            // single bit of current.
            current = (byte) ((byte) (data[k] << bit) + current);
            --bit;
            // A byte is stored after every eighth pixel and at the end of each row, so every row
            // starts on a byte boundary.
            if (bit < 0 || k % width == width - 1) {
                bit = 7;
                dithered_bits[packedIndex] = current;
                current = 0;
                packedIndex++;
            }
        }
        // Stores any byte that is still partly filled when the loop ends.
        if (bit != 7) {
            dithered_bits[packedIndex] = current;
        }

        // Pad with blank rows up to the next multiple of 24
        int padRows = 24 - height % 24;
        // A height that is already a multiple of 24 still gets 24 padding rows: a height of 48
        // becomes 72 rows, while a height of 47 becomes 48.
        int padLength = padRows * bytesPerRow;
        byte[] padding = new byte[padLength];
        // The padding bytes are zero, so the added rows print blank.
        byte[] padded = new byte[packedLength + padLength];
        System.arraycopy(dithered_bits, 0, padded, 0, packedLength);
        System.arraycopy(padding, 0, padded, packedLength, padLength);

        // Prefix every row with the command header
        int totalRows = height + padRows;
        byte[] returnableBytes = new byte[(bytesPerRow + 4) * totalRows];
        // The third header byte carries bytesPerRow, which fits only up to 255, meaning widths up
        // to 2040 pixels.
        byte[] cmdHeader = new byte[]{0x1f, 0x10, (byte) bytesPerRow, 0x00};
        for (int row = 0; row < totalRows; row++) {
            // The stride is the 4-byte header plus bytesPerRow data bytes. Example: width 384 and
            // height 100 give 120 rows and 6240 bytes.
            int offset = row * (bytesPerRow + 4);
            System.arraycopy(cmdHeader, 0, returnableBytes, offset, 4);
            System.arraycopy(padded, row * bytesPerRow, returnableBytes, offset + 4, bytesPerRow);
        }
        return returnableBytes;
    }

    public final Bitmap captureViewBitmap(View view) {
        // Captures only once per activity instance, so later calls return the cached bitmap even
        // if the view has changed. The view must already be laid out with a non-zero size, or
        // createBitmap throws.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ver_qr_act);
        // Only non-tablets are locked to portrait.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The detalle and detalle2 extras must be present, because equals and toUpperCase are
        // called on them below; titulo and external_reference are read but not kept.
        this.imageView = (ImageView) findViewById(R.id.imageView);
        this.tvDetalle = (TextView) findViewById(R.id.tvDetalle);
        this.str_UrlImagen = getIntent().getStringExtra("urlImagen");
        getIntent().getStringExtra("titulo");
        this.str_detalle = getIntent().getStringExtra("detalle");
        this.str_detalle2 = getIntent().getStringExtra("detalle2");
        this.str_acces_token = getIntent().getStringExtra("acces_token");
        getIntent().getStringExtra("external_reference");
        this.str_idinterno = getIntent().getStringExtra("idinterno");
        this.str_idqr = getIntent().getStringExtra("idqr");
        this.tvDetalle.setText(this.str_detalle);
        ((TextView) findViewById(R.id.tvDetalle2)).setText(Html.fromHtml(this.str_detalle2.toUpperCase()));
        this.linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        // Presets RESULT_CANCELED so that leaving by back or by the toolbar arrow reports no
        // payment; the receiver overwrites it on a match.
        this.intent = new Intent();
        setResult(RESULT_CANCELED, this.intent);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitle(getString(R.string.app_name2));
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Glide.with(this).load(this.str_UrlImagen).into(this.imageView);
        this.btnConfirmar = (Button) findViewById(R.id.btnConfirmarPagoApi);
        // Opens a dialog that asks for the operation code as a number; the field is handed,
        // together with the activity, to QrPaymentConfirmListener.
        this.btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VerQrMercadoPago.this);
                dialogBuilder.setIcon(R.mipmap.ic_warning_black_24dp);
                dialogBuilder.setCustomTitle(HelperApp.createDialogTitle(VerQrMercadoPago.this, "Verificar pago", false, false));
                dialogBuilder.setMessage("Ingrese el CÓDIGO DE OPERACIÓN");
                final EditText eTxt_codi_comp = new EditText(VerQrMercadoPago.this);
                eTxt_codi_comp.setInputType(InputType.TYPE_CLASS_NUMBER);
                FrameLayout container = new FrameLayout(VerQrMercadoPago.this);
                // The EditText is wrapped in a FrameLayout so that the dialog_margin side margins
                // take effect inside the dialog.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
                eTxt_codi_comp.setLayoutParams(params);
                container.addView(eTxt_codi_comp);
                dialogBuilder.setView(container);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Forces the soft keyboard up so the code can be typed at once.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                dialogBuilder.setPositiveButton("Verificar", new QrPaymentConfirmListener(VerQrMercadoPago.this, eTxt_codi_comp));
                dialogBuilder.setNegativeButton("Cancelar", new CancelDialogListener3());
                AlertDialog alert = dialogBuilder.create();
                alert.show();
                // The dialog's message view exists only after show(), so the typeface is set after
                // that call.
                TextView textView = (TextView) alert.findViewById(android.R.id.message);
                Typeface.createFromAsset(
                        getAssets(),
                        "fonts/coolvetica_rg.ttf");
                textView.setTypeface(Typeface.DEFAULT);
            }
        });
        // An empty detalle hides the manual verification button.
        if (this.str_detalle.equals("")) {
            this.btnConfirmar.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_ver_qr, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Both handled items still fall through to the superclass call, and its result is what
        // gets returned.
        switch (menuItem.getItemId()) {
            case R.id.action_print:
                // Printing does not start here; it begins in onActivityResult once a
                // REQUEST_BLUETOOTH result arrives.
                new AppDialogs(this).showConnectivityDialog();
                break;
            case R.id.compartir:
                // Shares the current drawing cache of linearLayout as an image saved to
                // MediaStore, attaching the returned URI as the stream extra.
                this.linearLayout.setDrawingCacheEnabled(true);
                this.linearLayout.buildDrawingCache();
                Bitmap drawingCache = this.linearLayout.getDrawingCache();
                Intent intent2 = new Intent("android.intent.action.SEND");
                intent2.setType("image/jpeg");
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                drawingCache.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                intent2.putExtra("android.intent.extra.STREAM", Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), drawingCache, "Title", null)));
                startActivity(Intent.createChooser(intent2, "Select"));
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Runs in three steps: onPreExecute shows progress and captures the bitmap on the UI thread,
     * doInBackground writes the bitmap to the socket, and onPostExecute reports any failure.
     */
    public final class PrintTask extends AsyncTask<Void, Void, Boolean> {
        public ProgressWaitDialog progressDialog;

        PrintTask() {
        }

        @Override
        public void onPreExecute() {
            this.progressDialog = new ProgressWaitDialog(VerQrMercadoPago.this.getApplicationContext(), VerQrMercadoPago.this.getString(R.string.enviando_reporte), false);
            this.progressDialog.show();
            // The capture must happen here on the UI thread, before doInBackground reads the
            // bitmap field.
            captureViewBitmap(linearLayout);
        }

        @Override
        public Boolean doInBackground(Void... voidArr) {
            try {
                // Kept in the static field so that onDestroy can close it.
                outputStream = btSocket.getOutputStream();
                // ESC ! 0, the ESC/POS select-print-mode command with all options off, is sent
                // before the raster rows.
                byte[] bArr = new byte[]{0x1B, 0x21, (byte) 0};
                outputStream.write(bArr);
                byte[] data = toPrinterBytes(bitmap);
                outputStream.write(data);
                outputStream.flush();
                // false means success here, because the Boolean reports whether sending failed.
                return false;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after an IOException.
            return true;
        }

        @Override
        public void onPostExecute(Boolean bool) {
            // Skips all UI work if the activity was destroyed while the task ran.
            if (!(VerQrMercadoPago.this.isDestroyed())) {
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                // true is the failure flag from doInBackground.
                if (bool.booleanValue()) {
                    Toast.makeText(VerQrMercadoPago.this.getApplicationContext(), "No se puedo enviar", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The socket is only read once BTDeviceList reports success.
        if (requestCode == REQUEST_BLUETOOTH && resultCode == Activity.RESULT_OK) {
            try {
                // Stored in the static btSocket, which PrintTask writes to and onDestroy closes.
                btSocket = BTDeviceList.socket;
                if (btSocket != null) {
                    new PrintTask().execute(new Void[0]);
                } else {
                    Toast.makeText(getApplicationContext(), "No se puedo enviar", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "No se puedo enviar", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while the activity is in the foreground, so this screen does not receive
        // broadcasts with this action that are sent while it is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.paymentReceiver, new IntentFilter("recargar recibo"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.paymentReceiver);
    }
}
