/*
 * Shows a delivery remito as a paged preview, lets the user share the pages as JPEG images and,
 * after a printer connection result, sends a raster image of the preview to a Bluetooth printer.
 * onCreate parses the remito's product JSON, splits it into pages of 16 products and works out
 * which optional columns any product needs, then gives both to RemitoPreviewAdapter2. Sharing
 * draws each page view to a bitmap on the UI thread and writes the files in ShareReportTask.
 * Printing uses the static socket taken from BTDeviceList, turns the preview layout into printer
 * bytes with bitmapToPrinterBytes and writes them in PrintReportTask. onDestroy closes the static
 * socket and stream.
 */
package com.gartevik.glisergo;

import android.Manifest;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.brideno.viewpagerarrowindicator.library.ViewPagerArrowIndicator;

import adaptadores.RemitoPreviewAdapter2;
import app.async.TourRunner;
import dialogs.AppDialogs;
import dialogs.ProgressWaitDialog;
import helper.AppDatabase;
import helper.BTDeviceList;
import helper.DownloadStorage;
import helper.HelperApp;
import helper.ZoomLayout;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import modelos.ProductMinModel;
import modelos.RemitoEntregaModel;
import modelos.UsuarioModel;

public class RemitosEntregaPreview extends AppCompatActivity {
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Request code for the printer-connection screen; only a RESULT_OK reply with this code starts
     * a print.
     */
    private static final int REQ_CODE_CONNECTED_PRINTER = 8960;
    /**
     * Request code for the share chooser; any reply with it, whatever the result code, sends the
     * user home.
     */
    private static final int REQ_CODE_SHARED = 1987;

    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public final RemitosEntregaPreview activity = this;
    public RemitoEntregaModel remito;
    public UsuarioModel usuario;
    public ClienteModel cliente;
    public RemitoPreviewAdapter2 adapter;
    public Toolbar toolbar;
    public boolean share;
    /**
     * Back target read from the "home" extra (default 0); goBack switches on it.
     */
    public int home;
    public ViewPager pager;

    public RelativeLayout previewLayout;
    /**
     * Static, so the socket and its stream are shared by every instance of this screen and outlive
     * any single one until onDestroy closes them.
     */
    public static BluetoothSocket socket = null;
    public static OutputStream outputStream;
    /**
     * Drawn from previewLayout on the first print only; later prints in the same instance send
     * this same image again.
     */
    public Bitmap cachedBitmap = null;
    /**
     * When true, the menu hides share and home and shows close instead.
     */
    public boolean from = false;

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        // goBack runs first, and the key event is still passed on to the default handling
        // afterwards.
        if (i == KeyEvent.KEYCODE_BACK) {
            goBack();
        }

        return super.onKeyDown(i, keyEvent);
    }

    /**
     * home selects where back leads: 0 goes through HelperApp.openHome, 1 reopens the client sheet, and
     * any other value just closes this screen.
     */
    public final void goBack(){
        // The case 1 path forwards usuario and cliente so the client sheet can reopen on the same
        // client.
        switch (home){
            case 0:
                HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
                break;
            case 1:
                Intent intent2 = new Intent(activity, FichaActivity.class);
                intent2.putExtra("usuario", usuario);
                intent2.putExtra("cliente", cliente);
                startActivity(intent2);
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_standard);
        // Phones are locked to portrait; tablets keep the rotation of the device.
        if(!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        // The "entrega remitos" extra is required: usuario and cliente are read from it at once,
        // with no null check.
        remito = intent.getParcelableExtra("entrega remitos");
        usuario = remito.getUsuarioModel();
        cliente = remito.getClienteModel();
        // share defaults to true, so a caller that omits the extra allows sharing.
        share = intent.getBooleanExtra("share", true);
        home = intent.getIntExtra("home", 0);
        from = intent.getBooleanExtra("from", false);

        previewLayout = findViewById(R.id.idPreviewRecibo);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
               goBack();
            }
        });

        // The permission request is asynchronous; the preview is built at once whether or not
        // storage access is granted.
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, storagePermissions, REQUEST_EXTERNAL_STORAGE);
        }

        com.google.gson.Gson gson = new com.google.gson.Gson();

        ArrayList<ProductMinModel> productosPagina = new ArrayList<>();
        ArrayList<ArrayList<ProductMinModel>> productosTotal = new ArrayList<>();

        int countProductos = 0;
        boolean hashImpuestos = false, hasIva = false, hasDtos = false, hasDtoTotal = false, hasApboni = false;

        AppDatabase db = AppDatabase.getInstance(this);
        final String _empresa = usuario.getPermisos().codigoempresa;
        // With the DTOAUTOCOMPARTIR setting enabled the discount lookup gets an empty filter;
        // otherwise it gets a fragment that limits it to the user's company.
        final String _emp = (db.isConfigEnabled("DTOAUTOCOMPARTIR", _empresa)) ? "" : " AND empresa=" + _empresa;

        ProductMinModel[] pedidoArray = gson.fromJson(remito.getRemisionesModel().getComprobante2Model().json, ProductMinModel[].class);

        // Each flag is sticky: once a product sets it to true its check is skipped for the
        // remaining products, so a flag is true when any product needs that column.
        for (ProductMinModel p : pedidoArray) {
            if (!hashImpuestos) {
                // A value of 0.0 or -1.0 both count as no internal tax; the same rule holds for
                // IVA below.
                if (p.getImpinternos() == 0.0 || p.getImpinternos() == -1.0) hashImpuestos = false;
                else hashImpuestos = true;
            }
            if (!hasIva) {
                if (p.getIva() == 0.0 || p.getIva() == -1.0) hasIva = false;
                else hasIva = true;
            }
            if (!hasDtos) {
                double[] _dto = db.getDiscounts(
                        cliente,
                        p.grupo_dto,
                        usuario.getPermisos().codigoempresa,
                        _emp,
                        p.getDtocli(),
                        p.getPrecli(),
                        p.incremento,
                        p.getBulto()
                );

                // A product counts as discounted when any of the first five discount values is
                // nonzero or its discount text is not empty.
                if (_dto[0] == 0 && _dto[1] == 0
                        && _dto[2] == 0 && _dto[3] == 0
                        && _dto[4] == 0 && p.getDescuentos().equals(""))
                    hasDtos = false;
                else hasDtos = true;
            }
            if (hasDtoTotal == false) {
                // Index 5 of the same discount array is checked separately for a nonzero value.
                hasDtoTotal = db.getDiscounts(cliente, p.grupo_dto, usuario.getPermisos().codigoempresa, _emp, p.getDtocli(), p.getPrecli(), p.incremento, p.getBulto())[5] != 0.0;
            }
            if(!hasApboni) hasApboni = p.getApboni().equals("1");

            // Pages hold 16 products each. The 17th product fails the test, closes the full page
            // and starts a new one with count reset to 0 and then raised to 1. For 40 products
            // this gives pages of 16, 16 and 8.
            if(countProductos < 16){
                productosPagina.add(p);
            }else{
                productosTotal.add(productosPagina);
                productosPagina = new ArrayList<>();
                productosPagina.add(p);
                countProductos = 0;
            }

            countProductos++;
        }

        // The last partial page is always added, so an empty product array still yields one empty
        // page.
        productosTotal.add(productosPagina);

        pager = findViewById(R.id.pager);
        ViewPagerArrowIndicator viewPagerArrowIndicator = findViewById(R.id.viewPagerArrowIndicator);
        adapter = new RemitoPreviewAdapter2(activity,
                cliente,
                remito,
                usuario,
                productosTotal,
                hashImpuestos,
                hasIva,
                hasDtos,
                hasApboni);
        pager.setAdapter(adapter);
        // Every page stays loaded, so that the share captures them all.
        pager.setOffscreenPageLimit(adapter.getCount());
        viewPagerArrowIndicator.setViewPager(pager);

        // The dialog is shown only when sharing is disabled and the caller did not pass any
        // "showdialog" extra.
        if (!share && !intent.hasExtra("showdialog")){
            new AppDialogs(activity).showNoShareDialog(remito.pendiente);
        }

        // The tour is queued through two posts, so it runs on later passes of the message loop
        // after onCreate has returned.
        viewPagerArrowIndicator.post(new Runnable() {
            @Override
            public void run() {
                toolbar.post(new TourRunner(10, activity));
            }
        });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQ_CODE_CONNECTED_PRINTER && resultCode == RESULT_OK){
            try {
                // The socket is read from BTDeviceList after the connection screen returns; a null
                // socket ends in the error toast without starting a print.
                socket = BTDeviceList.socket;
                if(socket != null) new PrintReportTask().execute();
                else Toast.makeText(getApplicationContext(), "No se puedo enviar el reporte", Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(getApplicationContext(), "No se puedo enviar el reporte", Toast.LENGTH_LONG).show();
            }
        }else if(requestCode == REQ_CODE_SHARED){
            HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recibo_preview, menu);
        // Print is always hidden here, so action_print is reachable only if another code path
        // shows it.
        menu.findItem(R.id.action_print).setVisible(false);

        menu.findItem(R.id.action_new_remito).setVisible(true);
        if(from) {
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_home).setVisible(false);
            menu.findItem(R.id.action_close).setVisible(true);
        }
        // In alternate-home mode the home item is given the return-to-task behaviour.
        if(HelperApp.usesAlternateHome(this)) HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any zoom on the adapter's zoom layout is reset before the selected item is handled,
        // whichever item it is.
        ZoomLayout zoomLayout = adapter.zoomLayout;
        if(zoomLayout!=null) zoomLayout.resetZoom();
        switch (id){
            case R.id.action_print:
                new AppDialogs(this).showConnectivityDialog();
                break;
            case R.id.action_new:
                Intent intent = new Intent(this, ClienteLista.class);
                intent.putExtra("usuario", usuario);
                intent.putExtra("redirect", 100);
                intent.putExtra("isacopio", false);
                startActivity(intent);
                finish();
                break;
            case R.id.action_new_same:
                Intent intent2 = new Intent(this, ComprobantesPreviews.class);
                intent2.putExtra("tipo", "TIpo Remision");
                intent2.putExtra("cliente", cliente);
                intent2.putExtra("usuario", usuario);
                startActivity(intent2);
                finish();
                break;
            case R.id.action_new_remito:
                finish();
                break;
            case R.id.action_pendiente_aut:
                Intent intent_back = new Intent(this, PedidosAutorizacion.class);
                intent_back.putExtra("usuario", usuario);
                startActivity(intent_back);
                finish();
                break;
            case R.id.action_share:
                // share comes from the intent, so the share task runs only for remitos the caller
                // marked shareable.
                if(share){
                    new ShareReportTask().execute();
                }else{
                    Toast.makeText(this,
                            "No es posible compartir si el pedido no se ha enviado",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.action_home:
                // The home item opens the alternate home or the standard home, matching the same
                // setting checked in onCreateOptionsMenu.
                if(HelperApp.usesAlternateHome(this))
                    HelperApp.openAlternateHome(this, usuario);
                else HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
                break;
            case R.id.action_close:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // The stream is closed only when a socket was open; closing the socket first and
            // nulling the shared field keeps later instances from reusing it.
            if(socket != null) {
                socket.close();
                socket = null;
                if (outputStream != null) outputStream.close();
            }
        }catch (IOException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns null for a null bitmap. Otherwise it returns one line record per pixel row, plus
     * padding rows, each a 4-byte header and width / 8 bytes of packed pixels.
     */
    public static byte[] bitmapToPrinterBytes(Bitmap bitmap) {
        byte[] result = null;
        if (bitmap != null) {
            int width = bitmap.getWidth(),
                    height = bitmap.getHeight();
            int size = width * height;
            int pixels[] = new int[size];
            byte data[] = new byte[size];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            int pixelIndex = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int argb = pixels[pixelIndex];
                    int red = (argb & 0x00FF0000) >> 16;
                    int green = (argb & 0x0000FF00) >> 8;
                    int blue = argb & 0x000000FF;
                    // luma value of the pixel, clamped to 0..255
                    int luma = ((red * 66 + green * 129 + blue * 25 + 128) >> 8) + 16;
                    if (luma < 0) {
                        luma = 0;
                    } else if (luma > 255) {
                        luma = 255;
                    }
                    data[pixelIndex] = (byte) luma > 0 ? (byte) 1 : 0;
                    pixelIndex++;
                }
            }
            // Bits are packed most significant first: estemp0 starts at 7 and counts down, so
            // pixels 1,0,1,0,0,0,0,0 give the byte 0xA0.
            byte estemp1 = 0;
            byte estemp0 = 7;
            int index = 0;
            byte[] printBW = new byte[(pixels.length + 7) / 8];
            // Packing runs over the whole pixel array without regard to rows, so row starts fall
            // on byte boundaries only when width is a multiple of 8.
            for (int i = 0; i < pixels.length; i++) {
                estemp1 += ((byte) (data[i] << estemp0));
                if (--estemp0 < 0) estemp0 = 7;
                if (i % 8 == 7) {
                    printBW[index] = estemp1;
                    estemp1 = 0;
                    index++;
                }
            }
            // A final partial byte, left when the pixel count is not a multiple of 8, is stored
            // with its low bits zero.
            if (estemp0 != 7) printBW[index] = estemp1;
            // The padding always brings the height to a multiple of 24 and is never zero: a height
            // of 96 gets 24 extra lines, and a height of 100 gets 20.
            int rest = height % 24;
            int adding24 = 24 - rest;
            // Each padding line is width / 8 zero bytes, the same line width as the copy loop
            // below.
            byte[] add24linesZero = new byte[width / 8 * adding24];
            byte[] prntAdd24linesZero = new byte[printBW.length + add24linesZero.length];
            System.arraycopy(printBW, 0, prntAdd24linesZero, 0, printBW.length);
            System.arraycopy(add24linesZero, 0, prntAdd24linesZero, printBW.length, add24linesZero.length);
            int valHorizontalByte = width / 8;
            int totalLines = height + adding24;
            byte[] prntRasterData = new byte[(valHorizontalByte + 4) * totalLines];
            // The header repeats on every line, and its third byte carries the per-line byte
            // count.
            byte[] cmdPrintImage = {31, 16, (byte) valHorizontalByte, 0};
            // each line: 4-byte command followed by valHorizontalByte bytes of pixel data
            for (int i = 0; i < totalLines; i++) {
                // The stride is valHorizontalByte + 4 and each copy is valHorizontalByte bytes. For
                // a 384-pixel-wide bitmap (384 / 8 = 48 bytes per line), a 384x100 image gives
                // 4800 packed bytes, 20 padding lines, 120 total lines and a 6240-byte result.
                int position = i * (valHorizontalByte + 4);
                System.arraycopy(cmdPrintImage, 0, prntRasterData, position, 4);
                System.arraycopy(prntAdd24linesZero, i * valHorizontalByte, prntRasterData, 4 + position, valHorizontalByte);
            }
            result = prntRasterData;
        }

        return result;

    }

    public final class ShareReportTask extends AsyncTask<Void, Void, Boolean>{

        public ProgressWaitDialog dialog;
        /**
         * Filled in onPreExecute in page order; a null entry marks a page that could not be drawn.
         */
        private final ArrayList<Bitmap> bitmaps = new ArrayList<>();

        @Override
        public final void onPreExecute() {
            dialog = new ProgressWaitDialog(activity, getString(R.string.procesando), false);
            dialog.show();
            // The pages are drawn here, on the UI thread; the files are written in the background.
            // Page views are located by the tag "view" + position, so the adapter must tag its
            // pages that way. A page whose view is not found is logged and skipped later.
            for(int i = 0; i < pager.getAdapter().getCount(); i++) {
                final View view = pager.findViewWithTag("view" + i);
                Bitmap b = null;
                try {
                    b = Bitmap.createBitmap(view.getWidth(),
                            view.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(b));
                } catch (Exception ex2) {
                    Log.e("RemitosEntregaPreview", "sendImageEX " + ex2.toString());
                }
                bitmaps.add(b);
            }
        }

        @Override
        public final Boolean doInBackground(Void... voids) {
            boolean path = false;
            ArrayList<Uri> filesUrl = new ArrayList<>();
            // File names take the form remito_<nro>_<page>.jpeg; for remito 123 the first page
            // becomes remito_123_0.jpeg.
            final String fileName = "remito_" + remito.nro;

            // A page that could not be drawn is skipped, and sharing goes on with the remaining
            // pages.
            for(int i = 0; i < bitmaps.size(); i++) {
                final int pos = i;
                final String name = fileName + "_" + pos + ".jpeg";
                try {
                    Bitmap b = bitmaps.get(pos);
                    if (b == null) continue;
                    File file = DownloadStorage.getInstance(getApplicationContext()).prepareFile(name);
                    FileOutputStream outputStream = new FileOutputStream(file);
                    b.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    Uri uri;
                    // Up to API level 23 (M) a plain file URI is used; later levels get a content
                    // URI from the FileProvider whose authority is the package name plus
                    // ".fileprovider".
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        uri = Uri.fromFile(file);
                    } else {
                        uri = FileProvider.getUriForFile(
                                activity,
                                activity.getApplicationContext().getPackageName() + ".fileprovider",
                                file
                        );
                    }
                    filesUrl.add(uri);
                } catch (IOException eioe) {
                    Log.e("RemitosEntregaPreview", "sendImageIO " + eioe.toString());
                } catch (Exception ex2) {
                    Log.e("RemitosEntregaPreview", "sendImageEX " + ex2.toString());
                }
            }

            // The chooser is launched only when at least one page was written; its return arrives
            // in onActivityResult under REQ_CODE_SHARED.
            if (filesUrl.size() > 0) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("image/*");
                // The read grant lets the receiving app open the FileProvider content URIs.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                        String.format("Remito Entrega Nro. %s | %s",
                                remito.nro,
                                cliente.getName()));
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        String.format("Remito Entrega Nro. %s del cliente %s",
                                remito.nro,
                                cliente.getName()));
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesUrl);

                // The client's mail is preset as recipient only when it is not empty.
                if(!cliente.getMail().equals("")) {
                    shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{cliente.getMail()});
                }

                startActivityForResult(
                        Intent.createChooser(shareIntent, "Compartir vía"),
                        REQ_CODE_SHARED);
            }

            // The task reports success when any page file was written, even if other pages were
            // skipped.
            if (filesUrl.size() > 0) {
                path = true;
            }

            return path;
        }

        @Override
        public final void onPostExecute(Boolean path) {
            dialog.dismiss();
            // A false result means no page could be written, so the user is asked to retry.
            if (!path) {
                Toast.makeText(activity,
                        "No se pudo compartir. Intente nuevamente",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    public final class PrintReportTask extends AsyncTask<Void, Void, Boolean>{

        public ProgressWaitDialog dialog;

        @Override
        public final void onPreExecute() {
            // Like the share task, this dialog is built on the activity.
            dialog = new ProgressWaitDialog(activity, getString(R.string.enviando_reporte), false);
            dialog.show();
        }

        @Override
        public final Boolean doInBackground(Void... params) {
            // The value means "error": it starts true and becomes false only after the whole image
            // is written and flushed, so an IOException leaves it true.
            boolean result = true;

            try {
                // The stream is stored in the static field so onDestroy can close it together with
                // the socket.
                outputStream = socket.getOutputStream();
                // These mode bytes go out before the image data on every print.
                byte[] printformat = {0x1B, 0x21, 0x00};
                outputStream.write(printformat);

                View view = previewLayout;

                // The layout is drawn once per activity instance; later prints reuse the cached
                // image even if the preview has changed since.
                if (cachedBitmap == null) {
                    cachedBitmap =
                            Bitmap.createBitmap(view.getWidth(),
                                    view.getHeight(),
                                    Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(cachedBitmap);
                    view.draw(canvas);
                }

                // The printer bytes are built from the whole preview layout, not from the single
                // pages that the share task draws.
                byte[] fin = bitmapToPrinterBytes(cachedBitmap);

                outputStream.write(fin);
                outputStream.flush();
                result = false;
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            return result;
        }

        @Override
        public final void onPostExecute(Boolean isError) {
            dialog.dismiss();
            // isError is the doInBackground result, so the toast appears only when writing to the
            // printer failed.
            if (isError) {
                Toast.makeText(getApplicationContext(),
                        "No se puedo enviar el reporte",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
