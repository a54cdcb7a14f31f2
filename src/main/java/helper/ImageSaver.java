package helper;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import modelos.Media;

import org.json.JSONObject;

/**
 * Clase encargada de guardar las imágenes de productos en el directorio de la app.
 */


public final class ImageSaver {

    public static ImageSaver instance;

    /**
     * Guarda en el directorio propio de la app la imagen. Si no se puede crear el directorio o escribir la imagen, la marca en el modelo como no disponible.
     *
     * @param ctx       Es el contexto.
     * @param media     El modelo que define el nombre, el tipo, etc de la imagen.
     * @param bm        La imagen actual en Bitmap.
     * @param directory El directorio de la app donde pondremos la imagen.
     * @param filename  El nombre de archivo de la imagen.
     */
    public void saveImage(final Context ctx, final Media media, final Bitmap bm, final File directory, final String filename) {
        // Without a bitmap, only the record is stored, and its image flag is left as the caller
        // set it.
        if (bm != null) {
            if (!directory.exists()) {
                // mkdir creates only the last level, so the parent directory must already exist.
                if (!directory.mkdir()) {
                    media.setImage(false);
                    saveMediaToDb(ctx, media);
                } else {
                    proceedImageSaving(ctx, media, directory, filename, bm);
                }
            } else {
                proceedImageSaving(ctx, media, directory, filename, bm);
            }
        } else {
            saveMediaToDb(ctx, media);
        }
    }

    private void proceedImageSaving(final Context ctx, final Media media, final File directory, final String filename, final Bitmap bm) {
        final File file = new File(directory, filename);
        if (file.exists()) {
            // If the old file can't be deleted, nothing is written and the record is not stored.
            if (!file.delete()) {
                // Do nothing here...
                return;
            }
        }
        try {
            final OutputStream fos = new FileOutputStream(file);
            // JPEG at quality 100 is the highest quality setting.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            // The URL must contain "productos/s/". The part after it becomes the local path, so
            // ".../productos/s/a.jpg" becomes directory + "/a.jpg". Without it the index fails and
            // the image is marked unavailable.
            final String[] arrUrl = media.getUrl().split("productos/s/");
            media.setUrl(directory.getPath() + "/" + arrUrl[1]);
            saveMediaToDb(ctx, media);
        } catch (Exception e) {
            e.printStackTrace();
            media.setImage(false);
            saveMediaToDb(ctx, media);
        }
    }

    /**
     * Permite insertar en las BDs y graba los parámetros relacionados con Media.
     *
     * @param ctx   El contexto de la actividad actual.
     * @param media El modelo que debe guardarse en la BD.
     */
    public static void saveMediaToDb(final Context ctx, final Media media) {
        final AppDatabase db = AppDatabase.getInstance(ctx);
        // Element 0 of the prepared array is the insert statement for the "imagenes" table.
        final Object[] statement_tareas = helper.HelperApp.prepareInsertStatement(db, "imagenes");
        final JSONObject json = media.toJson();
        db.insertRow(media.getProductcodigo(), media.toString(), "imagenes", (SQLiteStatement) statement_tareas[0], json, AppDatabase.currentDateTime());
    }

}
