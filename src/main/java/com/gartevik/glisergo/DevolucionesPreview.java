/*
 * Shows a return document as a paged preview and lets the user share it as images or print it over
 * Bluetooth. onCreate reads the return, customer and user from the launching Intent and parses the
 * return's product lines from JSON. It scans those lines to decide which optional columns to show,
 * splits them into pages of sixteen and hands them to PedidoPreviewAdapter2 for the ViewPager.
 * ShareTask renders each page to a JPEG and opens a share chooser. When the device-list screen
 * returns OK, PrintTask rasterises the preview layout with adivinarImagen and writes it to the
 * socket taken from BTDeviceList. The static socket and stream are shared between PrintTask and
 * onDestroy, which closes them.
 */
package com.gartevik.glisergo;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.brideno.viewpagerarrowindicator.library.ViewPagerArrowIndicator;

import adaptadores.UiHelpers;
import adaptadores.PedidoPreviewAdapter2;
import adaptadores.StringViewUtils;
import app.async.TourRunner;
import androidx.core.app.ActivityCompat;
import dialogs.AppDialogs;
import dialogs.ProgressWaitDialog;
import androidx.core.content.ContextCompat;
import helper.AppDatabase;
import helper.BTDeviceList;
import helper.DownloadStorage;
import helper.HelperApp;
import helper.ZoomLayout;
import intents.IntentFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import modelos.DevolucionesModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

public class DevolucionesPreview extends AppCompatActivity {

    /**
     * Request code checked in onActivityResult; a matching OK result starts printing.
     */
    private static final int REQUEST_CONNECT_BT = 8960;
    /**
     * Request code for the share chooser; any result for it sends the user back to the home
     * screen.
     */
    private static final int REQUEST_SHARE = 1987;

    // Storage Permissions variables
    public static final String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    /**
     * Static, so they outlive a single activity instance; PrintTask sets the stream and onDestroy
     * closes it.
     */
    public static OutputStream bluetoothOutputStream;
    public static BluetoothSocket bluetoothSocket;
    /**
     * Lets the inner tasks and anonymous listeners reach the activity as a context.
     */
    public final DevolucionesPreview activity = this;
    public DevolucionesModel devolucion;
    public ClienteModel cliente;
    public UsuarioModel usuario;
    /**
     * Defaults to true when the extra is missing; when false, sharing is refused and a no-share
     * dialog may be shown.
     */
    public boolean share;
    /**
     * Chooses the back target in navigateBack: 0 opens the home screen, 1 opens the customer
     * sheet, any other value just finishes.
     */
    public int home;
    /**
     * When true, the menu shows only Close; otherwise it offers the two "new" actions.
     */
    public boolean from;
    public Toolbar toolbar;
    public RelativeLayout previewLayout;
    public ViewPager pager;
    /**
     * Drawn once from previewLayout on the first print and reused by later prints.
     */
    public Bitmap previewBitmap;
    public PedidoPreviewAdapter2 adapter;

    // Converts the bitmap into 1-bit pixel rows, each prefixed with a 4-byte printer raster header
    public static byte[] adivinarImagen(Bitmap d) {
        // Stays null when the bitmap is null, so callers get null rather than an empty array.
        byte[] data = null;
        if (d != null) {
            int w = d.getWidth(), h = d.getHeight();
            int size = w * h;
            int[] pix = new int[size];
            byte[] dst = new byte[size];
            // Copies all pixels row by row into pix, so index p walks rows top to bottom and
            // columns left to right.
            d.getPixels(pix, 0, w, 0, 0, w, h);
            int[] argb_arr = new int[size];
            int[] grayPixels = new int[size];
            int r = w / 2;
            int p = 0;
            for (int row = 0; row < h; row++) {
                for (int col = 0; col < w; col++) {
                    int pixel = pix[p];
                    // Mixes the green, red and top (alpha) bytes of the ARGB pixel through
                    // UiHelpers.computeLinear, then shifts right by 8 and adds 16.
                    int y = (UiHelpers.computeLinear((pixel & 0xff00) >> 8, 25,
                            ((pixel & 0xff0000) >> 16) * 129 + ((pixel & ~0xffffff) >> 24) * 66, 128) >> 8) + 16;
                    // Clamps the level to 0..255 before it is turned into a single bit per pixel
                    // in dst.
                    y = y < 0 ? 0 : y > 255 ? 255 : y;
                    dst[p++] = (byte) (((byte) y) > 0 ? 1 : 0);
                }
            }
            // Eight pixels per byte, so for a 384x100 bitmap this holds 38400 / 8 = 4800 bytes.
            byte[] v = new byte[size / 8];
            byte s = 0;
            int i = 7;
            int j = 0;
            for (int u = 0; u < size; u++) {
                // Packs bits most significant first: the first pixel of each group of eight lands
                // in bit 7.
                s += (byte) (dst[u] << i);
                i--;
                if (i < 0) {
                    i = 7;
                }
                // Every eighth pixel completes a byte, which is stored and the accumulator reset.
                if (u % 8 == 7) {
                    v[j++] = s;
                    s = 0;
                }
            }
            if (i != 7) v[j] = s;
            // Pads the height up to a multiple of 24. For h = 100, 100 % 24 = 4 gives 20 pad rows
            // and 120 rows in all; for h = 96 a full 24 blank rows are still added.
            int padRows = 24 - h % 24;
            // The pad rows are zero bytes, so they print blank; each is sized at 48 bytes.
            byte[] extra = new byte[48 * padRows];
            byte[] fox = new byte[v.length + extra.length];
            System.arraycopy(v, 0, fox, 0, v.length);
            System.arraycopy(extra, 0, fox, v.length, extra.length);
            // lf is the length of one output line: w / 8 bytes of pixels plus the 4-byte header,
            // which is 52 when w is 384.
            int lf = w / 8 + 4;
            int rows = h + padRows;
            data = new byte[lf * rows];
            byte[] m = {
                    (byte) 0x1f, (byte) 0x10, (byte) (w / 8), (byte) 0
            };
            // Each output line repeats the same 4-byte header and then 48 bytes of bitmap. The
            // fixed stride of 52 and row size of 48 agree with lf and w / 8 only when the bitmap
            // is 384 pixels wide.
            for (int u = 0; u < rows; u++) {

                System.arraycopy(m, 0, data, u * 52, 4);


                System.arraycopy(fox, u * 48, data, u * 52 + 4, 48);
            }
        }

        return data;
    }

    @Override
    public void onActivityResult(int r, int u, Intent e) {

        super.onActivityResult(r, u, e);
        // Only an OK result for the connect request prints. The socket is read from BTDeviceList's
        // static field rather than from the Intent.
        if (r == REQUEST_CONNECT_BT && u == RESULT_OK) {
            try {
                bluetoothSocket = BTDeviceList.socket;
                if (bluetoothSocket != null) {
                    new PrintTask().execute();
                } else {
                    Toast.makeText(this.getApplicationContext(), "No se puedo enviar el reporte", Toast.LENGTH_LONG).show();
                }
            } catch (Exception i) {
                i.printStackTrace();
                Toast.makeText(this.getApplicationContext(), "No se puedo enviar el reporte", Toast.LENGTH_LONG).show();
            }
        } else if (r == REQUEST_SHARE) {
            // The share chooser's result is not inspected, so returning from it by any path goes
            // home.
            HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_standard);
        // Phones are locked to portrait; tablets may rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent i = getIntent();
        devolucion = i.getParcelableExtra("devoluciones");
        usuario = i.getParcelableExtra("usuario");
        cliente = i.getParcelableExtra("cliente");
        // Missing extras fall back to share = true, home = 0 and from = false.
        share = i.getBooleanExtra("share", true);
        home = i.getIntExtra("home", 0);
        from = i.getBooleanExtra("from", false);
        previewLayout = findViewById(R.id.idPreviewRecibo);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        // Check permission
        int checkWritePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        // Requests both storage permissions when write access is missing. The request runs
        // alongside the rest of onCreate and does not wait for the answer.
        if (checkWritePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1);
        }

        ArrayList<List<ProductMinModel>> allProducts = new ArrayList<>();
        List<ProductMinModel> pedido = new ArrayList<>();
        AppDatabase db = AppDatabase.getInstance(this);
        String query = "";
        String allowedCompanies = usuario.getPermisos().codigoempresa;
        //is dto based on only company or all products?
        boolean isDiscountBasedOnEmpresa = db.isConfigEnabled("DTOAUTOCOMPARTIR", allowedCompanies);
        // Unless the DTOAUTOCOMPARTIR setting is on for the user's companies, discount lookups are
        // restricted with an extra empresa filter.
        if (!isDiscountBasedOnEmpresa) {
            query = StringViewUtils.concat(" AND empresa=", allowedCompanies);
        }

        // Product lines are stored as a JSON array in the return's comprobante model.
        ProductMinModel[] allProductMinModels = new Gson().fromJson(devolucion.getComprobante2Model().json, ProductMinModel[].class);
        boolean showImpInternos = false;
        boolean showBonificacion = false;
        boolean showDescuento = false;
        int index = 0;
        boolean showProductoBaseOffer = false;
        boolean showAcopioItem = false;

        // Each show flag only latches: once true it is no longer re-evaluated, so the two database
        // discount lookups stop for later lines once their flags are set.
        for (ProductMinModel line : allProductMinModels) {

            if (!showImpInternos) {
                showImpInternos = line.getImpinternos() != 0 && line.getImpinternos() != -1;
            }
            if (!showBonificacion) {
                showBonificacion = line.getIva() != 0 && line.getIva() != -1;
            }
            if (!showDescuento) {
                double[] discountLevels = db.getDiscounts(cliente, line.grupo_dto, usuario.getPermisos().codigoempresa, query, line.getDtocli(), line.getPrecli(), line.incremento, line.getBulto());
                // Discounts are shown when any of the first five discount levels is non-zero or
                // the line carries a non-empty descuentos string.
                showDescuento = !(discountLevels[0] == 0 && discountLevels[1] == 0 && discountLevels[2] == 0 && discountLevels[3] == 0 && discountLevels[4] == 0 && line.getDescuentos().equals(""));
            }
            if (!showAcopioItem) {
                showAcopioItem = (db.getDiscounts(cliente, line.grupo_dto, usuario.getPermisos().codigoempresa, query, line.getDtocli(), line.getPrecli(), line.incremento, line.getBulto())[5] != 0);
            }
            if (!showProductoBaseOffer) {
                showProductoBaseOffer = line.getApboni().equals("1");
            }
            // Pages hold 16 lines: the seventeenth line closes the current page and starts a new
            // one. With 40 lines this gives pages of 16, 16 and 8.
            if (index < 16) {
                pedido.add(line);
            } else {
                allProducts.add(pedido);
                index = 0;
                pedido = new ArrayList<>();
                pedido.add(line);
            }
            index++;
        }
        // Always adds the last page, so an empty JSON array still yields one empty page.
        allProducts.add(pedido);

        pager = findViewById(R.id.pager);
        final ViewPagerArrowIndicator arrowIndicator = findViewById(R.id.viewPagerArrowIndicator);

        // showAcopioItem is not passed to the adapter.
        adapter = new PedidoPreviewAdapter2(this, cliente, devolucion, usuario, allProducts, showImpInternos, showBonificacion, showDescuento, showProductoBaseOffer);
        pager.setAdapter(adapter);
        // Every page stays loaded, so that the share captures them all.
        pager.setOffscreenPageLimit(adapter.getCount());
        arrowIndicator.setViewPager(pager);

        // A return that cannot be shared gets the no-share dialog, unless the caller passed a
        // showdialog extra.
        if (!share && !i.hasExtra("showdialog")) {
            new AppDialogs(activity).showNoShareDialog(devolucion.getPendiente());
        }

        // The nested posts queue the tour on the UI thread behind pending layout work, so it
        // starts after the indicator and toolbar are laid out.
        arrowIndicator.post(new Runnable() {
            @Override
            public void run() {
                toolbar.post(new TourRunner(5, activity));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recibo_preview, menu);
        // Print is always hidden here, so printing is reached only through the Bluetooth result
        // path.
        menu.findItem(R.id.action_print).setVisible(false);
        if (from) {
            StringViewUtils.setMenuItemsVisible(menu, R.id.action_share, false, R.id.action_home, false);
            menu.findItem(R.id.action_close).setVisible(true);
        } else {
            StringViewUtils.setMenuItemsVisible(menu, R.id.action_new, true, R.id.action_new_same, true);
        }
        // In alternate-home mode the home item is relabelled as a return-to-task action.
        if (HelperApp.usesAlternateHome(this)) {
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The stream is closed only when a socket existed; the socket field is cleared but the
            // stream field keeps its reference.
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
                bluetoothSocket = null;
                if (bluetoothOutputStream != null) {
                    bluetoothOutputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Navigates according to home, then still passes the key to the default handling.
            navigateBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Resets any page zoom before every menu action, so a later capture is not taken while
        // zoomed.
        ZoomLayout zoomLayout = adapter.zoomLayout;
        if (zoomLayout != null) {
            zoomLayout.resetZoom();
        }
        switch (id) {
            case R.id.action_home:
                if (HelperApp.usesAlternateHome(this)) {
                    HelperApp.openHome(this, usuario);
                } else {
                    HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
                }
                break;
            case R.id.action_share:
                // Sharing is blocked, with a toast, when the launching screen passed share =
                // false.
                if (share) {
                    new ShareTask().execute();
                } else {
                    Toast.makeText(this, "No es posible compartir si el pedido no se ha enviado", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.action_pendiente_aut:
                Intent pedidos = new Intent(this, PedidosAutorizacion.class);
                pedidos.putExtra("usuario", usuario);
                startActivity(pedidos);
                // Each action that opens another screen here also finishes this preview.
                finish();
                break;
            case R.id.action_print:
                new AppDialogs(activity).showConnectivityDialog();
                break;
            case R.id.action_new:
                Intent cliente = new Intent(this, ClienteLista.class);
                cliente.putExtra("usuario", usuario);
                // Asks the customer list to route with redirect code 100 and marks the new
                // document as not acopio.
                cliente.putExtra("redirect", 100);
                cliente.putExtra("isacopio", false);
                startActivity(cliente);
                finish();
                break;
            case R.id.action_new_same:
                Intent lista = new Intent(this, ComprobantesPreviews.class);
                lista.putExtra("cliente", this.cliente);
                lista.putExtra("usuario", usuario);
                lista.putExtra("tipo", "Tipo devolucion");
                startActivity(lista);
                finish();
                break;
            case R.id.action_close:
                this.finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void navigateBack() {
        switch (home) {
            case 0:
                // Unlike the other branches, this one leaves the preview open in the back stack.
                HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
                break;
            case 1:
                Intent intent = new Intent(this, FichaActivity.class);
                intent.putExtra("usuario", usuario);
                intent.putExtra("cliente", cliente);
                startActivity(intent);
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Must start on the UI thread: onPreExecute draws the pager's page views, and doInBackground
     * only writes the resulting bitmaps.
     */
    public final class ShareTask extends AsyncTask<Void, Void, Boolean> {

        public ProgressWaitDialog progressDialog;
        /**
         * One entry per page in pager order; a null entry marks a page that could not be drawn.
         */
        private final ArrayList<Bitmap> bitmaps = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressWaitDialog(activity, getString(R.string.procesando), false);
            progressDialog.show();
            // The pages are drawn here, on the UI thread; the files are written in the background.
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                // Pages are found by the tag "view" plus their index, which the adapter must set.
                // Because all pages are kept loaded, every tag can be found.
                View view = pager.findViewWithTag("view" + i);
                Bitmap b = null;
                try {
                    b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(b));
                } catch (Exception e) {
                    StringViewUtils.logError(e, new StringBuilder("sendImageEX "), "DevolucionesPreview");
                    b = null;
                }
                bitmaps.add(b);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            ArrayList<Uri> arrayList = new ArrayList<>();
            String name = "devolucion_" + devolucion.getId();

            for (int i = 0; i < bitmaps.size(); i++) {
                Uri u;
                Bitmap b = bitmaps.get(i);
                // Skipped pages keep their index in later file names, so file numbers still match
                // page numbers.
                if (b == null)
                    continue;
                String fileName = name + "_" + i + ".jpeg";
                try {
                    // Files are named devolucion_<id>_<page>.jpeg; reusing an id writes to the
                    // same names again.
                    File folder = DownloadStorage.getInstance(DevolucionesPreview.this.getApplicationContext()).prepareFile(fileName);
                    String filepath = folder.toString();

                    FileOutputStream out = new FileOutputStream(folder);

                    // Compress into jpeg format image at 100% quality
                    b.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    out.flush();
                    out.close();

                    // Locate the image to Share
                    File imagelocation = new File(filepath);

                    // Get the URI from File Object
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        u = Uri.fromFile(imagelocation);
                    } else {
                        u = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", imagelocation);
                    }


                    arrayList.add(u);
                } catch (IOException e) {
                    Log.e("DevolucionesPreview", "sendImageIO " + e.toString());
                } catch (Exception e) {
                    StringViewUtils.logError(e, new StringBuilder("sendImageEX "), "DevolucionesPreview");
                }
            }

            // The chooser opens only if at least one page was written; otherwise the user sees the
            // failure toast.
            if (arrayList.size() > 0) {

                Intent sharingIntent = IntentFactory.create("android.intent.action.SEND_MULTIPLE", "image/*", 1);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("Devolución Nro. %s | %s", devolucion.getId(), cliente.getName()));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, String.format("Devolución Nro. %s del cliente %s", devolucion.getId(), cliente.getName()));
                sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList);
                // The customer's mail address is pre-filled as recipient only when it is not
                // empty.
                if (!cliente.getMail().equals(""))
                    sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{cliente.getMail()});

                Intent chooserIntent = Intent.createChooser(sharingIntent, "Compartir vía");
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);
                // Grants read and write access on every image Uri to each app that can handle the
                // chooser, so the receiving app can open the content Uris.
                for (Uri uri : arrayList) {
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                startActivityForResult(chooserIntent, REQUEST_SHARE);
            }

            // True when at least one image was attached, which suppresses the failure toast.
            return arrayList.size() > 0;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progressDialog.dismiss();
            if (!aBoolean) {
                Toast.makeText(activity, "No se pudo compartir. Intente nuevamente", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Expects bluetoothSocket to be set and connected before execute; onActivityResult checks it
     * for null first.
     */
    public final class PrintTask extends AsyncTask<Void, Void, Boolean> {

        public ProgressWaitDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressWaitDialog(activity, getString(R.string.enviando_reporte), false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean error = false;

            try {
                // Stored in the static field so onDestroy can close it with the socket.
                bluetoothOutputStream = bluetoothSocket.getOutputStream();
                // A three-byte command sent before the image; its meaning is defined by the
                // printer.
                byte[] format = new byte[3];
                format[0] = 27;
                format[1] = 33;
                format[2] = 0;
                bluetoothOutputStream.write(format);

                //get layout that needs to be printed
                RelativeLayout printableLayout = previewLayout;

                // The layout is drawn only on the first print; later prints reuse the cached
                // bitmap even if the preview changed.
                if (previewBitmap == null) {
                    previewBitmap = Bitmap.createBitmap(printableLayout.getWidth(), printableLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    printableLayout.draw(new Canvas(previewBitmap));
                }
                byte[] buff = adivinarImagen(previewBitmap);
                bluetoothOutputStream.write(buff);
                bluetoothOutputStream.flush();

            } catch (IOException e) {
                error = true;
                e.printStackTrace();
            }

            // The result means "failed", the reverse of ShareTask: true only when an IOException
            // occurred.
            return error;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progressDialog.dismiss();
            // Shows the failure toast only when doInBackground reported an IOException.
            if (aBoolean) {
                Toast.makeText(DevolucionesPreview.this.getApplicationContext(), "No se puedo enviar el reporte", Toast.LENGTH_LONG).show();
            }
        }
    }

}
