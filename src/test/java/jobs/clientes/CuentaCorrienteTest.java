package jobs.clientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.EclientesCuentaCorriente;
import com.gartevik.glisergo.FichaActivity;
import com.gartevik.glisergo.R;

import helper.HelperApp;
import jobs.Session;
import modelos.ClienteModel;
import server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * "cuenta corriente" from the client file opens the current account of that client; a
 * statement sorts by date and by due date.
 */
@RunWith(RobolectricTestRunner.class)
public class CuentaCorrienteTest {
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
    public void theClientFileOpensTheClientsCurrentAccount() throws Exception {
        FichaActivity file = ClientesTest.openClientFile(server, "clientes");
        HelperApp.openAction("cuenta corriente", file.cliente.getIdentificador(), file, file.usuario, com.gartevik.glisergo.R.layout.layout_ficha, null, "Cuenta corriente");
        ClienteLista lista = Session.open(Session.waitForStarted(file, Session.TIMEOUT_MS));

        // The list goes straight on with the client it was given.
        Intent account = Session.waitForStarted(lista, Session.TIMEOUT_MS);
        assertNotNull("the current account opens", account);
        assertEquals(EclientesCuentaCorriente.class.getName(), account.getComponent().getClassName());
        assertEquals("C0001", ((ClienteModel) account.getParcelableExtra("cliente")).getIdentificador());
        assertNotNull(Session.open(account));

        // C0003's statement (no summaries: the account itself) lists its invoices newest first;
        // "Ordenar por Fecha" turns them back, "Ordenar por Fecha Vencimiento" gives the latest due
        // first, "Ordenar por Fecha" again newest first (not the list as it stood, reversed), then
        // the due dates the earliest first
        ClienteLista clients = Session.clientList(file, file.usuario, "cuenta corriente");
        Session.row(clients.recyclerView, 2).performClick();
        EclientesCuentaCorriente statement = Session.open(Session.waitForStarted(clients, Session.TIMEOUT_MS));
        Session.loadsEnd();
        assertEquals("no filter, nothing to undo", android.view.View.GONE, statement.findViewById(R.id.quitaultimo).getVisibility());
        assertEquals("FC | 0003-00000912, FC | 0003-00000877", numbers(statement, 0));
        assertEquals("FC | 0003-00000877, FC | 0003-00000912", numbers(statement, R.id.sort_alphabetic));
        assertEquals("FC | 0003-00000912, FC | 0003-00000877", numbers(statement, R.id.sort_numeric));
        assertEquals("FC | 0003-00000912, FC | 0003-00000877", numbers(statement, R.id.sort_alphabetic));
        assertEquals("FC | 0003-00000877, FC | 0003-00000912", numbers(statement, R.id.sort_numeric));
    }

    /**
     * C0003's statement filtered by a date range (the invoice of the 20th) and then by its
     * company: "Quitar último" drops the company filter and shows the date filter again.
     */
    @Test
    public void undoingTheCompanyFilterShowsTheDateFilterAgain() throws Exception {
        FichaActivity file = ClientesTest.openClientFile(server, "clientes");
        ClienteLista clients = Session.clientList(file, file.usuario, "cuenta corriente");
        Session.row(clients.recyclerView, 2).performClick();
        EclientesCuentaCorriente statement = Session.open(Session.waitForStarted(clients, Session.TIMEOUT_MS));
        Session.loadsEnd();
        statement.onFilterApplied(new java.util.ArrayList<>(java.util.Arrays.asList("15/11/2026", "25/11/2026")), true);
        assertEquals("FC | 0003-00000877", numbers(statement, 0));
        Shadows.shadowOf(statement).clickMenuItem(R.id.action_filtro);
        statement.findViewById(R.id.filter3).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        dialogs.FilterDialog empresas = (dialogs.FilterDialog) statement.getFragmentManager().findFragmentByTag("Filtros por Empresas y Comprobantes");
        Session.row(empresas.rubrosList, 0).findViewById(R.id.chkSelected).performClick();
        ((androidx.appcompat.app.AlertDialog) empresas.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("FC | 0003-00000912, FC | 0003-00000877", numbers(statement, 0));

        statement.findViewById(R.id.quitaultimo).performClick();
        assertEquals("FC | 0003-00000877", numbers(statement, 0));
        assertEquals("[1]", statement.activeFilters.toString());
    }

    /** C0003's statement filtered by a date range (the invoice of the 20th), then sorted by date: the range stays. */
    @Test
    public void aStatementFilteredByDateKeepsTheRangeWhenSorted() throws Exception {
        FichaActivity file = ClientesTest.openClientFile(server, "clientes");
        ClienteLista clients = Session.clientList(file, file.usuario, "cuenta corriente");
        Session.row(clients.recyclerView, 2).performClick();
        EclientesCuentaCorriente statement = Session.open(Session.waitForStarted(clients, Session.TIMEOUT_MS));
        Session.loadsEnd();
        statement.onFilterApplied(new java.util.ArrayList<>(java.util.Arrays.asList("15/11/2026", "25/11/2026")), true);
        assertEquals("FC | 0003-00000877", numbers(statement, R.id.sort_alphabetic));
    }

    /** C0003's statement filtered by a date range, then "Quitar filtros": no filter stays active. */
    @Test
    public void clearingTheFiltersDropsTheDateFilter() throws Exception {
        FichaActivity file = ClientesTest.openClientFile(server, "clientes");
        ClienteLista clients = Session.clientList(file, file.usuario, "cuenta corriente");
        Session.row(clients.recyclerView, 2).performClick();
        EclientesCuentaCorriente statement = Session.open(Session.waitForStarted(clients, Session.TIMEOUT_MS));
        Session.loadsEnd();
        statement.onFilterApplied(new java.util.ArrayList<>(java.util.Arrays.asList("15/11/2026", "25/11/2026")), true);
        statement.findViewById(R.id.quitarfiltros).performClick();
        assertEquals("FC | 0003-00000912, FC | 0003-00000877", numbers(statement, 0));
        assertEquals("[]", statement.activeFilters.toString());
    }

    /**
     * Where the company lists the current account from the server (COMPROBONLINE), C0003's
     * statement whose answer holds a row without its number: the invoices stored on the device
     * stay, and the database answers another thread.
     */
    @Test
    public void anOnlineStatementWhoseAnswerHasARowWithoutItsNumberKeepsTheStoredInvoices() throws Exception {
        FichaActivity file = ClientesTest.openClientFile(server, "clientes");
        helper.AppDatabase db = helper.AppDatabase.getInstance(file);
        int stored = Session.rows(db, "comprobantes");
        db.saveSyncResponse("appconfig", "{\"appconfig\":[{\"campo\":\"COMPROBONLINE\",\"empresa\":\"1\",\"valor\":\"1\"}]}", "1");
        java.lang.reflect.Method putRow = server[0].store.getClass().getDeclaredMethod("putRow", String.class, com.google.gson.JsonObject.class);
        putRow.setAccessible(true);
        putRow.invoke(server[0].store, "comprobantes", com.google.gson.JsonParser.parseString("{\"tipo\":\"1\",\"cliente\":\"C0003\",\"empresa\":\"1\"}"));
        ClienteLista clients = Session.clientList(file, file.usuario, "cuenta corriente");
        Session.row(clients.recyclerView, 2).performClick();
        Session.open(Session.waitForStarted(clients, Session.TIMEOUT_MS));
        Session.loadsEnd();
        java.util.concurrent.FutureTask<Integer> count = new java.util.concurrent.FutureTask<>(() -> Session.rows(db, "comprobantes"));
        new Thread(count).start();
        assertEquals(stored, (int) count.get(Session.TIMEOUT_MS, java.util.concurrent.TimeUnit.MILLISECONDS));
    }

    /**
     * Where the company lists the current account from the server (COMPROBONLINE), C0003's
     * statement opened while the server does not answer, filtered by a date range, then "Quitar
     * filtros": the list is empty, with no filter active.
     */
    @Test
    public void anOnlineStatementThatGotNothingClearsItsFilters() throws Exception {
        FichaActivity file = ClientesTest.openClientFile(server, "clientes");
        helper.AppDatabase.getInstance(file).saveSyncResponse("appconfig", "{\"appconfig\":[{\"campo\":\"COMPROBONLINE\",\"empresa\":\"1\",\"valor\":\"1\"}]}", "1");
        ClienteLista clients = Session.clientList(file, file.usuario, "cuenta corriente");
        server[0].stop();
        Session.row(clients.recyclerView, 2).performClick();
        EclientesCuentaCorriente statement = Session.open(Session.waitForStarted(clients, Session.TIMEOUT_MS));
        Session.loadsEnd();
        statement.onFilterApplied(new java.util.ArrayList<>(java.util.Arrays.asList("15/11/2026", "25/11/2026")), true);
        statement.findViewById(R.id.quitarfiltros).performClick();
        assertEquals("", numbers(statement, 0));
        assertEquals("[]", statement.activeFilters.toString());
    }

    /** A summary of 40 documents, which its preview shows on three pages of 19: shared from its menu, each page is a picture. */
    @Test
    public void aSummarysPreviewOfThreePagesIsSharedWhole() throws Exception {
        FichaActivity file = ClientesTest.openClientFile(server, "clientes");
        Shadows.shadowOf(Session.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.util.ArrayList<modelos.ComprobanteResumenModel> documents = new java.util.ArrayList<>();
        for (int i = 0; i < 40; i++) {
            modelos.ComprobanteResumenModel document = new modelos.ComprobanteResumenModel();
            document.nom = "FC | 0001-" + (1000 + i);
            document.fecdes = "2026-11-20";
            document.imp = "100";
            documents.add(document);
        }
        // as EclientesCuentaCorrienteResumen's preview button opens it
        com.gartevik.glisergo.ComprobantesResumenesPreview preview = Session.open(new Intent(file, com.gartevik.glisergo.ComprobantesResumenesPreview.class)
                .putParcelableArrayListExtra("comprobantes resumen", documents).putExtra("cliente", file.cliente).putExtra("usuario", file.usuario)
                .putExtra("fechadesde", "").putExtra("fechahasta", "").putExtra("resumen_vencidos_val", "0").putExtra("resumen_importe_val", "$4.000")
                .putExtra("resumen_importe_vencido_val", "$0").putExtra("deuda", "").putExtra("cantdeuda", "").putExtra("cantdeudaven", ""));
        assertEquals(3, Session.sharedPictures(preview));
    }

    /** The numbers that the statement's rows show, in order, after the sort button given (0: none) is pressed. */
    private static String numbers(EclientesCuentaCorriente statement, int sort) {
        if (sort != 0) {
            Shadows.shadowOf(statement).clickMenuItem(R.id.action_sort);
            statement.findViewById(sort).performClick();
        }
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < statement.recyclerView.getAdapter().getItemCount(); i++)
            shown.add(((TextView) Session.row(statement.recyclerView, i).findViewById(R.id.card_title)).getText().toString());
        return String.join(", ", shown);
    }
}
