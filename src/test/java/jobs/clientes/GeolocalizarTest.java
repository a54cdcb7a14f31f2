/*
 * Robolectric tests for three location flows. In the first, the client file takes the device's
 * mocked fused position, sends it to the stub server after the geolocation question's "SI", and
 * does the same for a delivery address. In the second, the new-client form opens a map that starts
 * at the device's position and hands back the point tapped on it. In the third, the tasks' map
 * stays open when "show road" comes before the map has loaded. Each test stores its server in the
 * shared array, and the mock location is reset after each test.
 */
package jobs.clientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;

import com.gartevik.glisergo.AMClientesFromJsonActivity;
import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.DomiciliosdeEntregaPreview;
import com.gartevik.glisergo.FichaActivity;
import com.gartevik.glisergo.FichaGeolocalizacionClickListener;
import com.gartevik.glisergo.GeolocalizarPuntoVenta;
import com.gartevik.glisergo.MultiMapTareasActivity;
import com.gartevik.glisergo.R;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import helper.HelperApp;
import jobs.Session;
import server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

/** The client file locates the client, and a delivery address of it, where the device is and sends that position. */
@RunWith(RobolectricTestRunner.class)
public class GeolocalizarTest {
    /**
     * A one-element array lets helpers such as ClientesTest.openClientFile store the server they
     * start, so that stop() can shut it down afterwards.
     */
    private final StubServer[] server = new StubServer[1];

    @Before
    public void freshDevice() throws Exception {
        // Runs before every test, so each test begins from the device state that
        // Session.freshDevice sets up.
        Session.freshDevice();
    }

    @After
    public void stop() {
        Session.stopServer(server[0]);
        // Clears the mocked position with nulls, so a later test does not start with this test's
        // location.
        LocationServices.FusedLocationApi.setMockLocation(null, null);
    }

    @Test
    public void theDevicesPositionIsStoredAndSent() throws Exception {
        // Both location permissions are granted before the file opens, so the file already holds
        // them when it opens.
        org.robolectric.Shadows.shadowOf(Session.app()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        FichaActivity file = ClientesTest.openClientFile(server, "clientes");
        Location here = new Location("mock");
        here.setLatitude(-32.95);
        here.setLongitude(-60.66);
        // The mock is bound to the file's own apiClient. The loop below compares doubles with ==,
        // which holds only if the screen copies the Location's values unchanged.
        LocationServices.FusedLocationApi.setMockLocation(file.apiClient, here);
        assertTrue("the screen takes the position", Session.runUntil(() -> file.latitud == -32.95 && file.longitud == -60.66, Session.TIMEOUT_MS));

        // "SI" of the geolocation question.
        new FichaGeolocalizacionClickListener(file, file.cliente.getIdentificador()).onClick(null, 0);
        // Polls the server's client search for C0001 until its response text contains "-32.95".
        // This is a plain text match, so any field holding that string passes.
        assertTrue("the server holds the position", Session.runUntil(
                () -> Session.serverGet(server[0], "/apph/buscar/clientes?authorization=x&empresa=1&buscar=C0001").contains("-32.95"), Session.TIMEOUT_MS));
        // The client row keeps its latitude as text, so the check is against the string "-32.95".
        assertTrue("the client's row holds it", Session.runUntil(() -> "-32.95".equals(file.cliente.getRws_lat()), Session.TIMEOUT_MS));

        // the file's "Domicilios" locates a delivery address (its position cleared by the back office) there too
        Session.serverGet(server[0], "/apph/cliente/geolocalizar?authorization=x&empresa=1&cliente=C0001&domicilio=1&lat=0&lng=0");
        // The geolocalizar call above sets address 1 to lat=0, lng=0 on the server. The sync
        // brings that cleared position to the device before the addresses list opens.
        ClientesTest.sync(file);
        // Passing R.layout.layout_ficha and the client opens the action from the file rather than
        // from the home screen.
        HelperApp.openAction("domicilios entrega", "C0001", file, file.usuario, R.layout.layout_ficha, file.cliente, null);
        DomiciliosdeEntregaPreview addresses = Session.open(Session.waitForStarted(file, Session.TIMEOUT_MS));
        // Two addresses are expected, and the second row (index 1) is the one whose marker is
        // tapped. Tapping it shows a dialog whose positive button confirms.
        assertTrue(Session.runUntil(() -> addresses.reciclador.getAdapter().getItemCount() == 2, Session.TIMEOUT_MS));
        Session.row(addresses.reciclador, 1).findViewById(R.id.ic_marker).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the "address" sync table until a row's rws_lng holds the JSON string "-60.66".
        assertTrue("the server holds the address there", Session.runUntil(() -> Session.serverGet(server[0],
                "/apph/get/sinc?authorization=x&empresa=1&tabla=address&tipo=1").contains("\"rws_lng\":\"-60.66\""), Session.TIMEOUT_MS));
    }

    /**
     * The new-client form of the client list locates the client on a map that starts where
     * the device is; a tap on the map chooses the point that the form keeps.
     */
    @Test
    public void aPointTappedOnTheMapIsTheClientsLocation() throws Exception {
        // The mock is set with no client and before the list opens, so it is already in place when
        // the map screen later asks for the position.
        Location here = new Location("gps");
        here.setLatitude(-32.9012);
        here.setLongitude(-60.7123);
        LocationServices.FusedLocationApi.setMockLocation(null, here);
        ClienteLista lista = ClientesTest.openList(server, "clientes");
        // Clears the recorded starts before the tap, so the following waitForStarted returns the
        // intent that this tap starts.
        Session.clearStarted();
        lista.findViewById(R.id.altacliente).performClick();
        AMClientesFromJsonActivity form = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        form.geoImage.performClick();
        // The started intent is kept because receiveResult later needs that same intent to route
        // the map's result back to the form.
        Intent started = Session.waitForStarted(form, Session.TIMEOUT_MS);
        GeolocalizarPuntoVenta map = Session.open(started);
        assertTrue("the map starts where the device is", Session.runUntil(
                () -> new LatLng(-32.9012, -60.7123).equals(map.selectedLatLng), Session.TIMEOUT_MS));

        // Calls the map's click listener directly with a point about 0.0003 degrees south and
        // 0.0007 degrees west of the start.
        map.mapLocationListener.onMapClick(new LatLng(-32.9015, -60.7130));
        map.findViewById(R.id.save_location).performClick();
        // Hands the result code and intent that the map set on save back to the form, as if the
        // map had finished.
        org.robolectric.Shadows.shadowOf(form).receiveResult(started, org.robolectric.Shadows.shadowOf(map).getResultCode(),
                org.robolectric.Shadows.shadowOf(map).getResultIntent());
        assertEquals("-32.9015", form.cliente.latitud);
        // The tapped -60.7130 comes back as "-60.713": the form keeps the number's text without
        // the trailing zero, as Double.toString(-60.713) gives.
        assertEquals("-60.713", form.cliente.longitud);
    }

    /** The tasks' map: "show road" tapped while the map is still loading leaves the screen open, and the map loads. */
    @Test
    public void theRoadTappedBeforeTheMapHasLoadedLeavesTheMapOpen() throws Exception {
        // Only the fine-location permission is granted for this test.
        org.robolectric.Shadows.shadowOf(Session.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // The activity is only created, never started or resumed, with "empresa" set to "1".
        MultiMapTareasActivity map = Robolectric.buildActivity(MultiMapTareasActivity.class,
                new Intent(Session.app(), MultiMapTareasActivity.class).putExtra("empresa", "1")).create().get();
        // "show road" is selected straight after create(), before any posted work has run; this is
        // the still-loading state.
        map.onOptionsItemSelected(new RoboMenuItem(R.id.action_showroad));
        // Idling the main looper lets the queued map-loading work run, after which geoMap is
        // expected to be set.
        ShadowLooper.idleMainLooper();
        assertNotNull("the map has loaded", map.geoMap);
        assertFalse(map.isFinishing());
    }
}
