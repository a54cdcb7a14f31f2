// Stands in for MercadoPago's payments API (GET https://api.mercadopago.com/v1/payments/{id}), the
// billing service that VerQrMercadoPago's "Confirmar pago" (QrPaymentConfirmListener), the
// receipt's QR payment (VerifyPaymentClickListener) and its list of QR payments
// (MercadoPagoVerifyListener) ask for a payment's status; that service can't be had. It answers
// from the payments that the server stand-in holds: a QR payment started in a receipt
// (/apph/mercadopago/pagartc) is "pending" ("cancelled" once cancelled), an id it doesn't hold is
// not found (404); none is ever approved, as nothing is ever paid here.
// The address in the code stays as written: the start and the tests point the JVM's HTTPS proxy
// setting (https.proxyHost/https.proxyPort, start.Screens.pointMercadoPagoHere) at it. It answers
// the proxy's CONNECT to api.mercadopago.com itself, as that host, with a certificate made for
// that name (by the JDK's keytool), which the JVM's HTTPS connections are set to trust
// (HttpsURLConnection's default socket factory, clientSockets()); any other host is answered 404.
package server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class MercadoPagoPayments {
    static final String HOST = "api.mercadopago.com";
    private static final char[] PASSWORD = "mercadopago".toCharArray();
    private static KeyStore keys;

    private final SSLContext tls;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "mercadopago-payments");
        t.setDaemon(true);
        return t;
    });
    private ServerSocket socket;
    /** The server stand-in's data, whose payments are answered for. */
    private volatile Store store;

    public MercadoPagoPayments() throws IOException {
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys(), PASSWORD);
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The key and certificate for api.mercadopago.com, made once by the JDK's keytool. */
    private static synchronized KeyStore keys() throws IOException, GeneralSecurityException {
        if (keys == null) {
            File f = File.createTempFile("mercadopago", ".p12");
            f.delete();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", HOST, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOST,
                    "-ext", "san=dns:" + HOST, "-storetype", "PKCS12", "-keystore", f.getPath(),
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD)).redirectErrorStream(true).start();
            // keytool's output ends when it does
            p.getInputStream().readAllBytes();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(f)) {
                ks.load(in, PASSWORD);
            }
            f.delete();
            keys = ks;
        }
        return keys;
    }

    /** HTTPS connections that trust this stand-in's certificate, for the JVM's default. */
    public SSLSocketFactory clientSockets() throws IOException {
        try {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry(HOST, keys().getCertificate(HOST));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, tmf.getTrustManagers(), null);
            return client.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Answers from the payments of this server stand-in's data. */
    public void serve(Store store) {
        this.store = store;
    }

    public synchronized MercadoPagoPayments start() throws IOException {
        socket = new ServerSocket(0, 20, InetAddress.getByName("127.0.0.1"));
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    pool.execute(() -> connect(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return this;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public synchronized void stop() throws IOException {
        socket.close();
    }

    /** One proxy connection: CONNECT api.mercadopago.com:443, then one HTTPS request as that host. */
    private void connect(Socket s) {
        try (Socket c = s) {
            String connect = head(c.getInputStream());
            OutputStream out = c.getOutputStream();
            if (!connect.startsWith("CONNECT " + HOST + ":")) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (SSLSocket t = (SSLSocket) tls.getSocketFactory().createSocket(c, HOST, c.getPort(), false)) {
                t.setUseClientMode(false);
                String request = head(t.getInputStream());
                String path = request.split(" ").length > 1 ? request.split(" ")[1].split("\\?")[0] : "";
                JsonObject pago = null;
                String id = "";
                if (request.startsWith("GET /v1/payments/") && store != null) {
                    id = URLDecoder.decode(path.substring("/v1/payments/".length()), StandardCharsets.UTF_8);
                    pago = store.getDoc("mppago", id);
                }
                JsonObject o = new JsonObject();
                if (pago != null) {
                    o.addProperty("id", Long.parseLong(id));
                    o.addProperty("status", Store.str(pago, "status", "pending"));
                    o.addProperty("transaction_amount", Double.parseDouble(Store.str(pago, "importe", "0")));
                    o.addProperty("external_reference", Store.str(pago, "external_id", ""));
                } else {
                    o.addProperty("message", "Payment not found");
                    o.addProperty("error", "not_found");
                    o.addProperty("status", 404);
                }
                byte[] body = o.toString().getBytes(StandardCharsets.UTF_8);
                OutputStream tout = t.getOutputStream();
                tout.write(((pago != null ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: application/json"
                        + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                tout.write(body);
                tout.flush();
            }
        } catch (Exception ignored) {
            // the client went away
        }
    }

    /** Reads a request's head up to its blank line; returns its first line. */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        String first = null;
        int b;
        while ((b = in.read()) >= 0) {
            if (b == '\n') {
                String l = line.toString(StandardCharsets.US_ASCII).trim();
                line.reset();
                if (first == null) first = l;
                else if (l.isEmpty()) break;
            } else {
                line.write(b);
            }
        }
        return first == null ? "" : first;
    }
}
