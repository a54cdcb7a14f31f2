/*
 * Shows a customer's summary of receipts as pages in a ViewPager and shares those pages as JPEG
 * images. onCreate reads the receipt list, the customer, the user and the summary strings from the
 * launching Intent, groups the items into pages and hands them to ComprobantePagerAdapter, keeping
 * every page loaded. The share menu item runs ShareImagesTask. It draws each page view to a bitmap
 * on the UI thread, writes the bitmaps to files in the background and opens a chooser. Coming back
 * from the chooser through onActivityResult sends the user to Main and closes this screen.
 */
package com.gartevik.glisergo;

import androidx.core.app.ActivityCompat;

import adaptadores.ComprobantePagerAdapter;
import adaptadores.StringViewUtils;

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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.brideno.viewpagerarrowindicator.library.ViewPagerArrowIndicator;

import dialogs.ProgressWaitDialog;

import helper.DownloadStorage;
import helper.HelperApp;

import intents.IntentFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import modelos.ClienteModel;
import modelos.ComprobanteResumenModel;
import modelos.UsuarioModel;


public class ComprobantesResumenesPreview extends AppCompatActivity
{
    /**
     * Both permissions are requested together in onCreate, but only when write access is not
     * already granted.
     */
    public static final String[] PERMISSIONS = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    public ArrayList<ComprobanteResumenModel> comprobantes;
    public UsuarioModel usuario;
    public ClienteModel cliente;
    /**
     * Lets the inner task and its callbacks pass the activity as a Context without writing the
     * outer-class qualifier.
     */
    public final ComprobantesResumenesPreview self = this;

    /**
     * Set in onCreate and read by ShareImagesTask to find the page views, so sharing depends on
     * onCreate having attached the adapter.
     */
    public ViewPager pager;

    /**
     * Runs in three phases. onPreExecute captures bitmaps on the UI thread, doInBackground writes
     * the files and builds the share chooser, and onPostExecute closes the dialog. The Boolean
     * result is true only when at least one page produced a file Uri.
     */
    public final class ShareImagesTask extends AsyncTask<Void, Void, Boolean> {
        public ProgressWaitDialog loadingDialog;
        private ArrayList<Bitmap> bitmaps;

        @Override // android.os.AsyncTask
        public final void onPreExecute() {
            this.loadingDialog = new ProgressWaitDialog(self, getString(R.string.procesando), true);
            this.loadingDialog.show();
            // Draw every page of the pager on the UI thread; the files are written in the background
            this.bitmaps = new ArrayList<>();
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                // Pages are found by the tag "view" plus their index, so the adapter must tag each
                // page view that way. A missing view or a zero-sized view throws inside the try
                // and is recorded as a null bitmap.
                View view = pager.findViewWithTag("view" + i);
                Bitmap bitmap = null;
                try {
                    bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                }
                catch (Exception e2) {
                    bitmap = null;
                    StringViewUtils.logError(e2, new StringBuilder("sendImageEX "), "PresupuestoPreview");
                }
                // A null entry is added for a failed page, so the list index still equals the page
                // index used in the file name.
                this.bitmaps.add(bitmap);
            }
        }

        @Override
        public final Boolean doInBackground(Void... params) {
            ArrayList<Uri> uris = new ArrayList<>();
            // Write every drawn page to a JPEG file and collect its Uri
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap bitmap = bitmaps.get(i);
                // Skipped pages leave gaps in the numbering: if only pages 0 and 2 drew, the files
                // are cuenta_corriente_0 and cuenta_corriente_2.
                if (bitmap == null) continue;
                // File names depend only on the page index, so every share uses the same names.
                String name = "cuenta_corriente_" + i + ".jpeg";
                try {
                    File file = DownloadStorage.getInstance(getApplicationContext()).prepareFile(name);
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.flush();
                    } finally {
                        fileOutputStream.close();
                    }
                    // Up to API 23 a plain file Uri is used. Newer versions get a FileProvider
                    // content Uri whose authority is the package name plus ".fileprovider", which
                    // must match a declared provider.
                    Uri uri = Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ? Uri.fromFile(file) : FileProvider.getUriForFile(self, self.getApplicationContext().getPackageName() + ".fileprovider", file);
                    uris.add(uri);
                }
                catch (IOException e) {
                    Log.e("PresupuestoPreview", "sendImageIO " + e.toString());
                }
                catch (Exception e2) {
                    StringViewUtils.logError(e2, new StringBuilder("sendImageEX "), "PresupuestoPreview");
                }
            }
            if (uris.size() > 0) {
                String body = String.format("Resúmen de comprobantes del cliente %s | %s", new Object[]{cliente.getIdentificador(), cliente.getName()});
                String title = String.format("Resúmen de comprobantes %s | %s", new Object[]{cliente.getIdentificador(), cliente.getName()});
                Intent shareIntent = IntentFactory.create("android.intent.action.SEND_MULTIPLE", "image/*", 1);
                shareIntent.putExtra("android.intent.extra.SUBJECT", title);
                shareIntent.putExtra("android.intent.extra.TEXT", body);
                shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                // The recipient address is filled in only when the customer has a non-empty mail.
                if (!cliente.getMail().equals("")) {
                    shareIntent.putExtra("android.intent.extra.EMAIL", new String[]{cliente.getMail()});
                }
                Intent share_view_list = Intent.createChooser(shareIntent, "Compartir vía");
                // The packages returned for the chooser intent are the ones granted access to each
                // Uri in the loop below.
                List<ResolveInfo> receivers = getPackageManager().queryIntentActivities(share_view_list, PackageManager.MATCH_DEFAULT_ONLY);
                // Let every possible receiver read and write the shared files
                Iterator localIterator = uris.iterator();
                while (localIterator.hasNext()) {
                    Uri uri = (Uri) localIterator.next();
                    for (ResolveInfo receiver : receivers) {
                        grantUriPermission(receiver.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                }
                // The request code is never checked: onActivityResult returns to Main for any
                // result.
                startActivityForResult(share_view_list, 1987);
            }
            // False when no page could be written, which makes onPostExecute show the failure
            // toast.
            return uris.size() > 0;
        }

        @Override // android.os.AsyncTask
        public final void onPostExecute(Boolean result) {
            // Once the activity is destroyed, its dialog and toast are no longer touched.
            if (!isDestroyed()) {
                if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                    this.loadingDialog.dismiss();
                }
                if (!result) {
                    Toast.makeText(self, "No se pudo compartir. Intente nuevamente", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * CLEAR_TOP reuses an existing Main in the back stack, and finish removes this preview, so
     * Back from Main does not return here.
     */
    public final void goToMain() {
        Intent intent = new Intent(getApplicationContext(), Main.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("usuario", this.usuario);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        goToMain();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_standard);
        // Phones are locked to portrait, while tablets may rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent i = getIntent();
        // The extra keys must match the sender's. The list must be non-null because it is iterated
        // below.
        this.comprobantes = i.getParcelableArrayListExtra("comprobantes resumen");
        this.usuario = i.getParcelableExtra("usuario");
        this.cliente = i.getParcelableExtra("cliente");
        String fdesde = i.getStringExtra("fechadesde");
        String fhasta = i.getStringExtra("fechahasta");
        String vencidos_val = i.getStringExtra("resumen_vencidos_val");
        String importe_val = i.getStringExtra("resumen_importe_val");
        String importe_ven_val = i.getStringExtra("resumen_importe_vencido_val");
        String deuda = i.getStringExtra("deuda");
        String cantdeuda = i.getStringExtra("cantdeuda");
        String cantdeudaven = i.getStringExtra("cantdeudaven");
        boolean activo = i.getBooleanExtra("activo", false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The request is not awaited: the pages are built right away whatever the user answers.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
        // Split the list into pages of 19 items
        ArrayList<ArrayList<ComprobanteResumenModel>> data_paging = new ArrayList<>();
        int itemsEnPagina = 0;
        ArrayList<ComprobanteResumenModel> page = new ArrayList<>();
        Iterator<ComprobanteResumenModel> it = this.comprobantes.iterator();
        while (it.hasNext()) {
            ComprobanteResumenModel item = it.next();
            // Example: 45 items fill pages of 19 and 19, and the last 7 go to a page added after
            // the loop.
            if (itemsEnPagina < 19) {
                itemsEnPagina++;
                page.add(item);
            } else {
                data_paging.add(page);
                page = new ArrayList<>();
                page.add(item);
                itemsEnPagina = 1;
            }
        }
        // The open last page is always added, so an empty list still yields one empty page.
        data_paging.add(page);
        this.pager = (ViewPager) findViewById(R.id.pager);
        ViewPagerArrowIndicator pager_indicator = (ViewPagerArrowIndicator) findViewById(R.id.viewPagerArrowIndicator);
        // The total count passed is the size of the whole list, not of any page.
        ComprobantePagerAdapter adapter = new ComprobantePagerAdapter(this, this.cliente, this.usuario, data_paging, fdesde, fhasta, String.valueOf(this.comprobantes.size()), vencidos_val, importe_val, importe_ven_val, deuda, cantdeuda, cantdeudaven, activo);
        this.pager.setAdapter(adapter);
        // Every page stays loaded, so that the share captures them all.
        this.pager.setOffscreenPageLimit(adapter.getCount());
        pager_indicator.setViewPager(this.pager);
        // Only a warning; the share menu item checks the connection again before starting the
        // task.
        if (!HelperApp.isOnline(this, true)) Toast.makeText(this, "No es posible compartir si el pedido no se ha enviado", Toast.LENGTH_LONG).show();
    }

    @Override // android.app.Activity
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recibo_preview, menu);
        // Printing is hidden, so only home and share are handled below.
        menu.findItem(R.id.action_print).setVisible(false);
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the event still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) finish();
        // finish is called before super, so super still receives the event.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                goToMain();
                break;
            case R.id.action_share:
                if (HelperApp.isOnline(this, true)) {
                    new ShareImagesTask().execute(new Void[0]);
                    break;
                }
                Toast.makeText(this, R.string.conexion, Toast.LENGTH_LONG).show();
                break;
        }
        // Handled items also fall through to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }
}
