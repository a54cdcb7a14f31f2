/*
 * Previews a client's account statement in a swipeable pager and can share its pages as images.
 * onCreate reads the vouchers and the date, debt and count texts from the intent, splits the
 * vouchers into pages of 19 and hands them to CuentaCorrientePagerAdapter. The share action runs
 * ShareImagesTask, which draws every page view to a bitmap on the UI thread, writes each to a JPEG
 * in the background and opens a chooser to send them together. The home action returns to Main
 * with the user.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.Intent;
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
import android.content.pm.ActivityInfo;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import adaptadores.CuentaCorrientePagerAdapter;
import adaptadores.StringViewUtils;
import dialogs.ProgressWaitDialog;

import com.brideno.viewpagerarrowindicator.library.ViewPagerArrowIndicator;

import helper.DownloadStorage;
import helper.HelperApp;

import intents.IntentFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.UsuarioModel;

public class CuentaCorrientePreview extends AppCompatActivity {
    /**
     * Requested in onCreate with request code 1 when write access to external storage is not yet
     * granted.
     */
    public static final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * This activity as a Context, used from inside ShareImagesTask.
     */
    public final CuentaCorrientePreview activity = this;
    public ArrayList comprobantes;
    public ClienteModel cliente;
    public UsuarioModel usuario;
    public ViewPager pager;

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
     * the bitmaps list carries the page renders from the first to the second.
     */
    public final class ShareImagesTask extends AsyncTask {
        public ProgressWaitDialog progressDialog;
        private final ArrayList<Bitmap> bitmaps = new ArrayList<>();

        /**
         * Skips all UI work if the activity was destroyed meanwhile; otherwise closes the progress
         * dialog and shows a toast when no image could be shared.
         */
        @Override
        public final void onPostExecute(Object result) {
            Boolean loadingResult = (Boolean) result;
            if (!CuentaCorrientePreview.this.isDestroyed()) {
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }

                if (!loadingResult) {
                    Toast.makeText(CuentaCorrientePreview.this.activity, "No se pudo compartir. Intente nuevamente", Toast.LENGTH_LONG).show();
                }

            }
        }

        @Override
        public final void onPreExecute() {
            this.progressDialog = new ProgressWaitDialog(CuentaCorrientePreview.this.activity, CuentaCorrientePreview.this.getString(R.string.procesando), false);
            this.progressDialog.show();
            for (int page = 0; page < CuentaCorrientePreview.this.pager.getAdapter().getCount(); page++) {
                View view = CuentaCorrientePreview.this.pager.findViewWithTag("view" + page);
                Bitmap bitmap = null;
                try {
                    bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                } catch (Exception e) {
                    bitmap = null;
                    StringViewUtils.logError(e, new StringBuilder("sendImageEX "), "PresupuestoPreview");
                }
                this.bitmaps.add(bitmap);
            }
        }

        @Override
        public final Object doInBackground(Object[] params) {
            CuentaCorrientePreview preview = CuentaCorrientePreview.this;
            ArrayList<Uri> uris = new ArrayList<>();
            // Each pager page is rendered to a JPEG file and shared as an image
            for (int page = 0; page < this.bitmaps.size(); page++) {
                String fileName = StringViewUtils.concat3("cuenta_corriente_", String.valueOf(page), ".jpeg");
                try {
                    Bitmap bitmap = this.bitmaps.get(page);
                    if (bitmap == null) continue;
                    File file = DownloadStorage.getInstance(preview.getApplicationContext()).prepareFile(fileName);
                    try (FileOutputStream stream = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        stream.flush();
                        stream.close();
                    }
                    Uri uri;
                    // Up to API 23 a plain file URI is used; newer versions reject file URIs
                    // handed to other apps, so a FileProvider URI with authority
                    // <package>.fileprovider is used instead.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        uri = Uri.fromFile(file);
                    } else {
                        Context context = preview.activity;
                        uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
                    }
                    uris.add(uri);
                } catch (IOException e) {
                    Log.e("PresupuestoPreview", "sendImageIO " + e.toString());
                } catch (Exception e) {
                    StringViewUtils.logError(e, new StringBuilder("sendImageEX "), "PresupuestoPreview");
                }
            }

            if (uris.size() > 0) {
                Intent intent = IntentFactory.create("android.intent.action.SEND_MULTIPLE", "image/*", 1);
                intent.putExtra("android.intent.extra.SUBJECT",
                        String.format("Cuenta Corriente %s | %s", preview.cliente.getIdentificador(), preview.cliente.getName()));
                intent.putExtra("android.intent.extra.TEXT",
                        String.format("Cuenta Corriente del cliente %s | %s", preview.cliente.getIdentificador(), preview.cliente.getName()));
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                // The client's mail is added as recipient only when it is non-empty.
                if (!preview.cliente.getMail().equals("")) {
                    intent.putExtra("android.intent.extra.EMAIL", new String[]{preview.cliente.getMail()});
                }
                Intent chooser = Intent.createChooser(intent, "Compartir vía");
                // The chooser target is unknown in advance, so every
                // matching package is granted read and write access on every image.
                List<ResolveInfo> resolveInfos = preview.getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
                for (Uri uri : uris) {
                    for (ResolveInfo info : resolveInfos) {
                        preview.grantUriPermission(info.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                }
                // The chooser result returns to onActivityResult with request code 1987, which
                // only passes it to the superclass.
                preview.startActivityForResult(chooser, 1987);
            }
            return uris.size() > 0;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_preview_standard);
        if (!this.getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = this.getIntent();

        this.comprobantes = intent.getParcelableArrayListExtra("comprobantes");
        this.usuario = (UsuarioModel) intent.getParcelableExtra("usuario");
        this.cliente = (ClienteModel) intent.getParcelableExtra("cliente");
        String fechaDesde = intent.getStringExtra("fechadesde");
        String fechaHasta = intent.getStringExtra("fechahasta");
        String fechaDesdeVen = intent.getStringExtra("fechadesdeven");
        String fechaHastaVen = intent.getStringExtra("fechahastaven");
        String deuda = intent.getStringExtra("deuda");
        String cantDeuda = intent.getStringExtra("cantdeuda");
        String cantDeudaVen = intent.getStringExtra("cantdeudaven");
        boolean activo = intent.getBooleanExtra("activo", false);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CuentaCorrientePreview.this.finish();
            }
        });
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this, storagePermissions, 1);
        }

        ArrayList listasComprbantes = new ArrayList();
        int comprobantesPorListaCount = 0;
        ArrayList comprobantesPorLista = new ArrayList();

        // Pages hold 19 vouchers each: the 20th starts a new list. For example, 40 vouchers give
        // pages of 19, 19 and 2. An empty list still yields one empty page, because the last list
        // is added after the loop unconditionally.
        for (final Object nextComprobante : this.comprobantes) {
            if (comprobantesPorListaCount >= 19) {
                listasComprbantes.add(comprobantesPorLista);
                comprobantesPorListaCount = 0;
                comprobantesPorLista = new ArrayList();
                comprobantesPorLista.add((ComprobanteModel) nextComprobante);
            } else {
                comprobantesPorLista.add((ComprobanteModel) nextComprobante);
            }
            comprobantesPorListaCount++;
        }
        listasComprbantes.add(comprobantesPorLista);

        this.pager = (ViewPager) this.findViewById(R.id.pager);
        ViewPagerArrowIndicator indicator = (ViewPagerArrowIndicator) findViewById(R.id.viewPagerArrowIndicator);
        // Keeping every other page alive off-screen keeps each page's view attached, which the
        // share task needs to find and draw it.
        this.pager.setOffscreenPageLimit(listasComprbantes.size() - 1);
        this.pager.setAdapter(new CuentaCorrientePagerAdapter(this, this.cliente, this.usuario, listasComprbantes,
                fechaDesde, fechaHasta, fechaDesdeVen, fechaHastaVen, deuda, cantDeuda, cantDeudaVen, activo));
        indicator.setViewPager(this.pager);
        // Offline, only a toast is shown; the preview stays usable, and the share action checks
        // the connection again.
        if (!HelperApp.isOnline(this, true)) {
            Toast.makeText(this, "No es posible compartir si el pedido no se ha enviado", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_recibo_preview, menu);
        // The print item is hidden; onOptionsItemSelected handles share and home.
        menu.findItem(R.id.action_print).setVisible(false);
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this preview.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.action_home) {
            if (itemId == R.id.action_share) {
                if (HelperApp.isOnline(this, true)) {
                    (new ShareImagesTask()).execute();
                } else {
                    Toast.makeText(this, R.string.conexion, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Intent intent = new Intent(this.getApplicationContext(), Main.class);
            // An existing Main instance is reused, and the
            // activities above it are cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("usuario", this.usuario);
            this.startActivity(intent);
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
