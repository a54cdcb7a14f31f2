/*
 * Shows the message history of one reclamo passed in the launching intent and lets the user attach
 * a photo to it. onCreate reads the reclamo, usuario and esCliente extras. loadMensajes then
 * registers a Firestore snapshot listener on the reclamo's historial subcollection, and that
 * listener rebuilds the list adapter on every change, filtered by the search text in query. A
 * gallery or camera result is written to a JPEG file by saveBitmapToFile, shown in the preview
 * card, given a storage download URL in imageUrl and handed to uploadImage, which recompresses and
 * uploads it and deletes the local file once the upload succeeds. A separate users query stores
 * the matching user's token field in token.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import adaptadores.UiHelpers;
import adaptadores.MensajesReclamoAdapter;
import modelos.HistorialReclamoModel;
import modelos.ReclamoModel;
import modelos.UsuarioFirebaseModel;
import modelos.UsuarioModel;
import com.google.firebase.storage.UploadTask;

public class MensajesReclamo extends AppCompatActivity implements SearchView.OnQueryTextListener {

    public static final int DEFAULT_CODE = 0;
    /**
     * Request codes compared against requestCode in onActivityResult to tell a gallery pick (1)
     * from a camera capture (4); whatever starts those activities must pass the same values.
     */
    public final int requestCodeGallery = 1;
    public final int requestCodeCamera = 4;
    public boolean esCliente;
    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    /**
     * List rebuilt from scratch by each snapshot event and handed to a new adapter; it holds only
     * the HistorialReclamoModel entries that passed the query filter.
     */
    public ArrayList historial;
    public MensajesReclamoAdapter adapter;
    public SearchView searchView;
    public UsuarioModel usuario;
    public ReclamoModel reclamo = null;
    public String query = "";
    public EditText etMensaje;
    public LoadingButton btnNext;
    /**
     * Download URL of the last attached photo. It is set in onActivityResult before the upload
     * starts, and uploadImage resets it to empty if the local file cannot be written.
     */
    public String imageUrl = "";
    public ImageView imgCamara;
    public ImageView imgPreview;
    public ImageView imgCerrarPreview;
    public CardView cardViewPreview;
    public StorageReference storageRef;
    public final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    public final Intent intent = new Intent();
    /**
     * Token of the first user document matching the reclamo's idGliser and endPoint; it stays
     * empty if the lookup fails or finds nothing.
     */
    public String token = "";
    /**
     * Current Firestore registration, kept so loadMensajes can remove it before adding a new one;
     * without that, every search keystroke would leave another listener rebuilding the adapter.
     */
    private ListenerRegistration historialListener;

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView also run its default submit handling; the filter
        // itself is applied by reloading with the new query.
        this.query = query;
        loadMensajes();
        return false;
    }

    /**
     * Queries the entries under this reclamo's id in "reclamos", ordered by "fecha" ascending, so
     * the newest message comes last. Each call replaces the previous snapshot listener with its own.
     */
    public void loadMensajes() {
        // Without a reclamo there is no document path to listen on, so nothing is loaded and the
        // progress bar is not shown.
        if (reclamo == null) return;
        progressBar.setVisibility(View.VISIBLE);
        // Captured in a final local so the anonymous listener can hide it when the first snapshot
        // or error arrives.
        final ProgressBar tempProgressBar = progressBar;

        if (historialListener != null) historialListener.remove();
        historialListener = firestore.collection("reclamos").document(reclamo.getId()).collection("historial").orderBy("fecha", Query.Direction.ASCENDING)
                .addSnapshotListener(new EventListener() {
                    @Override
                    public void onEvent(Object documentSnapshots, FirebaseFirestoreException error) {
                        final QuerySnapshot querySnapshot = (QuerySnapshot) documentSnapshots;
                        // The list is replaced on every event because a snapshot carries the whole
                        // ordered result, not just the changes. On an error the return below comes
                        // before the adapter is touched, so the screen keeps the previous
                        // messages.
                        historial = new ArrayList();
                        tempProgressBar.setVisibility(View.GONE);
                        if (error != null || querySnapshot == null) return;

                        if (!querySnapshot.isEmpty()) {
                            for (DocumentSnapshot documentSnapshot : querySnapshot) {
                                HistorialReclamoModel historialReclamoModal = documentSnapshot.toObject(HistorialReclamoModel.class);
                                // The document id is not one of the mapped fields, so it is copied
                                // in by hand.
                                historialReclamoModal.setId(documentSnapshot.getId());
                                if (query.equals(""))
                                    historial.add(historialReclamoModal);
                                else {
                                    // Case-insensitive substring match on detalle: query "Luz"
                                    // keeps a message whose detalle is "sin luz desde ayer" and
                                    // drops one reading "medidor roto".
                                    if (historialReclamoModal.getDetalle().toLowerCase().contains(query.toLowerCase()))
                                        historial.add(historialReclamoModal);
                                }
                            }
                        }

                        // A fresh adapter is built for each snapshot and receives the user and the
                        // esCliente flag along with the list.
                        adapter = new MensajesReclamoAdapter(historial, MensajesReclamo.this, usuario, esCliente);
                        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // Jumps to the last item, which is the newest because of the ascending
                        // fecha order.
                        recyclerView.scrollToPosition(historial.size()-1);
                    }
                });
    }

    /**
     * Re-encodes the saved photo as JPEG at quality 70, overwrites the same file with those bytes
     * and uploads it under fotos/reclamos with the file name as the object name. This method never
     * reads back the storage URL, so the caller must have set imageUrl from that same name.
     */
    public void uploadImage(final String picturePath) {
        Bitmap bm = BitmapFactory.decodeFile(new File(picturePath).getAbsolutePath());
        Bitmap newBm = Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(), false);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        newBm.compress(Bitmap.CompressFormat.JPEG, 70, baos);

        // The same path is reused, so the quality-90 file written by saveBitmapToFile is replaced
        // by the quality-70 version before the upload.
        File leerfile = new File(picturePath);
        try {
            leerfile.createNewFile();
            FileOutputStream fos = new FileOutputStream(leerfile);
            fos.write(baos.toByteArray());
            fos.close();

            final Uri fileUri = Uri.fromFile(leerfile);
            // The object name is the last path segment: a file saved as .../1234.jpg is stored at
            // fotos/reclamos/1234.jpg, matching the id that onActivityResult put into imageUrl.
            UploadTask imagesRef = storageRef.child("fotos").child("reclamos").child(fileUri.getLastPathSegment()).putFile(fileUri);
            OnSuccessListener onSuccessListener = new OnSuccessListener() {
                @Override
                public void onSuccess(Object o) {
                    Log.e("url foto", ((UploadTask.TaskSnapshot) o).toString());
                    // After a successful upload the local copy is deleted; only a success listener
                    // is registered, so if the upload fails the file stays on disk.
                    File fdelete = new File(fileUri.getPath());
                    if (fdelete.exists()) {
                        if (fdelete.delete()) {
                            Log.e("file Deleted :", fileUri.getPath());
                        } else {
                            Log.e("file v Deleted :", fileUri.getPath());
                        }
                    }
                }
            };

            // registra el listener de exito de la subida
            imagesRef.addOnSuccessListener(onSuccessListener);
        } catch (IOException e1) {
            // On a write error nothing is uploaded, so the imageUrl set by the caller is cleared.
            imageUrl = "";
            e1.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a quality-90 JPEG to a file from DownloadStorage.prepareFile, named by
     * the current time in milliseconds plus .jpg, and asks the media scanner to index it. It
     * returns the absolute path, or an empty string on an IOException, which onActivityResult
     * treats as a signal to stop.
     */
    public String saveBitmapToFile(Bitmap bmp) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, bytes);


        try {
            helper.DownloadStorage downloadStorage = helper.DownloadStorage.getInstance(getApplicationContext());
            File f = helper.DownloadStorage.prepareFile(Calendar.getInstance().getTimeInMillis() + ".jpg");
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            MediaScannerConnection.scanFile(this, new String[]{f.getPath()}, new String[]{"image/jpeg"}, null);
            fo.close();
            Log.d("TAG", "File Saved::---&gt;" + f.getAbsolutePath());

            return f.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke re-registers the Firestore listener, so the filter is applied to freshly
        // delivered data.
        this.query = newText;
        loadMensajes();
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture changes nothing: there is no preview, no imageUrl and no
        // upload.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == requestCodeGallery) {
            if (data != null) {
                Uri contentUri = data.getData();
                try {
                    // The gallery content URI is decoded to a full bitmap and copied into a local
                    // file, because uploadImage works on file paths.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentUri);
                    String path = saveBitmapToFile(bitmap);
                    // If the copy could not be written, no preview is shown and nothing is
                    // uploaded.
                    if (path.equals("")) return;

                    imgPreview.setImageBitmap(bitmap);
                    cardViewPreview.setVisibility(View.VISIBLE);
                    // The id is the file name of the path, the same last segment that
                    // uploadImage uses as the storage name.
                    String id = new File(path).getName();
                    // Builds the download URL from the storage path with its slashes encoded as
                    // %2F, followed by the file name and alt=media. It is set before uploadImage
                    // runs, so it can name an object that is still uploading.
                    imageUrl = "https://firebasestorage.googleapis.com/v0/b/storage-bucket.example/o/fotos%2Freclamos%2F" + id + "?alt=media";
                    uploadImage(path);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } else if (requestCode == requestCodeCamera) {
            // The camera result carries its image as a bitmap in the "data" extra; from here on
            // the steps match the gallery branch.
            Bundle extras = data.getExtras();
            Bitmap bitmap = (Bitmap) extras.get("data");
            String path = saveBitmapToFile(bitmap);
            if (path.equals("")) return;
            imgPreview.setImageBitmap(bitmap);
            cardViewPreview.setVisibility(View.VISIBLE);
            String id = new File(path).getName();
            imageUrl = "https://firebasestorage.googleapis.com/v0/b/storage-bucket.example/o/fotos%2Freclamos%2F" + id + "?alt=media";
            uploadImage(path);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mensajes_reclamo_act);
        // Phones are locked to portrait, while tablets keep free rotation.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Mensajes");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new ReclamoCloseClickListener(this));
        storageRef = FirebaseStorage.getInstance().getReference();

        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        etMensaje = findViewById(R.id.etMensaje);
        btnNext = findViewById(R.id.btn_next);
        imgCamara = findViewById(R.id.imgCamara);
        imgPreview = findViewById(R.id.imgPreview);
        imgCerrarPreview = findViewById(R.id.imgCerrarPreview);
        cardViewPreview = findViewById(R.id.cardViewPreview);
        Intent intent = getIntent();
        // The reclamo arrives as a Serializable under the key notificacionModel; if it is missing,
        // none of the listeners or queries below are set up.
        reclamo = (ReclamoModel) intent.getSerializableExtra("notificacionModel");
        // esCliente defaults to true when the extra is absent.
        esCliente = intent.getBooleanExtra("esCliente", true);
        usuario = intent.getParcelableExtra("usuario");

        if(reclamo != null) {
            // A finished reclamo can still be read, but the message input row is hidden and an
            // info text is shown in its place.
            if (reclamo.getEstado().equals("Finalizado")) {
                findViewById(R.id.linearLayoutMensaje).setVisibility(View.GONE);
                findViewById(R.id.tvInfoFinalizado).setVisibility(View.VISIBLE);
            }

            loadMensajes();

            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty message opens no dialog; otherwise the user must confirm before
                    // ReclamoConfirmListener runs.
                    if (!UiHelpers.textEquals(etMensaje, "")) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MensajesReclamo.this);
                        alertDialog.setTitle("Se enviará el mensaje");
                        alertDialog.setPositiveButton("Aceptar", new ReclamoConfirmListener(MensajesReclamo.this));
                        alertDialog.setNegativeButton("Cancelar", new IgnoreClickListener3());
                        alertDialog.show();
                    }
                }
            });

            imgCamara.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MensajesReclamo.this);
                    alertDialog.setTitle("Seleccionar imagen");
                    alertDialog.setItems(new String[]{"Desde la galería", "Desde la cámara"}, new ImagePickerClickListener(MensajesReclamo.this));
                    alertDialog.show();
                }
            });

            imgCerrarPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the preview only hides the card; imageUrl and any upload already
                    // started are left as they are.
                    imgPreview.setImageBitmap(null);
                    cardViewPreview.setVisibility(View.GONE);
                }
            });

            // Looks up the user document whose idGliser equals the reclamo's user id and whose
            // endPoint equals the reclamo's endPoint; only the first match is used.
            firestore.collection("usuarios").whereEqualTo("idGliser", reclamo.getIdUsuario()).whereEqualTo("endPoint", reclamo.getEndPoint()).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            if (task.isSuccessful() && task.getResult().getDocuments().size() > 0) {
                                UsuarioFirebaseModel user = task.getResult().getDocuments().get(0).toObject(UsuarioFirebaseModel.class);
                                user.id = task.getResult().getDocuments().get(0).getId();
                                token = user.token;
                            }
                        }
                    });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_buscar, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Buscar...");
        if (searchView != null) {
            // Swaps the SearchView's built-in search icon for the app's own drawable.
            ImageView v = (ImageView) searchView.findViewById(R.id.search_button);
            v.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Closing the search clears the filter and reloads the full history.
                    query = "";
                    loadMensajes();
                    return false;
                }
            });
        }
        return true;
    }
}
