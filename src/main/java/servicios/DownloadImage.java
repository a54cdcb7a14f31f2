/*
 * IntentService that posts the user, company and authorization to the products-images endpoint and
 * reads the "productos" array of the JSON answer. It saves each product's "imagen" into a folder
 * named after the app on external storage. Relative names are resolved under the company's uploads
 * folder, and http addresses are used as they are. Any exception ends the whole loop and is only
 * logged.
 */
package servicios;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Started after a sync: downloads the images of the company's products
 * ("/apph/get/products/imgs") into the app's folder on external storage, where the product
 * screens look for them (the same folder ImageDownloadActivity fills), skipping those already there.
 */
public class DownloadImage extends IntentService {

    public DownloadImage() {
        super("DownloadImage");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UsuarioModel user = new HelperApp(getApplicationContext()).getSavedUser();
        // Without a saved user, its permissions or a connection, the service returns before any
        // network work.
        if (user == null || user.getPermisos() == null || !HelperApp.isOnline(this, false)) return;
        String server = HelperApp.getServerUrl(this);
        String url = String.format("%s%s?authorization=%s&mac=%s&id=%s&empresa=%s", server, "/apph/get/products/imgs",
                HelperApp.getAuthorization(this), HelperApp.getMacAddress(), user.getIdUsuario(), user.getPermisos().codigoempresa);
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/");
        try {
            JSONArray productos = new JSONObject(HelperApp.readResponse(HelperApp.openConnection(HelperApp.createUrl(url), "POST"))).optJSONArray("productos");
            for (int i = 0; productos != null && i < productos.length(); i++) {
                String imagen = productos.getJSONObject(i).optString("imagen");
                if (imagen.isEmpty()) continue;
                String source = imagen.startsWith("http") ? imagen
                        : HelperApp.buildUrl(server, "/uploads/", user.getPermisos().codigoempresa) + "productos/" + imagen;
                // The local name is the text after the last '/', so ".../productos/a1.jpg" is
                // stored as "a1.jpg". Two sources with the same last segment share one file, and
                // only the first is fetched.
                File file = new File(folder, source.substring(source.lastIndexOf('/') + 1));
                if (!file.exists()) save(source, file);
            }
        } catch (Exception e) {
            Log.e("DownloadImage", "No se pudieron descargar las imágenes: " + e);
        }
    }

    private static void save(String source, File file) throws Exception {
        file.getParentFile().mkdirs();
        HttpURLConnection connection = HelperApp.openConnection(HelperApp.createUrl(source), "GET");
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (Exception e) {
            // A partly written file is removed here, because otherwise the exists check would skip
            // it on every later run.
            file.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
    }
}
