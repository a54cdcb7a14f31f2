/*
 * Robolectric tests on the AppDatabase instance. Sync answers are stored and read back by key, and
 * server deletion lists remove rows only for the matching company. The pending queue is inserted,
 * updated and cleared only on an exact match. A dated parameter keeps its value.
 */
package helper;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the database holds: what a sync stores a screen reads back, the send queue, the parameters. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private final AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void syncedRowsAreReadBackAndDeletionsRemoveThem() {
        String clients = "{\"client\":[{\"codigo\":\"C1\",\"empresa\":\"1\",\"nombre\":\"Ana\",\"domicilio\":\"Calle 1\",\"telefono\":\"555\"},"
                + "{\"codigo\":\"C2\",\"empresa\":\"1\",\"nombre\":\"Luis\"}]}";
        // saveSyncResponse returns the number of records it stored, here the two clients.
        assertEquals(2, db.saveSyncResponse("client", clients, "1"));
        assertEquals("Ana", db.getClienteDatos("C1", "1")[0]);
        // getClienteDatos returns an array whose index 0 is the name and index 2 the phone.
        assertEquals("555", db.getClienteDatos("C1", "1")[2]);
        // A second sync replaces the row under the same key.
        db.saveSyncResponse("client", "[{\"codigo\":\"C1\",\"empresa\":\"1\",\"nombre\":\"Ana Maria\"}]", "1");
        assertEquals("Ana Maria", db.getClienteDatos("C1", "1")[0]);
        // The server's deletion list takes rows away, only the company's.
        assertEquals(1, db.saveSyncResponse("appregbor", "[{\"tabla\":\"client\",\"sentencia\":\"C2\",\"empresa\":\"2\"}]", "1"));
        assertEquals("Luis", db.getClienteDatos("C2", "1")[0]);
        db.saveSyncResponse("appregbor", "[{\"tabla\":\"client\",\"sentencia\":\"C2\",\"empresa\":\"1\"}]", "1");
        // A client that is not there reads back as an empty name, not null.
        assertEquals("", db.getClienteDatos("C2", "1")[0]);
        // Malformed answers store nothing.
        assertEquals(0, db.saveSyncResponse("client", "<html>", "1"));
    }

    @Test
    public void pendingRecordsAreQueuedReplacedAndCleared() {
        AppDatabase.insertPending("P1", "{\"total\":10}", "pedido", "2026-01-02 10:00:00", "A");
        assertEquals("{\"total\":10}", AppDatabase.getPendingData("P1")[0]);
        // The queued record is counted for its id and kind.
        assertEquals(1, db.countMovimientos("P1", "1", "pedido", "v", false));
        db.updatePending("P1", "{\"total\":12}");
        assertEquals("{\"total\":12}", AppDatabase.getPendingData("P1")[0]);
        // Another kind or date does not take it off the queue.
        assertEquals(0, db.deletePending("P1", "", "REC", "", false));
        // Only a matching id, date and kind take a record off the queue, and the return is the
        // number of rows removed.
        assertEquals(0, db.deletePending("P1", "2026-01-03 10:00:00", "pedido", "", false));
        assertEquals(1, db.deletePending("P1", "2026-01-02 10:00:00", "pedido", "", false));
        assertEquals("", AppDatabase.getPendingData("P1")[0]);
    }

    @Test
    public void parametersKeepTheirValueWhenDated() {
        AppDatabase.updateAppData("http://localhost:1", "SERVER");
        db.updateParam("SERVER");
        Cursor cursor = db.getAppMaster("SERVER");
        cursor.moveToFirst();
        // Column 3 of the parameter row holds its value, which dating the entry with updateParam
        // must not overwrite.
        assertEquals("http://localhost:1", cursor.getString(3));
        cursor.close();
    }
}
