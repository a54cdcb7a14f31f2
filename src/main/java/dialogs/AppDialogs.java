/*
 * Builds and shows the app's alert dialogs on behalf of one Activity. The two static dialogs take
 * their own activity argument. The instance dialogs use the host given to the constructor as their
 * context, and the connectivity dialog also tests the host's runtime type to pick its action. That
 * action either prints a captured view, or writes the preview's pages into a PDF and opens a
 * viewer, or closes the host class's static Bluetooth connection and opens BTDeviceList. IconItem
 * gives each connectivity row its label and icon, and the small listener classes handle the
 * buttons the dialogs add.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import adaptadores.StringViewUtils;

import base.BaseActivity;

import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.PedidoPreview;
import com.gartevik.glisergo.PresupuestoPreview;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.ReciboPreview;
import com.gartevik.glisergo.TareaPreview;
import com.gartevik.glisergo.VerQrMercadoPago;

import helper.BTDeviceList;
import helper.DownloadStorage;
import helper.HelperApp;

import androidx.print.PrintHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds no state besides the host, so each instance only serves the activity it was built with.
 */
public final class AppDialogs {

    /**
     * Used as every instance dialog's context. In showConnectivityDialog it must be a
     * ReciboPreview, PedidoPreview, PresupuestoPreview, TareaPreview or VerQrMercadoPago, since
     * any other type reaches the final cast to VerQrMercadoPago.
     */
    public final Activity host;

    public AppDialogs(Activity host) {
        this.host = host;
    }

    // --- Static informational / warning dialogs (do not reference instance state) ---

    /** Shows the "password information" dialog. */
    public static void showPasswordInfo(androidx.appcompat.app.AppCompatActivity context) {
        // Uses the framework AlertDialog with the password-info text from resources. Only the
        // title "Información" and the "Ok" label set it apart from showPasswordWarning.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_warning_black_24dp);
        View title = HelperApp.createDialogTitle(context, "Información", false, false);
        builder.setCustomTitle(title);
        builder.setMessage(context.getString(R.string.dialog_msjinfopassword));
        // Not cancelable, so back or a touch outside leaves the dialog open until "Ok" is pressed.
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DismissClickListenerA());
        AlertDialog alertDialog1 = builder.create();
        alertDialog1.show();
    }

    /** Shows the BaseActivity variant of the password warning dialog. */
    public static void showPasswordWarning(BaseActivity context) {
        // Same message resource as showPasswordInfo, titled "ATENCIÓN" with an "Aceptar" button
        // whose listener is DismissClickListenerB.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_warning_black_24dp);
        View title = HelperApp.createDialogTitle(context, "ATENCIÓN", false, false);
        builder.setCustomTitle(title);
        builder.setMessage(context.getString(R.string.dialog_msjinfopassword));
        builder.setCancelable(false);
        builder.setPositiveButton("Aceptar", new DismissClickListenerB());
        AlertDialog alertDialog1 = builder.create();
        alertDialog1.show();
    }

    // --- Instance dialogs (operate on the host Activity) ---

    public final void showUsageHelp() {
        // The steps explain how to edit or delete a single cheque through the top menu, and the
        // positive button only closes the dialog.
        Activity context = host;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        builder.setTitle("Modo de uso")
                .setMessage("1- Seleccione el cheque que desea editar o borrar.\n2- Edite o elimine el cheque seleccionado mediante el menú superior.\n3- Para confirmar los cambios utilize la flecha ubicada en la parte superior izquierda.\n\nNOTA: Solo podrá seleccionarse de a un cheque a la vez.")
                .setPositiveButton("De acuerdo", new DismissClickListener());
        AlertDialog dialog = builder.create();
        dialog.show();
        // The message view is looked up after show(), because the dialog builds its views when it
        // is shown. Its typeface is then reset to Typeface.DEFAULT.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        Typeface.createFromAsset(context.getAssets(), "fonts/coolvetica_rg.ttf");
        textView.setTypeface(Typeface.DEFAULT);
    }

    public final void showConnectivityDialog() {
        Activity context = host;
        // Row labels come from string resources: row 0 is Wi-Fi and row 1 is Bluetooth. The click
        // handler below relies on this order.
        String titulo = context.getString(R.string.dialog_conectividad_wifi);
        String titulo2 = context.getString(R.string.dialog_conectividad_bt);
        // The builder context is wrapped in R.style.AppTheme so the dialog takes that theme rather
        // than the host's.
        final androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme));
        final IconItem[] items = new IconItem[2];
        items[0] = new IconItem(titulo, R.mipmap.ic_action_wifi);
        items[1] = new IconItem(titulo2, R.mipmap.ic_action_bluetooth);
        // Extends ArrayAdapter to put an icon on each row of the system select_dialog_item layout.
        // The label itself comes from IconItem.toString.
        ArrayAdapter<IconItem> adapter = new ArrayAdapter<IconItem>(context, android.R.layout.select_dialog_item, android.R.id.text1, items) {
            public View getView(int position, View convertView, ViewGroup parent) {
                //User super class to create the View
                View v = super.getView(position, convertView, parent);
                // android.R.id.text1 is the TextView inside select_dialog_item, the same id passed
                // to the adapter constructor.
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                //Put the image on the TextView
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].iconRes, 0, 0, 0);
                //Add margin between image and text (support various screen densities)
                int dp5 = (int) (5 * host.getResources().getDisplayMetrics().density + 0.5f);
                // Converts 5dp to pixels with rounding. At density 2.0, 5 * 2.0 + 0.5 = 10.5, cast
                // to 10 px; at density 1.5 it gives 8 px.
                tv.setCompoundDrawablePadding(dp5);
                return v;
            }
        };
        dialog.setTitle("CONECTIVIDAD");
        // option is the tapped row's index: 0 takes the Wi-Fi branch (print or PDF), and any other
        // value takes the Bluetooth branch.
        dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int option) {
                if (option == 0) {
                    // Receipts are printed, not saved. previewLayout is rendered into a bitmap
                    // kept on the preview, and PrintHelper sends it to the system print dialog
                    // scaled to fit the page, with a job name built from the receipt number.
                    if (host instanceof ReciboPreview) {
                        ReciboPreview preview = (ReciboPreview) host;
                        PrintHelper printer = new PrintHelper(preview);
                        printer.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                        preview.previewBitmap = preview.getViewBitmap(preview.previewLayout);
                        printer.printBitmap(StringViewUtils.appendBoth(new StringBuilder("Recibo_"), preview.recibo.nroRecibo, ".jpg"), preview.previewBitmap);
                    } else if (host instanceof PedidoPreview) {
                        PedidoPreview preview = (PedidoPreview) host;
                        // Orders are exported as a PDF file named from "Pedido_" and the order
                        // number, then opened in an outside viewer.
                        String fileName = StringViewUtils.appendBoth(new StringBuilder("Pedido_"), preview.pedido.nroPedido, ".pdf");
                        PdfDocument document = new PdfDocument();
                        // The DownloadStorage instance is set up with the application context
                        // before the static prepareFile returns the target file.
                        DownloadStorage.getInstance(preview.getApplicationContext());
                        File file = DownloadStorage.prepareFile(fileName);
                        try {
                            // one PDF page for every page of the preview
                            for (int i1 = 0; i1 < preview.viewPager.getAdapter().getCount(); i1++) {
                                // Each preview page must carry the tag "view0", "view1", and so
                                // on. If a page is not found or has zero size, an exception ends
                                // the loop, is reported below, and the viewer is not opened.
                                View view = preview.viewPager.findViewWithTag("view" + i1);
                                // Each page is rendered at the view's own pixel size, so a 1080 by
                                // 1920 view yields a 1080 by 1920 PDF page, since the page takes
                                // the same width and height.
                                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                                view.draw(new Canvas(bitmap));
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                // PdfDocument allows only one open page at a time, so each
                                // startPage is closed by finishPage before the next loop turn.
                                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(width, height, 1).create());
                                Canvas canvas = page.getCanvas();
                                Paint paint = new Paint();
                                paint.setColor(Color.parseColor("#ffffff"));
                                // The page is filled white first, so transparent areas of the
                                // captured view come out white.
                                canvas.drawPaint(paint);
                                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                                paint.setColor(Color.BLUE);
                                // Draws at the top-left corner with no Paint. Since the bitmap and
                                // the page share one size, the capture fills the page exactly.
                                canvas.drawBitmap(scaled, 0.0F, 0.0F, null);
                                document.finishPage(page);
                            }
                            // try-with-resources closes the stream even when writeTo fails.
                            try (FileOutputStream out = new FileOutputStream(file)) {
                                document.writeTo(out);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(preview, "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
                            }
                            // Closing the document releases its pages once the file has been
                            // written.
                            document.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            document.close();
                            Toast.makeText(preview, "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Uri uri;
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            Context previewContext = preview.context;
                            uri = FileProvider.getUriForFile(previewContext, previewContext.getApplicationContext().getPackageName() + ".fileprovider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        Intent intent = new Intent("android.intent.action.VIEW");
                        // The read grant lets the chosen viewer open the content Uri. NO_HISTORY
                        // keeps the viewer out of the back stack once the user leaves it.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.setDataAndType(uri, "application/pdf");
                        // The chooser lets the user pick a PDF app, and the result returns to the
                        // preview with request code 1.
                        preview.startActivityForResult(Intent.createChooser(intent, "Open With"), 1);
                    } else if (host instanceof PresupuestoPreview) {
                        // Same export as the order branch, with the "presupuesto_" prefix, the
                        // budget number, and the activity itself as the FileProvider context.
                        PresupuestoPreview preview = (PresupuestoPreview) host;
                        String fileName = StringViewUtils.appendBoth(new StringBuilder("presupuesto_"), preview.presupuesto.nroPresupuesto, ".pdf");
                        PdfDocument document = new PdfDocument();
                        DownloadStorage.getInstance(preview.getApplicationContext());
                        File file = DownloadStorage.prepareFile(fileName);
                        try {
                            // one PDF page for every page of the preview
                            for (int i1 = 0; i1 < preview.viewPager.getAdapter().getCount(); i1++) {
                                // As in the order branch, each page is found by its "view" + index
                                // tag. A page that is missing or has zero size throws and ends in
                                // the catch below.
                                View view = preview.viewPager.findViewWithTag("view" + i1);
                                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                                view.draw(new Canvas(bitmap));
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(width, height, 1).create());
                                Canvas canvas = page.getCanvas();
                                Paint paint = new Paint();
                                paint.setColor(Color.parseColor("#ffffff"));
                                canvas.drawPaint(paint);
                                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                                paint.setColor(Color.BLUE);
                                canvas.drawBitmap(scaled, 0.0F, 0.0F, null);
                                document.finishPage(page);
                            }
                            try (FileOutputStream out = new FileOutputStream(file)) {
                                document.writeTo(out);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(preview, "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
                            }
                            document.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            document.close();
                            Toast.makeText(preview, "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Uri uri;
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            Context previewContext = preview;
                            uri = FileProvider.getUriForFile(previewContext, previewContext.getApplicationContext().getPackageName() + ".fileprovider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.setDataAndType(uri, "application/pdf");
                        preview.startActivityForResult(Intent.createChooser(intent, "Open With"), 1);
                    } else if (host instanceof TareaPreview) {
                        // Tasks print the capture of contentLayout with the fixed job name
                        // "Tarea.jpg".
                        TareaPreview preview = (TareaPreview) host;
                        PrintHelper printer = new PrintHelper(preview);
                        printer.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                        preview.previewBitmap = preview.captureView(preview.contentLayout);
                        printer.printBitmap("Tarea.jpg", preview.previewBitmap);
                    } else {
                        // Every host that is not one of the four preview types is treated as
                        // VerQrMercadoPago. Its print job name joins "Qr_", its internal id and
                        // its QR id.
                        VerQrMercadoPago pago = (VerQrMercadoPago) host;
                        PrintHelper printer = new PrintHelper(pago);
                        printer.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                        pago.bitmap = pago.captureViewBitmap(pago.linearLayout);
                        printer.printBitmap(StringViewUtils.appendBoth(new StringBuilder("Qr_").append(pago.str_idinterno), pago.str_idqr, ".jpg"), pago.bitmap);
                    }

                } else {
                    // close any open printer connection before choosing a Bluetooth device
                    if (host instanceof ReciboPreview) {
                        ReciboPreview preview = (ReciboPreview) host;
                        try {
                            // The socket and its stream live in static fields of the preview
                            // class, so they are shared by every instance of that class.
                            BluetoothSocket socket = ReciboPreview.socket;
                            if (socket != null) {
                                socket.close();
                                // The field is cleared so later code finds no open connection. The
                                // stream is closed only when a socket was present.
                                ReciboPreview.socket = null;
                                OutputStream outputStream = ReciboPreview.outputStream;
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            }
                        } catch (IOException e) {
                            // A failure while closing is only logged, and the device list still
                            // opens.
                            e.printStackTrace();
                        }
                        Context applicationContext = preview.getApplicationContext();
                        // BTDeviceList is started for a result with request code 8960, which the
                        // preview's onActivityResult must match to receive the chosen device.
                        preview.startActivityForResult(new Intent(applicationContext, BTDeviceList.class), 8960);
                    } else if (host instanceof PedidoPreview) {
                        // Same as the receipt branch, using PedidoPreview's static bluetoothSocket
                        // and bluetoothOutputStream.
                        PedidoPreview preview = (PedidoPreview) host;
                        try {
                            BluetoothSocket socket = PedidoPreview.bluetoothSocket;
                            if (socket != null) {
                                socket.close();
                                PedidoPreview.bluetoothSocket = null;
                                OutputStream outputStream = PedidoPreview.bluetoothOutputStream;
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Context applicationContext = preview.getApplicationContext();
                        preview.startActivityForResult(new Intent(applicationContext, BTDeviceList.class), 8960);
                    } else if (host instanceof PresupuestoPreview) {
                        // Same as the receipt branch, using PresupuestoPreview's static btSocket
                        // and btOutputStream.
                        PresupuestoPreview preview = (PresupuestoPreview) host;
                        try {
                            BluetoothSocket socket = PresupuestoPreview.btSocket;
                            if (socket != null) {
                                socket.close();
                                PresupuestoPreview.btSocket = null;
                                OutputStream outputStream = PresupuestoPreview.btOutputStream;
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Context applicationContext = preview.getApplicationContext();
                        preview.startActivityForResult(new Intent(applicationContext, BTDeviceList.class), 8960);
                    } else if (host instanceof TareaPreview) {
                        // Same as the receipt branch, using TareaPreview's static socket and
                        // outputStream.
                        TareaPreview preview = (TareaPreview) host;
                        try {
                            BluetoothSocket socket = TareaPreview.socket;
                            if (socket != null) {
                                socket.close();
                                TareaPreview.socket = null;
                                OutputStream outputStream = TareaPreview.outputStream;
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Context applicationContext = preview.getApplicationContext();
                        preview.startActivityForResult(new Intent(applicationContext, BTDeviceList.class), 8960);
                    } else {
                        // Same as the receipt branch, using VerQrMercadoPago's static btSocket and
                        // outputStream.
                        VerQrMercadoPago pago = (VerQrMercadoPago) host;
                        try {
                            BluetoothSocket socket = VerQrMercadoPago.btSocket;
                            if (socket != null) {
                                socket.close();
                                VerQrMercadoPago.btSocket = null;
                                OutputStream outputStream = VerQrMercadoPago.outputStream;
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Context applicationContext = pago.getApplicationContext();
                        pago.startActivityForResult(new Intent(applicationContext, BTDeviceList.class), 8960);
                    }
                }
            }
        });
        // Tapping a row dismisses this list dialog and runs the listener above.
        androidx.appcompat.app.AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * The manual sync's options (the home menu's "sincronizar"): item 0 the news only, 1 all the
     * data anew, 2 the images; SyncOptionsClickListener runs the one chosen.
     */
    public final void showSyncOptions(modelos.UsuarioModel user) {
        // The chosen row's index reaches SyncOptionsClickListener together with this object and
        // the user.
        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        builder.setCustomTitle(HelperApp.createDialogTitle(host, "Sincronización", false, false));
        builder.setItems(new String[]{"Sincronizar novedades", "Sincronización total", "Sincronizar imágenes"},
                new SyncOptionsClickListener(this, user));
        // A null listener still closes the dialog when "Cancelar" is pressed.
        builder.setNegativeButton("Cancelar", null);
        builder.show();
    }

    public final void confirmExit() {
        Activity context = host;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_warning_black_24dp);
        View title = HelperApp.createDialogTitle(context, "Atención", false, false);
        builder.setCustomTitle(title);
        builder.setMessage("¿Desea salir de la aplicación " + context.getString(R.string.app_name2) + "?");
        // Not cancelable, so the user must choose either Confirmar or Cancelar.
        builder.setCancelable(false);
        builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int option) {
                host.finishAffinity(); //finish all activities from a child activity
            }
        });
        // CancelClickListener does nothing, so Cancelar only closes the dialog.
        builder.setNegativeButton("Cancelar", new CancelClickListener());
        AlertDialog alertDialog1 = builder.create();
        alertDialog1.show();
        TextView textView = (TextView) alertDialog1.findViewById(android.R.id.message);
        Typeface.createFromAsset(context.getAssets(), "fonts/coolvetica_rg.ttf");
        textView.setTypeface(Typeface.DEFAULT);
    }

    public final void showNoItemsAndFinish(final String nombreCliente, final String items, final String posi) {
        Activity context = host;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        View title = HelperApp.createDialogTitle(context, "Información", false, false);
        builder.setCustomTitle(title);
        // The message joins items and nombreCliente as given. For example, items "recibos" yields
        // "No existen recibos para el cliente " followed by the name.
        builder.setMessage("No existen " + items + " para el cliente " + nombreCliente)
                .setPositiveButton("De acuerdo", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The button finishes the host only when posi is "2" and the host is a
                        // ClienteLista; otherwise it just closes. posi must be non-null.
                        if (posi.equals("2")) {
                            if (host instanceof ClienteLista) {
                                ((ClienteLista) host).finish();
                            }
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        // Any java.lang.Error thrown while showing or styling the dialog is swallowed. Exceptions
        // are not caught here.
        try {
            dialog.show();
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            Typeface.createFromAsset(context.getAssets(), "fonts/coolvetica_rg.ttf");
            textView.setTypeface(Typeface.DEFAULT);
        } catch (Error ignored) {
        }
    }

    public final void showNoItems(final String nombreCliente, final String items) {
        Activity context = host;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        View title = HelperApp.createDialogTitle(context, "Información", false, false);
        builder.setCustomTitle(title);
        builder.setMessage("No existen " + items + " para el cliente " + nombreCliente)
                .setPositiveButton("De acuerdo", new ActivityFinishListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        Typeface.createFromAsset(context.getAssets(), "fonts/coolvetica_rg.ttf");
        textView.setTypeface(Typeface.DEFAULT);
    }

    public final void showNoShareDialog(String tipo) {
        Activity context = host;
        // Uses the framework AlertDialog, as the two password dialogs do.
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_warning_black_24dp);
        View title = HelperApp.createDialogTitle(context, "Atención", false, false);
        builder.setCustomTitle(title);
        // tipo must be non-null. "1" selects dialog_msjnocompartir, and every other value selects
        // dialog_msjnocompartir_2.
        if (tipo.equals("1")) {
            builder.setMessage(context.getString(R.string.dialog_msjnocompartir));
        } else {
            builder.setMessage(context.getString(R.string.dialog_msjnocompartir_2));
        }
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new OkClickListener());
        AlertDialog dialog = builder.create();
        dialog.show();
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        Typeface.createFromAsset(context.getAssets(), "fonts/coolvetica_rg.ttf");
        textView.setTypeface(Typeface.DEFAULT);
    }

    /**
     * One row of the connectivity list: a label plus a drawable resource id.
     */
    public static final class IconItem {
        public final int iconRes;
        public final String text;

        //constructor to recover image and text
        public IconItem(String text, Integer resource) {
            // The label is stored as given and shown unchanged by toString.
            this.text = text;
            // resource is unboxed into iconRes, so a null Integer throws here.
            this.iconRes = resource;
        }

        /**
         * ArrayAdapter displays toString() of items that are not text, so this makes each row show
         * its label.
         */
        @Override
        public String toString() {
            return text;
        }
    }
}
