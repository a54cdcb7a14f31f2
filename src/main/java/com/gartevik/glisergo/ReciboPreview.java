/*
 * Shows a receipt as an on-screen preview and lets the user share it as an image or send it to a
 * Bluetooth printer. onCreate parses the receipt from the JSON in CommonUtils.sharedTitle, fills
 * the fixed text views and adds table rows for documents, checks, discounts and payments; if
 * parsing gives no receipt, it logs the failure and finishes. The finished preview layout is drawn
 * once into previewBitmap by getViewBitmap, and both printing and sharing reuse that image.
 * Printing starts when onActivityResult gets an OK result and takes the static socket from
 * BTDeviceList. PrintTask then converts the image with toPrinterRaster into 1-bit lines with
 * headers and writes them to that socket, which onDestroy closes. Menu items and the back key lead
 * to the home screen, a client screen or a new receipt, depending on homeMode.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import adaptadores.UiHelpers;
import adaptadores.StringViewUtils;
import app.async.TourRunner;
import androidx.core.content.ContextCompat;
import config.CommonUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import dialogs.AppDialogs;
import dialogs.ProgressWaitDialog;
import helper.AppDatabase;
import helper.BTDeviceList;
import helper.DownloadStorage;
import helper.HelperApp;
import helper.ZoomLayout;
import intents.IntentFactory;
import androidx.core.app.ActivityCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import modelos.ChequeElectronicoModel;
import modelos.ChequeModel;
import modelos.ComprobanteModel;
import modelos.Currency;
import modelos.DescuentoModel;
import modelos.MercadoPagoModelQr;
import modelos.MercadoPagoModelTarjeta;
import modelos.ReciboModel;
import modelos.RetencionModel;
import modelos.TransferenciasModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ReciboPreview extends AppCompatActivity {
    /**
     * Set in onCreate from the shared JSON; when parsing leaves it null, onCreate takes its error
     * path and finishes instead of building the preview.
     */
    public ReciboModel recibo;
    public UsuarioModel usuario;
    public Toolbar toolbar;
    /**
     * Requested in onCreate, with request code 1, whenever write access to storage has not been
     * granted.
     */
    public static final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Static, so every instance of this activity shares the same socket and stream.
     * onActivityResult copies the socket from BTDeviceList, and onDestroy closes it and sets it
     * back to null.
     */
    public static BluetoothSocket socket;
    /**
     * Taken again from the socket at the start of each print in PrintTask.doInBackground.
     */
    public static OutputStream outputStream;
    public Resources resources;
    /**
     * Set in onCreate; its symbol is put in front of every amount the preview shows.
     */
    public Currency currency;
    /**
     * The view that is captured for both printing and sharing.
     */
    public ConstraintLayout previewLayout;
    /**
     * Read from the "share" extra, which defaults to true. When it is false, the share action only
     * shows a toast, and onCreate may show the no-share dialog.
     */
    public boolean shareEnabled;
    /**
     * Filled by the first getViewBitmap call and then reused, so any change to the layout after
     * that first capture does not reach later prints or shares.
     */
    public Bitmap previewBitmap;
    /**
     * Read from the "home" extra, which defaults to 0. navigateBack treats 0 as the home screen, 1
     * as the client screen and any other value as a plain finish; the new-same action passes it
     * on.
     */
    public int homeMode;
    /**
     * The direct parent of previewLayout, cast without a check, so the layout must nest the
     * preview inside a ZoomLayout. Its zoom is reset before every menu action.
     */
    public ZoomLayout zoomLayout;

    /**
     * Sends the captured preview to the printer off the main thread. The Boolean result is true
     * when sending failed, which means the error toast should be shown.
     */
    public final class PrintTask extends AsyncTask<Void, Void, Boolean> {
        public ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {
            // Shown before the background work starts and dismissed in onPostExecute once the send
            // ends either way.
            this.progressDialog = new ProgressWaitDialog(getApplicationContext(), getString(R.string.enviando_reporte), false);
            this.progressDialog.show();
            // Draws and caches the preview here, on the main thread. As a result, the
            // getViewBitmap call in doInBackground only returns the cached bitmap and never draws
            // views from the worker thread.
            ReciboPreview.this.getViewBitmap(previewLayout);
        }

        @Override
        public final Boolean doInBackground(Void... voidArr) {
            // Starts as true, so an IOException anywhere in the send leaves the failure flag set;
            // only a completed write and flush clear it.
            Boolean showToast = Boolean.valueOf(true);
            try {
                ReciboPreview.outputStream = ReciboPreview.socket.getOutputStream();
                // A fixed three-byte prefix is written ahead of the raster data on every print.
                byte[] bytes = new byte[]{(byte) 27, (byte) 33, (byte) 0};
                ReciboPreview.outputStream.write(bytes);
                // The raster is built on the worker thread. A 384 by 100 preview becomes 120 lines
                // of 52 bytes each, 6240 bytes in all.
                ReciboPreview.outputStream.write(ReciboPreview.toPrinterRaster(ReciboPreview.this.getViewBitmap(previewLayout)));
                ReciboPreview.outputStream.flush();
                showToast = Boolean.valueOf(false);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return showToast;
        }

        @Override
        public final void onPostExecute(final Boolean showToast) {
            // Skips the dialog and toast when the activity was destroyed during the send, because
            // they would then belong to a screen that no longer exists.
            if (!ReciboPreview.this.isDestroyed()) {
                if (!(this.progressDialog == null || !this.progressDialog.isShowing())) {
                    this.progressDialog.dismiss();
                }
                if (showToast.booleanValue()) {
                    Toast.makeText(ReciboPreview.this.getApplicationContext(), "No se puedo enviar el reporte", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * takes the UI view and turns it into a Bitmap, reusing the one drawn before
     *
     * @return Bitmap
     */
    public final Bitmap getViewBitmap(View view) {
        // Only the first call draws; its size is the view's size at that moment. A view that has
        // not been laid out yet has zero width or height, and Bitmap.createBitmap rejects that
        // with an exception.
        if (previewBitmap == null) {
            // ARGB_8888 uses 4 bytes per pixel, so a 384 by 1000 view takes about 1.5 MB while it
            // stays cached.
            previewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(previewBitmap));
        }
        return previewBitmap;
    }

    /**
     * Converts the bitmap into one bit per pixel raster lines for the printer.
     *
     * @param image bitmap image to convert
     * @return byte[] that is raster format, compatible with the printer
     */
    public static byte[] toPrinterRaster(Bitmap image) {
        // A null image yields null rather than an empty array.
        if (image == null) {
            return null;
        }

        byte[] mNbitmap;
        int mWidth = image.getWidth();
        int mHeight = image.getHeight();
        // One entry per pixel in row-major order: pixels holds the colours, and data holds the 0
        // or 1 result for each pixel.
        int size = mWidth * mHeight;
        int[] pixels = new int[size];
        byte[] data = new byte[size];
        image.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
        int[] R = new int[size];
        int[] G = new int[size];
        int halfWidth = mWidth / 2;
        int i = 0;
        for (int y = 0; y < mHeight; y++) {
            for (int x = 0; x < mWidth; x++) {
                int pixel = pixels[i];
                // Weighted grey level in fixed point: red, green and blue are scaled by 66, 129
                // and 25, 128 is added for rounding, the sum is shifted right by 8 and 16 is
                // added. Black gives 16, and white gives (255*220+128)>>8 plus 16, which is 235.
                int grey = ((((0xff0000 & pixel) >> 16) * 66 + ((pixel & 0xff00) >> 8) * 129
                        + (pixel & 0xff) * 25 + 128) >> 8) + 16;
                if (grey < 0) {
                    grey = 0;
                } else if (grey > 255) {
                    grey = 255;
                }
                // The byte cast makes every value from 128 up negative, so only greys from 16 to
                // 127 become 1. Black (16) gives 1, while white (235, which is -21 as a byte)
                // gives 0.
                data[i] = (byte) grey > 0 ? (byte) 1 : (byte) 0;
                i++;
            }
        }

        // Each line is rounded up to whole bytes: a width of 10 needs 2 bytes per line, and a
        // width of 384 needs 48.
        int packedSize = (mWidth + 7) / 8 * mHeight;
        byte[] image_data = new byte[packedSize];
        // mod_data is the bit position for the next pixel. It starts at the high bit 7, so the
        // leftmost pixel of each group of eight lands in the top bit.
        int mod_data = 7;
        byte temp_data = (byte) 0;
        int k = 0;
        for (int j = 0; j < size; j++) {
            // Adds the pixel's bit at position mod_data. At bit 7 this is 0x80, which is -128 as a
            // byte, but the byte sum still gives the right bit pattern because no two pixels use
            // the same bit.
            temp_data = (byte) ((byte) (data[j] << mod_data) + temp_data);
            // The decrement always runs because it is the left operand. The position resets after
            // bit 0 or at the last pixel of a line, so a line never shares a byte with the next.
            // With width 10, pixels 0 to 7 fill one byte and pixels 8 and 9 fill the top two bits
            // of the next.
            if (--mod_data < 0 || j % mWidth == mWidth - 1) {
                mod_data = 7;
            }
            // Stores a byte after its eighth pixel or the last pixel of a line, then starts the
            // next byte from zero. mod_data has already wrapped back to 7 at this point.
            if (mod_data == 7) {
                image_data[k] = temp_data;
                temp_data = (byte) 0;
                k++;
            }
        }
        if (mod_data != 7) {
            image_data[k] = temp_data;
        }
        // Pads the height up to the next multiple of 24 lines: a height of 100 gets 20 blank lines
        // and becomes 120. A height that is already a multiple of 24 still gets 24 blank lines,
        // because 24 minus 0 is 24.
        int short_height = 24 - mHeight % 24;
        // The padding here and the copies in the loop below use the bytes per line of the image
        // width, which is 48 for a 384-pixel-wide image.
        int fillSize = short_height * ((mWidth + 7) / 8);
        // A new byte array is all zeros, so the padding lines have no dots set.
        byte[] c_short = new byte[fillSize];
        byte[] raster = new byte[packedSize + fillSize];
        System.arraycopy(image_data, 0, raster, 0, packedSize);
        System.arraycopy(c_short, 0, raster, packedSize, fillSize);
        int bytesPerLine = (mWidth + 7) / 8;
        int lines = mHeight + short_height;
        // Each output line holds its pixel bytes plus 4 header bytes; for a width of 384 that is
        // 52 bytes per line.
        mNbitmap = new byte[(bytesPerLine + 4) * lines];
        // every line of raster bytes is preceded by a 4 byte line header
        byte[] lineHeader = {31, 16, (byte) bytesPerLine, 0};
        for (int line = 0; line < lines; line++) {
            int offset = line * (bytesPerLine + 4);
            System.arraycopy(lineHeader, 0, mNbitmap, offset, 4);
            // Copies the packed bytes of this line right after its header, so the header and the
            // data stay in step line by line.
            System.arraycopy(raster, line * bytesPerLine, mNbitmap, offset + 4, bytesPerLine);
        }
        return mNbitmap;
    }

    /**
     * Mode 0 opens the home screen without finishing this activity. Mode 1 starts the client
     * screen with the user and this receipt's client, then finishes. Any other mode simply
     * finishes.
     */
    public final void navigateBack() {
        switch (this.homeMode) {
            case 0:
                HelperApp.openHome(this, HelperApp.getScreenType(this, this.usuario), "", this.usuario);
                return;
            case 1:
                Intent intent = new Intent(this, FichaActivity.class);
                intent.putExtra("usuario", this.usuario);
                intent.putExtra("cliente", this.recibo.cliente);
                startActivity(intent);
                finish();
                return;
            default:
                finish();
                return;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 8960 together with RESULT_OK starts a print. The socket is read from
        // the static BTDeviceList.socket at that moment, so it must already be set when this
        // result arrives.
        if (requestCode == 8960 && resultCode == Activity.RESULT_OK) {
            try {
                ReciboPreview.socket = BTDeviceList.socket;
                if (ReciboPreview.socket != null) {
                    // PrintTask captures the preview in onPreExecute on this thread and then sends
                    // it in the background.
                    new PrintTask().execute(new Void[0]);
                } else {
                    Toast.makeText(getApplicationContext(), "No se puedo enviar el reporte", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "No se puedo enviar el reporte", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // Portrait is forced only on devices that are not tablets.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        // The receipt comes from the JSON text in the static CommonUtils.sharedTitle, not from the
        // intent; both new-receipt menu actions clear that text before they leave.
        this.recibo = new com.google.gson.Gson().fromJson(CommonUtils.sharedTitle, ReciboModel.class);
        this.shareEnabled = intent.getBooleanExtra("share", true);
        // The caller must supply this user parcel, because the steps below read its permissions
        // and company code.
        this.usuario = (UsuarioModel) intent.getParcelableExtra("usuario");
        this.homeMode = intent.getIntExtra("home", 0);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReciboPreview.this.navigateBack();
            }
        });
        // Reads the MOSTRARIMPORTECOMP setting for the user's company. When it is on, each
        // document row gets an extra amount column.
        boolean showImporte = Boolean.valueOf(AppDatabase.getInstance(this).isConfigEnabled("MOSTRARIMPORTECOMP", this.usuario.getPermisos().codigoempresa)).booleanValue();
        this.currency = HelperApp.getCurrency(this);
        ((TextView) findViewById(R.id.total_txt)).setText("TOTAL");
        // Asks for both storage permissions when writing is not granted. onCreate does not wait
        // for the answer and goes on filling the preview.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, storagePermissions, 1);
        }
        previewLayout = (ConstraintLayout) findViewById(R.id.idPreviewRecibo);
        zoomLayout = (ZoomLayout) previewLayout.getParent();
        // The logo is looked up only when the user has an identifier; otherwise the layout's
        // default image stays.
        if (!(usuario == null || usuario.getIdentificador() == null)) {
            ((ImageView) findViewById(R.id.logo)).setImageDrawable(HelperApp.getLogoDrawable(this, "add_logo_", StringViewUtils.appendUserCode(usuario, new StringBuilder(), "_logo.jpg"), usuario.getPermisos().codigoempresa));
        }
        TextView clienteTxt = (TextView) findViewById(R.id.preview_cliente);
        TextView cuitTxt = (TextView) findViewById(R.id.preview_cuit);
        TextView domicilioTxt = (TextView) findViewById(R.id.preview_domicilio);
        TextView fechaTxt = (TextView) findViewById(R.id.preview_fecha);
        TextView ivaTxt = (TextView) findViewById(R.id.preview_iva);
        TextView localidadTxt = (TextView) findViewById(R.id.preview_localidad);
        TextView montoTxt = (TextView) findViewById(R.id.preview_monto);
        TextView nroTxt = (TextView) findViewById(R.id.preview_nro);
        TextView observacionesTxt = (TextView) findViewById(R.id.preview_observaciones);
        TextView efectivoFechaTxt = (TextView) findViewById(R.id.preview_pago_efectivo_fecha);
        TextView efectivoMontoTxt = (TextView) findViewById(R.id.preview_pago_efectivo_monto);
        TextView reteFechaTxt = (TextView) findViewById(R.id.preview_pago_rete_fecha);
        TextView reteMontoTxt = (TextView) findViewById(R.id.preview_pago_rete_monto);
        TextView transFechaTxt = (TextView) findViewById(R.id.preview_pago_trans_fecha);
        TextView transMontoTxt = (TextView) findViewById(R.id.preview_pago_trans_monto);
        TextView mpTarFechaTxt = (TextView) findViewById(R.id.preview_pago_mp_tarjeta_fecha);
        TextView mpTarMontoTxt = (TextView) findViewById(R.id.preview_pago_mp_tarjeta_monto);
        TextView mpQrFechaTxt = (TextView) findViewById(R.id.preview_pago_mp_qr_fecha);
        TextView mpQrMontoTxt = (TextView) findViewById(R.id.preview_pago_mp_qr_monto);
        TextView subtotalTxt = (TextView) findViewById(R.id.preview_subtotal);
        TextView totalTxt = (TextView) findViewById(R.id.preview_total);
        LinearLayout liVendedor = (LinearLayout) findViewById(R.id.li_vendedor);
        TextView empresaTxt = (TextView) findViewById(R.id.preview_empresa);
        TableRow efectivoRow = (TableRow) findViewById(R.id.row_efectivo);
        TableRow reteRow = (TableRow) findViewById(R.id.row_rete);
        TableRow transRow = (TableRow) findViewById(R.id.row_trans);
        TableRow mpTarRow = (TableRow) findViewById(R.id.row_mp_tarjeta);
        TableRow mpQrRow = (TableRow) findViewById(R.id.row_mp_qr);
        TextView mensajeTxt = (TextView) findViewById(R.id.preview_mensaje);
        AppDatabase database = AppDatabase.getInstance(this);
        // The block up to its return fills the whole preview. When recibo is null, the code after
        // the block logs the error and finishes instead.
        if (this.recibo != null) {
            Cursor cursor;
            mensajeTxt.setText(this.recibo.getMensaje());
            empresaTxt.setText(database.getEmpresaNombre(this.recibo.getEmpresa()));
            // Role "4" on the receipt's user adds the seller block. The name shown starts as that
            // user's mail and is replaced by the "nombre" field of the JSON in the first column of
            // the first matching row, if there is one.
            if (this.recibo.usuario.getRol().equals("4")) {
                String codigoVendedor = database.formatCodigo(this, this.usuario.getRol(), this.usuario.getIdUsuario(), this.usuario.getPermisos().codigoempresa);
                String nombre = this.recibo.usuario.getMail();
                cursor = database.queryVendorOrTranspor(nombre, 4, this.usuario.getPermisos().codigoempresa);
                if (cursor != null && cursor.moveToFirst()) {
                    try {
                        // Malformed JSON only prints the stack trace and keeps the mail as the
                        // name.
                        nombre = new JSONObject(cursor.getString(0)).getString("nombre");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The cursor is closed whether or not it returned a row.
                if (cursor != null) {
                    cursor.close();
                }
                liVendedor.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.preview_vendedor)).setText(nombre);
                StringBuilder tv = new StringBuilder();
                // The line reads "(code) | identifier", where the code comes from the logged-in
                // user and the identifier from the receipt's user.
                tv.append(StringViewUtils.buildTriple("(", codigoVendedor, ") | "));
                tv.append(this.recibo.usuario.getIdentificador());
                ((TextView) findViewById(R.id.preview_codigo)).setText(tv.toString());
            }
            // A client whose identifier is the empty text counts as eventual: the label changes,
            // and the web id is shown where the identifier would be.
            boolean eventual = this.recibo.cliente.getIdentificador().equals("");
            if (eventual) {
                ((TextView) findViewById(R.id.cliente_txt)).setText("Cliente Eventual: ");
            }
            StringBuilder clntBuilder = new StringBuilder();
            clntBuilder.append("(");
            clntBuilder.append(eventual ? this.recibo.cliente.getIdweb() : this.recibo.cliente.getIdentificador());
            clntBuilder.append(") | ");
            UiHelpers.formatToView("%s", new Object[]{this.recibo.cliente.getName()}, clntBuilder, clienteTxt);
            // A CUIT of "0" is shown as "NO INFORMADO".
            cuitTxt.setText(String.format("%s", this.recibo.cliente.getCuit().equals("0") ? "NO INFORMADO" : this.recibo.cliente.getCuit()));
            domicilioTxt.setText(String.format("%s", this.recibo.cliente.getAddress()));
            // Keeps only the part of the receipt date before the first space and turns its hyphens
            // into slashes.
            fechaTxt.setText(String.format("Fecha: %s", this.recibo.fechaRecibo.split(" ")[0].replace("-", "/")));
            ivaTxt.setText(database.getTipoRes(this.recibo.cliente.getTipoResponsable()));
            // An empty postal code is shown as "----" inside the parentheses, followed by the
            // location and the province.
            localidadTxt.setText(String.format("(%s) - %s - %s", this.recibo.cliente.getCodigoPostal().isEmpty() ? "----" : this.recibo.cliente.getCodigoPostal(), this.recibo.cliente.getLocation(), this.recibo.cliente.getProvince()));
            montoTxt.setText(currency.getSymbol() + HelperApp.formatAmount(this, this.recibo.imorteTotal.doubleValue()));
            String nrorecibo = this.recibo.nroRecibo;
            // A missing or empty receipt number shows a fixed placeholder pattern instead.
            nroTxt.setText(String.format("Nro.: %s", (nrorecibo == null || nrorecibo.equals("")) ? "(XXXX-XXXXXXXX)" : nrorecibo));
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 200.0f, (resources = getResources()).getDisplayMetrics());
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 266.0f, resources.getDisplayMetrics());
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, resources.getDisplayMetrics());
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160.0f, resources.getDisplayMetrics());
            TableLayout compTable = (TableLayout) findViewById(R.id.table_comp);

            // One row per document: the form name, with " (a favor)" added unless tipo is "1",
            // then the number, the optional full amount and the partial amount. Cells have width 0
            // and share the row by weight: 0.4, 0.2, 0.2 and 0.2 with the full amount shown, or
            // 0.4, 0.2 and 0.2 without it.
            for (ComprobanteModel c : this.recibo.comprobantes) {
                String tipo = c.tipo.equals("1") ? "" : " (a favor)";
                LayoutParams nameImporteTableColWeightParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
                TableRow row = new TableRow(this);
                row.setLayoutParams(nameImporteTableColWeightParams);
                row.setPadding(3, 0, 3, 0);

                LayoutParams labelParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.4f);
                labelParams.leftMargin = 3;
                addCell(row, StringViewUtils.appendBoth(new StringBuilder(), c.formulario, tipo), 6.5f, labelParams, Gravity.START);

                LayoutParams valueParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.2f);
                addCell(row, c.nro, 6.5f, valueParams, Gravity.CENTER);
                if (showImporte) {
                    // The amount header is made visible from inside the loop, so it appears only
                    // when at least one document exists.
                    findViewById(R.id.tvImporte).setVisibility(View.VISIBLE);
                    LayoutParams importeTxtParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.2f);
                    // The "%s%s.-" pattern with an empty second argument just adds ".-" after the
                    // symbol and the formatted amount.
                    addCell(row, String.format("%s%s.-", currency.getSymbol() + HelperApp.formatAmount(this, c.importe), ""), 6.5f, importeTxtParams, Gravity.END);
                }

                LayoutParams importeTxtParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.2f);
                importeTxtParams.rightMargin = 3;
                addCell(row, String.format("%s%s.-", currency.getSymbol() + HelperApp.formatAmount(this, c.importeParcial.doubleValue()), ""), 6.5f, importeTxtParams, Gravity.END);
                compTable.addView(row, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            observacionesTxt.setText(String.format("%s", this.recibo.observaciones));
            TableLayout chequesTable = (TableLayout) findViewById(R.id.table_cheques);
            // Paper checks and electronic checks share one table. Each row shows the truncated
            // bank name, the branch, the due date with slashes, "NO" for a paper check or "SI" for
            // an electronic one, and the amount.
            if (this.recibo.cheques.length > 0) {
                java.util.List<ChequeModel> chequeModels = new ArrayList<>();
                chequeModels.addAll(Arrays.asList(this.recibo.cheques));
                for (ChequeModel chequeModel : this.recibo.cheques) {
                    TableRow row;
                    // Looks up the bank name in the database once per check.
                    String bancoNombre = getTruncatedName(this, chequeModel.getCodigoEntidadBanco(), this.usuario);
                    LayoutParams nameImporteTableColWeightParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
                    row = new TableRow(this);
                    row.setLayoutParams(nameImporteTableColWeightParams);
                    row.setPadding(3, 0, 3, 0);

                    LayoutParams bnkNameParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.3f);
                    bnkNameParams.leftMargin = 3;
                    addCell(row, bancoNombre, 6.5f, bnkNameParams, Gravity.START);

                    LayoutParams sucursalParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.1f);
                    addCell(row, chequeModel.getSucursalEntidadBanco(), 6.5f, sucursalParams, Gravity.CENTER_HORIZONTAL);

                    LayoutParams vencParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.2f);
                    addCell(row, chequeModel.getFechaVencimiento().replace("-", "/"), 6.5f, vencParams, Gravity.CENTER_HORIZONTAL);

                    LayoutParams rchParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.2f);
                    addCell(row, "NO", 6.5f, rchParams, Gravity.CENTER_HORIZONTAL);

                    LayoutParams importeTxtParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.2f);
                    importeTxtParams.rightMargin = 3;
                    addCell(row, String.format("%s%s.-", currency.getSymbol() + HelperApp.formatAmount(this, chequeModel.getImporte().doubleValue()), ""), 6.5f, importeTxtParams, Gravity.END);

                    chequesTable.addView(row, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }
            if (this.recibo.chequeselectronicos.length > 0) {
                java.util.List chequesElectronicosModels = new ArrayList();
                chequesElectronicosModels.addAll(Arrays.asList(this.recibo.chequeselectronicos));
                for (ChequeElectronicoModel chequeelctModel : this.recibo.chequeselectronicos) {
                    TableRow row;
                    String bancoNombre = getTruncatedName(this, chequeelctModel.getCodigoEntidadBanco(), this.usuario);
                    LayoutParams nameImporteTableColWeightParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
                    row = new TableRow(this);
                    row.setLayoutParams(nameImporteTableColWeightParams);
                    row.setPadding(3, 0, 3, 0);

                    LayoutParams bnkNameParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.3f);
                    bnkNameParams.leftMargin = 3;
                    addCell(row, bancoNombre, 6.5f, bnkNameParams, Gravity.START);

                    LayoutParams sucursalParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.1f);
                    addCell(row, chequeelctModel.getSucursalEntidadBanco(), 6.5f, sucursalParams, Gravity.CENTER_HORIZONTAL);

                    LayoutParams vencParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.2f);
                    addCell(row, chequeelctModel.getFechaVencimiento().replace("-", "/"), 6.5f, vencParams, Gravity.CENTER_HORIZONTAL);

                    LayoutParams rchParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.2f);
                    // Electronic checks get "SI" in this column, where paper checks get "NO".
                    addCell(row, "SI", 6.5f, rchParams, Gravity.CENTER_HORIZONTAL);

                    LayoutParams importeTxtParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.2f);
                    importeTxtParams.rightMargin = 3;
                    addCell(row, String.format("%s%s.-", currency.getSymbol() + HelperApp.formatAmount(this, chequeelctModel.getImporte().doubleValue()), ""), 6.5f, importeTxtParams, Gravity.END);

                    chequesTable.addView(row, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }
            // The no-checks notice appears only when both check arrays are empty.
            if (this.recibo.cheques.length == 0 && this.recibo.chequeselectronicos.length == 0) {
                findViewById(R.id.sinchecheques).setVisibility(View.VISIBLE);
            }
            TableLayout mainTable = (TableLayout) findViewById(R.id.table);
            // Every payment section that adds content sets this, so the no-other-payments notice
            // appears only when none of them did.
            boolean hasAnyPago = false;
            // Discounts are listed only when the user's permissions allow them and the receipt has
            // at least one.
            if (this.usuario.getPermisos().isDescuentoMedioPago() && this.recibo.descuentos != null && this.recibo.descuentos.length > 0) {
                java.util.List descuentosModels = new ArrayList();
                descuentosModels.addAll(Arrays.asList(this.recibo.descuentos));
                Iterator it = descuentosModels.iterator();
                while (it.hasNext()) {
                    String detalle;
                    DescuentoModel descuento = (DescuentoModel) it.next();
                    String fecha = String.format("%s", this.recibo.fechaRecibo.split(" ")[0]);
                    LayoutParams nameImporteTableColWeightParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
                    TableRow row = new TableRow(this);
                    row.setLayoutParams(nameImporteTableColWeightParams);
                    row.setPadding(3, 0, 3, 0);

                    LayoutParams labelParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.3f);
                    labelParams.leftMargin = 3;
                    addCell(row, fecha, 7.0f, labelParams, Gravity.START);

                    LayoutParams labelParams1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.4f);
                    // A non-empty description is added after " - ", and an empty one adds nothing.
                    if (descuento.getDescription().equals("")) {
                        detalle = "";
                    } else {
                        detalle = " - " + descuento.getDescription();
                    }
                    // A discount without a document reads "Descuento general" plus the detail; any
                    // other names the document type and number. Both text cells are red, unlike
                    // every other row.
                    addRedCell(
                            row, descuento.isSinComprobante()
                                    ? StringViewUtils.concat("Descuento general", detalle)
                                    : "Descuento individual - " + descuento.getTipoComprobante() + " " + descuento.getNroComprobante() + detalle,
                            7.0f,
                            labelParams1,
                            Gravity.START
                    );

                    LayoutParams importeTxtParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.3f);
                    importeTxtParams.rightMargin = 3;
                    addRedCell(row, String.format("%s%s.-", currency.getSymbol() + HelperApp.formatAmount(this, descuento.getImporte()), ""), 6.5f, importeTxtParams, Gravity.END);

                    // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT in Android layout
                    // parameters.
                    UiHelpers.addRowWithParams(-1, -2, mainTable, row);
                }
                hasAnyPago = true;
            }
            // The cash row is filled and shown only when the cash amount is above zero.
            if (this.recibo.efectivo != null && this.recibo.efectivo.getImporte() > 0.0d) {
                efectivoFechaTxt.setText(String.format("%s", this.recibo.fechaRecibo.split(" ")[0]));
                efectivoMontoTxt.setText(String.format("%s%s.-", currency.getSymbol() + HelperApp.formatAmount(this, this.recibo.efectivo.getImporte()), ""));
                efectivoRow.setVisibility(View.VISIBLE);
                hasAnyPago = true;
            }
            // All card payments collapse into one fixed row that shows their total from
            // HelperApp.totalMercadoPagoTarjetas, rather than one row per payment.
            if (this.recibo.mercadoPagoTarjetas != null && this.recibo.mercadoPagoTarjetas.length > 0) {
                ArrayList<MercadoPagoModelTarjeta> mercadoPagoTarjetas = new ArrayList<>();
                mercadoPagoTarjetas.addAll(Arrays.asList(this.recibo.mercadoPagoTarjetas));
                mpTarFechaTxt.setText(String.format("%s", this.recibo.fechaRecibo.split(" ")[0]));
                mpTarMontoTxt.setText(String.format("%s.-", new Object[]{currency.getSymbol() + HelperApp.formatAmount(this, HelperApp.totalMercadoPagoTarjetas(mercadoPagoTarjetas).doubleValue())}));
                mpTarRow.setVisibility(View.VISIBLE);
                hasAnyPago = true;
            }
            // QR payments collapse the same way into one row, totalled by
            // HelperApp.calculateTotal.
            if (this.recibo.mercadoPagoQrs != null && this.recibo.mercadoPagoQrs.length > 0) {
                ArrayList<MercadoPagoModelQr> mercadoPagoQrs = new ArrayList<>();
                mercadoPagoQrs.addAll(Arrays.asList(this.recibo.mercadoPagoQrs));
                mpQrFechaTxt.setText(String.format("%s", this.recibo.fechaRecibo.split(" ")[0]));
                mpQrMontoTxt.setText(String.format("%s.-", new Object[]{currency.getSymbol() + HelperApp.formatAmount(this, HelperApp.calculateTotal(mercadoPagoQrs).doubleValue())}));
                mpQrRow.setVisibility(View.VISIBLE);
                hasAnyPago = true;
            }
            // Each withholding gets its own row: the receipt date, its description and its amount.
            if (this.recibo.retenciones != null && this.recibo.retenciones.length > 0) {
                java.util.List<RetencionModel> retencionesModels = new ArrayList();
                retencionesModels.addAll(Arrays.asList(this.recibo.retenciones));
                Iterator<RetencionModel> it = retencionesModels.iterator();
                while (it.hasNext()) {
                    RetencionModel retencion = it.next();
                    String fecha = String.format("%s", this.recibo.fechaRecibo.split(" ")[0]);
                    String descripcion = retencion.getDescripcion();
                    LayoutParams nameImporteTableColWeightParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
                    TableRow row = new TableRow(this);
                    row.setLayoutParams(nameImporteTableColWeightParams);
                    row.setPadding(3, 0, 3, 0);

                    LayoutParams labelParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.3f);
                    labelParams.leftMargin = 3;
                    addCell(row, fecha, 7.0f, labelParams, Gravity.START);
                    LayoutParams labelParams1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.4f);
                    addCell(row, descripcion, 7.0f, labelParams1, Gravity.START);

                    LayoutParams importeTxtParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.3f);
                    importeTxtParams.rightMargin = 3;
                    addCell(row, String.format("%s%s.-", currency.getSymbol() + HelperApp.formatAmount(this, retencion.getImporteRetencion()), ""), 7.0f, importeTxtParams, Gravity.END);

                    UiHelpers.addRowWithParams(-1, -2, mainTable, row);
                }
                hasAnyPago = true;
            }
            // Each transfer gets its own row with a fixed label. The weight sum of 1.0 matches the
            // 0.3, 0.4 and 0.3 column weights, so the three cells fill the row.
            if (this.recibo.transferencias != null && this.recibo.transferencias.length > 0) {
                java.util.ArrayList<TransferenciasModel> transferenciasModels = new ArrayList<>();
                transferenciasModels.addAll(Arrays.asList(this.recibo.transferencias));
                Iterator<TransferenciasModel> it = transferenciasModels.iterator();
                while (it.hasNext()) {
                    TransferenciasModel transferencia = it.next();
                    String fecha = String.format("%s", this.recibo.fechaRecibo.split(" ")[0]);
                    LayoutParams nameImporteTableColWeightParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
                    TableRow row = new TableRow(this);
                    row.setLayoutParams(nameImporteTableColWeightParams);
                    row.setPadding(3, 0, 3, 0);
                    row.setWeightSum(1.0f);

                    LayoutParams labelParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.3f);
                    labelParams.leftMargin = 3;
                    addCell(row, fecha, 7.0f, labelParams, Gravity.START);

                    LayoutParams labelParams1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.4f);
                    addCell(row, "Transferencia / Depósito", 7.0f, labelParams1, Gravity.START);

                    LayoutParams importeTxtParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.3f);
                    importeTxtParams.rightMargin = 3;
                    addCell(row, String.format("%s%s.-", currency.getSymbol() + HelperApp.formatAmount(this, transferencia.getImporte().doubleValue()), ""), 6.5f, importeTxtParams, Gravity.END);

                    UiHelpers.addRowWithParams(-1, -2, mainTable, row);
                }
                hasAnyPago = true;
            }
            if (!hasAnyPago) {
                findViewById(R.id.sinotrospagos).setVisibility(View.VISIBLE);
            }
            // The subtotal and the total both show the receipt's imorteTotal.
            subtotalTxt.setText(String.format("%s.-", currency.getSymbol() + HelperApp.formatAmount(this, this.recibo.imorteTotal.doubleValue())));
            totalTxt.setText(String.format("%s.-", new Object[]{this.currency.getSymbol() + HelperApp.formatAmount(this, this.recibo.imorteTotal.doubleValue())}));
            // The no-share dialog, given the receipt's pending value, is shown unless the intent
            // carries a "showdialog" extra.
            if (!this.shareEnabled && !intent.hasExtra("showdialog")) {
                new AppDialogs(this).showNoShareDialog(this.recibo.getPendiente());
            }
            // The first post waits until the preview has been handled on the main thread; the
            // second, on the toolbar, then runs TourRunner with 9 and this activity.
            this.previewLayout.post(new Runnable() {
                @Override
                public void run() {
                    ReciboPreview.this.toolbar.post(new TourRunner(9, ReciboPreview.this));
                }
            });
            if (!(this.recibo.comentariointerno == null || this.recibo.comentariointerno.equals(""))) {
                TextView comentarioInternoView = (TextView) findViewById(R.id.obsinterna);
                comentarioInternoView.setVisibility(View.VISIBLE);
                // The internal comment is placed inside HTML text, so any markup it contains is
                // rendered rather than shown as written.
                comentarioInternoView.setText(Html.fromHtml("COMENTARIO INTERNO:<br>" + this.recibo.comentariointerno + "<br>"));
            }
            return;
        }
        // Error path: a toast, a Crashlytics log line with the endpoint and the user's mail, then
        // finish.
        Toast.makeText(this, "Ocurrio un error al mostrar los datos.", Toast.LENGTH_SHORT).show();
        FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Error: ReciboPreview recibo=null. Endpoint:");
        String serverAddr = "";
        try {
            // The endpoint is column 3 of the first SERVER row. Any exception while reading it
            // logs "ocupado" instead, and no row leaves it empty.
            Cursor cursor = AppDatabase.getInstance(this).getAppMaster("SERVER");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                serverAddr = cursor.getString(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            serverAddr = "ocupado";
        }
        stringBuilder.append(serverAddr);
        stringBuilder.append(" Usuario: ");
        stringBuilder.append(this.usuario.getMail());
        String stringBuilder2 = stringBuilder.toString();
        // queues the message into the Crashlytics log
        instance.log(stringBuilder2);
        finish();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu paramMenu) {
        getMenuInflater().inflate(R.menu.menu_recibo_preview, paramMenu);
        paramMenu.findItem(R.id.action_new).setVisible(true);
        paramMenu.findItem(R.id.action_new_same).setVisible(true);
        paramMenu.findItem(R.id.action_new).setIcon(getDrawable(R.mipmap.new_recibo));
        paramMenu.findItem(R.id.action_new_same).setIcon(getDrawable(R.mipmap.new_same_recibo));
        // Only the alternate home mode changes the home item, through
        // HelperApp.setReturnToTaskItem.
        if (HelperApp.usesAlternateHome(this)) {
            HelperApp.setReturnToTaskItem(paramMenu.findItem(R.id.action_home));
        }
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Closes the socket only when it is set, then its stream. Because both are static, the
            // next print needs a socket from BTDeviceList again.
            if (socket != null) {
                socket.close();
                socket = null;
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        // 4 is the value of KeyEvent.KEYCODE_BACK. The event still goes to super afterwards, so
        // the usual back handling runs as well.
        if (i == 4) {
            navigateBack();
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every menu action first puts the preview back at its normal zoom.
        if (this.zoomLayout != null) {
            this.zoomLayout.resetZoom();
        }
        Intent intent;
        switch (id) {
            case R.id.action_home:
                if (HelperApp.usesAlternateHome(this)) {
                    HelperApp.openHome(this, this.usuario);
                    break;
                }
                HelperApp.openHome(this, HelperApp.getScreenType(this, this.usuario), "", this.usuario);
                break;
            case R.id.action_new:
                // Clears the shared JSON so that a later preview does not read this receipt again.
                // The home screen is opened first and the client list is started on top of it.
                CommonUtils.sharedTitle = "";
                HelperApp.openHome(this, HelperApp.getScreenType(this, this.usuario), "", this.usuario);
                intent = new Intent(this, ClienteLista.class);
                intent.putExtra("usuario", this.usuario);
                // The redirect extra names the receipt layout as the screen the client list should
                // lead to.
                intent.putExtra("redirect", R.layout.cliente_erecibo_act);
                startActivity(intent);
                finish();
                break;
            case R.id.action_new_same:
                // Same as the new-receipt action, but it goes straight to receipt creation for
                // this receipt's client and passes homeMode on.
                CommonUtils.sharedTitle = "";
                HelperApp.openHome(this, HelperApp.getScreenType(this, this.usuario), "", this.usuario);
                intent = new Intent(this, ClienteGeneracionReciboActivity.class);
                intent.putExtra("cliente", this.recibo.cliente);
                intent.putExtra("usuario", this.usuario);
                intent.putExtra("mode", "Enviar");
                intent.putExtra("isacopio", false);
                intent.putExtra("home", this.homeMode);
                startActivity(intent);
                finish();
                break;
            case R.id.action_print:
                new AppDialogs(this).showConnectivityDialog();
                break;
            case R.id.action_share:
                if (this.shareEnabled) {
                    Uri URIdata;
                    // Reuses the cached bitmap, so if a print ran earlier, the shared image is
                    // that same capture.
                    Bitmap previewBmp = getViewBitmap((ViewGroup) findViewById(R.id.idPreviewRecibo));
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    previewBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    this.recibo.imagenPreview = stream.toByteArray();
                    // The file is named "recibo_" plus the receipt number plus ".jpeg", and it
                    // holds the PNG bytes made above.
                    String savedFileName = StringViewUtils.appendBoth(new StringBuilder("recibo_"), this.recibo.nroRecibo, ".jpeg");
                    try {
                        File storeFile = DownloadStorage.prepareFile(savedFileName);
                        FileOutputStream output = new FileOutputStream(storeFile);
                        output.write(this.recibo.imagenPreview);
                        output.close();
                        // Above API 23, the file is shared through a FileProvider content URI with
                        // the authority package name plus ".fileprovider"; older versions use a
                        // plain file URI.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            URIdata = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", storeFile);
                        } else {
                            URIdata = Uri.fromFile(storeFile);
                        }
                    } catch (IOException e) {
                        // On a write failure the URI is null and the chooser still opens, without
                        // an attachment.
                        URIdata = null;
                        e.printStackTrace();
                    }
                    Intent sendIntent = IntentFactory.create("android.intent.action.SEND", "image/*", 1);
                    sendIntent.putExtra("android.intent.extra.SUBJECT", String.format("Recibo Nro. %s | %s", new Object[]{this.recibo.nroRecibo, this.recibo.cliente.getName()}));
                    sendIntent.putExtra("android.intent.extra.TEXT", String.format("Recibo Nro. %s del cliente %s", new Object[]{this.recibo.nroRecibo, this.recibo.cliente.getName()}));
                    sendIntent.putExtra("android.intent.extra.STREAM", URIdata);
                    // The client's mail is added as a recipient only when it is not empty.
                    if (!this.recibo.cliente.getMail().equals("")) {
                        sendIntent.putExtra("android.intent.extra.EMAIL", new String[]{this.recibo.cliente.getMail()});
                    }
                    startActivityForResult(Intent.createChooser(sendIntent, "Compartir vía"), 1987);
                    break;
                }
                Toast.makeText(this, "No es posible compartir si el pedido no se ha enviado", Toast.LENGTH_LONG).show();
                break;
        }
        // Every item, handled here or not, is also passed to super.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call creates a new plain text view with the given weight params and adds it to the end
     * of the row, so cells appear in the order of the calls.
     */
    public final void addCell(TableRow row, String s, float size, LayoutParams params, int gravity) {
        TextView tx = new TextView(this);
        tx.setText(s);
        tx.setGravity(gravity);
        // Sizes are in dip, so they scale with screen density but not with the user's font size.
        tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        tx.setLayoutParams(params);
        tx.setTypeface(null, Typeface.NORMAL);
        row.addView(tx);
    }

    /**
     * Same as addCell except for the red text colour, which the discount rows use.
     */
    public final void addRedCell(TableRow row, String s, float size, LayoutParams params, int gravity) {
        TextView tx = new TextView(this);
        tx.setText(s);
        tx.setGravity(gravity);
        tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        tx.setLayoutParams(params);
        tx.setTextColor(ReciboPreview.this.getResources().getColor(R.color.red));
        tx.setTypeface(null, Typeface.NORMAL);
        row.addView(tx);
    }

    /**
     * Turns a bank code into the name to show: the database name when there is one, otherwise the
     * code itself, cut down to at most 25 characters.
     */
    public static String getTruncatedName(Context context, String s, UsuarioModel usuario) {
        Cursor bancoNombrebd = AppDatabase.getInstance(context).getBancos(s, usuario.getPermisos().codigoempresa);
        String bancoNombre = s;
        // Column 1 of the first matching row holds the name; when no row matches, the code passed
        // in is used.
        if (bancoNombrebd.moveToFirst()) {
            bancoNombre = bancoNombrebd.getString(1);
        }
        bancoNombrebd.close();
        // A 30-character name becomes its first 22 characters plus "...", 25 characters in all;
        // names of 25 characters or fewer are returned unchanged.
        if (bancoNombre.length() > 25) {
            return bancoNombre.substring(0, 22).concat("...");
        }
        return bancoNombre;
    }
}
