/*
 * Shows a saved survey as swipeable pages and lets the user share those pages as JPEG images or
 * move on to other screens. The survey comes from the launching Intent's "encuesta" extra, and its
 * client and user models feed the page adapter and the menu actions. Sharing runs in two phases.
 * ShareImagesTask first draws each page into a bitmap on the UI thread, then writes the files and
 * opens a chooser in the background; when the chooser returns under request code 1987, the user is
 * sent home. A Bluetooth socket taken from BTDeviceList after request 8960 is kept in static
 * fields, written to by SendReportTask and closed in onDestroy.
 */
package com.gartevik.glisergo;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import adaptadores.SurveyPreviewAdapter;
import adaptadores.StringViewUtils;
import com.brideno.viewpagerarrowindicator.library.ViewPagerArrowIndicator;

import dialogs.AppDialogs;
import dialogs.ProgressWaitDialog;
import helper.BTDeviceList;
import helper.DownloadStorage;
import helper.HelperApp;
import helper.ZoomLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import modelos.EncuestaModel;
import modelos.UsuarioModel;
import intents.IntentFactory;

public class EncuestaPreview extends AppCompatActivity {

    /**
     * Requested together in onCreate, with request code 1, when write access has not been granted.
     */
    public static final String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    public ClienteModel cliente;
    public UsuarioModel usuario;
    public EncuestaModel encuesta;
    /**
     * Read from the "share" extra, defaulting to true; when false, the share action only shows a
     * toast and the no-share dialog may appear on create.
     */
    public boolean shareEnabled;
    /**
     * Read from the "home" extra, defaulting to 2; navigateBack treats 0 and 1 specially, and any
     * other value simply finishes.
     */
    public int homeOrigin; // Para saber desde donde se llamo home, permite regresar a esa ventana
    public ViewPager pager;

    public Toolbar toolbar;
    /**
     * Static, so it is shared by every instance of this activity; SendReportTask assigns it, and
     * onDestroy closes it only while a socket is still held.
     */
    public static OutputStream outputStream;

    /*=================BLUETOOTH=========================*/

    public static BluetoothSocket socket;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_standard);



        // Only phones are locked to portrait; tablets keep rotating.
        boolean esTablet = getResources().getBoolean(R.bool.isTablet);
        if (!esTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intentext = getIntent();

        // The extra must be present, because the next lines read its client and user models
        // directly and a missing survey throws a NullPointerException there.
        encuesta = intentext.getParcelableExtra("encuesta");



        cliente = encuesta.clientemodel;
        shareEnabled = intentext.getBooleanExtra("share", true);
        intentext.getBooleanExtra("find", false);
        usuario = encuesta.usuariomodel;
        // The default of 2 makes back navigation fall through to a plain finish.
        homeOrigin = intentext.getIntExtra("home", 2);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                navigateBack();

            }
        });

        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this, storagePermissions, 1);
        }

        // Pairs parsed from the survey JSON; the adapter receives them together with the survey,
        // client and user.
        ArrayList<androidx.core.util.Pair<String, Integer>> mFiles = HelperApp.indicatorsFromJson(encuesta.json);

        final ViewPagerArrowIndicator arrowIndicator = findViewById(R.id.viewPagerArrowIndicator);
        pager = findViewById(R.id.pager);
        SurveyPreviewAdapter adapter = new SurveyPreviewAdapter(this, encuesta, cliente, usuario, mFiles);
        pager.setAdapter(adapter);
        // Todas las paginas quedan cargadas, asi se comparten todas
        pager.setOffscreenPageLimit(adapter.getCount());
        arrowIndicator.setViewPager(pager);

        // Only the presence of "showdialog" is checked, not its value, so passing it with any
        // value suppresses the dialog.
        if (!shareEnabled && !intentext.hasExtra("showdialog")) {

            AppDialogs dialogs = new AppDialogs(this);
            dialogs.showNoShareDialog(encuesta.getPendiente());

        }

        // Shown only for a non-null, non-empty internal comment; it goes through Html.fromHtml so
        // that the <br> tags render as line breaks.
        if (encuesta.detalleinterno != null && !encuesta.detalleinterno.equals("")) {
            TextView txtinterno = findViewById(R.id.obsinterna);
            txtinterno.setText(Html.fromHtml("COMENTARIO INTERNO:" + "<br>" + encuesta.detalleinterno + "<br>"));
            txtinterno.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_encuesta_preview, menu);
        // Print is hidden, although onOptionsItemSelected still handles it by opening the
        // connectivity dialog.
        MenuItem printitem = menu.findItem(R.id.action_print);
        printitem.setVisible(false);
        MenuItem action_new = menu.findItem(R.id.action_new);
        final MenuItem action_new_same = menu.findItem(R.id.action_new_same);
        action_new.setVisible(true);
        action_new_same.setVisible(true);
        // For each icon, the second setColorFilter call replaces the first one, so the white
        // colour resource is the filter that stays.
        action_new.getIcon().setColorFilter(Color.argb(255, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
        action_new.getIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        action_new_same.getIcon().setColorFilter(Color.argb(255, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
        action_new_same.getIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        boolean esTablet = HelperApp.isTablet(this);
        // Only on tablets is the home item turned into a return-to-task item.
        if (esTablet) {
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
        }
        return true;

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // The socket is closed and nulled before the stream is closed, and the stream is skipped
        // entirely when no socket is held.
        try{
            if(socket!=null){
                socket.close();
                socket=null;
                if(outputStream!=null){
                    outputStream.close();
                }
            }
        }

        catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // After any branch runs, control reaches super.onOptionsItemSelected, whose result is
        // returned.
        switch (id) {

            case R.id.action_print:
                AppDialogs dialogs = new AppDialogs(this);
                dialogs.showConnectivityDialog();
                break;
            case R.id.action_share:
                if (shareEnabled) {
                    new ShareImagesTask().execute();
                } else {
                    Toast.makeText(this, String.format("No es posible compartir si %s no se ha enviado", "la encuesta"), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.action_home:

                boolean esTablet = HelperApp.isTablet(this);
                if (esTablet) {
                    // Tablets use the short openHome overload; phones pass the screen type and an
                    // empty string.
                    HelperApp.openHome(this, this.usuario);
                } else {
                    HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
                }
                break;

            case R.id.action_new:

                // Finishing right after starting the next screen keeps this preview out of the
                // back stack.
                Intent clientlista = new Intent(this, ClienteLista.class);
                clientlista.putExtra("usuario", usuario);
                clientlista.putExtra("redirect", 102);
                startActivity(clientlista);
                finish();
                break;
            case R.id.action_new_same:
                // Starts a new survey for the same client, so both usuario and cliente are passed
                // along.
                Intent listaActivityIntent = new Intent(this, EncuestaListActivity.class);
                listaActivityIntent.putExtra("usuario", usuario);
                listaActivityIntent.putExtra("cliente", cliente);
                startActivity(listaActivityIntent);
                finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    public final void navigateBack() {

        // Case 0 opens home without finishing this activity; case 1 reopens the client's
        // FichaActivity and finishes.
        switch (homeOrigin) {
            case 0:
                HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
                break;
            case 1:
                Intent fichaActivityIntent = new Intent(this, FichaActivity.class);
                fichaActivityIntent.putExtra("usuario", usuario);
                fichaActivityIntent.putExtra("cliente", this.cliente);
                startActivity(fichaActivityIntent);
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the request code 8960 and RESULT_OK are required; any other result code under 8960
        // is ignored.
        if (requestCode == 8960 && resultCode == RESULT_OK) {
            try {
                // A null socket, or any exception here, shows the same failure toast instead of
                // starting SendReportTask.
                socket = BTDeviceList.socket;

                if (socket != null) {
                    new SendReportTask().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "No se puedo enviar el reporte", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {

                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "No se puedo enviar el reporte", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 1987) {
            HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
        }
    }

    @Override
    public final void onBackPressed() {

        // The system back button follows the same homeOrigin routing as the toolbar arrow.
        navigateBack();
    }

    /**
     * Both the bitmap capture and the file writing run inside this single task.
     */
    public final class ShareImagesTask extends AsyncTask<Void, Void, Boolean> {
        public ProgressWaitDialog progressDialog;
        /**
         * Holds one entry per adapter position, so index i matches page i; an entry is null when
         * the page was not found or could not be drawn.
         */
        private final ArrayList<Bitmap> pageBitmaps = new ArrayList<>();

        @Override
        public final void onPreExecute() {

            progressDialog = new ProgressWaitDialog(EncuestaPreview.this, getString(R.string.procesando), false);
            progressDialog.show();
            // Captura cada pagina del visor como imagen
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                // Pages are looked up by the tag "view" followed by the position, so page 0 is
                // found by "view0".
                View page = pager.findViewWithTag("view" + i);
                if (page == null) {
                    pageBitmaps.add(null);
                    continue;
                }
                ZoomLayout zoomLayout = page.findViewById(R.id.zoomlayout);
                if (zoomLayout != null) {
                    // Resetting the zoom first means the bitmap shows the page at its normal
                    // scale.
                    zoomLayout.resetZoom();
                }
                try {
                    // Bitmap.createBitmap throws when the width or height is 0, for example on a
                    // page that has not been laid out; the catch then records null for that page.
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                    page.draw(new Canvas(bitmap));
                    pageBitmaps.add(bitmap);
                } catch (Exception e) {
                    StringViewUtils.logError(e, new StringBuilder("sendImageEX "), "EncuestaPreview");
                    pageBitmaps.add(null);
                }
            }

        }

        @Override
        public final Boolean doInBackground(Void... params) {


            ArrayList<Uri> imgUris = new ArrayList<>();
            // With survey number 57, page 2 is saved as "encuesta_57_2.jpeg".
            String filename = "encuesta_" + encuesta.getNroEncuesta();
            // Guarda cada pagina capturada como imagen jpeg
            for (int i = 0; i < pageBitmaps.size(); i++) {
                Bitmap bitmap = pageBitmaps.get(i);
                if (bitmap == null) {
                    continue;
                }
                String imageName = filename + "_" + i + ".jpeg";
                try {
                    DownloadStorage.getInstance(getApplicationContext());
                    File file = DownloadStorage.prepareFile(imageName);
                    FileOutputStream stream = new FileOutputStream(file);
                    // Saved as JPEG at quality 100, the highest setting.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.flush();
                    stream.close();
                    // Above API 23 a content URI is built through FileProvider with the package
                    // name plus ".fileprovider"; on older versions a plain file URI is used.
                    imgUris.add(Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                            ? FileProvider.getUriForFile(EncuestaPreview.this, getApplicationContext().getPackageName() + ".fileprovider", file)
                            : Uri.fromFile(file));
                } catch (IOException e) {
                    Log.e("EncuestaPreview", "sendImageIO " + e.toString());
                } catch (Exception e) {
                    StringViewUtils.logError(e, new StringBuilder("sendImageEX "), "EncuestaPreview");
                }
            }
            // Nothing is shared unless at least one page was written successfully.
            if (imgUris.size() > 0) {
                Intent sharingIntent = IntentFactory.create("android.intent.action.SEND_MULTIPLE", "image/*", 1);
                String msj = "";
                sharingIntent.putExtra("android.intent.extra.SUBJECT", String.format("Encuesta Nro. %s | %s", encuesta.getNroEncuesta(), cliente.getName()));

                msj = String.format("Enuesta Nro. %s del cliente %s", encuesta.getNroEncuesta(), cliente.getName());

                sharingIntent.putExtra("android.intent.extra.TEXT", msj);
                sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imgUris);
                // getMail must not be null; an empty string means no recipient is filled in.
                if (!cliente.getMail().equals("")) {
                    sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{cliente.getMail()});
                }
                Intent chooser = Intent.createChooser(sharingIntent, "Compartir vía");
                // Read and write access to every image is granted to each app that can handle the
                // chooser, so any of them can open the content URIs.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
                for (Uri uri : imgUris) {
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                // The result comes back in onActivityResult as request 1987.
                startActivityForResult(chooser, 1987);
            }


            // True exactly when at least one image was saved and the chooser was started.
            return imgUris.size() > 0;

        }

        @Override
        public final void onPostExecute(Boolean result) {

            progressDialog.dismiss();
            if (!result) {
                Toast.makeText(EncuestaPreview.this, "No se pudo compartir. Intente nuevamente", Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * The result is inverted compared with ShareImagesTask: true means the write failed, and false
     * means it succeeded.
     */
    public final class SendReportTask extends AsyncTask<Void, Void, Boolean> {

        public ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(getApplicationContext(), getString(R.string.enviando_reporte), false);
            progressDialog.show();

        }

        @Override
        public final Boolean doInBackground(Void... params) {

            try {
                // Kept in the static field so that onDestroy can close it together with the
                // socket.
                outputStream = socket.getOutputStream();

                // ESC ! 0x00: modo de impresion por defecto
                byte[] printformat = {0x1B, 0X21, 0x00};
                outputStream.write(printformat);

            } catch (IOException e) {
                e.printStackTrace();
                // Returning true makes onPostExecute show the failure toast.
                return true;
            }

            return false;
        }

        @Override
        public final void onPostExecute(Boolean result) {
            progressDialog.dismiss();

            if (result) {
                Toast.makeText(getApplicationContext(), "No se puedo enviar el reporte", Toast.LENGTH_LONG).show();
            }

        }

    }
}
