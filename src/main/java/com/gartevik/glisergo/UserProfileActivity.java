/*
 * Shows the user's profile: name, email and permission flags from the UsuarioModel passed in the
 * launching Intent. It also lets the user replace the profile photo with one from the camera or
 * the gallery. Tapping the camera icon or the photo opens showImageSourceDialog, which starts a
 * capture (request 2) or a pick (request 1). A capture may first go through a camera permission
 * round-trip in onRequestPermissionsResult. onActivityResult turns the returned image into a
 * 300x300 circular bitmap, shows it and hands it to SaveImageTask, which writes it to private
 * storage and sets the "add_logo_user" preference that onCreate passes to
 * HelperApp.getLogoDrawable.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import adaptadores.StringViewUtils;
import dialogs.ProgressWaitDialog;
import androidx.core.content.ContextCompat;
import helper.AppDatabase;
import helper.HelperApp;
import androidx.core.app.ActivityCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity {
    /**
     * Set in onCreate from the "usuario" extra; SaveImageTask reads it again on its worker thread
     * to build the photo file name.
     */
    public UsuarioModel user;
    /**
     * Bound in onCreate; onActivityResult, resetProfilePhoto and SaveImageTask (through
     * runOnUiThread) all write into it.
     */
    public ImageView profilePhoto;
    /**
     * Requested with code 1 in showImageSourceDialog; onRequestPermissionsResult matches that
     * code.
     */
    public static final String[] cameraPermissions = {"android.permission.CAMERA"};

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_userprofile);
        // Phones are locked to portrait; devices where the isTablet resource is true keep free
        // rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Toolbar supportActionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(supportActionBar);
        // The empty title keeps the toolbar from showing the activity label.
        setTitle("");
        if (supportActionBar != null) {
            setSupportActionBar(supportActionBar);
            // The navigation icon just finishes this activity, returning to whatever started it.
            supportActionBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    UserProfileActivity.this.finish();
                }
            });
        }
        ((FloatingActionButton) findViewById(R.id.fab)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                Context context = UserProfileActivity.this;
                // A help dialog. It is not cancelable, so only the "Entendido" button, whose
                // listener does nothing, closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(context,
                        android.R.style.Theme_Material_Light_Dialog_Alert);
                builder.setCustomTitle(HelperApp.createDialogTitle(context, "Información", false, false));
                builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                builder.setMessage(context.getString(R.string.guia_userprofile));
                builder.setCancelable(false);
                builder.setPositiveButton("Entendido", new dialogs.NoOpClickListener());
                builder.create().show();
            }
        });
        ((ImageView) findViewById(R.id.camera)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                UserProfileActivity.this.showImageSourceDialog();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Every line below dereferences this model at once, so the caller must put a UsuarioModel
        // under "usuario".
        user = getIntent().getParcelableExtra("usuario");

        AppDatabase database = AppDatabase.getInstance(this);
        String userNombre = user.getName();
        String userEmail = user.getMail();
        String tienda = user.getPermisos().codigoempresa;
        // getRol must hold a decimal integer string; anything else makes parseInt throw
        // NumberFormatException, which ends onCreate.
        int userRolInt = Integer.parseInt(user.getRol());

        // Column 0 of the first row is a JSON object whose "nombre" and "e_mail" replace the
        // model's name and mail; with no row, the model's values stay.
        Cursor userAgenteDatos = database.queryVendorOrTranspor(userEmail, userRolInt, tienda);
        if (userAgenteDatos != null && userAgenteDatos.moveToFirst()) {
            try {
                JSONObject usrDataAgente = new JSONObject(userAgenteDatos.getString(0));
                userNombre = usrDataAgente.getString("nombre");
                // If "nombre" parses but "e_mail" is missing, the name is already replaced while
                // the email keeps the model's value.
                userEmail = usrDataAgente.getString("e_mail");
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        // The cursor is closed whether or not a row was found.
        if (userAgenteDatos != null) {
            userAgenteDatos.close();
        }

        profilePhoto = (ImageView) findViewById(R.id.user_profile_photo);
        if (profilePhoto != null) {
            StringBuilder photoFilenameBuilder = new StringBuilder();
            // The file name is the user code plus "_logo_user.jpg", built by the same
            // appendUserCode call that SaveImageTask uses to write the photo, so a saved photo is
            // found here on the next visit.
            profilePhoto.setImageDrawable(HelperApp.getLogoDrawable(this, "add_logo_user", StringViewUtils.appendUserCode(user, photoFilenameBuilder, "_logo_user.jpg"), tienda));

            profilePhoto.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    UserProfileActivity.this.showImageSourceDialog();
                }
            });
        }

        ((TextView) findViewById(R.id.user)).setText(userNombre);
        ((TextView) findViewById(R.id.user_mail)).setText(userEmail);

        ((TextView) findViewById(R.id.tvemail)).setText(userEmail);
        ((TextView) findViewById(R.id.tvnombre)).setText(userNombre);

        ((TextView) findViewById(R.id.tvtipouser)).setText("Tipo Usuario: " + (user.isSuperUser() ? "SUPER USER" : "USER"));
        ((TextView) findViewById(R.id.tvdescuento)).setText((user.getPermisos().p_pedidos_descuento.equals("1")) ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvbonificaciones)).setText((user.getPermisos().p_pedidos_bonificacion.equals("1")) ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvmodifprecio)).setText(user.getPermisos().p_main_modifprecio ? "SI" : "NO");

        ((TextView) findViewById(R.id.tvValor1)).setText(user.getPermisos().isPermisoEmitirPedido() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor2)).setText(user.getPermisos().isPermisoConsultarPedido() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor3)).setText(user.getPermisos().isPermisoTrazabilidad() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor4)).setText(user.getPermisos().isPermisoAutorizacion() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor5)).setText(user.getPermisos().isPermisoEmitirPedidoAcopio() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor6)).setText(user.getPermisos().isPermisoConsultarPedidoAcopio() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor7)).setText(user.getPermisos().isPermisoEmitirPresupuesto() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor8)).setText(user.getPermisos().isPermisoConsultarPresupuesto() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor9)).setText(user.getPermisos().isPermisoEmitirRecibo() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor10)).setText(user.getPermisos().isPermisoConsultarRecibo() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor11)).setText(user.getPermisos().isPermisoConsultarGasto() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor12)).setText(user.getPermisos().isPermisoCargarGasto() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor13)).setText(user.getPermisos().isPermisoListaStock() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor14)).setText(user.getPermisos().isPermisoListaPrecios() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor15)).setText(user.getPermisos().isPermisoProductoEstrella() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor16)).setText(user.getPermisos().isPermisoProductoMasVendido() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor17)).setText(user.getPermisos().isPermisoClienteAlta() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor18)).setText(user.getPermisos().isPermisoClienteModificacion() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor19)).setText(user.getPermisos().isPermisoClienteConsulta() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor20)).setText(user.getPermisos().isPermisoClienteCtaCte() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor21)).setText(user.getPermisos().isPermisoMisFavoritos() ? "SI" : "NO");
        ((TextView) findViewById(R.id.tvValor22)).setText(user.getPermisos().isPermisoTareas() ? "SI" : "NO");
    }

    /**
     * Item 0 launches a camera capture with request code 2 and item 1 a gallery pick with request
     * code 1; onActivityResult branches on these codes.
     */
    public final void showImageSourceDialog() {
        final String[] items = {getString(R.string.dialog_perfil_item1), getString(R.string.dialog_perfil_item2)};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        View customTitle = HelperApp.createDialogTitle(this, "ELEGIR IMAGEN | ACCIONES POSIBLES", false, false);
        builder.setCustomTitle(customTitle);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public final void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // Only when SDK_INT is above LOLLIPOP is the CAMERA permission checked. If it
                    // is missing, the permission is requested and nothing is launched now;
                    // onRequestPermissionsResult starts the capture after a grant.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        boolean ready = ContextCompat.checkSelfPermission(UserProfileActivity.this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
                        if (!ready) {
                            ActivityCompat.requestPermissions(UserProfileActivity.this, cameraPermissions, 1);
                        }
                        if (ready) {
                            startActivityForResult(intent, 2);
                        }
                    } else {
                        startActivityForResult(intent, 2);
                    }
                } else {
                    // Picks from the shared media store; the returned content URI is resolved to a
                    // file path in onActivityResult.
                    Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 1);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Stores the flag in the "PrimerLogin" preferences; apply() updates the in-memory value at
     * once and writes to disk asynchronously.
     */
    public final void saveLogoFlag(boolean addLogo) {
        SharedPreferences.Editor edit = getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE).edit();
        edit.putBoolean("add_logo_user", addLogo);
        edit.apply();
    }

    @Override // android.app.Activity
    public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // This code 1 belongs to the permission request only; it is unrelated to the gallery
        // pick's request code 1 in onActivityResult.
        if (i == 1) {
            // A value of 0 is PERMISSION_GRANTED. An empty result array, as when the request is
            // interrupted, is handled as a denial and shows the permission toast.
            if (iArr.length > 0 && iArr[0] == 0) {
                startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), 2);
            } else {
                Toast.makeText(this, getString(R.string.permission), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override // android.app.Activity
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The flag is cleared before anything else, so it stays false after a cancel or any
        // failure; only a successful write in SaveImageTask sets it back to true.
        saveLogoFlag(false);
        try {
            // A cancelled capture or pick, or one returning no Intent, reverts the view to the
            // default icon.
            if (resultCode != Activity.RESULT_OK || intent == null) {
                Toast.makeText(this, "No se seleccionó ninguna imagen", Toast.LENGTH_LONG).show();
                resetProfilePhoto();
                return;
            }
            Bitmap bitmap = null;
            if (requestCode == 2) {
                // With no EXTRA_OUTPUT on the capture Intent, the camera app returns a small
                // thumbnail bitmap under the "data" extra.
                bitmap = (Bitmap) intent.getExtras().get("data");
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new ByteArrayOutputStream());
            } else if (requestCode == 1) {
                Uri data = intent.getData();
                // Queries the picked URI for its file-path column and decodes that file; a null
                // cursor or a missing column throws and is handled by the catch below.
                String[] destinationPath = {"_data"};
                Cursor query = getContentResolver().query(data, destinationPath, null, null, null);
                try {
                    query.moveToFirst();
                    String imagePath = query.getString(query.getColumnIndex(destinationPath[0]));
                    bitmap = BitmapFactory.decodeFile(imagePath);
                } finally {
                    query.close();
                }
            }
            // Reached when decodeFile cannot read the file, or when requestCode is neither 1 nor
            // 2.
            if (bitmap == null) {
                Toast.makeText(this, "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
                resetProfilePhoto();
                return;
            }
            // The image is stretched to exactly 300x300, ignoring its aspect ratio, to match
            // toCircle's fixed canvas. A 640x480 photo, for example, is scaled by about 0.47
            // across and 0.625 down.
            Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, 300, 300, true);
            Bitmap bitmap3 = toCircle(bitmap2);
            profilePhoto.setImageBitmap(bitmap3);
            // The circle is shown at once, while the file write runs off the UI thread behind a
            // progress dialog.
            new SaveImageTask().execute(bitmap3);
        } catch (Exception e) {
            // Any exception in the steps above, such as a missing "data" extra or a null cursor,
            // ends here and reverts the photo.
            Log.e("DatActivit", e.toString());
            Toast.makeText(this, "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
            resetProfilePhoto();
        }
    }

    /**
     * Touches a view, so it must run on the UI thread; SaveImageTask posts it with runOnUiThread
     * for that reason.
     */
    public final void resetProfilePhoto() {
        profilePhoto.setImageDrawable(getDrawable(R.mipmap.ic_account_white_48dp));
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground writes the file on a
     * worker thread, and onPostExecute dismisses the dialog on the UI thread.
     */
    public final class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {
        public ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {
            Context context = UserProfileActivity.this;

            progressDialog = new ProgressWaitDialog(context, context.getString(R.string.guardando_imagen), false);
            progressDialog.show();
        }

        @Override
        public final Boolean doInBackground(Bitmap... bitmapArr) {
            Bitmap bitmap = bitmapArr[0];
            // The same name onCreate passes to HelperApp.getLogoDrawable, so each user has one
            // photo file that each save overwrites.
            String userPhotoName = StringViewUtils.appendUserCode(user, new StringBuilder(), "_logo_user.jpg");
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            // getDir returns a private app directory for this name, creating it if it does not
            // exist.
            File directory = cw.getDir(".image", Context.MODE_PRIVATE);
            File file = new File(directory, userPhotoName);
            saveLogoFlag(false);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // The PNG encoder is lossless and ignores the quality argument of 80.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
                // The flag turns true only after compress returns without an exception.
                saveLogoFlag(true);
                // Messages are posted to the UI thread because this method runs on a worker
                // thread.
                runOnUiThread(new MessageRunnable(UserProfileActivity.this, "Imagen guardada correctamente"));
            } catch (Exception e) {
                runOnUiThread(new MessageRunnable(UserProfileActivity.this, "Ocurrió un error al guardar la imagen. Intente nuevamente"));
                Log.e("UserProfileActivity", "SaveToInternalStorage 1: " + e.toString());
                // Views may only be touched on the UI thread
                runOnUiThread(UserProfileActivity.this::resetProfilePhoto);
            } finally {
                // A failure in close is reported like a write failure and reverts the photo, even
                // though the flag may already be true.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ioe) {
                        runOnUiThread(new MessageRunnable(UserProfileActivity.this, "Ocurrió un error al guardar la imagen. Intente nuevamente"));
                        Log.e("UserProfileActivity", "SaveToInternalStorage 2: " + ioe.toString());
                        runOnUiThread(UserProfileActivity.this::resetProfilePhoto);
                    }
                }
            }
            directory.getAbsolutePath();
            // onPostExecute ignores this result and only dismisses the dialog.
            return null;
        }

        @Override
        public final void onPostExecute(Boolean bool) {
            // Runs once doInBackground returns, whether the save succeeded or not.
            progressDialog.dismiss();
        }
    }

    /**
     * Draws an opaque circle of radius 150 centred at (150,150) on a transparent 300x300 canvas,
     * then draws the bitmap with SRC_IN. SRC_IN keeps source pixels only where the circle has
     * coverage, so the corners stay transparent and the circle's own colour never shows. Only the
     * top-left 300x300 of the input is used, which is all of it for the scaled bitmap from
     * onActivityResult. On a null input or an out-of-memory error, it logs and returns whatever
     * was created so far, possibly null.
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        Bitmap output = null;
        try {
            output = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, 300, 300);

            paint.setAntiAlias(true);
            // Clears the canvas to fully transparent so that pixels outside the circle have zero
            // alpha.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(-12469638);

            canvas.drawCircle(150, 150, 150, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
        } catch (NullPointerException e) {
            Log.e("UserProfileActivity", e.toString());
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            Log.e("UserProfileActivity", e.toString());
            e.printStackTrace();
        }
        return output;
    }
}
