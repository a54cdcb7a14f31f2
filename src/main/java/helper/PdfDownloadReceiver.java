package helper;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.gartevik.glisergo.R;

import dialogs.ProgressWaitDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PdfDownloadReceiver extends BroadcastReceiver {
    public final HelperApp app;
    public final boolean compartir;
    public final String codigo;
    public final ArrayList encontrados;
    public final boolean finalizar;
    public final File file;
    public final List noEncontrados;
    public final String nombre;
    public final AppCompatActivity activity;
    public final Uri uri;
    public final List uris;
    public final List todos;
    public final String tipo;
    public final ProgressWaitDialog waitDialog;

    @Override
    public final void onReceive(Context context, Intent intent) {
        Context activityContext = app.context;
        // Each receiver handles a single broadcast; the next download gets its own receiver from
        // downloadPdfs.
        activityContext.unregisterReceiver(this);

        uris.add(uri);
        if (file.exists()) {
            encontrados.add(uri);
            // The file is also kept in the static list of the hosting screen that has one
            // (ProductosPreview.tempFiles, EclientesCuentaCorriente's and
            // ClienteGeneracionReciboActivity's pendingFiles), read by name so that this shared
            // class depends on none of those screens. Other hosts keep only the uri.
            for (String listName : new String[]{"tempFiles", "pendingFiles"}) {
                try {
                    java.lang.reflect.Field list = activityContext.getClass().getField(listName);
                    // getField sees only public fields, inherited ones included. A non-static or
                    // null field falls through to the next name, and break stops after the first
                    // list that accepted the file.
                    if (java.lang.reflect.Modifier.isStatic(list.getModifiers()) && list.get(null) != null) {
                        ((java.util.List) list.get(null)).add(file);
                        break;
                    }
                } catch (ReflectiveOperationException notThisHost) {
                    // this host keeps no such list
                }
            }
        } else {
            // For the missing-files message, the name is kept with the ".pdf" pattern removed.
            noEncontrados.add(nombre.replaceAll(".pdf", ""));
        }

        int urisSize = uris.size();
        if (urisSize == todos.size()) {
            if (encontrados.size() > 0) {
                if (encontrados.size() < uris.size()) {
                    String mensajeBase = "Los comprobantes";
                    for (int a=0;a<noEncontrados.size();a++){
                        mensajeBase+= " "+noEncontrados.get(a);
                    }
                    mensajeBase +=" no se encuentran. Consulte en administración\n\n¿Desea compartir los "+encontrados.size()+" que se encontraron?";

                    AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                    builder.setCustomTitle(HelperApp.createDialogTitle(activityContext, "Atención", false, false));
                    builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                    builder.setMessage(mensajeBase)
                            .setCancelable(false)
                            .setPositiveButton("ACEPTAR", new ShareConfirmListener(this))
                            .setNegativeButton("CANCELAR", new CancelClickListener())
                            .show();
                } else {
                    // Every file was present, so the files are shared without asking.
                    HelperApp.shareFiles(app, encontrados, tipo, codigo, compartir);
                }
            } else {
                // No file present: the wording depends on whether one or several were requested.
                String message = uris.size() > 1 ?
                        "Los comprobantes no se encuentran, solicítelo en administración. " :
                        "El detalle del comprobante no se encuentra, solicítelo en administración.";

                AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                builder.setCustomTitle(HelperApp.createDialogTitle(activityContext, "Atención", false, false));
                builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("CERRAR", new CloseClickListener())
                        .show();
            }

            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }

            // The activity closes only after the last file, and only when the caller asked for it
            // and it still exists.
            if (finalizar && activity != null && !activity.isDestroyed()) {
                activity.finish();
            }
        }

        // Files remain: advance the shared index and pass the same lists on, so the next receiver
        // keeps counting.
        if (uris.size() < todos.size()) {
            app.downloadIndex += 1;
            app.downloadPdfs(todos, codigo, tipo, waitDialog, finalizar, activity, encontrados, uris, noEncontrados, compartir);
        }
    }

    public PdfDownloadReceiver(HelperApp app, List uris, Uri uri, File file, ArrayList encontrados, List noEncontrados,
            String nombre, List todos, String tipo, String codigo, boolean compartir, ProgressWaitDialog waitDialog,
            boolean finalizar, AppCompatActivity activity) {
        super();
        this.app = app;
        this.uris = uris;
        this.uri = uri;
        this.file = file;
        this.encontrados = encontrados;
        this.noEncontrados = noEncontrados;
        this.nombre = nombre;
        this.todos = todos;
        this.tipo = tipo;
        this.codigo = codigo;
        this.compartir = compartir;
        this.waitDialog = waitDialog;
        this.finalizar = finalizar;
        this.activity = activity;
    }
}
