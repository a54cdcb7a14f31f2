/*
 * Shows an attached image with add/edit and delete buttons, and turns a newly picked or captured
 * image into a saved file. The attach button opens AttachFileDialog, which starts the gallery pick
 * (code 2) or launchCamera (code 1) from this fragment, so the results land in onActivityResult.
 * There EncodeImageTask decodes the image off the main thread and re-encodes it as Base64 PNG. It
 * saves it through HelperApp.saveEncodedImage, then swaps the preview and calls
 * Callback.onImageSelected. The caller must set listener before the user can delete or pick,
 * because both paths call it without a null check.
 */
package dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.gartevik.glisergo.R;

import helper.DownloadStorage;

import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Its public fields are the shared state between the two dialogs, the background task and the
 * Callback, which receives this instance and reads imagePath or encodedImage from it.
 */
public final class AttachPreviewDialog extends DialogFragment {

    /**
     * Passed by AttachFileDialog to ActivityCompat.requestPermissions when the camera row is
     * tapped without permission.
     */
    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };

    /**
     * Set in onCreateDialog; loadPreview finds its progress bar inside it, so a preview can only
     * be loaded after the dialog has been built.
     */
    public View previewLayout;

    /**
     * The picker most recently opened by openAttachDialog.
     */
    public AttachFileDialog attachDialog;

    public ImageView previewImage;

    public Button attachButton;
    
    public Button deleteButton;
    
    /**
     * Base64 PNG text of the last processed image; it is written on the background thread in
     * doInBackground.
     */
    public String encodedImage = "";

    /**
     * Absolute path of the file the camera writes to; launchCamera sets it before starting the
     * capture, and EncodeImageTask reads it for CAMERA_REQUEST results.
     */
    public String photoPath;

    public Callback listener;

    /**
     * An empty string means no image yet, and null means the system rebuilt the dialog (see
     * onCreate). A value containing "http" is loaded as a URL, and any other value as a local
     * file.
     */
    public String imagePath;

    /**
     * Passed unchanged to HelperApp.saveEncodedImage together with the current imagePath.
     */
    public final String tokenParam;

    public interface Callback {
        /**
         * Called after a new image has been saved and previewed; the dialog is passed so the
         * receiver can read its fields.
         */
        void onImageSelected(AttachPreviewDialog dialog);

        /**
         * Called when the delete button resets the dialog to the placeholder.
         */
        void onImageCleared();
    }

    // Da acceso a este diálogo desde el selector de archivo
    public final class AttachListener implements AttachFileDialog.Listener {
        /**
         * Being an inner class, host is always the AttachPreviewDialog that created the listener.
         */
        public final AttachPreviewDialog host = AttachPreviewDialog.this;
    }

    /**
     * An empty imagePath opens the dialog in "add" mode with the placeholder image.
     */
    public AttachPreviewDialog(String imagePath, String tokenParam) {
        this.imagePath = imagePath;
        this.tokenParam = tokenParam;
    }

    /**
     * The one the system uses to rebuild the dialog (rotation, process restore). The rebuilt one
     * has no image, name or listener of its screen to report to, so it closes; the screen's attach
     * action opens it again.
     */
    public AttachPreviewDialog() {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the no-argument constructor leaves imagePath null. setShowsDialog(false) keeps
        // onCreateDialog from running, where imagePath.equals would otherwise throw on null.
        if (imagePath == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        previewLayout = getLayoutInflater().inflate(R.layout.dialog_preview_archivo, null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(helper.HelperApp.createDialogTitle(getContext(),getString(R.string.dialog_preview_titulo), false, false))
                .setView(previewLayout);

        // Back presses and outside touches do not close the dialog; only the continue button does.
        setCancelable(false);

        previewImage = (ImageView) previewLayout.findViewById(R.id.image_preview_archivo);
        attachButton = (Button) previewLayout.findViewById(R.id.btn_adjuntar_archivo);
        attachButton.setText(getString(R.string.dialog_preview_agregar));
        deleteButton = (Button) previewLayout.findViewById(R.id.btn_eliminar_archivo);
        deleteButton.setText(getString(R.string.dialog_preview_eliminar));
        // Poner boton eliminar en Rojo
        deleteButton.setTextColor(Color.RED);

        // A non-empty path means an image is already attached, so it is loaded and the button
        // reads as "edit"; an empty one shows the placeholder and keeps "add".
        if(!imagePath.equals("")) {
            loadPreview(imagePath);
            attachButton.setText(getString(R.string.dialog_preview_editar));
        } else {
            previewImage.setImageResource(R.mipmap.pago_imagen_adjuntada);
        }

        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAttachDialog();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the dialog to the "no image" marker and the add state, mirroring the
                // empty-path branch above.
                imagePath = "";
                previewImage.setImageResource(R.mipmap.pago_imagen_adjuntada);
                attachButton.setText(getString(R.string.dialog_preview_agregar));
                
                listener.onImageCleared();
            }
        });

        // The AlertDialog would close by itself; dismiss() also removes the fragment from its
        // manager.
        builder.setPositiveButton(getString(R.string.dialog_preview_continuar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Shows the picker in the activity's fragment manager and then gives it the listener. show()
     * commits asynchronously, so the listener is in place before the picker can be clicked.
     */
    public void openAttachDialog() {
        AttachFileDialog attachFile = new AttachFileDialog();
        attachFile.show(this.getActivity().getSupportFragmentManager(), "dialogo");

        attachDialog = attachFile;

        attachDialog.listener = new AttachListener();
    }

    /**
     * The spinner becomes visible here and is hidden by the Glide listener when the load succeeds
     * or fails.
     */
    public void loadPreview(String path) {
        final ProgressBar progressBar = (ProgressBar) previewLayout.findViewById(R.id.progress_imagen);
        progressBar.setVisibility(View.VISIBLE);

        // Any path containing "http" counts as remote. The "?" plus current date and the timestamp
        // signature make every call a new cache key, so an image replaced on the server is fetched
        // again.
        if(path.contains("http")) {
            Glide.with(getContext()).load(path+"?"+new Date()).listener(new PreviewLoadListener(progressBar)).signature(new ObjectKey(
                    String.valueOf(System.currentTimeMillis()))
            ).into(previewImage);
        } else {
            Glide.with(getContext()).asDrawable().load(Uri.parse("file://" + path)).listener(new FileLoadListener(progressBar)).signature(new ObjectKey(
                    String.valueOf(System.currentTimeMillis()))
            ).into(previewImage);
        }
    }

    /**
     * Camera results need only RESULT_OK, because the image is already in the EXTRA_OUTPUT file at
     * photoPath; gallery results also need data, which carries the picked URI. Any exception is
     * logged and reported with a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (requestCode) {
                case CAMERA_REQUEST:
                    if (resultCode == Activity.RESULT_OK) {
                        new EncodeImageTask(requestCode, data).execute();
                    } else {
                        Toast.makeText(getContext(), "Error al capturar la imagen", Toast.LENGTH_LONG).show();
                    }
                    break;
                case REQUEST_IMAGE:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        new EncodeImageTask(requestCode, data).execute();
                    } else {
                        Toast.makeText(getContext(), "No se seleccionó ninguna imagen", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e("DatActivit", e.toString());
            Toast.makeText(getContext(), "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Also the value AttachFileDialog uses as the camera permission request code.
     */
    private static final int CAMERA_REQUEST = 1;
    /**
     * AttachFileDialog starts the gallery pick with the literal 2, so the two values must stay
     * equal.
     */
    private static final int REQUEST_IMAGE = 2;

    /**
     * Does nothing when no app can handle ACTION_IMAGE_CAPTURE, or when the file cannot be
     * prepared. The RuntimeException is swallowed, which leaves photoFile null and skips the
     * launch.
     */
    public static void launchCamera(AttachPreviewDialog dialog) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(dialog.getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                Context imagenesContext = dialog.getActivity().getApplicationContext();
                // Produces names of the form "JPEG_<yyyyMMdd_HHmmss>_.jpg", so captures taken in
                // different seconds get different files.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "JPEG_" + timeStamp + "_";

                DownloadStorage storageDir = DownloadStorage.getInstance(imagenesContext);
                photoFile = storageDir.prepareFile(imageFileName + ".jpg");
            } catch (RuntimeException se) {
            }

            if (photoFile != null) {
                dialog.photoPath = photoFile.getAbsolutePath();

                Uri photoURI;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    photoURI = FileProvider.getUriForFile(dialog.getActivity(), dialog.getActivity().getApplicationContext().getPackageName() + ".fileprovider", photoFile);
                } else {
                    photoURI = Uri.fromFile(photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                // Started from the preview fragment, so the result comes back to its
                // onActivityResult with CAMERA_REQUEST.
                dialog.startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        }
    }

    /**
     * Runs in three steps. onPreExecute shows a blocking wait dialog on the main thread,
     * doInBackground decodes, encodes and saves, and onPostExecute updates the preview and
     * notifies the Callback.
     */
    public final class EncodeImageTask extends AsyncTask<Void, Void, Void> {
        public final Intent resultIntent;
        public final int requestCode;
        public Bitmap bitmap;
        public String resultPath;
        public ProgressWaitDialog progressDialog;

        public EncodeImageTask(int requestCode, Intent resultIntent) {
            this.requestCode = requestCode;
            this.resultIntent = resultIntent;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressWaitDialog(getContext(), getString(R.string.procesando_imagen), false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Halves each dimension, so a 4000x3000 photo decodes to 2000x1500, a quarter of the
            // pixels.
            options.inSampleSize = 2;

            switch (requestCode) {
                case CAMERA_REQUEST:
                    bitmap = BitmapFactory.decodeFile(photoPath, options);
                    break;
                case REQUEST_IMAGE:
                    Uri selectedImageURI = resultIntent.getData();
                    // The MediaStore DATA column turns the picked URI into a file path. If the URI
                    // is null, the query returns no cursor, the column is missing or there are no
                    // rows, bitmap stays null and nothing is saved.
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    if (selectedImageURI != null) {
                        Cursor cursor = getActivity().getContentResolver().query(selectedImageURI, filePath, null, null, null);
                        if (cursor != null) {
                            try {
                                int columnIndex = cursor.getColumnIndex(filePath[0]);
                                if (cursor.moveToFirst() && columnIndex != -1) {
                                    String imagePath0 = cursor.getString(columnIndex);
                                    bitmap = BitmapFactory.decodeFile(imagePath0, options);
                                }
                            } finally {
                                // Closed in finally, so the cursor is released even if decoding
                                // throws.
                                cursor.close();
                            }
                        }
                    }
                    break;
            }

            if (bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                // Base64.DEFAULT inserts line breaks in the encoded text.
                encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                // Receives the old imagePath and tokenParam; the returned path becomes the new
                // imagePath, and null counts as a failure in onPostExecute.
                String rutaImagen = helper.HelperApp.saveEncodedImage(getActivity(), encodedImage, imagePath, tokenParam);
                this.resultPath = rutaImagen;

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The UI is touched only while the activity still exists.
            if (!getActivity().isDestroyed()) {
                attachButton.setText(getString(R.string.dialog_preview_editar));

                if (resultPath != null) {

                    // The saved path replaces the old one before the reload, so the Callback sees
                    // the new path.
                    imagePath = resultPath;
                    loadPreview(imagePath);
                    listener.onImageSelected(AttachPreviewDialog.this);
                } else {
                    Toast.makeText(getContext(), "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Code 1 is the camera request made from the picker: a grant reopens the picker so the user
     * can tap the camera again, and a denial shows a toast. Code 3 does nothing in the switch but
     * still reaches the check below, while any other code returns at once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3: {
                break;
            }
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAttachDialog();
                } else {
                    Toast.makeText(getContext(), getString(R.string.permission), Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                return;
        }

        // Both entries start as granted and are overwritten only by the results actually reported.
        // For example, code 1 with CAMERA denied shows the permission toast and then the settings
        // toast.
        Map<String, Integer> perms = new HashMap<>();
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

        if (grantResults.length > 0) {
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);

            if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), getString(R.string.settings_permissions), Toast.LENGTH_LONG).show();
            }
        }
    }
}
