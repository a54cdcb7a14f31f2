package start;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

import helper.AppDatabase;
import server.EndpointVerifier;
import server.MercadoPagoPayments;
import server.StubServer;

/** What the start and the tests share: the server stand-in on localhost, and reading a screen. */
public final class Screens {

    private Screens() {
    }

    private static EndpointVerifier verifier;
    private static MercadoPagoPayments payments;

    /**
     * Starts the server stand-in on a free port of this machine and points the app's SERVER parameter at it;
     * points the endpoint verifier's address at its stand-in ({@link #pointVerifierHere}), and
     * MercadoPago's payments API at its stand-in ({@link #pointMercadoPagoHere}).
     */
    public static StubServer startServer(android.content.Context context) throws IOException {
        StubServer server = new StubServer(0);
        server.start();
        pointVerifierHere();
        pointMercadoPagoHere(server);
        AppDatabase.getInstance(context);
        AppDatabase.updateAppData("http://127.0.0.1:" + server.getPort(), "SERVER");
        return server;
    }

    /**
     * The endpoint verifier (an outside server, asked by the server settings dialog) is reached at
     * the stand-in server.EndpointVerifier on this machine: the JVM's proxy setting sends plain
     * HTTP to outside hosts there (127.0.0.1 and localhost, the backend's stand-in, are reached
     * directly).
     */
    public static synchronized void pointVerifierHere() throws IOException {
        if (verifier == null) verifier = new EndpointVerifier(0).start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(verifier.getPort()));
    }

    /**
     * MercadoPago's payments API (an outside service reached over HTTPS, asked by the checks of a
     * QR payment) is reached at the stand-in server.MercadoPagoPayments on this machine, which
     * answers from this server stand-in's payments: the JVM's HTTPS proxy setting sends HTTPS to
     * outside hosts there, and the JVM's HTTPS connections trust its certificate for
     * api.mercadopago.com.
     */
    public static synchronized void pointMercadoPagoHere(StubServer server) throws IOException {
        if (payments == null) payments = new MercadoPagoPayments().start();
        // the JVM's setting is shared by every Robolectric sandbox, each with its own stand-in
        HttpsURLConnection.setDefaultSSLSocketFactory(payments.clientSockets());
        payments.serve(server.store);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(payments.getPort()));
    }

    /** One line a view: its class, its id's name and its text, indented by depth. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, 0, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException ignored) {
                // ids made at run time have no name
            }
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                out.append(" \"").append(text.getText()).append('"');
            } else if (text.getHint() != null) {
                out.append(" hint \"").append(text.getHint()).append('"');
            }
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file;
    }
}
