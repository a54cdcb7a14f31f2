/*
 * Shows a "motivo no compra" record from the launching intent as a receipt-style preview, and lets
 * the user print it over Bluetooth or share it as an image. onCreate fills the views from the
 * MotivoNoCompraModel, looks up the company name and, for role "4", the seller. Printing and
 * sharing both go through captureView, which renders the receipt layout into previewBitmap once
 * and then reuses it. PrintTask sends that bitmap, converted by bitmapToPrinterBytes, over the
 * static socket taken from BTDeviceList; onDestroy closes socket and stream, and the "home" extra
 * decides where back navigation goes.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import helper.AppDatabase;
import helper.BTDeviceList;
import helper.DownloadStorage;
import helper.HelperApp;
import helper.ZoomLayout;

import adaptadores.StringViewUtils;
import dialogs.AppDialogs;
import dialogs.ProgressWaitDialog;
import intents.IntentFactory;
import androidx.core.app.ActivityCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import modelos.ClienteModel;
import modelos.GenericModel;
import modelos.MotivoNoCompraModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MotivoNoCompraPreview extends AppCompatActivity {
    /**
     * Static so PrintTask's background thread and onDestroy reach the same stream; it is assigned
     * from the socket in doInBackground and closed in onDestroy.
     */
    public static OutputStream outputStream;
    /**
     * Copied from BTDeviceList.socket when request 8960 returns RESULT_OK; if it is null at that
     * point no print is attempted and a toast is shown instead.
     */
    public static BluetoothSocket socket;
    public Resources resources;
    public RelativeLayout receiptLayout;
    public MotivoNoCompraModel motivo;
    public ClienteModel cliente;
    public ZoomLayout zoomLayout;
    /**
     * Chooses where goBack goes: 0 opens home, 1 opens FichaActivity with the user and client, and
     * any other value (the default is 2) only finishes this activity.
     */
    public int homeMode;
    public UsuarioModel usuario;
    public Toolbar toolbar;
    public ZoomLayout contentLayout;
    /**
     * From the "share" extra, default true; when false the share action only shows a toast, and
     * onCreate may show the no-share dialog.
     */
    public boolean shareEnabled;
    /**
     * Cached receipt image; captureView fills it on first use only, so later prints and shares
     * reuse that first capture even if the views change afterwards.
     */
    public Bitmap previewBitmap;
    /**
     * Requested together with request code 1 in onCreate whenever write access has not been
     * granted.
     */
    public static final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // Phones are locked to portrait; devices where the isTablet resource is true keep free
        // rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Only the zoomable content2 container is used; the plain content container is hidden and
        // every later lookup goes through contentLayout.
        findViewById(R.id.content).setVisibility(View.GONE);
        this.contentLayout = (ZoomLayout) findViewById(R.id.content2);
        this.contentLayout.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        // The "motivo no compra" extra must be present: the model is dereferenced immediately for
        // its client and user models.
        this.motivo = (MotivoNoCompraModel) intent.getParcelableExtra("motivo no compra");
        this.shareEnabled = intent.getBooleanExtra("share", true);
        intent.getBooleanExtra("find", false);
        this.cliente = this.motivo.clientemodel;
        this.usuario = this.motivo.usuariomodel;
        this.homeMode = intent.getIntExtra("home", 2);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitle("");
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MotivoNoCompraPreview.this.goBack();
            }
        };

        this.toolbar.setNavigationOnClickListener(listener);
        // The permission result is not awaited; onCreate keeps building the preview while the
        // request is pending.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, storagePermissions, 1);
        }
        this.receiptLayout = (RelativeLayout) this.contentLayout.findViewById(R.id.idPreviewRecibo);
        // The receipt's direct parent is the ZoomLayout whose zoom is reset before each menu
        // action.
        this.zoomLayout = (ZoomLayout) this.receiptLayout.getParent();
        // The logo file name comes from StringViewUtils.appendUserCode with the "_logo.jpg" suffix
        // and is resolved together with the user's company code.
        String logoName = StringViewUtils.appendUserCode(this.usuario, new StringBuilder(), "_logo.jpg");
        ImageView logo = (ImageView) this.contentLayout.findViewById(R.id.logo);
        Drawable mDrawable = HelperApp.getLogoDrawable(this, "add_logo_", logoName, this.usuario.getPermisos().codigoempresa);
        logo.setImageDrawable(mDrawable);
        TextView title = (TextView) this.contentLayout.findViewById(R.id.title);
        TextView cliente = (TextView) this.contentLayout.findViewById(R.id.preview_cliente);
        TextView cuit = (TextView) this.contentLayout.findViewById(R.id.preview_cuit);
        TextView domicilio = (TextView) this.contentLayout.findViewById(R.id.preview_domicilio);
        TextView fecha = (TextView) this.contentLayout.findViewById(R.id.preview_fecha);
        TextView iva = (TextView) this.contentLayout.findViewById(R.id.preview_iva);
        TextView localidad = (TextView) this.contentLayout.findViewById(R.id.preview_localidad);
        TextView observaciones = (TextView) this.contentLayout.findViewById(R.id.preview_observaciones);
        LinearLayout layoutVendedor = (LinearLayout) this.contentLayout.findViewById(R.id.li_vendedor);
        TextView empresa = (TextView) this.contentLayout.findViewById(R.id.preview_empresa);
        TextView detalle = this.contentLayout.findViewById(R.id.detalle);

        TextView estado = this.contentLayout.findViewById(R.id.estado);
        TextView txtEstado = this.contentLayout.findViewById(R.id.txt_estado);
        txtEstado.setText("Motivo: ");
        // After the next line the text holds the motive name, a line break, and then the
        // description.
        estado.setText(this.motivo.getMotivoNombre());
        estado.setText(estado.getText() + "\n Descripción: " + this.motivo.getDescription());
        title.setText("MOTIVO NO COMPRA\n" + this.motivo.getIdentificador());
        AppDatabase db = AppDatabase.getInstance(this);
        String queryEmpresa = this.motivo.getEmpresa();
        // The record's empresa value is looked up in the local database to show the company name
        // rather than the raw value.
        String empresaNombre = db.getEmpresaNombre(queryEmpresa);
        empresa.setText(empresaNombre);
        // Tax id and VAT rows are always hidden for this record, although the client branch below
        // still fills their text.
        findViewById(R.id.cuit_txt).setVisibility(View.GONE);
        findViewById(R.id.preview_cuit).setVisibility(View.GONE);
        findViewById(R.id.iva_txt).setVisibility(View.GONE);
        findViewById(R.id.preview_iva).setVisibility(View.GONE);
        // Only when the record's user has role "4" is the seller row shown; its name comes from
        // the "nombre" field of the JSON in the first cursor row, falling back to the user's mail
        // when the cursor is null or empty, or when the JSON cannot be read.
        if ((this.motivo.usuariomodel.getRol()).equals("4")) {
            String codigo = db.formatCodigo(this, this.usuario.getRol(), this.usuario.getIdUsuario(), this.usuario.getPermisos().codigoempresa);
            Cursor vendedorCursor = db.queryVendorOrTranspor(this.motivo.usuariomodel.getMail(), 4, this.usuario.getPermisos().codigoempresa);
            String vendedor = this.motivo.usuariomodel.getMail();
            if (vendedorCursor != null && vendedorCursor.moveToFirst()) {
                try {
                    JSONObject vendedorJson = new JSONObject(vendedorCursor.getString(0));
                    vendedor = vendedorJson.getString("nombre");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
            // Closed whether or not a row was read, so the cursor never outlives this block.
            if (vendedorCursor != null) {
                vendedorCursor.close();
            }
            layoutVendedor.setVisibility(View.VISIBLE);
            TextView previewVendedor = this.contentLayout.findViewById(R.id.preview_vendedor);
            previewVendedor.setText(vendedor);
            TextView previewCodigo = this.contentLayout.findViewById(R.id.preview_codigo);
            // The code line combines the formatted codigo with the record user's identificador.
            previewCodigo.setText(StringViewUtils.buildTriple("(", codigo, ") | ").append(this.motivo.usuariomodel.getIdentificador()).toString());
        }
        ClienteModel cl = this.motivo.clientemodel;
        // With no client, or one whose identifier is empty, the detail fields are cleared, while
        // the client name and address views keep whatever the layout holds.
        if (cl == null) {
            cuit.setText("");
            iva.setText("");
            localidad.setText("");
        } else if (cl.getIdentificador().equals("")) {
            cuit.setText("");
            iva.setText("");
            localidad.setText("");
        } else {
            ClienteModel cliente2 = cl;
            // the client and its address, in the views looked up above
            cliente.setText(String.format("(%s) | %s", cliente2.getIdentificador(), cliente2.getName()));
            domicilio.setText(String.format("%s", cliente2.getAddress()));
            // A cuit of "0" is shown as "NO INFORMADO" instead of the number.
            cuit.setText(String.format("%s", cliente2.getCuit().equals("0") ? "NO INFORMADO" : cliente2.getCuit()));
            iva.setText(db.getTipoRes(cliente2.getTipoResponsable()));
            // An empty postal code is shown as "----"; for example location "Centro" and province
            // "Norte" without postal code give "(----) - Centro - Norte".
            String loc = String.format("(%s) - %s - %s", cliente2.getCodigoPostal().isEmpty() ? "----" : cliente2.getCodigoPostal(), cliente2.getLocation(), cliente2.getProvince());
            localidad.setText(loc);
        }
        // Every dash in the stored date is replaced by a slash before display.
        String fechaText = this.motivo.getDate().replace("-", "/");
        fecha.setText(String.format("Fecha: %s", fechaText));
        this.resources = getResources();
        float size = TypedValue.applyDimension(2, 200.0f, this.resources.getDisplayMetrics());
        float body = TypedValue.applyDimension(2, 266.0f, this.resources.getDisplayMetrics());
        float hsDefault = TypedValue.applyDimension(1, 5.0f, this.resources.getDisplayMetrics());
        float spacing = TypedValue.applyDimension(1, 160.0f, this.resources.getDisplayMetrics());
        // The no-share dialog, showing the record's pending text, appears only when sharing is off
        // and the intent carries no "showdialog" extra.
        if (!this.shareEnabled && !intent.hasExtra("showdialog")) {
            AppDialogs appDialogs = new AppDialogs(this);
            String msgNoShareDialog = this.motivo.getPendiente();
            appDialogs.showNoShareDialog(msgNoShareDialog);
        }
    }

    /**
     * Case 0 returns without calling finish here; case 1 starts FichaActivity and then finishes;
     * any other mode only finishes.
     */
    public final void goBack() {
        switch (this.homeMode) {
            case 0:
                HelperApp.openHome(this, HelperApp.getScreenType(this, this.usuario), "", this.usuario);
                return;
            case 1:
                Intent ficha = new Intent(this, FichaActivity.class);
                ficha.putExtra("usuario", this.usuario);
                ficha.putExtra("cliente", this.cliente);
                startActivity(ficha);
                break;
        }
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 8960 with RESULT_OK the socket left in BTDeviceList is used for printing; a
        // null socket or any exception ends in the same failure toast.
        if (requestCode == 8960 && resultCode == Activity.RESULT_OK) {
            try {
                socket = BTDeviceList.socket;
                if (socket != null) {
                    new PrintTask().execute(new Void[0]);
                } else {
                    Toast.makeText(getApplicationContext(), "No se puedo enviar el motivo", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                Toast.makeText(getApplicationContext(), "No se puedo enviar el motivo", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 1987) {
            HelperApp.openHome(this, HelperApp.getScreenType(this, this.usuario), "", this.usuario);
        }
    }

    /**
     * Prints the receipt image: onPreExecute shows a progress dialog and captures the view on the
     * UI thread, doInBackground writes to the socket, and onPostExecute dismisses the dialog and
     * reports failure. The Boolean result is true on error, not on success.
     */
    public final class PrintTask extends AsyncTask<Void, Void, Boolean> {
        public ProgressWaitDialog progressDialog;

        public PrintTask() {
        }

        @Override
        public final void onPreExecute() {
            this.progressDialog = new ProgressWaitDialog(MotivoNoCompraPreview.this, MotivoNoCompraPreview.this.getString(R.string.enviando_informacion), false);
            this.progressDialog.show();
            // Drawing a view must happen on the UI thread, so the capture is done here and
            // doInBackground reads only the cached bitmap.
            MotivoNoCompraPreview.this.captureView(MotivoNoCompraPreview.this.receiptLayout);
        }

        @Override
        public final Boolean doInBackground(Void... params) {
            try {
                // The stream is stored in the static field so onDestroy can close it later.
                MotivoNoCompraPreview.outputStream = MotivoNoCompraPreview.socket.getOutputStream();
                byte[] printFormat = new byte[]{27, 33, 0};
                MotivoNoCompraPreview.outputStream.write(printFormat);
                // Uses the bitmap cached on the UI thread in onPreExecute.
                Bitmap bitmap = MotivoNoCompraPreview.this.previewBitmap;
                MotivoNoCompraPreview.outputStream.write(MotivoNoCompraPreview.bitmapToPrinterBytes(bitmap));
                MotivoNoCompraPreview.outputStream.flush();
                // false means success; the IOException path returns true, which onPostExecute
                // turns into the failure toast.
                return false;
            } catch (IOException e2) {
                e2.printStackTrace();
                return true;
            }
        }

        @Override
        public final void onPostExecute(Boolean err) {
            // The progress dialog is dismissed in both outcomes before the result is checked.
            this.progressDialog.dismiss();
            if (err.booleanValue()) {
                Toast.makeText(MotivoNoCompraPreview.this.getApplicationContext(), "No se puedo enviar el motivo", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // The stream is closed only when a socket existed; nulling the static socket keeps the
            // closed one from being reused by a later print.
            if (socket != null) {
                socket.close();
                socket = null;
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Converts the bitmap to 1-bit raster rows: each pixel becomes one bit, packed most
     * significant bit first, eight pixels per byte; the data is padded with blank rows to a
     * multiple of 24 rows, and each row is prefixed by the 4-byte header 31, 16, bytesPerRow, 0.
     * The row copy uses a fixed 48 data bytes per row, so the image is expected to be 384 pixels
     * wide. A null bitmap yields null.
     */
    public static byte[] bitmapToPrinterBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int mWidth = bitmap.getWidth();
        int mHeight = bitmap.getHeight();
        int size = mWidth * mHeight;
        int[] pixels = new int[size];
        byte[] bArr = new byte[size];
        bitmap.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
        int[] pixels2 = new int[size];
        int[] pixels3 = new int[size];
        int j = mWidth / 2;
        int pos = 0;
        for (int i = 0; i < mHeight; i++) {
            for (int j2 = 0; j2 < mWidth; j2++) {
                int pixel = pixels[pos];
                // Weights the top three bytes of the packed pixel by 66, 129 and 25 and adds 128;
                // since the shift is signed, an opaque alpha byte contributes -1 times 66.
                int turnRGB = (((((-16777216 & pixel) >> 24) * 66) + (((16711680 & pixel) >> 16) * 129)) + (((65280 & pixel) >> 8) * 25)) + 128;
                int bChangeColor = (turnRGB >> 8) + 16;
                if (bChangeColor < 0) {
                    bChangeColor = 0;
                } else if (bChangeColor > 255) {
                    bChangeColor = 255;
                }
                // The byte cast decides the bit: levels 1 to 127 give 1, while 128 to 255,
                // negative as bytes, give 0. Example: opaque black gives 62, then 62 >> 8 = 0,
                // plus 16 = 16, so bit 1; opaque white gives 39332 >> 8 = 153, plus 16 = 169,
                // which as a byte is -87, so bit 0.
                bArr[pos] = (byte) bChangeColor > 0 ? (byte) 1 : (byte) 0;
                pos++;
            }
        }
        int mainLength = size / 8;
        byte[] arrMain = new byte[mainLength];
        int iDate = 0;
        int multi = 7;
        byte by = 0;
        // Pixel i2 lands on bit 7 - i2 % 8 and every eighth pixel stores a finished byte; for
        // example bits 1,0,0,0,0,0,0,1 give 0x81, which is -127 as a byte.
        for (int i2 = 0; i2 < size; i2++) {
            byte bTemp = (byte) (bArr[i2] << multi);
            by = (byte) (bTemp + by);
            multi--;
            if (multi < 0) {
                multi = 7;
            }
            if (i2 % 8 == 7) {
                arrMain[iDate] = by;
                by = 0;
                iDate++;
            }
        }
        if (multi != 7) {
            arrMain[iDate] = by;
        }
        // Pad the image with blank rows up to the next multiple of 24
        int fillRows = 24 - mHeight % 24;
        // Height 100 gives 24 - 4 = 20 blank rows, 124 in all; a height already divisible by 24,
        // such as 96, still gets a full 24 blank rows. Each blank row is 48 zero bytes.
        int fillLength = fillRows * 48;
        byte[] arrMainFill = new byte[fillLength];
        byte[] arrPrint = new byte[mainLength + fillLength];
        System.arraycopy(arrMain, 0, arrPrint, 0, mainLength);
        System.arraycopy(arrMainFill, 0, arrPrint, mainLength, fillLength);
        int bytesPerRow = mWidth / 8;
        int rows = mHeight + fillRows;
        // Each output row takes bytesPerRow + 4 bytes; at width 384 that is 52, matching the fixed
        // offset i3 * 52 in the loop.
        byte[] result = new byte[(bytesPerRow + 4) * rows];
        byte[] bcontentHeader = {31, 16, (byte) bytesPerRow, 0};
        // Each printed row is a 4-byte header followed by 48 bytes of image data
        for (int i3 = 0; i3 < rows; i3++) {
            int offset = i3 * 52;
            System.arraycopy(bcontentHeader, 0, result, offset, 4);
            System.arraycopy(arrPrint, i3 * 48, result, offset + 4, 48);
        }
        return result;
    }

    public final Bitmap captureView(View v) {
        if (this.previewBitmap == null) {
            // Uses the view's current size, so the view must already be laid out: a zero width or
            // height makes createBitmap throw.
            this.previewBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(this.previewBitmap);
            // Later calls skip this block and return the first capture regardless of the view
            // passed in.
            v.draw(mCanvas);
        }
        return this.previewBitmap;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tarea_preview, menu);
        // The calendar actions of the shared preview menu are hidden on this screen.
        menu.findItem(R.id.action_calendar_next).setVisible(false);
        menu.findItem(R.id.action_calendar).setVisible(false);
        if (HelperApp.usesAlternateHome(this)) {
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
            return true;
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        String imgName;
        int id = item.getItemId();
        if (this.zoomLayout != null) {
            // Every menu selection first resets the zoom of the receipt's parent layout.
            this.zoomLayout.resetZoom();
        }
        if (id == R.id.action_home) {
            if (HelperApp.usesAlternateHome(this)) {
                HelperApp.openAlternateHome(this, this.usuario);
            } else {
                HelperApp.openHome(this, HelperApp.getScreenType(this, this.usuario), "", this.usuario);
            }
        } else if (id == R.id.action_print) {
            AppDialogs appDialogs = new AppDialogs(this);
            // Printing only opens the connectivity dialog here; PrintTask is started from
            // onActivityResult.
            appDialogs.showConnectivityDialog();
        } else if (id == R.id.action_share) {
            if (this.shareEnabled) {
                View rootView = this.contentLayout.findViewById(R.id.idPreviewRecibo);
                Bitmap bitmap = captureView((ViewGroup) rootView);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The image is stored on the model as PNG bytes; the quality argument is ignored
                // for PNG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                this.motivo.imagenPreview = stream.toByteArray();
                Uri toGmailAttachment;
                try {
                    // The PNG bytes are written to the file prepared by DownloadStorage, whose
                    // name ends in ".jpeg".
                    File file = DownloadStorage.getInstance(getApplicationContext()).prepareFile("motivo_no_compra.jpeg");
                    FileOutputStream fOutputStream = new FileOutputStream(file);
                    try {
                        fOutputStream.write(this.motivo.imagenPreview);
                    } finally {
                        fOutputStream.close();
                    }
                    // Above API 23 the file is shared through the FileProvider authority formed by
                    // the package name plus ".fileprovider"; older versions use a file Uri. If
                    // writing fails the attachment Uri stays null.
                    toGmailAttachment = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
                } catch (IOException e2) {
                    e2.printStackTrace();
                    toGmailAttachment = null;
                }
                Intent intent = IntentFactory.create("android.intent.action.SEND", "image/*", 1);

                // Subject and body both use the record id and the client name, with an empty name
                // when there is no client.
                Object[] args = new Object[2];
                args[0] = this.motivo.getId();
                GenericModel gm = this.motivo.clientemodel;
                if (gm == null) {
                    imgName = "";
                } else {
                    imgName = gm.getName();
                }
                args[1] = imgName;
                intent.putExtra("android.intent.extra.SUBJECT", String.format("Motivo no compra %s | %s", args));

                Object[] args2 = new Object[2];
                args2[0] = this.motivo.getId();
                GenericModel gm2 = this.motivo.clientemodel;
                if (gm2 == null) {
                    imgName = "";
                } else {
                    imgName = gm2.getName();
                }
                args2[1] = imgName;
                intent.putExtra("android.intent.extra.TEXT", String.format("Motivo no compra %s del cliente %s", args2));

                intent.putExtra("android.intent.extra.STREAM", toGmailAttachment);
                // A recipient is added only when the client exists and has a non-empty mail.
                if (this.cliente != null && !this.cliente.getMail().equals("")) {
                    intent.putExtra("android.intent.extra.EMAIL", new String[]{this.cliente.getMail()});
                }
                // Request code 1987 makes onActivityResult open home once the chooser returns.
                startActivityForResult(Intent.createChooser(intent, "Compartir vía"), 1987);
            } else {
                Toast.makeText(this, "No es posible compartir si el pedido no se ha enviado", Toast.LENGTH_LONG).show();
            }
        }
        // super is called for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onBackPressed() {
        // Back press follows the same homeMode routing as the toolbar arrow.
        goBack();
    }
}
