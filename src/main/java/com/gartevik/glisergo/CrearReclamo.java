/*
 * Collects a complaint or inquiry (title, text, name, phone, reason, company and up to three
 * photos) and adds it as a ReclamoModel to the Firestore "reclamos" collection. onCreate wires the
 * views, fills the company spinner from the local "empresas" table and starts loading reasons from
 * the "motivos" collection. Tapping a photo slot opens a source dialog; onActivityResult saves the
 * resulting bitmap to a local JPEG, shows it in the slot, records the matching download URL and
 * starts its upload to Storage under fotos/reclamos. Submitting reads the photo URLs already
 * recorded, so photos must be picked before sending to be included. A "recargar" broadcast closes
 * the screen while it is resumed.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;
import android.content.pm.ActivityInfo;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import adaptadores.UiHelpers;
import adaptadores.StringViewUtils;
import dialogs.ProgressWaitDialog;

import helper.AppDatabase;
import helper.DownloadStorage;
import helper.HelperApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import modelos.ReclamoModel;
import modelos.UsuarioModel;

import org.json.JSONObject;
import com.google.firebase.storage.UploadTask;

public class CrearReclamo extends AppCompatActivity {
    public static final int DEFAULT_INT = 0;
    public Spinner companySpinner;
    public FirebaseFirestore firestore;
    public StorageReference storage;
    public Toolbar toolbar;
    /**
     * Photo slots: photo1 receives results for request codes 1 and 4, photo2 for 2 and 5, photo3
     * for 3 and 6.
     */
    public ImageView photo1, photo2, photo3;
    public LoadingButton sendButton;

    public EditText titleInput;
    public EditText complaintInput;
    public EditText nameInput;
    public EditText phoneInput;
    public Spinner reasonSpinner;
    public UsuarioModel user;
    /**
     * Finishes the activity when a "recargar" broadcast arrives; it is registered in onResume, so
     * it only listens while the screen is in the foreground.
     */
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            CrearReclamo.this.finish();
        }
    };
    /**
     * Holds the claim passed in the intent, or the one just built by submitReclamo; while it is
     * non-null both submit paths do nothing, so once a claim is built further taps do not send it
     * again.
     */
    public ReclamoModel reclamo = null;
    /**
     * Download URLs for the three photo slots; they stay empty until onActivityResult fills them
     * and are copied into the claim as they stand at submit time.
     */
    public String photoUrl1 = "";
    public String photoUrl2 = "";
    public String photoUrl3 = "";
    public final ArrayList reservedList = new ArrayList();
    /**
     * Kept in step with companyNames: index i holds the code of the company shown at spinner
     * position i.
     */
    public final ArrayList companyCodes = new ArrayList();
    public final ArrayList companyNames = new ArrayList();

    /**
     * photoCapturer is the slot number (1 to 3) from the photo click listeners; it is handed on
     * with the chosen option to ImageSourceClickListener.
     */
    public static void showImageSourceDialog(CrearReclamo reclamo, int photoCapturer) {
        AlertDialog.Builder imageSourceDialog = new AlertDialog.Builder(reclamo);
        imageSourceDialog.setTitle("Seleccionar imagen");
        imageSourceDialog.setItems(new String[]{"Desde la galería", "Desde la cámara"}, new ImageSourceClickListener(reclamo, photoCapturer));
        imageSourceDialog.show();
    }

    /**
     * Builds and sends the claim after a confirmation dialog. Title, complaint and name must each
     * fail UiHelpers.textEquals against the empty string, otherwise only a toast appears; phone
     * may be empty.
     */
    public final void submitReclamo() {
        if (!UiHelpers.textEquals(this.titleInput, "") && !UiHelpers.textEquals(this.complaintInput, "") && !UiHelpers.textEquals(this.nameInput, "")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Desea crear el Incidente | Consulta?");
            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    String message = CrearReclamo.this.getString(R.string.enviando_informacion);
                    ProgressWaitDialog progressDialog = new ProgressWaitDialog(CrearReclamo.this, message, true);
                    progressDialog.show();
                    // The button is disabled and shows its loading state before the write starts,
                    // so it cannot be pressed again while the claim is being sent.
                    CrearReclamo.this.sendButton.setEnabled(false);
                    CrearReclamo.this.sendButton.setClickable(false);
                    CrearReclamo.this.sendButton.startLoading();
                    String blank = "";
                    String location;
                    // Location is written as "lat,lng", for example 10.5,-66.9, or left empty when
                    // the user has no location.
                    if (CrearReclamo.this.user.getUbicacion() != null) {
                        location = CrearReclamo.this.user.getUbicacion().lat + "," + CrearReclamo.this.user.getUbicacion().lng;
                    } else {
                        location = "";
                    }

                    String title = CrearReclamo.this.titleInput.getText().toString();
                    String complaint = CrearReclamo.this.complaintInput.getText().toString();
                    String deviceId = HelperApp.getDeviceId(CrearReclamo.this);
                    String name = CrearReclamo.this.nameInput.getText().toString();
                    String phone = CrearReclamo.this.phoneInput.getText().toString();
                    String url1 = CrearReclamo.this.photoUrl1;
                    String url2 = CrearReclamo.this.photoUrl2;
                    String url3 = CrearReclamo.this.photoUrl3;
                    // The spinner position indexes companyCodes, which onCreate fills in the same
                    // order as the names shown in the spinner.
                    String companyCode = (String) CrearReclamo.this.companyCodes.get(CrearReclamo.this.companySpinner.getSelectedItemPosition());

                    String server;
                    try {
                        // The server value is column 3 of the first "SERVER" row of the app master
                        // table; it stays empty for a null cursor or no rows, and becomes
                        // "ocupado" if the lookup throws.
                        Cursor cursor = AppDatabase.getInstance(CrearReclamo.this).getAppMaster("SERVER");
                        server = blank;
                        if (cursor != null) {
                            if (cursor.getCount() <= 0) {
                                server = blank;
                            } else {
                                cursor.moveToFirst();
                                server = cursor.getString(3);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        server = "ocupado";
                    }

                    // The id is left empty, the status starts as "Abierto" and the current time is
                    // the creation date. Assigning reclamo here also makes later submit taps do
                    // nothing.
                    CrearReclamo.this.reclamo = new ReclamoModel(
                            "", title, complaint, deviceId, name, phone, url1, url2, url3, companyCode, server, CrearReclamo.this.user.getMail(), CrearReclamo.this.user.getIdUsuario(), CrearReclamo.this.reasonSpinner.getSelectedItem().toString(), "Abierto", location, new Date()
                    );
                    // The completion result, success or failure, goes to ReclamoCompleteListener
                    // together with the progress dialog shown above.
                    CrearReclamo.this.firestore.collection("reclamos").add(CrearReclamo.this.reclamo).addOnCompleteListener(new ReclamoCompleteListener(CrearReclamo.this, progressDialog));
                }
            }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    // Cancel restores the send button's clickability; nothing is written.
                    CrearReclamo.this.sendButton.setClickable(true);
                    CrearReclamo.this.sendButton.setEnabled(true);
                }
            }).show();
        } else {
            Toast.makeText(this, "Los campos requeridos deben estar completos", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps a request code to its slot: 1 or 4 to photo1, 2 or 5 to photo2, 3 or 6 to photo3; any
     * other code changes no image.
     */
    public final void setPhotoBitmap(int photoMode, Bitmap bitmap) {
        if (photoMode != 4 && photoMode != 1) {
            if (photoMode != 5 && photoMode != 2) {
                if (photoMode == 6 || photoMode == 3) {
                    this.photo3.setImageBitmap(bitmap);
                }
            } else {
                this.photo2.setImageBitmap(bitmap);
            }
        } else {
            this.photo1.setImageBitmap(bitmap);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to a file named by the current time in
     * milliseconds plus ".jpg", asks the media scanner to index it, and returns its absolute path,
     * or an empty string if writing fails.
     */
    public final String saveBitmapToFile(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        String path;
        try {
            DownloadStorage storage = DownloadStorage.getInstance(this.getApplicationContext());
            String fileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
            File file = storage.prepareFile(fileName);
            FileOutputStream fo = new FileOutputStream(file);
            fo.write(bytes.toByteArray());
            MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
            fo.close();
            Log.d("TAG", "File Saved::---&gt;" + file.getAbsolutePath());
            path = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            path = "";
        }

        return path;
    }

    /**
     * Re-encodes the saved image at JPEG quality 70 over the same file, then uploads it to
     * fotos/reclamos in Storage; the success listener receives the file URI and the loading
     * dialog. An IOException is only logged, and then no upload starts.
     */
    public final void uploadImage(String imagePath, ProgressWaitDialog loadingDialog) {
        File photoFile = new File(imagePath);
        Bitmap source = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(source, source.getWidth(), source.getHeight(), false);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes);

        try {
            photoFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(photoFile);
            fo.write(bytes.toByteArray());
            fo.close();
            Uri photoUri = Uri.fromFile(photoFile);
            // The object name is the file's last path segment, the same segment onActivityResult
            // used to build the slot's download URL.
            UploadTask uploadTask = this.storage.child("fotos").child("reclamos").child(photoUri.getLastPathSegment()).putFile(photoUri);
            uploadTask.addOnSuccessListener(new UploadSuccessCallback(this, photoUri, loadingDialog));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture shows no dialog and changes nothing.
        if (resultCode != RESULT_CANCELED) {
            ProgressWaitDialog loadingDialog = new ProgressWaitDialog(this, this.getString(R.string.enviando_informacion), true);
            loadingDialog.show();
            if ((requestCode == 1 || requestCode == 2 || requestCode == 3) && data != null) {
                Uri storagePhotoUri = data.getData();

                try {
                    // If decoding throws IOException, the slot keeps its previous image and URL
                    // and no upload starts.
                    Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), storagePhotoUri);
                    String imagePath = this.saveBitmapToFile(imageBitmap);
                    this.setPhotoBitmap(requestCode, imageBitmap);
                    // The download URL is built from the last path segment, the one uploadImage
                    // uses as the object name, so the stored URL points at the uploaded file.
                    String[] pathParts = imagePath.split("/");
                    // For example, a path ending in /1234.jpg gives the segment 1234.jpg, placed
                    // between the fotos/reclamos prefix and ?alt=media to form that slot's URL.
                    if (requestCode != 1) {
                        if (requestCode != 2) {
                            if (requestCode == 3) {
                                this.photoUrl3 = "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/fotos%2Freclamos%2F" + pathParts[pathParts.length - 1] + "?alt=media";
                            }
                        } else {
                            this.photoUrl2 = "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/fotos%2Freclamos%2F" + pathParts[pathParts.length - 1] + "?alt=media";
                        }
                    } else {
                        this.photoUrl1 = "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/fotos%2Freclamos%2F" + pathParts[pathParts.length - 1] + "?alt=media";
                    }

                    this.uploadImage(imagePath, loadingDialog);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 4 || requestCode == 5 || requestCode == 6) {
                // Builds the same URL form as the branch above, using StringViewUtils.appendBoth
                // instead of string concatenation.
                Bitmap cameraBitmap = (Bitmap) data.getExtras().get("data");
                String photoResult = this.saveBitmapToFile(cameraBitmap);
                this.setPhotoBitmap(requestCode, cameraBitmap);
                String[] pathParts = photoResult.split("/");
                if (requestCode != 4) {
                    if (requestCode != 5) {
                        if (requestCode == 6) {
                            this.photoUrl3 = StringViewUtils.appendBoth(new StringBuilder("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/fotos%2Freclamos%2F"), pathParts[pathParts.length - 1], "?alt=media");
                        }
                    } else {
                        this.photoUrl2 = StringViewUtils.appendBoth(new StringBuilder("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/fotos%2Freclamos%2F"), pathParts[pathParts.length - 1], "?alt=media");
                    }
                } else {
                    this.photoUrl1 = StringViewUtils.appendBoth(new StringBuilder("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/fotos%2Freclamos%2F"), pathParts[pathParts.length - 1], "?alt=media");
                }

                this.uploadImage(photoResult, loadingDialog);
            }

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.crear_reclamo_act);
        // Tablets keep free rotation; phones are locked to portrait.
        if (!this.getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.toolbar.setTitle("Incidente | Consulta");
        this.setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        this.toolbar.setNavigationOnClickListener(new FinishClaimClickListener(this));
        this.firestore = FirebaseFirestore.getInstance();
        this.storage = FirebaseStorage.getInstance().getReference();
        this.titleInput = (EditText) findViewById(R.id.etTitulo);
        this.complaintInput = (EditText) findViewById(R.id.etReclamo);
        this.nameInput = (EditText) findViewById(R.id.etNombre);
        this.phoneInput = (EditText) findViewById(R.id.etTelefono);
        this.reasonSpinner = (Spinner) findViewById(R.id.spMotivos);
        this.companySpinner = (Spinner) findViewById(R.id.spEmpresas);
        this.photo1 = (ImageView) findViewById(R.id.img1);
        this.photo2 = (ImageView) findViewById(R.id.img2);
        this.photo3 = (ImageView) findViewById(R.id.img3);
        this.sendButton = (LoadingButton) findViewById(R.id.btn_next);
        Intent intent = this.getIntent();
        // The user supplies the mail, id and location used when the claim is built.
        this.user = (UsuarioModel) intent.getParcelableExtra("usuario");
        // A claim passed as "notificacionModel" pre-fills the text fields and, being non-null,
        // keeps both submit actions from sending.
        this.reclamo = (ReclamoModel) intent.getSerializableExtra("notificacionModel");
        if (this.reclamo != null) {
            this.titleInput.setText(this.reclamo.getTitulo());
            this.complaintInput.setText(this.reclamo.getReclamo());
            this.nameInput.setText(this.reclamo.getNombre());
            this.phoneInput.setText(this.reclamo.getTelefono());
        }

        this.photo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CrearReclamo.showImageSourceDialog(CrearReclamo.this, 1);
            }
        });
        this.photo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CrearReclamo.showImageSourceDialog(CrearReclamo.this, 2);
            }
        });
        this.photo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CrearReclamo.showImageSourceDialog(CrearReclamo.this, 3);
            }
        });
        // Each row of the local "empresas" table holds JSON in column 1 with "codigo" and
        // "nombre"; a row that fails to parse is logged and skipped.
        Cursor cursor = AppDatabase.getInstance(this).getTableRows("empresas");
        ArrayList names = this.companyNames;
        if (cursor != null && cursor.moveToNext()) {
            do {
                try {
                    JSONObject object = new JSONObject(cursor.getString(1));
                    this.companyCodes.add(object.getString("codigo"));
                    names.add(object.getString("nombre"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.companySpinner.setAdapter(adapter);
        // With a single company there is nothing to choose, so its spinner and label are hidden;
        // position 0 stays selected and is used at submit.
        if (names.size() == 1) {
            this.companySpinner.setVisibility(View.GONE);
            this.findViewById(R.id.tvEmpresas).setVisibility(View.GONE);
        }


        ProgressWaitDialog progressDialog = new ProgressWaitDialog(this, this.getString(R.string.obteniendo_informacion), true);
        progressDialog.show();
        // Reasons are read from "motivos" ordered by "motivo"; MotivoReclamoCompleteListener
        // receives the result together with the dialog shown above.
        this.firestore.collection("motivos").orderBy("motivo").get().addOnCompleteListener(new MotivoReclamoCompleteListener(this, progressDialog));
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Sending needs a connection and no existing claim; the toolbar check action in
                // onOptionsItemSelected applies the same two checks.
                if (HelperApp.isOnline(CrearReclamo.this, true)) {
                    if (CrearReclamo.this.reclamo == null) {
                        CrearReclamo.this.submitReclamo();
                    }
                } else {
                    Toast.makeText(CrearReclamo.this, "Necesitas estar On-Line para realizar esta operación", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The shared menu's photo and attach items are hidden, so the check action is the one this
        // screen handles.
        this.getMenuInflater().inflate(R.menu.menu_add_comprobante, menu);
        menu.findItem(R.id.action_foto).setVisible(false);
        menu.findItem(R.id.action_adjuntar).setVisible(false);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_check) {
            if (HelperApp.isOnline(this, true)) {
                if (this.reclamo == null) {
                    this.submitReclamo();
                }
            } else {
                Toast.makeText(this, "Necesitas estar On-Line para realizar esta operación", Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.registerReceiver(this.closeReceiver, new IntentFilter("recargar"));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        this.unregisterReceiver(this.closeReceiver);
    }
}
