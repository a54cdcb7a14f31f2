/*
 * Collects attachments for the current user and keeps them in one list that the grid shows. The
 * floating button opens an action dialog, and the activity chosen there reports back through
 * onActivityResult. That method hands the result to a FileLoadTask, which turns it into a
 * FileModel added to the list. A camera shot is decoded from currentPhotoPath, which
 * dispatchTakePictureIntent sets before the camera starts, and is stored as Base64 PNG text. A
 * picked document is copied into the app's external DCIM folder and stored by path. onResume
 * republishes the list to CommonUtils.sharedValue and rebuilds the grid adapter from it.
 */
package com.gartevik.glisergo;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import config.CommonUtils;
import dialogs.ProgressWaitDialog;

import helper.AppDatabase;
import helper.DownloadStorage;
import helper.HelperApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import modelos.FileModel;
import modelos.UsuarioModel;

import adaptadores.ImageFileAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

/**
 * Lets the user attach up to maxFiles items, either a camera photo or a picked document or image.
 * The selection lives in CommonUtils.sharedValue, so it is still there when the screen is
 * opened again.
 */
public class SeleccionarFilesActivity extends AppCompatActivity {
    /**
     * Passed to requestPermissions when the add button finds the camera permission missing.
     */
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult and
     * FileLoadTask. Code 1 is the camera shot, while codes 2, 3 and 4 all follow the same
     * picked-content path in FileLoadTask.
     */
    private static final int REQUEST_SELECCION_IMAGES = 1;
    private static final int REQUEST_SELECCION_FILE = 2;
    private static final int REQUEST_SELECCION_PDF = 3;
    private static final int REQUEST_SELECCION_XLS = 4;
    /**
     * Absolute path of the file the camera writes to. It is set by dispatchTakePictureIntent just
     * before the camera starts and read by FileLoadTask for request code 1.
     */
    public String currentPhotoPath;
    /**
     * Read from the "usuario" extra in onCreate. Its company code selects which appconfig rows
     * apply, and it is handed to the grid adapter.
     */
    public UsuarioModel user;

    public GridView gridView;
    public List<FileModel> files;
    /**
     * Upper bound checked by the add button. It is 5 unless an applicable appconfig MAXCANTIMG row
     * replaces it.
     */
    public int maxFiles = 5;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seleccionar_imagenes_act);

        // Phones are locked to portrait, and the isTablet resource lets tablets rotate.
        if (!(getResources().getBoolean(R.bool.isTablet))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new NavigationClickListener2(this));

        this.setTitle("Agregar archivos");

        // The extra must be present, since the next lines dereference user for the company code.
        user = getIntent().getParcelableExtra("usuario");

        final AppDatabase db = AppDatabase.getInstance(this);
        // When the config is shared, MAXCANTIMG rows of any company apply; otherwise only rows
        // whose "empresa" equals the user's company code apply.
        final boolean sameCompany = db.isConfigShared(user.getPermisos().codigoempresa);
        final Cursor cursor = db.getTableRows("appconfig");
        // Column 1 of each row holds a JSON object. Every matching row overwrites maxFiles, so the
        // last match in cursor order wins. For example, a row with campo "MAXCANTIMG", the user's
        // empresa and valor "8" sets maxFiles to 8. A row with bad JSON or a missing key is logged
        // and skipped.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    JSONObject jsonObject = new JSONObject(cursor.getString(1));

                    if (jsonObject.getString("campo").equals("MAXCANTIMG")
                            && (sameCompany || jsonObject.getString("empresa").equals(user.getPermisos().codigoempresa))) {
                        maxFiles = Integer.parseInt(jsonObject.getString("valor"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        // restore the previously selected files
        Object compartido = CommonUtils.sharedValue;
        // This is the same list object held in CommonUtils.sharedValue, not a copy, so adding files here
        // also changes the stored selection.
        files = compartido == null ? new ArrayList<FileModel>() : (List<FileModel>) compartido;
        // The adapter is attached in onResume, not here.
        gridView = findViewById(R.id.grid);

        FloatingActionButton fabAgregar = findViewById(R.id.fabAgregar);
        fabAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The count is checked at tap time, so once the list holds maxFiles items the
                // toast shows instead of the dialog.
                if (files.size() < maxFiles) {
                    // Runtime permission is checked only above Lollipop, and older versions open
                    // the dialog at once. A result of 0 is PERMISSION_GRANTED. When the permission
                    // is missing, the request is sent and the dialog is not shown on this tap.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        boolean cameraAvailable = ContextCompat.checkSelfPermission(SeleccionarFilesActivity.this,
                                Manifest.permission.CAMERA) == 0;
                        if (!cameraAvailable) {
                            ActivityCompat.requestPermissions(SeleccionarFilesActivity.this, CAMERA_PERMISSIONS, 1);
                        }
                        if (cameraAvailable) {
                            showActionsDialog(SeleccionarFilesActivity.this);
                        }
                    } else {
                        showActionsDialog(SeleccionarFilesActivity.this);
                    }
                } else {
                    Toast.makeText(SeleccionarFilesActivity.this, "No se pueden seleccionar mas de 5 archivos", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Republishes the list each time the screen comes to the front, so sharedValue refers to
        // it even when it started as a new empty list.
        CommonUtils.sharedValue = files;

        // A new adapter is built on every resume, so the grid includes items added while another
        // activity was in front.
        gridView.setAdapter(new ImageFileAdapter(this, files, user));
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * The four options come from string resources. FilePickerDialogListener decides which action each
     * one starts.
     */
    public static void showActionsDialog(final SeleccionarFilesActivity context) {
        // Labels of the four dialog items; the listener receives the index of the tapped one.
        String[] colors = new String[]{
                context.getString(R.string.dialog_perfil_item1),
                context.getString(R.string.dialog_perfil_item2),
                context.getString(R.string.dialog_perfil_item3),
                context.getString(R.string.dialog_perfil_item4)
        };
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme));

        final View view = HelperApp.createDialogTitle(context, "ELEGIR ARCHIVO | ACCIONES POSIBLES", false, false);
        builder.setCustomTitle(view);

        builder.setItems(colors, new FilePickerDialogListener(context));

        builder.create().show();
    }

    /**
     * Starts the camera only if some activity handles ACTION_IMAGE_CAPTURE. If none does, or
     * preparing the file throws, nothing starts and no result arrives.
     */
    public static void dispatchTakePictureIntent(SeleccionarFilesActivity context) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                final Context appContext = context.getApplicationContext();
                // Name stem built from the current time in yyyyMMdd_HHmmss form between "JPEG_"
                // and "_", to which ".jpg" is appended.
                final String cacheFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
                photoFile = DownloadStorage.getInstance(appContext).prepareFile(cacheFileName + ".jpg");
            } catch (RuntimeException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                context.currentPhotoPath = photoFile.getAbsolutePath();
                Uri photoURI = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ?
                        FileProvider.getUriForFile(context,
                                context.getApplicationContext().getPackageName() + ".fileprovider",
                                photoFile)
                        : Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // With EXTRA_OUTPUT set, the camera writes the full image to that file, which
                // FileLoadTask later reads through currentPhotoPath.
                context.startActivityForResult(takePictureIntent, REQUEST_SELECCION_IMAGES);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any exception while dispatching a result is logged and reported with a generic toast.
        try {
            switch (requestCode) {
                // For the camera, data is not needed, since the photo is read from
                // currentPhotoPath.
                case REQUEST_SELECCION_IMAGES:
                    if (resultCode == RESULT_OK) {
                        new FileLoadTask(requestCode, data).execute();
                    } else {
                        Toast.makeText(SeleccionarFilesActivity.this, "Error al capturar la imagen", Toast.LENGTH_LONG).show();
                    }
                    break;

                case REQUEST_SELECCION_FILE:
                    if (resultCode == RESULT_OK && data != null) {
                        new FileLoadTask(requestCode, data).execute();

                    } else {
                        Toast.makeText(SeleccionarFilesActivity.this, "No se seleccionó ninguna imagen", Toast.LENGTH_LONG).show();
                    }
                    break;
                case REQUEST_SELECCION_PDF:
                    if (resultCode == RESULT_OK) {
                        new FileLoadTask(requestCode, data).execute();

                    } else {
                        Toast.makeText(SeleccionarFilesActivity.this, "No se seleccionó un PDF", Toast.LENGTH_LONG).show();
                    }
                    break;
                case REQUEST_SELECCION_XLS:
                    if (resultCode == RESULT_OK) {
                        new FileLoadTask(requestCode, data).execute();

                    } else {
                        Toast.makeText(SeleccionarFilesActivity.this, "No se seleccionó un XLS", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        } catch (Exception ex) {
            Log.e("DatActivit", ex.toString());
            Toast.makeText(SeleccionarFilesActivity.this, "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs the import off the UI thread, between a progress dialog opened in onPreExecute and
     * closed in onPostExecute. It carries the request code and Intent received by
     * onActivityResult.
     */
    public final class FileLoadTask extends AsyncTask<Void, Void, Void> {
        public ProgressWaitDialog dialog;
        public final int requestCode;
        public final Intent data;
        public Bitmap bitmap;

        public FileLoadTask(final int requestCode, final Intent data) {
            this.requestCode = requestCode;
            this.data = data;
        }

        @Override
        public final void onPreExecute() {
            dialog = new ProgressWaitDialog(SeleccionarFilesActivity.this, "", false);
            dialog.show();
        }

        @Override
        public final Void doInBackground(Void... params) {

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half width and height, a quarter of the pixels. For example, a 4000x3000
            // photo becomes 2000x1500.
            options.inSampleSize = 2;

            if (requestCode == REQUEST_SELECCION_IMAGES) {
                bitmap = BitmapFactory.decodeFile(currentPhotoPath, options);
                if (bitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    byte[] imageInByte = byteArrayOutputStream.toByteArray();
                    // Flag 0 is Base64.DEFAULT. If decoding failed, bitmap is null and nothing is
                    // added.
                    files.add(new FileModel("camera", Base64.encodeToString(imageInByte, 0)));
                }
            } else if (requestCode == REQUEST_SELECCION_FILE || requestCode == REQUEST_SELECCION_PDF || requestCode == REQUEST_SELECCION_XLS) {
                final Uri contentURI = data.getData();
                if (contentURI != null) {

                    // The display name is read from the first row the provider returns for the
                    // picked Uri.
                    Cursor returnCursor = getContentResolver().query(contentURI, null, null, null, null);
                    returnCursor.moveToFirst();
                    final String fileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    // Takes the last three characters of the display name. For example,
                    // "report.xlsx" gives "lsx", "photo.jpeg" gives "peg" and "scan.pdf" gives "pdf".
                    final String ext = fileName.substring(fileName.length() - 3, fileName.length());

                    // Because ext is exactly three characters, each contains check acts as an
                    // equality test. Only these six endings are kept, so "notes.txt" gives "txt"
                    // and adds nothing.
                    if (ext.contains("xls") || ext.contains("lsx") || ext.contains("pdf") || ext.contains("peg") || ext.contains("jpg") || ext.contains("png")) {
                        final Context context = getApplicationContext();
                        // If copying throws, the FileModel is still added, with this empty path.
                        String imagePath = "";
                        try {
                            ContentResolver cr = context.getContentResolver();
                            InputStream inputStream = cr.openInputStream(contentURI);
                            // available() tells only what is at hand, not the file's size, so the
                            // stream is read to its end.
                            ByteArrayOutputStream docStream = new ByteArrayOutputStream();
                            byte[] byteDorctArray = new byte[8192];
                            int read;
                            // read returns -1 at end of stream, which ends the loop.
                            while ((read = inputStream.read(byteDorctArray)) >= 0) {
                                docStream.write(byteDorctArray, 0, read);
                            }

                            // The copy goes to the app's external DCIM folder. Its name is the
                            // current Date's toString() plus the file's extension ("lsx" and "peg"
                            // stand for "xlsx" and "jpeg").
                            String destinationFileName = context.getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/" + Calendar.getInstance().getTime() + "." + (ext.equals("lsx") ? "xlsx" : ext.equals("peg") ? "jpeg" : ext);
                            final File file = new File(destinationFileName);
                            FileOutputStream outStream = new FileOutputStream(file);
                            outStream.write(docStream.toByteArray());
                            imagePath = file.getPath();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The FileModel pairs the provider's display name with the path of the
                        // local copy.
                        files.add(new FileModel(fileName, imagePath));
                    }
                }
            }
            // Stores the same list reference again, so the shared value is unchanged.
            CommonUtils.sharedValue = files;

            // RESULT_OK is set whenever a task reaches this point, even if nothing was added.
            setResult(RESULT_OK, new Intent());
            // The runnable is posted with runOnUiThread because doInBackground runs off the UI
            // thread.
            runOnUiThread(new UpdateFilesAdapterRunnable(SeleccionarFilesActivity.this));

            return null;
        }

        @Override
        public final void onPostExecute(Void onPostExecuteResult) {
            // Skipped once the activity is destroyed, since the dialog's window belongs to it.
            if (!isDestroyed()) {
                dialog.dismiss();
            }
        }

    }
}
