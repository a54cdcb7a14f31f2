package jobs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.gartevik.glisergo.Login;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import server.StubServer;
import start.Screens;

/**
 * What the job tests share: the server stand-in, Login opened as the program opens it, the seeded
 * user signed in, and the screens that the app starts on the way.
 */
public final class Session {
    public static final String MAIL = "vendedor@demo.test";
    public static final String PASSWORD = "demo1234";
    /** How long a screen may take to answer (Volley, the stand-in, the main looper). */
    public static final long TIMEOUT_MS = 15000;

    private Session() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A device as after installing: the app's process-wide instances (the database, the
     * Firestore stand-in, the downloads folder, the local broadcasts' registry) are dropped, so the
     * test starts from empty storage; the value screens hand on in a static
     * (CommonUtils.sharedValue) and FileProvider's folders of the last test are forgotten.
     */
    public static void freshDevice() throws Exception {
        // The last test's background work ends first (a pending pass pauses a second after each
        // document it sends): the app's AsyncTasks run one at a time on one executor, shared by the
        // tests of this JVM, where it would hold up this test's loads and reach its database. A
        // sync that the last test's home started may take longer than a screen's load.
        loadsEnd(4 * TIMEOUT_MS);
        for (Class<?> type : new Class<?>[]{helper.AppDatabase.class, com.google.firebase.firestore.FirebaseFirestore.class, helper.DownloadStorage.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            Object old = field.get(null);
            if (old instanceof android.database.sqlite.SQLiteOpenHelper) ((android.database.sqlite.SQLiteOpenHelper) old).close();
            field.set(null, null);
        }
        config.CommonUtils.sharedValue = null;
        // the screens of the last test no longer hear the app's local broadcasts (a sync's "Base Activity")
        java.lang.reflect.Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // a device where the user let the app locate it (else the client list asks first, and its
        // request is the next screen started)
        Shadows.shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** Starts the server stand-in on localhost and points the app's SERVER parameter at it. */
    public static StubServer startServer() throws IOException {
        return Screens.startServer(app());
    }

    /** Opens Login as the program does (the launcher activity, created, started and resumed). */
    public static Login openLogin() {
        clearStarted();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ShadowLooper.idleMainLooper();
        return login;
    }

    /** Types the user and password into Login's fields and presses its button. */
    public static void typeAndSubmit(Login login, String mail, String password) {
        login.mailInput.setText(mail);
        login.passwordInput.setText(password);
        login.loginButton.performClick();
    }

    /**
     * Signs the seeded user in from the program's start: starts the stand-in, opens Login, types
     * the user and password, presses the button and waits until the home screen is started.
     * Returns the home screen (Main or MenuGrilla), created and resumed. The stand-in keeps
     * running: the caller stops it ({@link #stopServer}).
     */
    public static Activity logIn(StubServer[] serverOut) throws Exception {
        StubServer server = startServer();
        if (serverOut != null && serverOut.length > 0) serverOut[0] = server;
        Login login = openLogin();
        typeAndSubmit(login, MAIL, PASSWORD);
        Intent home = waitForStarted(login, TIMEOUT_MS);
        if (home == null) throw new AssertionError("Login did not open the home screen");
        return open(home);
    }

    /** Adds a user to the stand-in: the seeded one's companies, profile and menu under another mail, password, id and name. */
    public static void addUser(StubServer server, String mail, String password, String id, String name) throws Exception {
        java.lang.reflect.Field field = server.store.getClass().getDeclaredField("users");
        field.setAccessible(true);
        @SuppressWarnings("unchecked") java.util.List<com.google.gson.JsonObject> users = (java.util.List<com.google.gson.JsonObject>) field.get(server.store);
        com.google.gson.JsonObject user = users.get(0).deepCopy();
        user.addProperty("e_mail", mail);
        user.addProperty("password", password);
        user.addProperty("idUsuario", id);
        user.addProperty("nombre", name);
        users.add(user);
    }

    /**
     * Stops the stand-in when there is one, once the test's background work has ended
     * ({@link #backgroundEnds}). Left running, it would post to the main looper while Robolectric
     * sets up the next test, which runs those posts before there is an application again (the next
     * test then fails on a NullPointerException in ActivityThread.currentApplication).
     */
    public static void stopServer(StubServer server) {
        try {
            backgroundEnds();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        if (server != null) server.stop();
    }

    /**
     * Runs the main looper until, for up to a minute, no other thread runs the app's own code and
     * the AsyncTask queue is drained: the send services' threads have ended and what they posted
     * (their broadcasts to the screens) has run.
     */
    public static void backgroundEnds() throws Exception {
        loadsEnd(4 * TIMEOUT_MS);
        runUntil(() -> !appCodeRunning(), 4 * TIMEOUT_MS);
        loadsEnd(4 * TIMEOUT_MS);
    }

    /** The app's own packages: the folders of src/main/java, and those under its com/. */
    private static final java.util.List<String> APP_PACKAGES = new java.util.ArrayList<>();

    static {
        for (java.io.File folder : new java.io.File("src/main/java").listFiles(java.io.File::isDirectory)) {
            if (!folder.getName().equals("com")) APP_PACKAGES.add(folder.getName() + ".");
            else for (java.io.File sub : folder.listFiles(java.io.File::isDirectory)) APP_PACKAGES.add("com." + sub.getName() + ".");
        }
    }

    /** Whether a thread other than this one is running the app's own code. */
    private static boolean appCodeRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue())
                for (String app : APP_PACKAGES)
                    if (frame.getClassName().startsWith(app)) return true;
        }
        return false;
    }

    /**
     * Runs the main looper while background work (Volley, AsyncTasks, the stand-in) goes on, until
     * the activity starts another screen; returns its intent or null.
     */
    public static Intent waitForStarted(Activity from, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(from).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    /** Presses "Compartir" in a preview's menu: the chooser opens, and the number of pictures it is handed comes back. */
    public static int sharedPictures(Activity preview) throws InterruptedException {
        clearStarted();
        Shadows.shadowOf(preview).clickMenuItem(com.gartevik.glisergo.R.id.action_share);
        Intent chooser = waitForStarted(preview, TIMEOUT_MS);
        org.junit.Assert.assertTrue("the chooser opens", chooser != null && Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size();
    }

    /** Forgets the screens started so far, so the next wait sees only what follows. */
    public static void clearStarted() {
        ShadowLooper.idleMainLooper();
        while (Shadows.shadowOf(app()).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** Runs the main looper for a while, letting background work post its results. */
    public static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (or the time is up); returns the condition. */
    public static boolean runUntil(java.util.concurrent.Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return true;
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return condition.call();
    }

    /** Creates, starts and resumes the screen that an intent names, with that intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The stand-in's answer to a GET of path (its stored documents, as the app's queries see them). */
    public static String serverGet(StubServer server, String path) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        try (java.io.InputStream in = connection.getInputStream(); java.util.Scanner s = new java.util.Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** How many rows a table of the app's database holds. */
    public static int rows(helper.AppDatabase db, String table) {
        android.database.Cursor c = db.getTableRows(table);
        int n = c == null ? 0 : c.getCount();
        if (c != null) c.close();
        return n;
    }

    /** Lays a list out tall enough for all its rows and returns the view of one of them. */
    public static android.view.View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Starts the automatic sync as Login schedules it (ServiceSyncData2 in auto mode, from the start). */
    public static void startSync(Activity home) {
        Intent sync = new Intent(home, servicios.ServiceSyncData2.class).putExtra("mode", "auto").putExtra("inicio", 0);
        Robolectric.buildService(servicios.ServiceSyncData2.class, sync).create().startCommand(0, 1);
    }

    /** Runs the send service that the app started last, as the system would (the stand-in receives the document). */
    public static void runStartedService(Class<? extends android.app.Service> type) throws Exception {
        if (!runUntil(() -> Shadows.shadowOf(app()).peekNextStartedService() != null, TIMEOUT_MS))
            throw new AssertionError("the send service is started");
        Intent send = Shadows.shadowOf(app()).getNextStartedService();
        if (!type.getName().equals(send.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getName() + " but " + send.getComponent().getClassName() + " was started");
        Robolectric.buildService(type, send).create().startCommand(0, 1);
    }

    /** How many times the receiver given stands registered with the application. */
    public static long registrations(android.content.BroadcastReceiver receiver) {
        return Shadows.shadowOf(app()).getRegisteredReceivers().stream().filter(w -> w.broadcastReceiver == receiver).count();
    }

    /** Takes the device off the network (no active connection) or puts it back. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (online) {
            Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED));
        } else {
            Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    /** Opens "mis actividades" from the home, which lists one pending row: the options its row's button (shown) offers, each followed by a space. */
    public static String pendingRowsOptions(Activity home, modelos.UsuarioModel user) throws Exception {
        clearStarted();
        helper.HelperApp.openAction("mis actividades", "", home, user, 0, null, "Mis actividades");
        final com.gartevik.glisergo.MisActividades mine = open(waitForStarted(home, TIMEOUT_MS));
        if (pendingRows(mine) != 1) throw new AssertionError("the document is listed");
        android.view.View options = row(mine.recyclerView, 0).findViewById(com.gartevik.glisergo.R.id.opciones);
        if (!options.isShown()) throw new AssertionError("the row's options are shown");
        options.performClick();
        ShadowLooper.idleMainLooper();
        android.widget.ListAdapter offered = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().getAdapter();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < offered.getCount(); i++) labels.append(offered.getItem(i)).append(' ');
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        return labels.toString();
    }

    /**
     * Runs the main looper until "mis actividades" ends its load, as the screen marks it: the list
     * shows the adapter that the load built (until then the first one, under the scroll footer,
     * while the load fills its rows in the background). Returns the rows the load listed, the
     * device's queued documents (the server's activities come after them).
     */
    public static int pendingRows(com.gartevik.glisergo.MisActividades mine) throws Exception {
        if (!runUntil(() -> mine.recyclerView.getAdapter() == mine.adapter, TIMEOUT_MS)) throw new AssertionError("mis actividades is loaded");
        return mine.loadedCount;
    }

    /**
     * Runs the main looper until the background tasks that the screens queued so far on the app's
     * executor (a list's load started with execute()) have ended and their onPostExecute has run:
     * the load has ended, not just filled its fields.
     */
    public static void loadsEnd() throws Exception {
        loadsEnd(TIMEOUT_MS);
    }

    static void loadsEnd(long timeoutMs) throws Exception {
        java.util.concurrent.FutureTask<Void> drained = new java.util.concurrent.FutureTask<>(() -> null);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained);
        if (!runUntil(drained::isDone, timeoutMs)) throw new AssertionError("the screen's load ends");
        ShadowLooper.idleMainLooper();
    }

    /** A menu action that asks for a client: its list, once the three clients are listed. */
    public static com.gartevik.glisergo.ClienteLista clientList(Activity home, modelos.UsuarioModel user, String action) throws Exception {
        clearStarted();
        helper.HelperApp.openAction(action, "", home, user, 0, null, action);
        com.gartevik.glisergo.ClienteLista lista = open(waitForStarted(home, TIMEOUT_MS));
        if (!runUntil(() -> lista.adaptador != null && lista.adaptador.getItemCount() == 3, TIMEOUT_MS)) throw new AssertionError("the clients are listed");
        return lista;
    }

    /** Ticks a name in the list dialog that a visible filter button opens, and presses OK. */
    /** Selects the field's text and types the value over it, key by key; returns what the field reads. */
    public static String typeOver(android.widget.EditText field, String value) {
        field.requestFocus();
        field.selectAll();
        for (char c : value.toCharArray()) {
            int key = c == '.' ? android.view.KeyEvent.KEYCODE_PERIOD : android.view.KeyEvent.KEYCODE_0 + (c - '0');
            field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, key));
            field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, key));
        }
        return field.getText().toString();
    }

    public static void tickFilter(Activity screen, int button, String title, String name) {
        org.junit.Assert.assertEquals(android.view.View.VISIBLE, screen.findViewById(button).getVisibility());
        screen.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        dialogs.FilterListDialogFragment dialog = (dialogs.FilterListDialogFragment) screen.getFragmentManager().findFragmentByTag(title);
        row(dialog.recyclerView, dialog.items.indexOf(name)).findViewById(com.gartevik.glisergo.R.id.chkSelected).performClick();
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The screen's "Ordenar" menu, then its sort button, pressed twice: the first press lists the
     * rows (as shown reads them) in the expected order, the second in reverse.
     */
    public static <T> void sortTwice(Activity screen, android.view.View button, java.util.List<T> expected,
                                     java.util.concurrent.Callable<java.util.List<T>> shown) throws Exception {
        java.util.List<T> order = new java.util.ArrayList<>(expected);
        for (int press = 0; press < 2; press++) {
            Shadows.shadowOf(screen).clickMenuItem(com.gartevik.glisergo.R.id.action_sort);
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the menu shows its buttons one by one
            org.junit.Assert.assertTrue(button.isShown());
            button.performClick();
            if (press == 1) java.util.Collections.reverse(order);
            org.junit.Assert.assertTrue(order.toString(), runUntil(() -> order.equals(shown.call()), TIMEOUT_MS));
        }
    }
}
