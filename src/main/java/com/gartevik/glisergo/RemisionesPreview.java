/*
 * Shows a paged preview of a remission's product lines, built from extras of the launching intent,
 * and lets the user share the pages as JPEG images or print a rendered bitmap over a Bluetooth
 * socket. onCreate parses the product JSON, works out which columns apply and splits the products
 * into pages of 16 for RemitoPreviewAdapter. Sharing draws each pager page into a bitmap, writes
 * the files in ShareImagesTask and opens a chooser whose result (request 1987) sends the user
 * home. Printing starts when a result with request code 8960 arrives: the socket from BTDeviceList
 * goes into a static field that PrintPreviewTask writes to and onDestroy closes.
 */
package com.gartevik.glisergo;

import android.Manifest;
import android.app.Activity;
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
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.brideno.viewpagerarrowindicator.library.ViewPagerArrowIndicator;

import adaptadores.RemitoPreviewAdapter;
import adaptadores.StringViewUtils;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import dialogs.AppDialogs;
import dialogs.ProgressWaitDialog;
import helper.AppDatabase;
import helper.BTDeviceList;
import helper.DownloadStorage;
import helper.HelperApp;
import helper.ZoomLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.ProductMinModel;
import modelos.RemisionesModel;
import modelos.UsuarioModel;
import intents.IntentFactory;

public class RemisionesPreview extends AppCompatActivity {

    /**
     * Self reference for the anonymous listeners and inner tasks, where a bare this would name the
     * inner object.
     */
    public final RemisionesPreview activity = this;

    public RelativeLayout previewLayout;
    /**
     * Read from the share extra, defaulting to true; checked before ShareImagesTask is started.
     */
    public boolean shareEnabled;
    public RemisionesModel remision;
    public UsuarioModel user ;
    public ClienteModel client;
    public boolean fromList;
    /**
     * Selects the target of goBack: 0 opens home, 1 opens FichaActivity for the client, and any
     * other value just finishes.
     */
    public int homeMode;
    public ViewPager pager;
    public RemitoPreviewAdapter adapter;
    public Toolbar toolbar;

    /**
     * Bitmap of previewLayout captured by the first print and reused by later prints without being
     * redrawn.
     */
    public Bitmap snapshot;
    /**
     * Static, so the socket set in onActivityResult is reachable from PrintPreviewTask and shared
     * across instances; onDestroy closes it and sets it to null.
     */
    public static BluetoothSocket printerSocket;
    public static OutputStream printerStream;

    /**
     * Requested together with request code 1 in onCreate when write access is not yet granted.
     */
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_standard);

        // Phones are locked to portrait; the isTablet resource leaves tablets free to rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final Intent data = getIntent();

        // remision must be present, since its fields are read below; share defaults to true, home
        // to 0 and from to false when absent.
        remision = data.getParcelableExtra("remisiones");
        user = data.getParcelableExtra("usuario");
        client = data.getParcelableExtra("cliente");
        shareEnabled = data.getBooleanExtra("share", true);
        homeMode = data.getIntExtra("home", 0);
        fromList = data.getBooleanExtra("from", false);

        previewLayout = findViewById(R.id.idPreviewRecibo);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                goBack();
            }
        });

        final int isWrite = ContextCompat.checkSelfPermission(
                activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
        if (isWrite != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        }

        //REMITOS
        final ArrayList<ArrayList<ProductMinModel>> pagesModel = new ArrayList<>();
        // tempModels is the page being filled and iPage counts its items; see the split further
        // down.
        ArrayList<ProductMinModel> tempModels = new ArrayList<>();
        int iPage = 0;
        boolean hasImpuInt = false;
        boolean hasIva = false;
        boolean hasDescuentos = false;
        boolean hasAPBonifica = false;
        boolean hasCuotaMensual = false;

        final AppDatabase appDatabase = AppDatabase.getInstance(this);
        String empresa = remision.getEmpresa();
        // Extra query condition passed to getDiscounts: it stays empty when DTOAUTOCOMPARTIR is
        // enabled for the company, and otherwise restricts the lookup to that company.
        String cuotaMensualFlag = "";
        if (!appDatabase.isConfigEnabled("DTOAUTOCOMPARTIR", empresa)) {
            cuotaMensualFlag =  StringViewUtils.concat(" AND empresa=", empresa);
        }

        // The product lines are stored as a JSON array in the comprobante model; the same parsed
        // array is also handed whole to the adapter.
        final ProductMinModel[] models = new Gson().fromJson(remision.getComprobante2Model().json, ProductMinModel[].class);

        for (ProductMinModel model : models ) {
            // Both 0 and -1 count as no value, so a column flag turns on only when some line has
            // another amount.
            if (!hasImpuInt && (model.getImpinternos() != 0
                    && model.getImpinternos() != -1)) {
                hasImpuInt = true;
            }
            if (!hasIva && (model.getIva() != 0
                    && model.getIva() != -1)) {
                hasIva = true;
            }
            // A line has discounts when any of the first five values from getDiscounts is non-zero
            // or its own discount text is non-empty; once true, the lookup is skipped for later
            // lines.
            if (!hasDescuentos) {
                double[] descuentos = appDatabase
                        .getDiscounts(client, model.grupo_dto, empresa, cuotaMensualFlag, model.getDtocli(), model.getPrecli(), model.incremento, model.getBulto());
                if (descuentos[0] != 0 || descuentos[1] != 0 || descuentos[2] != 0 || descuentos[3] != 0 || descuentos[4] != 0 || !model.getDescuentos().equals("")) {
                    hasDescuentos = true;
                }
            }
            if (!hasCuotaMensual) {
                double[] descuentos = appDatabase
                        .getDiscounts(client, model.grupo_dto, empresa, cuotaMensualFlag, model.getDtocli(), model.getPrecli(), model.incremento, model.getBulto());
                // The sixth value of the same discount lookup sets the monthly-fee flag.
                hasCuotaMensual = descuentos[5] != 0;
            }
            if (!hasAPBonifica) {
                // The bonus column applies as soon as any line has apboni equal to 1.
                hasAPBonifica = model.getApboni().equals("1");
            }

            // Splits the products into pages of 16. The 17th model closes the first page and
            // starts the next, with iPage reset to 0 and then incremented, so 40 models give pages
            // of 16, 16 and 8.
            if (iPage < 16) {
                tempModels.add(model);
            } else {
                pagesModel.add(tempModels);
                tempModels = new ArrayList<>();
                tempModels.add(model);
                iPage = 0;
            }
            iPage++;
        }
        // Adds the last, possibly partial page; with no models this is one empty page, so the
        // adapter gets at least one page.
        pagesModel.add(tempModels);

        // Footer message for the company, read from the MJEREMISION config key.
        String mjeRemito = appDatabase.getConfigValue("MJEREMISION", empresa);

        pager = findViewById(R.id.pager);
        final ViewPagerArrowIndicator arrowIndicator = findViewById(R.id.viewPagerArrowIndicator);
        adapter = new RemitoPreviewAdapter(
                this,
                client,
                remision,
                user,
                pagesModel,
                hasImpuInt,
                hasIva,
                hasDescuentos,
                hasAPBonifica,
                mjeRemito,
                models
        );
        pager.setAdapter(adapter);
        // Every page stays loaded, so that the share captures them all.
        pager.setOffscreenPageLimit(adapter.getCount());
        arrowIndicator.setViewPager(pager);
        // The no-share dialog is skipped when the launching intent carries a showdialog extra,
        // whatever its value.
        if (!shareEnabled && !data.hasExtra("showdialog")) {
            new AppDialogs(activity).showNoShareDialog(remision.getPendiente());
        }
        // The hint is queued through two post calls, so it runs after the work already queued on
        // the arrow indicator and then on the toolbar, and only then looks up the action_home
        // view.
        arrowIndicator.post(new Runnable() {
            @Override
            public final void run() {
                toolbar.post(new Runnable() {
                    @Override
                    public void run() {
                        HelperApp.showHomeHint(
                                activity,
                                activity.findViewById(R.id.action_home)
                        );
                    }
                });
            }
        });
    }

    /**
     * Sends the preview to printerStream as a raster image. It returns true on failure, so its
     * Boolean means that an error happened, not success.
     */
    public final class PrintPreviewTask extends AsyncTask<Void, Integer, Boolean> {
        public ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(
                    getApplicationContext(), getString(R.string.enviando_reporte), false
            );
            progressDialog.show();
        }

        @Override
        public final Boolean doInBackground(Void... unx) {
            try {
                // printerSocket must already be set by onActivityResult before execute; the stream
                // is kept in the static field so onDestroy can close it.
                printerStream = printerSocket.getOutputStream();
                // Bytes 27, 33, 0 are ESC ! with n = 0, which selects the printer's default
                // character mode before the image is sent.
                printerStream.write(new byte[]{27, 33, 0});

                final View view = previewLayout;

                // Draws previewLayout at its current size into an ARGB bitmap, only on the first
                // print.
                if (snapshot == null) {
                    snapshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(snapshot);
                    view.draw(canvas);
                }
                final byte[] data = toEscPosBytes(snapshot);
                printerStream.write(data);
                printerStream.flush();
                // false means no error; an IOException from the socket or stream returns true, and
                // onPostExecute then shows the failure toast.
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return true;
            }
        }

        @Override
        public final void onPostExecute(Boolean aBool) {
            progressDialog.dismiss();
            if (aBool) {
                Toast.makeText(
                        getApplicationContext(), "No se puedo enviar el reporte", Toast.LENGTH_LONG
                ).show();
            }
        }
    }

    /**
     * Converts a bitmap into 1-bit rows, each with a 4-byte header in front, and returns null for
     * a null bitmap. Height grows by 24 - height % 24 blank rows. For example, a 384 x 100 image
     * gets 20 rows with line = 48, so data holds 120 * 52 = 6240 bytes.
     */
    public static byte[] toEscPosBytes(Bitmap bmpOriginal)
    {
        byte[] data = null;
        if (bmpOriginal != null) {
            int width;
            int height;
            height = bmpOriginal.getHeight();
            width = bmpOriginal.getWidth();

            // argb holds the pixels row by row; bytes gets one 0 or 1 per pixel, in the same
            // order.
            int[] argb = new int[width * height];
            byte[] bytes = new byte[width * height];
            bmpOriginal.getPixels(
                    argb, 0, width, 0, 0, width, height
            );

            int[] y     = new int[width * height];
            int[] cgcb  = new int[width * height];

            int halfWidth = width / 2;
            int index;
            index = 0;
            int r;
            int g;
            int b;
            int gray;
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    r = (argb[index] & 0x00ff0000) >> 16;
                    g = (argb[index] & 0x0000ff00) >> 8;
                    b = argb[index] & 0x000000ff;

                    // Luma from 8-bit RGB. Here + binds before >>, so the weighted sum is shifted
                    // first and then offset by 16: black gives 16 and white gives 219 + 16 = 235.
                    gray  = ( 66 * r + 129 * g + 25 * b + 128 >> 8) + 16;
                    if (gray < 0) {
                        gray = 0;
                    }
                    else if (gray > 255) {
                        gray = 255;
                    }
                    // The byte cast turns 128 and above negative, so only gray values 16 to 127
                    // yield 1, a dark dot. Black (16) gives 1, while white (235) becomes -21 and
                    // gives 0.
                    bytes[index] = (byte) ((byte) gray > 0 ? 1 : 0);
                    index++;
                }
            }

            // Packs eight pixels per byte, most significant bit first: multiplier counts down from
            // 7 to 0, and every eighth pixel (i % 8 == 7) stores the finished byte.
            byte[] lote = new byte[bytes.length / 8];
            byte value = 0;
            int lByte = 0;
            byte multiplier = 7;
            for (int i = 0; i < (bytes.length); i++) {
                value += (byte) (bytes[i] << multiplier);
                multiplier--;
                if (multiplier < 0) {
                    multiplier = 7;
                }
                if (i % 8 == 0x7) {
                    lote[lByte] = value;
                    lByte++;
                    value = 0;
                }
            }
            if (multiplier != 7) {
                lote[lByte] = value;
            }

            // Rows needed to reach the next multiple of 24; a height that is already a multiple
            // still gets a full 24 rows.
            int missPixels = 24 - height % 24;
            int line = width / 8;
            // Padding rows are zero bytes, width / 8 bytes per row.
            byte[] missBytes = new byte[line * missPixels];

            byte[] imgBytes = new byte[lote.length + missBytes.length];

            System.arraycopy(lote, 0, imgBytes, 0, lote.length);
            System.arraycopy(missBytes, 0, imgBytes, lote.length, missBytes.length);

            height += missPixels;
            // data is sized with a stride of 4 + line per row, and the loop writes with the same
            // stride, copying line bytes per row.
            data = new byte[height * (3 + 1 + line)];
            // Written in front of every row, with the row's byte count as its third byte.
            byte[] header = new byte[] {0x1F, 0x10, (byte)line, 0x0};
            // Rows are copied as lines of width / 8 bytes (4-byte header + line bytes each)
            for (int i = 0 ; i < height; i++) {
                System.arraycopy(header, 0, data, i * (4 + line), header.length);
                System.arraycopy(imgBytes, i * line, data, 4 + i * (4 + line), line);
            }
        }
        return data;
    }

    /**
     * Shares every pager page as a JPEG through ACTION_SEND_MULTIPLE; its result is true when at
     * least one file was written.
     */
    public final class ShareImagesTask extends AsyncTask<Void, Void, Boolean> {
        public ProgressWaitDialog progressDialog;
        private final ArrayList<Bitmap> bitmaps = new ArrayList<>();

        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(
                    activity, getString(R.string.procesando), false
            );
            progressDialog.show();
            // The pages are drawn here, on the UI thread; the files are written in the background.
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                // Pages are looked up by the tags view0, view1 and so on; if creating or drawing
                // the bitmap throws, null is added, so list indices still match page numbers.
                View view = pager.findViewWithTag("view" + i);
                Bitmap bitmap = null;
                try {
                    bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                } catch (Exception ex) {
                    StringViewUtils.logError(ex, new StringBuilder("sendImageEX "), "RemisionesPreview");
                }
                bitmaps.add(bitmap);
            }
        }

        @Override
        public final Boolean doInBackground(Void... voids) {
            final ArrayList<Uri> uris = new ArrayList<>();
            // Each file is named from the remission number and page index, for example
            // remision_123_0.jpeg for the first page of number 123.
            final String fileName = "remision_" + remision.getNumero();

            for (int i = 0; i < bitmaps.size(); i++) {
                final String sufijo = fileName + "_" + i +".jpeg";
                try {
                    Bitmap bitmap = bitmaps.get(i);
                    // Pages that failed to draw are skipped, so there can be fewer files than
                    // pages.
                    if (bitmap == null) continue;

                    Uri uriTemp;
                    File output2 = DownloadStorage.getInstance(
                            getApplicationContext()
                    ).prepareFile(sufijo);
                    FileOutputStream fout = new FileOutputStream(output2);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    fout.flush();
                    fout.close();
                    // Above API 23, a content Uri from the authority packageName.fileprovider is
                    // used, because file Uris cannot be handed to other apps there; older versions
                    // use a plain file Uri.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        uriTemp = FileProvider.getUriForFile(
                                activity,
                                activity.getApplicationContext()
                                        .getPackageName() + ".fileprovider",
                                output2);
                    } else {
                        uriTemp = Uri.fromFile(output2);
                    }
                    uris.add(uriTemp);

                } catch (IOException eIO) {
                    Log.e("RemisionesPreview", "sendImageIO " + eIO.toString());
                } catch (Exception ex) {
                    StringViewUtils.logError(ex, new StringBuilder("sendImageEX "), "RemisionesPreview");
                }
            }
            if (uris.size() > 0) {
                Intent intent = IntentFactory.create(
                        Intent.ACTION_SEND_MULTIPLE,
                        "image/*", 1
                );
                intent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        String.format("Remito Nro. %s | %s", remision.getNumero(), client.getName())
                );
                intent.putExtra(
                        Intent.EXTRA_TEXT,
                        String.format("Remito Nro. %s del cliente %s", remision.getNumero(), client.getName())
                );
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                // The client's mail is added as a recipient only when it is non-empty.
                if (!client.getMail().equals("")) {
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                            client.getMail()
                    });
                }
                // Request code 1987 makes onActivityResult open the home screen once the chooser
                // returns.
                startActivityForResult(Intent.createChooser(intent, "Compartir vía"), 1987);
            }
            return (uris.size() > 0);
        }

        @Override
        public final void onPostExecute(Boolean aBool) {
            progressDialog.dismiss();
            if (!aBool) {
                Toast.makeText(activity, "No se pudo compartir. Intente nuevamente", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 8960, only RESULT_OK proceeds: it takes the socket left in
        // BTDeviceList.socket and starts printing, or shows a toast when there is none.
        if (requestCode == 8960) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    printerSocket = BTDeviceList.socket;
                    if (printerSocket != null) {
                        new PrintPreviewTask().execute();
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                "No se puedo enviar el reporte",
                                Toast.LENGTH_LONG
                        ).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(
                            getApplicationContext(),
                            "No se puedo enviar el reporte",
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        } else if (requestCode == 1987) {
            //FIN COMPARTIR
            HelperApp.openHome(
                    this,
                    HelperApp.getScreenType(
                            this, user
                    ),
                    "",
                    user
            );
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recibo_preview, menu);

        // The print item is hidden in every case.
        menu.findItem(R.id.action_print).setVisible(false);
        // When opened from a list, share and home are hidden and close is shown.
        if (fromList) {
            StringViewUtils.setMenuItemsVisible(menu, R.id.action_share, false, R.id.action_home, false);
            menu.findItem(R.id.action_close).setVisible(true);
        } else {
            StringViewUtils.setMenuItemsVisible(menu, R.id.action_new, true, R.id.action_new_same, true);
        }

        // With the alternate home in use, the home item is turned into a return-to-task item.
        if (HelperApp.usesAlternateHome(this)) {
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
        }

        StringViewUtils.setMenuItemsVisible(menu, R.id.action_new, false, R.id.action_new_same, false);
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back goes through goBack, so homeMode picks where the user lands.
            case KeyEvent.KEYCODE_BACK:
                goBack();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void goBack() {
        switch (homeMode) {
            case 0:
                HelperApp.openHome(
                        this,
                        HelperApp.getScreenType(
                                this, user
                        ),
                        "",
                        user
                );
                break;
            case 1:
                // Returns to the client's FichaActivity with the same user and client, and
                // finishes this preview.
                final Intent intent = new Intent(this, FichaActivity.class);
                intent.putExtra("usuario", user);
                intent.putExtra("cliente", client);
                startActivity(intent);
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Any menu selection first resets the zoom of the adapter's zoom layout, if it has one.
        final ZoomLayout zoomLayout = adapter.zoomLayout;
        if (zoomLayout != null) {
            zoomLayout.resetZoom();
        }

        switch (id) {
            case R.id.action_print:
                // Print opens the connectivity dialog instead of printing directly.
                new AppDialogs(activity).showConnectivityDialog();
                break;
            case R.id.action_home:
                if (HelperApp.usesAlternateHome(this)) {
                    HelperApp.openAlternateHome(
                            this, user
                    );
                } else {
                    HelperApp.openHome(
                            this,
                            HelperApp.getScreenType(
                                    this, user
                            ),
                            "",
                            user
                    );
                }
                break;
            case R.id.action_close:
                finish();
                break;
            case R.id.action_share:
                // When sharing is disabled, the toast fills the format string with "el remito".
                if (shareEnabled) {
                    new ShareImagesTask().execute();
                } else {
                    Toast.makeText(
                            this,
                            String.format("No es posible compartir si %s no se ha enviado", "el remito"),
                            Toast.LENGTH_LONG
                    ).show();
                }
                break;
            case R.id.action_new:
                // Starts a new flow from the client list, with redirect 100 and isacopio false,
                // and closes the preview.
                final Intent intent = new Intent(this, ClienteLista.class);
                intent.putExtra("usuario", user);
                intent.putExtra("redirect", 100);
                intent.putExtra("isacopio", false);
                startActivity(intent);
                finish();
                break;
            case R.id.action_pendiente_aut:
                final Intent autorizar = new Intent(this, PedidosAutorizacion.class);
                autorizar.putExtra("usuario", user);
                startActivity(autorizar);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // The socket is closed first, then cleared so that a later instance does not reuse it,
            // and then its stream is closed.
            if (printerSocket != null) {
                printerSocket.close();
                printerSocket = null;
                if (printerStream != null) {
                    printerStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
