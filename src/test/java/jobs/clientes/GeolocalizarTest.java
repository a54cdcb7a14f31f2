package jobs.clientes;

import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.gartevik.glisergo.FichaActivity;
import com.gartevik.glisergo.FichaGeolocalizacionClickListener;
import com.google.android.gms.location.LocationServices;

import jobs.Session;
import server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the client file locates the client where the device is and sends that position. */
@RunWith(RobolectricTestRunner.class)
public class GeolocalizarTest {
    private final StubServer[] server = new StubServer[1];

    @Before
    public void freshDevice() throws Exception {
        Session.freshDevice();
    }

    @After
    public void stop() {
        Session.stopServer(server[0]);
    }

    @Test
    public void theDevicesPositionIsStoredAndSent() throws Exception {
        org.robolectric.Shadows.shadowOf(Session.app()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        FichaActivity file = ClientesTest.openClientFile(server, "clientes");
        Location here = new Location("mock");
        here.setLatitude(-32.95);
        here.setLongitude(-60.66);
        LocationServices.FusedLocationApi.setMockLocation(file.apiClient, here);
        assertTrue("the screen takes the position", Session.runUntil(() -> file.latitud == -32.95 && file.longitud == -60.66, Session.TIMEOUT_MS));

        // "SI" of the geolocation question.
        new FichaGeolocalizacionClickListener(file, file.cliente.getIdentificador()).onClick(null, 0);
        assertTrue("the server holds the position", Session.runUntil(
                () -> Session.serverGet(server[0], "/apph/buscar/clientes?authorization=x&empresa=1&buscar=C0001").contains("-32.95"), Session.TIMEOUT_MS));
        assertTrue("the client's row holds it", Session.runUntil(() -> "-32.95".equals(file.cliente.getRws_lat()), Session.TIMEOUT_MS));
    }
}
