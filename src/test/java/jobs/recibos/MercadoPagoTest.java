/*
 * Walks the MercadoPago setup end to end against a StubServer: an account, a store with a picked
 * place and a QR code are created through their forms, then a second login on a wiped device syncs
 * all three back and uses the QR in a receipt's payment. Each test logs in first, and most then
 * reach the screens by menu action, button clicks and waitForStarted, so every step depends on the
 * activity the previous one started. Other tests check an account name with "&", a Point payment
 * without the MercadoPago app, the account form's receiver registration and a store's map without
 * location permission.
 */
package jobs.recibos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.ClienteEreciboMediopagoMPQr;
import com.gartevik.glisergo.ClienteEreciboMediopagoMPTarjeta;
import com.gartevik.glisergo.ClienteGeneracionReciboActivity;
import com.gartevik.glisergo.CrearCuentaMercadoPago;
import com.gartevik.glisergo.CrearLocalMercadoPago;
import com.gartevik.glisergo.CrearQrMercadoPago;
import com.gartevik.glisergo.CuentasMercadoPago;
import com.gartevik.glisergo.LocalesMercadoPago;
import com.gartevik.glisergo.Login;
import com.gartevik.glisergo.MediosDeCobroElectronicos;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.VerQrMercadoPago;
import com.google.android.gms.location.LocationServices;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Map;

import helper.AppDatabase;
import helper.HelperApp;
import jobs.Session;
import modelos.UsuarioModel;
import server.Store;
import server.StubServer;

/**
 * From the electronic collection methods an
 * account, a store at a place and a QR code are created; the stand-in lists each back to another
 * device, which starts a QR payment in a receipt that stays unpaid: MercadoPago finds it not
 * approved.
 */
@RunWith(RobolectricTestRunner.class)
public class MercadoPagoTest {
    /**
     * A one-element array is handed to Session.logIn, and server[0] is read afterwards for its
     * port, its store and its endpoints, and to stop it.
     */
    private final StubServer[] server = new StubServer[1];

    @Before
    public void freshDevice() throws Exception {
        Session.freshDevice();
    }

    @After
    public void stop() {
        // Every test, including one that fails part-way, stops the server here.
        Session.stopServer(server[0]);
        // the device's position given here is not left to the next test
        LocationServices.FusedLocationApi.setMockLocation(null, null);
    }

    /** Confirms the screen's form (its check action and the "Aceptar" of the dialog it asks) and waits until it closes. */
    private static void confirm(Activity form) throws Exception {
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Closing the form is what callers wait for before reading lists or the server, so a form
        // that never finishes fails within TIMEOUT_MS.
        assertTrue(Session.runUntil(form::isFinishing, Session.TIMEOUT_MS));
    }

    /** The stores of the account, as the screen shows them on coming back to it. */
    private static LocalesMercadoPago reopen(LocalesMercadoPago locales) throws Exception {
        // A copy of the screen's own intent opens a new instance, which loads the stores again
        // with the same extras instead of relying on the old list refreshing.
        LocalesMercadoPago again = Session.open(new Intent(locales.getIntent()));
        // Callers read the first store, so row 0 is fetched before the screen is returned.
        Session.row(again.posList, 0);
        return again;
    }

    @Test
    public void anAccountAStoreAndAQrAreListedBackAndAQrPaymentOfAReceiptStaysUnpaid() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        assertTrue("the menu grants MercadoPago", HelperApp.hasPermission("mercado pago", user));
        // Clearing started intents first makes the next waitForStarted return the screen opened by
        // this menu action and not one started earlier.
        Session.clearStarted();
        HelperApp.openAction("medios de cobro electronicos", "", home, user, 0, null, "");
        MediosDeCobroElectronicos medios = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        medios.findViewById(R.id.btn_mercado_pago).performClick();
        CuentasMercadoPago cuentas = Session.open(Session.waitForStarted(medios, Session.TIMEOUT_MS));

        // The account.
        cuentas.fabAgregar.performClick();
        CrearCuentaMercadoPago cuenta = Session.open(Session.waitForStarted(cuentas, Session.TIMEOUT_MS));
        cuenta.nameInput.setText("Ventas");
        cuenta.descriptionInput.setText("Cuenta de ventas");
        cuenta.accessTokenInput.setText("TEST-token");
        cuenta.publicKeyInput.setText("TEST-public");
        cuenta.clientIdInput.setText("123");
        cuenta.clientSecretInput.setText("secret");
        confirm(cuenta);
        // The account list is reloaded by hand after the form closes, so the new account is in its
        // first row.
        cuentas.loadAccounts();
        Session.row(cuentas.recycler, 0).performClick();
        LocalesMercadoPago locales = Session.open(Session.waitForStarted(cuentas, Session.TIMEOUT_MS));

        // A store at the place picked where the device is.
        Location here = new Location("mock");
        here.setLatitude(-32.9468);
        here.setLongitude(-60.6393);
        // The mock position is set before the store form opens, so that form sees it.
        LocationServices.getFusedLocationProviderClient(home).setMockLocation(here);
        locales.fabAgregar.performClick();
        CrearLocalMercadoPago local = Session.open(Session.waitForStarted(locales, Session.TIMEOUT_MS));
        local.nameInput.setText("Sucursal Centro");
        pickPlace(local);
        // City and latitude are kept on the form as strings, filled from the place answer that
        // pickPlace delivers.
        assertEquals("Rosario", local.city);
        assertEquals("-32.9468", local.latitude);
        confirm(local);
        locales = reopen(locales);
        // With one account and one store saved, the status line reads the account name and a POS
        // count of 1.
        assertEquals("Cuenta: Ventas | Cantidad de POS: 1", locales.statusText.getText().toString());
        // The server's sync answer for stores carries the latitude as a JSON string.
        assertTrue(Session.serverGet(server[0], "/apph/get/sinc?tabla=mplocales&tipo=1").contains("\"latitude\":\"-32.9468\""));

        // A QR code of the store, shown with the image the stand-in made for it.
        View store = Session.row(locales.posList, 0);
        store.findViewById(R.id.tvCrearQr).performClick();
        CrearQrMercadoPago qr = Session.open(Session.waitForStarted(locales, Session.TIMEOUT_MS));
        qr.nombreEditText.setText("Caja 1");
        qr.externalIdEditText.setText("CAJA001");
        confirm(qr);
        locales = reopen(locales);
        RecyclerView qrs = Session.row(locales.posList, 0).findViewById(R.id.recyclerView);
        assertEquals("Caja 1", ReciboTest.text(Session.row(qrs, 0), R.id.tvNombreLocal));
        Session.row(qrs, 0).findViewById(R.id.imgVerQr).performClick();
        Intent shown = Session.waitForStarted(locales, Session.TIMEOUT_MS);
        assertEquals(VerQrMercadoPago.class.getName(), shown.getComponent().getClassName());
        // The image address must point at the local server's port, under uploads/1/qr, with a
        // numeric file name.
        assertTrue(shown.getStringExtra("urlImagen").matches("http://127\\.0\\.0\\.1:\\d+/uploads/1/qr/QR\\d+\\.png"));

        // Another device of the user gets the three back when it syncs.
        Session.freshDevice();
        // The database is opened with the app context before the server address is written into
        // it, since the login that follows needs that address.
        AppDatabase.getInstance(Session.app());
        AppDatabase.updateAppData("http://127.0.0.1:" + server[0].getPort(), "SERVER");
        Login login = Session.openLogin();
        Session.typeAndSubmit(login, Session.MAIL, Session.PASSWORD);
        home = Session.open(Session.waitForStarted(login, Session.TIMEOUT_MS));
        // Sync leaves a new home screen, which replaces the one from login.
        home = ReciboTest.sync(home);
        AppDatabase db = AppDatabase.getInstance(home);
        assertEquals(1, Session.rows(db, "mercadopago"));
        assertEquals(1, Session.rows(db, "mplocales"));
        assertEquals(1, Session.rows(db, "mpqr"));

        // There a receipt takes 2000 by that QR.
        ClienteGeneracionReciboActivity recibo = Session.open(ReciboTest.forFirstClient(home, user, "emitir recibo"));
        // Ticking the first row picks something to pay before moving to the payments tab.
        Session.row(recibo.recyclerView, 0).findViewById(R.id.checkBox).performClick();
        recibo.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        ClienteEreciboMediopagoMPQr pagoQr = Session.open(ReciboTest.addPayment(recibo, R.id.cardViewMercadoPagoQr));
        // Each spinner holds exactly one synced item, so the account, store and QR made above are
        // the ones selected.
        assertEquals("Ventas", pagoQr.spCuenta.getSelectedItem());
        assertEquals("Sucursal Centro", pagoQr.spLocal.getSelectedItem());
        assertEquals("Caja 1", pagoQr.spQR.getSelectedItem());
        pagoQr.add_mercadopago_importe.setText("2000");
        // Confirming the payment returns to the receipt screen as a new activity, which is
        // reopened below.
        pagoQr.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
        recibo = Session.open(Session.waitForStarted(pagoQr, Session.TIMEOUT_MS));

        // Sending asks to take the pending QR payment first: its QR is shown to the client to pay.
        recibo.tabLayout.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        recibo.enviarReciboFab.performClick();
        ShadowLooper.idleMainLooper();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Positive on the send dialog starts the QR screen for the pending payment instead of
        // sending the receipt.
        Intent toPay = Session.waitForStarted(recibo, Session.TIMEOUT_MS);
        assertEquals(VerQrMercadoPago.class.getName(), toPay.getComponent().getClassName());
        // The QR shown to the client is the same image that was shown when the code was created.
        assertEquals(shown.getStringExtra("urlImagen"), toPay.getStringExtra("urlImagen"));
        VerQrMercadoPago pago = Session.open(toPay);
        // 2000 is shown with a dot between thousands and two decimals after a comma: $2.000,00.
        assertEquals("IMPORTE A PAGAR: $2.000,00", pago.tvDetalle.getText().toString());
        // The QR screen carries the receipt's internal id, tying a later confirmation to this
        // receipt.
        assertEquals(recibo.recibo.idinterno, pago.str_idinterno);

        // The stand-in keeps the payment open, unpaid; the receipt's QR payment stays pending.
        assertTrue(new JSONObject(Session.serverGet(server[0], "/apph/get/info/modulo")).getString("mje").contains("mppago</td><td>1"));
        // "Confirmar pago" asks MercadoPago for the payment by its operation code: that payment is
        // not approved, and an unknown code can't be verified.
        Method kind = Store.class.getDeclaredMethod("kind", String.class);
        // kind is private in Store, so reflection reads the documents the server keeps by kind.
        kind.setAccessible(true);
        // The first key under "mppago" is the code of the one payment counted above, which the
        // server holds unpaid.
        assertEquals("El pago no fue aprovado", verify(pago, ((Map<?, ?>) kind.invoke(server[0].store, "mppago")).keySet().iterator().next().toString()));
        assertEquals("No se pudo verificar", verify(pago, "999999"));
        // A payment value of "0" is how the receipt keeps its QR payment unpaid after both checks.
        assertEquals("0", recibo.mercadoPagoQrs.get(0).getPago());
        // Neither failed verification closes the QR screen, so the client can still pay.
        assertFalse(pago.isFinishing());
    }

    @Test
    public void anAccountNamedWithAnAmpersandReachesTheServerWhole() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Session.clearStarted();
        HelperApp.openAction("medios de cobro electronicos", "", home, user, 0, null, "");
        MediosDeCobroElectronicos medios = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        medios.findViewById(R.id.btn_mercado_pago).performClick();
        CuentasMercadoPago cuentas = Session.open(Session.waitForStarted(medios, Session.TIMEOUT_MS));
        cuentas.fabAgregar.performClick();
        CrearCuentaMercadoPago cuenta = Session.open(Session.waitForStarted(cuentas, Session.TIMEOUT_MS));
        cuenta.nameInput.setText("Ventas & Cobros");
        cuenta.descriptionInput.setText("Cuenta de ventas");
        cuenta.accessTokenInput.setText("TEST-token");
        cuenta.publicKeyInput.setText("TEST-public");
        cuenta.clientIdInput.setText("123");
        cuenta.clientSecretInput.setText("secret");
        confirm(cuenta);
        // The name is read back as the server stored it, so any encoding on the way must keep the
        // "&" and the text after it.
        JSONObject kept = new JSONObject(Session.serverGet(server[0], "/apph/get/sinc?tabla=mercadopago&tipo=1")).getJSONArray("mercadopago").getJSONObject(0);
        assertEquals("Ventas & Cobros", kept.optString("nombre"));
        assertEquals("TEST-token", kept.optString("accesstoken"));
    }

    /** A receipt's Point card payment, sent on a device without the MercadoPago app, opens that app's store page. */
    @Test
    public void aPointPaymentWithoutTheMercadoPagoAppOpensItsStorePage() throws Exception {
        // Syncing before writing the account leaves the locally inserted account in place for the
        // payment screen.
        Activity home = ReciboTest.sync(Session.logIn(server));
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        // The account is written straight into the local database under the user's company code,
        // skipping the account forms.
        AppDatabase.getInstance(home).updateMercadoPago("1", "Ventas", "", "123", "TEST-public", "TEST-token", "secret", user.getPermisos().codigoempresa);
        ClienteGeneracionReciboActivity recibo = Session.open(ReciboTest.forFirstClient(home, user, "emitir recibo"));
        Session.row(recibo.recyclerView, 0).findViewById(R.id.checkBox).performClick();
        recibo.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        ClienteEreciboMediopagoMPTarjeta point = Session.open(ReciboTest.addPayment(recibo, R.id.cardViewMercadoPagoTarjeta));
        // A new card payment starts with POINT selected, which is the type this test sends.
        assertEquals("POINT", point.typeSpinner.getSelectedItem());
        point.amountField.setText("2000");
        point.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
        recibo = Session.open(Session.waitForStarted(point, Session.TIMEOUT_MS));
        recibo.tabLayout.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        recibo.enviarReciboFab.performClick();
        ShadowLooper.idleMainLooper();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Robolectric has no MercadoPago app installed, so sending falls back to the store-page
        // intent for its package.
        assertEquals("market://details?id=com.mercadopago.wallet", Session.waitForStarted(recibo, Session.TIMEOUT_MS).getDataString());
    }

    /** The account form left and come back to, then closed: it listens for "recargar" once while shown, and not once closed. */
    @Test
    public void theAccountFormListensOnceWhileShownAndNotOnceClosed() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Session.clearStarted();
        HelperApp.openAction("medios de cobro electronicos", "", home, user, 0, null, "");
        MediosDeCobroElectronicos medios = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        medios.findViewById(R.id.btn_mercado_pago).performClick();
        CuentasMercadoPago cuentas = Session.open(Session.waitForStarted(medios, Session.TIMEOUT_MS));
        cuentas.fabAgregar.performClick();
        // setup() takes the activity through create, start and resume, giving a controller that
        // can then drive pause, resume and destroy.
        org.robolectric.android.controller.ActivityController<CrearCuentaMercadoPago> screen = Robolectric.buildActivity(CrearCuentaMercadoPago.class, Session.waitForStarted(cuentas, Session.TIMEOUT_MS)).setup();
        CrearCuentaMercadoPago cuenta = screen.get();
        screen.pause().resume();
        // One pause and resume must leave a single registration, not one per resume.
        assertEquals(1, Session.registrations(cuenta.finishReceiver));
        screen.pause().stop().destroy();
        // After destroy the receiver must be unregistered, or it would still get "recargar" for a
        // closed screen.
        assertEquals(0, Session.registrations(cuenta.finishReceiver));
    }

    /** The store's place field: the places search picks "Pellegrini 1234, Rosario" and the form takes its answer. */
    private static void pickPlace(CrearLocalMercadoPago local) throws Exception {
        // Clicking the place field starts the places search for a result, which is built here as a
        // real AutocompleteActivity.
        local.locationInput.performClick();
        Intent pick = Session.waitForStarted(local, Session.TIMEOUT_MS);
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, pick).setup().get();
        // The search screen's content is read by child position: an EditText first, then the view
        // whose click answers.
        ViewGroup box = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) box.getChildAt(0)).setText("Pellegrini 1234, Rosario, Santa Fe, Argentina");
        box.getChildAt(1).performClick();
        ShadowActivity picked = Shadows.shadowOf(places);
        // The search's result code and intent are handed back to the store form as an activity
        // result, and the looper is idled so the form applies the answer.
        Shadows.shadowOf(local).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** On a device that may not locate itself, the place picked for a store is still marked on the map, which centres on it. */
    @Test
    public void aStoresPlaceIsMarkedOnItsMapWithoutLocationPermission() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        // Both location permissions are denied, so the form cannot locate the device and the map
        // has only the picked place.
        Shadows.shadowOf(Session.app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location("mock");
        here.setLatitude(-32.9468);
        here.setLongitude(-60.6393);
        LocationServices.getFusedLocationProviderClient(home).setMockLocation(here);
        // The store form is opened directly with the user extra, skipping the account and store
        // lists.
        CrearLocalMercadoPago local = Session.open(new Intent(home, CrearLocalMercadoPago.class).putExtra("usuario", user));
        pickPlace(local);
        // The map is read from the LocationMapFragment held in the form's frame layout.
        com.google.android.gms.maps.GoogleMap map = ((ui.LocationMapFragment) local.getSupportFragmentManager().findFragmentById(R.id.frameLayout)).googleMap;
        assertEquals(1, map.getMarkers().size());
        // The camera centres on the picked place's latitude, to within 1e-6.
        assertEquals(-32.9468, map.getCameraPosition().target.latitude, 1e-6);
    }

    /** Types an operation code into the QR screen's "Confirmar pago" and verifies it: the message shown. */
    private static String verify(VerQrMercadoPago pago, String code) throws Exception {
        // Resetting toasts keeps an earlier message from being read as this verification's answer.
        ShadowToast.reset();
        pago.btnConfirmar.performClick();
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) Shadows.shadowOf(ask).getView()).getChildAt(0)).setText(code);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The check answers with a toast, so this waits until one appears, then returns its text.
        assertTrue(Session.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, Session.TIMEOUT_MS));
        return ShadowToast.getTextOfLatestToast();
    }
}
