/*
 * Shows the company's configuration in a two-tab MaterialViewPager and lets the user choose a
 * custom logo. Each tab is a ConfigListFragment that receives its position as "type" and the
 * company name read from the "empresas" table. Tapping the logo or the edit menu item opens the
 * gallery picker with request code 1. onActivityResult scales the chosen image, shows it, and
 * starts SaveImageTask, which writes it to private storage. The "add_logo_" flag in the
 * "PrimerLogin" preferences records whether a logo was written; onCreate passes that same key and
 * the same file name to HelperApp.getLogoDrawable.
 */
package com.gartevik.glisergo;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.github.florent37.materialviewpager.MaterialViewPager;

import dialogs.ProgressWaitDialog;

import helper.AppDatabase;
import helper.HelperApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

public class DatosActivity extends AppCompatActivity {
    public MaterialViewPager pager;
    public Toolbar toolbar;
    public ImageView logoView;
    public UsuarioModel user;

    /**
     * Runs the file write off the UI thread while a non-cancellable ProgressWaitDialog is shown;
     * onPostExecute closes it.
     */
    public final class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {
        public ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {
            this.progressDialog = new ProgressWaitDialog(DatosActivity.this, DatosActivity.this.getString(R.string.guardando_imagen), false);
            this.progressDialog.show();
        }

        @Override
        public final Boolean doInBackground(Bitmap... bitmapArr) {
            // Only the first bitmap passed to execute is written.
            Bitmap bitmap = bitmapArr[0];
            File directory = new ContextWrapper(getApplicationContext()).getDir(".image", MODE_PRIVATE);
            // The name comes from appendUserCode with the "_logo.jpg" suffix, the same call
            // onCreate uses to load the logo, so the writer and the reader agree on one file per
            // user code.
            File file = new File(directory, adaptadores.StringViewUtils.appendUserCode(DatosActivity.this.user, new StringBuilder(), "_logo.jpg"));
            // Cleared before writing, so a failed or interrupted write leaves the flag false.
            DatosActivity.this.setLogoPending(false);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                // Compresses as PNG; the PNG format ignores the quality value 80.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, fileOutputStream);
                // Set only after compress has returned without throwing.
                DatosActivity.this.setLogoPending(true);
                runOnUiThread(new DatosToastRunnable(DatosActivity.this, "Imagen guardada correctamente"));
            } catch (Exception e) {
                // doInBackground runs on a worker thread, so the toast and the logo reset are
                // posted to the UI thread.
                DatosActivity.this.runOnUiThread(new DatosToastRunnable(DatosActivity.this, "Ocurrió un error al guardar la imagen. Intente nuevamente"));
                Log.e("BaseActivity", "SaveToInternalStorage 1: " + e.toString());
                DatosActivity.this.runOnUiThread(DatosActivity.this::resetLogo);
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e2) {
                    DatosActivity.this.runOnUiThread(new DatosToastRunnable(DatosActivity.this, "Ocurrió un error al guardar la imagen. Intente nuevamente"));
                    Log.e("BaseActivity", "SaveToInternalStorage 2: " + e2.toString());
                    // A failure while closing the stream is reported like a write failure and also
                    // restores the default icon.
                    DatosActivity.this.runOnUiThread(DatosActivity.this::resetLogo);
                }
            }
            directory.getAbsolutePath();
            return null;
        }

        @Override
        public final void onPostExecute(Boolean bool) {
            // Skips the dialog once the activity is destroyed, so the dismiss never touches a
            // window that is already gone.
            if (!DatosActivity.this.isDestroyed()) {
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Puts back the launcher icon; every path where no new logo is kept calls it.
     */
    public final void resetLogo() {
        logoView.setImageDrawable(getDrawable(R.mipmap.ic_launcher));
    }

    // Stores whether a custom logo has been saved
    public final void setLogoPending(boolean state) {
        // The preferences file "PrimerLogin" is private to the app; apply writes it
        // asynchronously.
        SharedPreferences.Editor edit = getSharedPreferences("PrimerLogin", MODE_PRIVATE).edit();
        edit.putBoolean("add_logo_", state);
        edit.apply();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Runs for every result, including a cancelled pick, so the flag is false until
        // SaveImageTask sets it again.
        setLogoPending(false);
        try {
            // Request code 1 matches both picker launches.
            if (requestCode == 1 && resultCode == RESULT_OK && intent != null) {
                Uri selectedImage = intent.getData();
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, projection, null, null, null);
                cursor.moveToFirst();
                // Reads the file path from the MediaStore DATA column and scales the decoded image
                // to 300 by 300 pixels, ignoring its aspect ratio. For example, a 1200 by 600
                // image is squashed to 300 by 300.
                Bitmap logo = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex(projection[0]))), 300, 300, true);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), logo);
                logoView.setImageDrawable(bitmapDrawable);
                // The scaled bitmap is shown at once, before the save finishes; if the save fails,
                // SaveImageTask restores the default icon.
                new SaveImageTask().execute(logo);
            } else {
                Toast.makeText(this, "No se seleccionó ninguna imagen", Toast.LENGTH_LONG).show();
                resetLogo();
            }
        } catch (Exception e) {
            Log.e("DatActivit", e.toString());
            Toast.makeText(this, "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
            resetLogo();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.datos);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(true);
            supportActionBar.setDisplayUseLogoEnabled(false);
            supportActionBar.setHomeButtonEnabled(true);
        }
        setTitle(getString(R.string.app_name2));
        pager = (MaterialViewPager) findViewById(R.id.materialViewPager);
        // The user must arrive as the Parcelable extra "usuario"; the adapter and the logo code
        // below read its permissions.
        user = getIntent().getParcelableExtra("usuario");
        toolbar = pager.getToolbar();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DatosActivity.this.finish();
                }
            });
        }
        pager.getViewPager().setAdapter(new androidx.fragment.app.FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public CharSequence getPageTitle(int position) {
                // With getCount fixed at 2, position 0 is "Empresa" and position 1 is
                // "Parámetros".
                switch (position % 2) {
                    case 0:
                        return "Empresa";
                    case 1:
                        return "Parámetros";
                    default:
                        return "";
                }
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                String nombreEmpresa;
                // Runs each time the pager creates a page. It queries the user's company row,
                // codigoempresa, from "empresas", whose column 1 holds JSON with a "nombre" field.
                AppDatabase instance = AppDatabase.getInstance(DatosActivity.this);
                instance.getReadableDatabase();
                Cursor tableRows = instance.getTableRowById(user.getPermisos().codigoempresa, "empresas");
                // With no row of the user's company in "empresas", or no valid JSON with "nombre" in
                // column 1, the placeholder "Nombre de la Empresa" is used.
                if (tableRows == null || !tableRows.moveToFirst()) {
                    nombreEmpresa = "Nombre de la Empresa";
                } else {
                    try {
                        nombreEmpresa = new JSONObject(tableRows.getString(1)).getString("nombre");
                    } catch (JSONException e) {
                        Log.e("DatabaseHelper", e.toString());
                        nombreEmpresa = "Nombre de la Empresa";
                    }
                }
                Bundle bundle = new Bundle();
                // ConfigListFragment chooses its content from "type", which here is the page
                // position, 0 or 1.
                bundle.putInt("type", position);
                bundle.putString("nameemp", nombreEmpresa);
                Fragment fragment = new ConfigListFragment();
                fragment.setArguments(bundle);
                return fragment;
            }
        });
        // Sets the offscreen limit to the page count, 2, so both fragments stay alive and getItem
        // is not called again when swiping between them.
        pager.getViewPager().setOffscreenPageLimit(pager.getViewPager().getAdapter().getCount());
        pager.getPagerTitleStrip().setViewPager(pager.getViewPager());
        this.logoView = findViewById(R.id.logo);
        if (this.logoView != null) {
            // Shows the saved logo for this user code, or whatever HelperApp returns when the
            // "add_logo_" flag says none was saved.
            this.logoView.setImageDrawable(HelperApp.getLogoDrawable(this, "add_logo_", adaptadores.StringViewUtils.appendUserCode(this.user, new StringBuilder(), "_logo.jpg"), this.user.getPermisos().codigoempresa));
            this.logoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Request code 1 is the value onActivityResult checks.
                    startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                }
            });
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_datos, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_edit) {
            // Opens the same picker as tapping the logo, with the same request code.
            startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
