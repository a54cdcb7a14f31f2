/*
 * Sends a task taken from CommonUtils.sharedValue, doing all the work inside onStartCommand rather
 * than on a separate thread. It first stores the task as JSON in the report table under a
 * code_baseIdentifier key. Next it replaces each readable attached file's path with its Base64
 * content on a copy of the task. The copy then goes to HelperApp.sendTarea with the intent's
 * reenvio, user, company and mode extras, and the service stops itself.
 */
package servicios;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Base64;

import com.google.gson.Gson;

import config.CommonUtils;

import helper.AppDatabase;
import helper.HelperApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import modelos.FileModel;
import modelos.TareasModel;

public class ServiceSendTarea extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        // The caller must place a TareasModel in this shared field before starting the service, or
        // the cast fails.
        TareasModel tarea = (TareasModel) CommonUtils.sharedValue;


        String clave = tarea.getCodigo() +"_"+ tarea.getIdentificadorBase();
        String usuario = tarea.usuariomodel.getIdentificador();
        String enable = tarea.getEnable();

        Gson gson = new Gson();
        String json = gson.toJson(tarea);

        // The report JSON is serialized before the Base64 step, so it still holds file paths.
        AppDatabase.getInstance(this).insertReporte("tarea", json, ".tareasactivity", clave, usuario, enable);

        TareasModel tareaAVerificar = new TareasModel(tarea);


        if (tareaAVerificar.getArchivos()!=null) {

            String transformed = "";

            for (FileModel file : tareaAVerificar.getArchivos()) {

                File archivo = new File(file.getFile());

                // Files named "camera" and paths that no longer exist are skipped and keep their
                // path.
                if (!file.getNombre().equals("camera") && archivo.exists() ) {

                    Uri uri =  Uri.fromFile(new File(file.getFile()));

                    try (InputStream is = getApplicationContext().getContentResolver().openInputStream(uri)) {

                        ByteArrayOutputStream bout = new ByteArrayOutputStream();

                        byte[] buffer = new byte[1024];

                        int len;

                        while ((len = is.read(buffer)) != -1) {
                            bout.write(buffer, 0, len);
                        }

                        byte[] bytes = bout.toByteArray();

                        // Base64.DEFAULT wraps lines in its output.
                        transformed = Base64.encodeToString(bytes, Base64.DEFAULT);

                    } catch (Exception ex) {
                        // A read failure sets the file's content to an empty string instead of its
                        // path.
                        transformed = "";
                        ex.printStackTrace();
                    }

                    file.setFile(transformed);
                }
            }
        }

        intent.getIntExtra("onlyone", -1);
       HelperApp.sendTarea(getApplicationContext(), tareaAVerificar, intent.getIntExtra("reenvio", 0), intent.getStringExtra("usuarioidentificador"), intent.getStringExtra("codempresa"), intent.getStringExtra("mode"));

        // stopSelf without an id stops the service whatever other starts are pending.
        stopSelf();

        return super.onStartCommand(intent, flags, startId);
    }
}
