/*
 * Drives the screen for composing a push notification: the user picks a type from a three-entry
 * spinner, can search users in Firestore by endpoint and email, edits HTML in a separate editor
 * activity, and can attach a gallery or camera image. An attached image is saved locally as a
 * JPEG, rewritten at lower quality and uploaded to Firebase Storage. Its expected download URL is
 * stored in imageUrl before the upload starts and cleared if the upload fails. The public fields
 * hold the form state and are handed through `this` to the listener classes that load endpoints,
 * query users, handle image sources and send, and the date and hour pickers report back through
 * onFilterSelected.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import dialogs.FilterDateTimePickerFragment;
import dialogs.ProgressWaitDialog;

import helper.DownloadStorage;
import helper.HelperApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import modelos.UsuarioFirebaseModel;
import modelos.UsuarioModel;

/**
 * Implements FilterCallback so the date and time picker fragments opened from the day and hour
 * fields can return their text to this screen.
 */
public class CrearNotificacionPush  extends AppCompatActivity implements FilterDateTimePickerFragment.FilterCallback{
    /**
     * The gallery (1), camera (4) and HTML editor (99) codes differ, so onActivityResult can tell
     * the three results apart.
     */
    private static final int RESULT_LOAD_IMAGE = 1, REQUEST_IMAGE_CAPTURE = 4;
    private static final int REQUEST_HTML = 99;
    public static final int defaultIndex = 0;
    public AutoCompleteTextView autoCompleteTextViewEndPoint, autoCompleteTextViewId;
    public EditText descripcionEditText, tituloEditText, htmlEditText, diaEditText, horaEditText ;
    public LoadingButton btn_next;
    public ImageView imgBuscarUsuario, img1;
    public CheckBox checkBoxNotificar, checkBoxEnviarAhora;
    public Spinner spTipos;
    public Toolbar vToolbar;
    public UsuarioModel usuario;
    public final ArrayList<UsuarioFirebaseModel> items = new ArrayList<>();
    /**
     * An empty string means no uploaded image; it is replaced by the expected download URL just
     * before an upload and cleared again when the rewrite or upload fails.
     */
    public String imageUrl = "";
    /**
     * Both flags start true; onCreate copies them into their checkboxes and the checkbox listeners
     * keep them in sync afterwards.
     */
    public boolean notificar = true;
    public boolean enviarAhora = true;
    public FirebaseFirestore firestore;

    /**
     * Raw lists, created empty in onCreate before the endpoint query is started, so they are
     * already non-null when that query's completion listener runs.
     */
    public ArrayList endPointsList, idsList, emailsList, tokensList;
    public String pendingText ="";
    public StorageReference storageRef;


    /**
     * Routes the picker output by the "filtro" tag set in onCreate: "edit_hora" fills the hour
     * field, "edit_dia" fills the day field, and any other tag is ignored.
     */
    @Override
    public final void onFilterSelected(String output, String filtro) {
        switch (filtro) {
            case "edit_hora" :
                horaEditText.setText(output);
                break;
            case "edit_dia" :
                diaEditText.setText(output);
                break;
        }
    }

    /**
     * Asks whether to send another notification: "SI" leaves the form open as it is, "NO"
     * dismisses the dialog and finishes the activity.
     */
    public final void showSentDialog() {
        // Prepare the alert box
        AlertDialog.Builder alertbox = new AlertDialog.Builder(CrearNotificacionPush.this);
        // With cancelling off, back or an outside tap cannot close the dialog, so the user must
        // choose one of the two buttons.
        alertbox.setCancelable(false);
        // Set the message to display
        alertbox.setTitle("Se ha enviado la notificación.");
        alertbox.setMessage("¿Desea enviar otra?");

        // Set a positive/yes button that does nothing
        alertbox.setPositiveButton("SI", new NoOpOnClickListener());

        // Set a negative/no button and create a listener
        alertbox.setNegativeButton("NO",

                new DialogInterface.OnClickListener() {

                    // Closes the screen

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        // Display the alert box
        alertbox.show();

    }

    /**
     * Compresses the bitmap to JPEG at quality 90 in memory, writes it to a file named by the
     * current time in milliseconds plus ".jpg" (for example 1000 gives "1000.jpg"), asks the media
     * scanner to index it and returns the absolute path. Callers treat the empty string returned
     * on IOException as failure.
     */
    public final String saveBitmapToFile(Bitmap bitmap){
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        try {
            File f= DownloadStorage.getInstance(getApplicationContext()).prepareFile(Calendar.getInstance().getTimeInMillis() + ".jpg");

            //write the bytes in file
            FileOutputStream fo = new FileOutputStream(f);

            // The finally block closes the stream even when the write throws; that exception then
            // reaches the catch below and the method returns "".
            try {
                fo.write(bytes.toByteArray());
            } finally {
                // remember close de FileOutput
                fo.close();
            }
            // The scan has no callback, so the path is returned without waiting for indexing to
            // finish.
            MediaScannerConnection.scanFile(this,
                    new String[] { f.getPath() },
                    new String[] { "image/jpeg" }, null);
            Log.d("TAG", "File Saved::---&gt;" + f.getAbsolutePath());
            return f.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
            return "";
        }

    }

    /**
     * Decodes the saved file, copies it at its own width and height, re-encodes it as JPEG at
     * quality 70 over the same path and uploads it. Success goes to UploadSuccessCallback with the
     * file URI and the dialog. On an upload failure or an IOException, the imageUrl field is
     * cleared and the dialog hidden, so the form does not keep a URL for an image that never
     * arrived.
     */
    public final void uploadImage(String imageUrl, ProgressWaitDialog dialog) {
        Bitmap bm = BitmapFactory.decodeFile(new File(imageUrl).getAbsolutePath());
        Bitmap bitmap = Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(),
                false);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);

        // Same path as the source, so the quality-90 file written by saveBitmapToFile is
        // overwritten by the quality-70 version.
        File file = new File(imageUrl);

        try {
            // createNewFile just returns false when the file already exists, so rewriting the
            // existing file carries on.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baos.toByteArray());
            } finally {
                fos.close();
            }

            Uri uriFromFile = Uri.fromFile(file);
            // The object name is the file's last path segment, the same name onActivityResult put
            // into imageUrl under fotos/notificaciones, so the precomputed URL refers to this
            // object.
            StorageReference photoRef = storageRef.child("fotos").child("notificaciones").child(uriFromFile.getLastPathSegment());
            UploadTask uploadTask = photoRef.putFile(uriFromFile);
            uploadTask
                    .addOnSuccessListener(new UploadSuccessCallback(this, uriFromFile, dialog))
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // The qualified form is required because inside this anonymous class
                            // the plain name refers to the method's imageUrl parameter, not the
                            // field.
                            CrearNotificacionPush.this.imageUrl = "";
                            dialog.hide();
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            // `this.` is needed because the imageUrl parameter shadows the field.
            this.imageUrl = "";
            dialog.hide();
        }
    }

    /**
     * The HTML editor result fills the HTML field. A gallery or camera result shows the bitmap,
     * saves it, builds the expected download URL from the saved file name and starts the upload
     * behind a wait dialog.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checked apart from the image branches; code 99 matches neither image code, so the block
        // below does nothing for it.
        if (requestCode == REQUEST_HTML && resultCode == RESULT_OK) {
            htmlEditText.setText(data.getStringExtra("html"));
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_LOAD_IMAGE) {
                if (data != null) {
                    Uri pickedImage = data.getData();
                    // Shown before the bitmap is loaded and handed to uploadImage, which hides it
                    // on failure; every early exit here hides it too.
                    final ProgressWaitDialog networkWaitDialog = new ProgressWaitDialog(this, this.getString(R.string.subiendo_imagen), true);

                    networkWaitDialog.show();
                    try {
                        // Loads the picked content URI as a bitmap through the content resolver; a
                        // read failure lands in the catch below.
                        Bitmap yourSelectedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), pickedImage);
                        String url = saveBitmapToFile(yourSelectedImage);
                        img1.setImageBitmap(yourSelectedImage);
                        // An empty path means saving failed: the image is still shown, but no
                        // upload starts and imageUrl keeps its previous value.
                        if (url.isEmpty()) {
                            networkWaitDialog.hide();
                            return;
                        }
                        // The file name is taken as the last element of the saved path. For
                        // example, "/a/b/c/d/1234567890123.jpg" gives "1234567890123.jpg".
                        String fileName = new File(url).getName();
                        // Built before the upload finishes; "%2F" is the encoded slash between the
                        // fotos and notificaciones folders used by photoRef in uploadImage.
                        imageUrl = "https://firebasestorage.googleapis.com/v0/b/glisergo.appspot.com/o/fotos%2Fnotificaciones%2F" + fileName+ "?alt=media";
                        uploadImage(url, networkWaitDialog);

                    } catch (IOException e) {
                        e.printStackTrace();
                        networkWaitDialog.hide();
                    }

                }
            } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                final ProgressWaitDialog networkWaitDialog = new ProgressWaitDialog(this, this.getString(R.string.subiendo_imagen), true);

                networkWaitDialog.show();

                // The camera result carries the image as a Bitmap in the extras under "data".
                Bitmap res = (Bitmap) data.getExtras().get("data");
                String url = saveBitmapToFile(res);
                img1.setImageBitmap(res);
                if (url.isEmpty()) {
                    networkWaitDialog.hide();
                    return;
                }
                // Same naming as the gallery branch, so the URL matches the object name chosen in
                // uploadImage.
                String fileName = new File(url).getName();
                imageUrl = "https://firebasestorage.googleapis.com/v0/b/glisergo.appspot.com/o/fotos%2Fnotificaciones%2F" + fileName+ "?alt=media";
                uploadImage(url, networkWaitDialog);
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.crear_notificacion_push_act);
        // Only devices whose isTablet resource is false are locked to portrait.
        if (!getResources().getBoolean(R.bool.isTablet)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        vToolbar = findViewById(R.id.toolbar);
        vToolbar.setTitle("Notificación Push");
        setSupportActionBar(vToolbar);
        vToolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        vToolbar.setNavigationOnClickListener(new CrearNotificacionCloseListener(this));

        firestore = FirebaseFirestore.getInstance();

        storageRef = FirebaseStorage.getInstance().getReference();

        autoCompleteTextViewEndPoint = findViewById(R.id.autoCompleteTextViewEndPoint);
        autoCompleteTextViewId = findViewById(R.id.autoCompleteTextViewId);
        descripcionEditText = findViewById(R.id.etDescripcion);
        tituloEditText = findViewById(R.id.etTitulo);
        checkBoxNotificar = findViewById(R.id.checkBoxNotificar);
        htmlEditText = findViewById(R.id.etHtml);
        imgBuscarUsuario =  findViewById(R.id.imgBuscarUsuario);
        img1 = findViewById(R.id.img1);
        spTipos = findViewById(R.id.spTipos);
        btn_next = findViewById(R.id.btn_next);
        diaEditText = findViewById(R.id.etDia);
        horaEditText = findViewById(R.id.etHora);
        checkBoxEnviarAhora = findViewById(R.id.checkBoxEnviarAhora);

        endPointsList = new ArrayList();
        idsList = new ArrayList();
        emailsList = new ArrayList();
        tokensList = new ArrayList();

        // Kept so it can be passed on to HtmlEditor when the HTML field is tapped.
        usuario = getIntent().getParcelableExtra("usuario");

        ProgressWaitDialog dialog = new ProgressWaitDialog(CrearNotificacionPush.this, CrearNotificacionPush.this.getString(R.string.obteniendo_informacion), true);
        dialog.show();
        // Spinner positions follow this order: 0 and 1 are the two control types and 2 is
        // "Mensaje", which onItemSelected relies on.
        List<String> tipos = new ArrayList<>();
        tipos.add("Sincronización total");
        tipos.add("Cierre de sesión");
        tipos.add("Mensaje");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, tipos);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipos.setAdapter(dataAdapter);
        // The spinner setup runs synchronously, so this first dialog is shown and hidden within
        // the same call.
        dialog.hide();

        // This second dialog goes with the activity to ContactsLoadListener, which receives the
        // endpoints ordered by the "endPoint" field.
        ProgressWaitDialog networkWaitDialog = new ProgressWaitDialog(this, this.getString(R.string.obteniendo_informacion), true);
        networkWaitDialog.show();

        firestore.collection("endPoints").orderBy("endPoint")
                .get()
                .addOnCompleteListener(new ContactsLoadListener(this, networkWaitDialog));
        btn_next.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The confirmation appears only when online: "Aceptar" goes to
                // EnviarNotificacionClickListener and "Cancelar" to ReenableButtonClickListener;
                // offline, only a toast is shown.
                if (HelperApp.isOnline(CrearNotificacionPush.this, true)){
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(CrearNotificacionPush.this);
                    // Set the message to display
                    alertbox.setTitle("Se enviará la notificación");

                    // Set a positive/yes button and create a listener
                    alertbox.setPositiveButton("Aceptar",  new EnviarNotificacionClickListener(CrearNotificacionPush.this));

                    // Set a negative/no button and create a listener
                    alertbox.setNegativeButton("Cancelar",
                            new ReenableButtonClickListener(CrearNotificacionPush.this));

                    // Display the alert box
                    alertbox.show();
                }else {
                    Toast.makeText(CrearNotificacionPush.this, "Necesitas estar On-Line para realizar esta operación", Toast.LENGTH_SHORT).show();
                }

            }
        });

        spTipos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the message type shows the content fields
                switch (position) {
                    // The two control types also hide the date layout. The default branch leaves
                    // that layout alone, so its visibility keeps following checkBoxEnviarAhora.
                    case 0: case 1:
                        tituloEditText.setVisibility(View.GONE);
                        descripcionEditText.setVisibility(View.GONE);
                        htmlEditText.setVisibility(View.GONE);
                        findViewById(R.id.cardView).setVisibility(View.GONE);
                        checkBoxNotificar.setVisibility(View.GONE);
                        findViewById(R.id.linearLayoutFecha).setVisibility(View.GONE);
                        break;

                    default:
                        tituloEditText.setVisibility(View.VISIBLE);
                        descripcionEditText.setVisibility(View.VISIBLE);
                        htmlEditText.setVisibility(View.VISIBLE);
                        findViewById(R.id.cardView).setVisibility(View.VISIBLE);
                        checkBoxNotificar.setVisibility(View.VISIBLE);
                        break;

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        imgBuscarUsuario.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The query depends on which fields are filled. For example, endpoint "X" with an
                // empty email gives users whose endPoint is "X", ordered by email. Both filled
                // gives equality on both with no ordering, and neither filled lists every user by
                // email.
                String endPoint = autoCompleteTextViewEndPoint.getText().toString();
                String id = autoCompleteTextViewId.getText().toString();

                final ProgressWaitDialog dialog = new ProgressWaitDialog(CrearNotificacionPush.this, CrearNotificacionPush.this.getString(R.string.obteniendo_informacion), true);
                dialog.show();

                Query ref = firestore.collection("usuarios");
                Query query = null;

                if(endPoint.equals("") && id.equals("")) {
                    query = ref
                            .orderBy("email");
                }else if(!endPoint.equals("") && id.equals("")) {
                    query = ref
                            .whereEqualTo("endPoint", endPoint)
                            .orderBy("email");
                }else if(endPoint.equals("") && !id.equals("")) {
                    query = ref
                            .whereEqualTo("email", id);
                }else if(!endPoint.equals("") && !id.equals("")) {
                    query = ref
                            .whereEqualTo("endPoint", endPoint)
                            .whereEqualTo("email", id);
                }

                // Drops the old suggestions before the new query runs; UsersQueryCompleteListener
                // gets the activity and the dialog when it completes.
                autoCompleteTextViewId.setAdapter(null);
                query
                        .get()
                        .addOnCompleteListener(new UsersQueryCompleteListener(CrearNotificacionPush.this, dialog));

            }
        });

        htmlEditText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The editor gets the current HTML text and the user; its result comes back to
                // onActivityResult under REQUEST_HTML.
                Intent intent = new Intent(CrearNotificacionPush.this, HtmlEditor.class);
                intent.putExtra("usuario", usuario);
                intent.putExtra("html", htmlEditText.getText().toString());
                startActivityForResult(intent, REQUEST_HTML);
            }
        });

        img1.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertbox = new AlertDialog.Builder(CrearNotificacionPush.this);
                // Set the message to display
                alertbox.setTitle("Seleccionar imagen");

                // setItems passes the index of the tapped entry to ImageSourceListener: 0 for the
                // gallery and 1 for the camera.
                ArrayList solicitudes = new ArrayList();
                solicitudes.add("Desde la galería");
                solicitudes.add("Desde la cámara");
                // Offer the image sources as a list
                alertbox.setItems((CharSequence[]) solicitudes.toArray(new String[0]), new ImageSourceListener(CrearNotificacionPush.this));
                // Display the alert box
                alertbox.show();

            }
        });

        // The state is set before the listener is attached, so this initial setChecked does not
        // run the listener.
        checkBoxNotificar.setChecked(notificar);
        checkBoxNotificar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notificar = isChecked;
            }
        });

        checkBoxEnviarAhora.setChecked(enviarAhora);
        checkBoxEnviarAhora.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The date fields are only shown for scheduled sending
                enviarAhora = isChecked;
                // Checked means send now, so the date fields are hidden; unchecked shows them for
                // choosing a day and hour.
                if (isChecked) {
                    findViewById(R.id.linearLayoutFecha).setVisibility(View.GONE);
                }else {
                    findViewById(R.id.linearLayoutFecha).setVisibility(View.VISIBLE);
                }
            }
        });

        diaEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                FilterDateTimePickerFragment picker = new FilterDateTimePickerFragment();
                Bundle b = new Bundle();
                // Date mode with tag "edit_dia", so onFilterSelected puts the result into the day
                // field; only this picker also gets the long "dias" argument.
                b.putBoolean("date", true);
                b.putString("filtro", "edit_dia");
                b.putLong("dias", 2592000000L);
                picker.setArguments(b);
                picker.show(fm, "");
            }
        });

        horaEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                FilterDateTimePickerFragment picker = new FilterDateTimePickerFragment();
                Bundle b = new Bundle();
                // Time mode with tag "edit_hora", so the result goes into the hour field.
                b.putBoolean("date", false);
                b.putString("filtro", "edit_hora");
                picker.setArguments(b);
                picker.show(fm, "");
            }
        });
    }
}
