package jobs.clientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.ClienteInfoActivity;
import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.ClientesPreview;
import com.gartevik.glisergo.DomiciliosdeEntregaPreview;
import com.gartevik.glisergo.EclientesCuentaCorriente;
import com.gartevik.glisergo.FichaActivity;
import com.gartevik.glisergo.MapActivity;
import com.gartevik.glisergo.R;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.location.LocationServices;

import dialogs.FilterListDialogFragment;
import dialogs.StringListDialog;

import helper.AppDatabase;
import helper.HelperApp;
import jobs.Session;
import modelos.ClienteModel;
import modelos.UsuarioModel;
import server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** "clientes" lists the synced clients; choosing one opens its client file, whose actions go through the dispatcher. */
@RunWith(RobolectricTestRunner.class)
public class ClientesTest {
    private final StubServer[] server = new StubServer[1];

    @Before
    public void freshDevice() throws Exception {
        Session.freshDevice();
    }

    @After
    public void stop() {
        Session.stopServer(server[0]);
        LocationServices.FusedLocationApi.setMockLocation(null, null);
    }

    @Test
    public void aClientOfTheListOpensItsFileAndAnActionOfIt() throws Exception {
        FichaActivity file = openClientFile(server, "clientes");
        assertEquals("C0001", file.cliente.getIdentificador());
        // the button grid, as tall as its rows (FichaActivity counts them of its first one's height), holds the last button whole
        View last = file.gridMenu.getChildAt(file.gridMenu.getChildCount() - 1);
        assertEquals(file.botonesMenu.size(), file.gridMenu.getFirstVisiblePosition() + file.gridMenu.getChildCount());
        assertTrue("the last row is whole", last.getBottom() <= file.gridMenu.getHeight());

        // The file's buttons are the server's client actions ("fic"); "cuenta corriente" goes
        // through the dispatcher with the client's code.
        int button = -1;
        for (int i = 0; i < file.botonesMenu.size(); i++)
            if ("cuenta corriente".equals(((modelos.BotonMenuPrincipalModel) file.botonesMenu.get(i)).getAcc())) button = i;
        assertTrue("the file offers the current account", button >= 0);
        Session.clearStarted();
        file.gridMenu.getAdapter().getView(button, null, file.gridMenu).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent action = Session.waitForStarted(file, Session.TIMEOUT_MS);
        assertNotNull(action);
        assertEquals("C0001", action.getStringExtra("code"));
    }

    /**
     * Each icon of a client's row does its action: the marker locates the client on the map,
     * the address icon lists its delivery addresses, the debt icon opens its current account, the
     * info icon its information, the phone its phones to call, WhatsApp and e-mail write to it, and
     * the options button offers the client's options.
     */
    @Test
    public void theIconsOfAClientsRowDoTheirActions() throws Exception {
        Shadows.shadowOf(Session.app()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        ClienteLista lista = openList(server, "clientes");
        View row = row(lista, "C0001");
        assertEquals("C0001 | Almacén Don Pepe", ((TextView) row.findViewById(R.id.card_title)).getText().toString());
        assertEquals("20-20010000-0", ((TextView) row.findViewById(R.id.cod)).getText().toString());

        Intent map = tap(lista, row, R.id.ic_marker);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("-32.9468", map.getStringExtra("lat"));
        assertEquals(DomiciliosdeEntregaPreview.class.getName(), tap(lista, row, R.id.ic_domicilio).getComponent().getClassName());
        Intent account = tap(lista, row, R.id.ic_comprobantes);
        assertEquals(EclientesCuentaCorriente.class.getName(), account.getComponent().getClassName());
        assertEquals("C0001", ((ClienteModel) account.getParcelableExtra("cliente")).getIdentificador());
        String info = tap(lista, row, R.id.ic_info).getComponent().getClassName();
        assertTrue(info, info.equals(ClienteInfoActivity.class.getName()) || info.equals(FichaActivity.class.getName()));
        Intent whatsapp = tap(lista, row, R.id.ic_wp);
        assertEquals("https://wa.me/3414000001", whatsapp.getDataString());
        assertEquals("mailto:almacén@cliente.test", tap(lista, row, R.id.ic_email).getDataString());

        row.findViewById(R.id.ic_phone).performClick();
        Session.runFor(200);
        assertNotNull("the phone icon lists the client's phones to call", lista.contactosDialog);
        assertEquals("341-4000001", lista.contactos.get(0).valor);
        assertEquals("and its contacts' phones", "341-155000000", lista.contactos.get(1).valor);

        row.findViewById(R.id.opciones).performClick();
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Anclar Cliente", String.valueOf(options.getListView().getAdapter().getItem(0)));
    }

    /** A call to a client's phone from its row is recorded, to be sent, once the phone hangs up. */
    @Test
    public void aCallToAClientIsRecordedWhenItEnds() throws Exception {
        Shadows.shadowOf(Session.app()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        ClienteLista lista = openList(server, "clientes");
        row(lista, "C0001").findViewById(R.id.ic_phone).performClick();
        Session.runFor(200);
        RecyclerView phones = lista.contactosDialog.contactList;
        phones.measure(0, 0);
        phones.layout(0, 0, 1000, 2000);
        phones.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("tel:341-4000001", Session.waitForStarted(lista, Session.TIMEOUT_MS).getDataString());
        lista.sendBroadcast(new Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(android.telephony.TelephonyManager.EXTRA_STATE, android.telephony.TelephonyManager.EXTRA_STATE_IDLE));
        Session.runFor(200);
        android.database.Cursor calls = AppDatabase.getInstance(lista).getReadableDatabase()
                .rawQuery("SELECT pendingData FROM pending WHERE pendingCode=?", new String[]{"llamada"});
        assertEquals(1, calls.getCount());
        calls.moveToFirst();
        assertTrue(calls.getString(0), calls.getString(0).contains("\"cliente\":\"C0001\""));
        calls.close();
    }

    /** A CUIT read by the QR scan that no client has leaves the list as it was, and its preview lists its clients. */
    @Test
    public void aScannedCuitOfNoClientKeepsTheList() throws Exception {
        ClienteLista lista = openList(server, "consulta cliente");
        AppDatabase.getInstance(lista).insertQrRecord("https://afip.test/qr", "20999999990", "Otro", "Calle 1", "Rosario", "2000", "Venta");
        Session.clearStarted();
        lista.menuOpciones.performIdentifierAction(R.id.action_qr, 0);
        Shadows.shadowOf(lista).receiveResult(Shadows.shadowOf(lista).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("code", "https://afip.test/qr"));
        assertTrue(Session.runUntil(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("El CUIT"), Session.TIMEOUT_MS));
        assertListed(lista, "C0001 C0002 C0003 ");
        lista.findViewById(R.id.fabpreview).performClick();
        assertTrue("the preview is offered", ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
    }

    /**
     * The row's options, "Administrar contactos", "Agregar un nuevo contacto": the contact
     * saved in the form is sent (its phone's plus sign reaches the server as typed) and listed in
     * the client's contacts sheet.
     */
    @Test
    public void aContactAddedFromTheListIsSavedAndListed() throws Exception {
        ClienteLista lista = openList(server, "clientes");
        row(lista, "C0002").findViewById(R.id.opciones).performClick();
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, 6, 6);
        lista.getSupportFragmentManager().executePendingTransactions();
        int before = lista.contactosDialog.contactAdapter.getItemCount();
        Session.clearStarted();
        lista.contactosDialog.optionsLayout.performClick();
        Intent started = Session.waitForStarted(lista, Session.TIMEOUT_MS);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(lista); // the form in front
        com.gartevik.glisergo.ContactoFormActivity form = Session.open(started);
        form.nombreField.setText("Marta Gómez");
        form.tipoField.setText("+54 341 155111222");
        form.onOptionsItemSelected(((Toolbar) form.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_send));
        Session.runStartedService(servicios.ServiceSendContactos.class);
        assertTrue("the form closes once sent", Session.runUntil(form::isFinishing, Session.TIMEOUT_MS));
        assertTrue("the server holds the phone as typed", Session.serverGet(server[0], "/apph/get/sinc?tabla=contacto&tipo=1&fecha=&empresa=1").contains("+54 341 155111222"));
        Shadows.shadowOf(lista).receiveResult(started, Shadows.shadowOf(form).getResultCode(), Shadows.shadowOf(form).getResultIntent());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(lista);
        assertEquals(before + 1, lista.contactosDialog.contactAdapter.getItemCount());
        assertEquals("Marta Gómez", lista.contactos.get(before).nombre);
    }

    /** A contact saved as "Otro" opens for editing with "Otro" chosen, not "Teléfono". */
    @Test
    public void anEditedContactKeepsItsType() throws Exception {
        ClienteLista lista = openList(server, "clientes");
        row(lista, "C0002").findViewById(R.id.opciones).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 6, 6);
        lista.getSupportFragmentManager().executePendingTransactions();
        int before = lista.contactosDialog.contactAdapter.getItemCount();
        Session.clearStarted();
        lista.contactosDialog.optionsLayout.performClick();
        Intent started = Session.waitForStarted(lista, Session.TIMEOUT_MS);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(lista); // the form in front
        com.gartevik.glisergo.ContactoFormActivity form = Session.open(started);
        form.nombreField.setText("Marta Gómez");
        form.tipoSpinner.setSelection(1); // "Otro"
        form.onOptionsItemSelected(((Toolbar) form.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_send));
        Session.runStartedService(servicios.ServiceSendContactos.class);
        assertTrue("the form closes once sent", Session.runUntil(form::isFinishing, Session.TIMEOUT_MS));
        Shadows.shadowOf(lista).receiveResult(started, Shadows.shadowOf(form).getResultCode(), Shadows.shadowOf(form).getResultIntent());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(lista);
        assertEquals(2, lista.contactos.get(before).tipo);

        Session.clearStarted();
        Session.row(lista.contactosDialog.contactList, before).findViewById(R.id.card_edit).performClick();
        com.gartevik.glisergo.ContactoFormActivity edit = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        assertEquals("Marta Gómez", edit.nombreField.getText().toString());
        assertEquals("Otro", edit.tipoSpinner.getSelectedItem());
    }

    /** The client file's "Domicilios" lists the client's address and, on screen below it, its delivery addresses. */
    @Test
    public void theClientFilesDeliveryAddressesAreShown() throws Exception {
        FichaActivity file = openClientFile(server, "clientes");
        HelperApp.openAction("domicilios entrega", file.cliente.getIdentificador(), file, file.usuario, R.layout.layout_ficha, file.cliente, null);
        DomiciliosdeEntregaPreview addresses = Session.open(Session.waitForStarted(file, Session.TIMEOUT_MS));
        RecyclerView list = addresses.reciclador;
        assertTrue(Session.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, Session.TIMEOUT_MS));

        // laid out as on a phone: every address has its row within the list
        View screen = addresses.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).getBottom() <= list.getHeight())
                shown.append(((TextView) list.getChildAt(i).findViewById(R.id.card_nombre)).getText()).append('/');
        assertEquals("San Martín 1200/Depósito: Mitre 55/", shown.toString());
    }

    /** "consulta cliente" lists the clients to consult; its preview button shows them as a report (ClientesPreview). */
    @Test
    public void theClientConsultPreviewsTheListedClients() throws Exception {
        ClienteLista lista = openList(server, "consulta cliente");
        View preview = lista.findViewById(R.id.fabpreview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        preview.performClick();
        androidx.appcompat.app.AlertDialog reports = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Listado de Clientes", String.valueOf(reports.getListView().getAdapter().getItem(0)));
        Session.clearStarted();
        reports.getListView().performItemClick(null, 0, 0);
        Intent started = Session.waitForStarted(lista, Session.TIMEOUT_MS);
        assertEquals(ClientesPreview.class.getName(), started.getComponent().getClassName());
        ClientesPreview report = Session.open(started);
        assertTrue(Session.runUntil(() -> report.pages != null && report.pages.size() == 1, Session.TIMEOUT_MS));
        StringBuilder names = new StringBuilder();
        for (ClienteModel c : report.pages.get(0)) names.append(c.getIdentificador()).append(' ');
        assertEquals("C0001 C0002 C0003 ", names.toString());
    }

    /** After a search, the preview by province and locality groups the clients found. */
    @Test
    public void theClientsFoundBySearchArePreviewedByLocality() throws Exception {
        ClienteLista lista = openList(server, "consulta cliente");
        assertEquals("Kiosco La Esquina", search(lista, R.id.action_search, lista.buscadorPrincipal, "kiosco"));
        lista.findViewById(R.id.fabpreview).performClick();
        assertTrue("the reports are offered", ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog reports = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        Session.clearStarted();
        reports.getListView().performItemClick(null, 1, 1);
        ClientesPreview report = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> report.pages != null && report.pages.size() == 1, Session.TIMEOUT_MS));
        assertEquals("C0002", report.pages.get(0).get(0).getIdentificador());
        assertEquals(1, report.pages.get(0).size());
    }

    /** "trazabilidad" asks for a client and lists the traceability of that client's orders only. */
    @Test
    public void theTraceabilityOfTheChosenClientsOrders() throws Exception {
        ClienteLista lista = openList(server, "trazabilidad");
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        for (String client : new String[]{"C0001", "C0002"}) // an order of each client, as the order wizard sends it
            Session.serverGet(server[0], "/apph/pedidos/insert?authorization=x&empresa=1&data=" + java.net.URLEncoder.encode(
                    "{\"empresa\":\"1\",\"date\":\"" + today + "\",\"cliente\":{\"identificador\":\"" + client + "\"}}", "UTF-8"));
        Intent started = tap(lista, row(lista, "C0002"), R.id.rel_datos);
        com.gartevik.glisergo.Trazabilidad traza = Session.open(started);
        assertTrue("the client's order is listed", Session.runUntil(() -> traza.pedidos != null && !traza.pedidos.isEmpty(), Session.TIMEOUT_MS));
        Session.runFor(500);
        assertEquals(1, traza.pedidos.size());
        assertEquals("C0002", traza.pedidos.get(0).cliente.getIdentificador());
    }

    /** Taps a view of a client's row; returns the screen (or other intent) that it starts. */
    static Intent tap(ClienteLista lista, View row, int id) throws Exception {
        Session.clearStarted();
        row.findViewById(id).performClick();
        Intent started = Session.waitForStarted(lista, Session.TIMEOUT_MS);
        assertNotNull("the icon starts its action", started);
        return started;
    }

    /** The row of the list that shows the client with that code. */
    static View row(ClienteLista lista, String code) {
        RecyclerView list = lista.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (code.equals(((TextView) row.findViewById(R.id.identificador)).getText().toString())) return row;
        }
        throw new AssertionError("no row shows " + code);
    }

    /**
     * The list's options menu shows its two searches: a name typed in the search keeps that
     * client, a code typed in the code search keeps that code's client, and emptying either one
     * with its ✕ and closing it with the toolbar's arrow brings the whole list back (a name search
     * after the code search searches names).
     */
    @Test
    public void theListSearchesByNameAndByCode() throws Exception {
        Activity home = Session.logIn(server);
        sync(home);
        UsuarioModel usuario = new HelperApp<UsuarioModel>(home).getSavedUser();
        HelperApp.openAction("clientes", "", home, usuario, 0, null, "Clientes");
        ClienteLista lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> lista.recyclerView.getAdapter() != null && lista.recyclerView.getAdapter().getItemCount() == 3, Session.TIMEOUT_MS));
        Menu menu = ((Toolbar) lista.findViewById(R.id.toolbar)).getMenu();
        assertTrue("the menu shows the search", menu.findItem(R.id.action_search).isVisible());
        assertTrue("and the code search", menu.findItem(R.id.action_search_code).isVisible());

        assertEquals("Kiosco La Esquina", search(lista, R.id.action_search_code, lista.searchViewCodigo, "C0002"));
        assertEquals("3 Clientes", close(lista, lista.searchViewCodigo));
        assertEquals("Kiosco La Esquina", search(lista, R.id.action_search, lista.buscadorPrincipal, "kiosco"));
        assertEquals("3 Clientes", close(lista, lista.buscadorPrincipal));
    }

    /** Once the filter menu is closed by a touch on the list, the toolbar is back: its search finds a client and its back arrow leaves. */
    @Test
    public void theToolbarComesBackOnceTheFilterMenuIsClosed() throws Exception {
        ClienteLista lista = openList(server, "clientes");
        lista.menuOpciones.performIdentifierAction(R.id.action_filtro, 0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the menu opens its buttons one by one
        Toolbar toolbar = lista.findViewById(R.id.toolbar);
        assertEquals(null, toolbar.getNavigationIcon());
        lista.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 20, 300, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // and closes them so
        assertTrue("the search is shown", toolbar.getMenu().findItem(R.id.action_search).isVisible());
        assertEquals(View.GONE, lista.menuFlotante.getVisibility());
        assertEquals("Kiosco La Esquina", search(lista, R.id.action_search, lista.buscadorPrincipal, "kiosco"));
        assertEquals("3 Clientes", close(lista, lista.buscadorPrincipal));
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton && toolbar.getChildAt(i).isShown()) toolbar.getChildAt(i).performClick();
        assertTrue("back leaves the list", lista.isFinishing());
    }

    /**
     * A filter of the list's filter buttons ("Filtrar por deuda") keeps the clients with debt, and
     * "Quitar filtros" drops it: the whole list again, the button as it was. The list opens with
     * no filter links and no walk-in "Nuevo cliente" (only the order's client choice offers it).
     */
    @Test
    public void aFilterOfTheListIsAppliedAndCleared() throws Exception {
        ClienteLista lista = openList(server, "clientes");
        for (int id : new int[]{R.id.quitarfiltros, R.id.quitaultimo, R.id.nuevocliente, R.id.action_menu})
            assertEquals(lista.getResources().getResourceEntryName(id), View.GONE, lista.findViewById(id).getVisibility());
        lista.menuOpciones.performIdentifierAction(R.id.action_filtro, 0);
        com.github.clans.fab.FloatingActionButton debt = lista.findViewById(R.id.filter_stock);
        assertEquals(View.VISIBLE, debt.getVisibility());
        debt.performClick();
        assertTrue(Session.runUntil(() -> lista.recyclerView.getAdapter().getItemCount() == 1, Session.TIMEOUT_MS));
        assertEquals("C0001", ClienteLista.clientes.get(0).getIdentificador());
        assertEquals("1 Cliente | Filtros Activos", lista.countLabel.getText().toString());
        assertEquals("Con deuda", debt.getLabelText());
        assertEquals(View.VISIBLE, lista.findViewById(R.id.quitaultimo).getVisibility());

        lista.findViewById(R.id.quitarfiltros).performClick();
        assertTrue(Session.runUntil(() -> lista.recyclerView.getAdapter().getItemCount() == 3, Session.TIMEOUT_MS));
        assertEquals("3 Clientes", lista.countLabel.getText().toString());
        assertEquals("Filtrar por deuda", debt.getLabelText());
        assertEquals(View.GONE, lista.quitarFiltrosText.getVisibility());
    }

    /** "Quitar último" drops the last filter (here the name search) and lists every client again, from the first. */
    @Test
    public void theLastFilterIsRemoved() throws Exception {
        ClienteLista lista = openList(server, "clientes");
        assertEquals("Kiosco La Esquina", search(lista, R.id.action_search, lista.buscadorPrincipal, "kiosco"));
        lista.findViewById(R.id.quitaultimo).performClick();
        assertTrue(Session.runUntil(() -> lista.recyclerView.getAdapter().getItemCount() == 3, Session.TIMEOUT_MS));
        Session.runFor(1000);
        assertEquals("no later load empties it", 3, lista.recyclerView.getAdapter().getItemCount());
        assertEquals("C0001", ClienteLista.clientes.get(0).getIdentificador());
        assertEquals("3 Clientes", lista.countLabel.getText().toString());
        assertTrue("the list stays open", !lista.isFinishing());
    }

    /**
     * The list's sort and filter buttons: the code sort lists the clients from the last code, the
     * visit-days sort lists the client with a visit day last, and the name sort, its order turned
     * on the tap, from the last name; the featured filter ("Campaña del mes") keeps the featured
     * client and the overdue-debt filter the client whose debt is overdue; "Quitar filtros" lists
     * every client again and resets the featured button, so that a tap applies it again.
     */
    @Test
    public void theListIsSortedAndFilteredByItsButtons() throws Exception {
        ClienteLista lista = openList(server, "clientes");
        lista.menuOpciones.performIdentifierAction(R.id.action_sort, 0);
        lista.findViewById(R.id.sort_numeric).performClick();
        assertListed(lista, "C0003 C0002 C0001 ");
        lista.findViewById(R.id.sort_importe).performClick();
        assertListed(lista, "C0001 C0002 C0003 ");
        lista.findViewById(R.id.sort_alphabetic).performClick();
        assertListed(lista, "C0003 C0002 C0001 ");

        lista.menuOpciones.performIdentifierAction(R.id.action_filtro, 0);
        FloatingActionButton featured = lista.findViewById(R.id.filter7);
        assertEquals("Campaña del mes", featured.getLabelText());
        featured.performClick();
        assertListed(lista, "C0003 ");
        assertEquals("1 Cliente | Filtros Activos", lista.countLabel.getText().toString());
        lista.findViewById(R.id.quitarfiltros).performClick();
        assertListed(lista, "C0001 C0002 C0003 ");
        assertEquals(ContextCompat.getColor(lista, R.color.colorAccent), featured.getColorNormal());

        lista.findViewById(R.id.filter_deuda_vencida).performClick();
        assertListed(lista, "C0001 ");
        lista.findViewById(R.id.quitarfiltros).performClick();
        assertListed(lista, "C0001 C0002 C0003 ");
        featured.performClick();
        assertListed(lista, "C0003 ");
    }

    /**
     * The filters chosen in a dialog: a visit day checked in its dialog keeps its client, and
     * "Quitar último" drops it; the localities' dialog lists the clients' localities, and the one
     * checked keeps its client.
     */
    @Test
    public void theValuesCheckedInAFiltersDialogKeepTheirClients() throws Exception {
        ClienteLista lista = openList(server, "clientes");
        lista.menuOpciones.performIdentifierAction(R.id.action_filtro, 0);
        assertEquals(View.VISIBLE, lista.findViewById(R.id.filter9).getVisibility());
        lista.findViewById(R.id.filter9).performClick();
        StringListDialog dias = (StringListDialog) shown(lista, "Filtros por Días Visitas");
        check(dias.recyclerView, "1");
        ((androidx.appcompat.app.AlertDialog) dias.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertListed(lista, "C0003 ");
        lista.findViewById(R.id.quitaultimo).performClick();
        assertListed(lista, "C0001 C0002 C0003 ");
        assertEquals("3 Clientes", lista.countLabel.getText().toString());

        lista.menuOpciones.performIdentifierAction(R.id.action_filtro, 0);
        lista.findViewById(R.id.filter2).performClick();
        FilterListDialogFragment localidades = (FilterListDialogFragment) shown(lista, "Filtros por Localidades");
        assertEquals("[FUNES, ROSARIO]", localidades.adapter.items.toString());
        check(localidades.recyclerView, "FUNES");
        ((androidx.appcompat.app.AlertDialog) localidades.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertListed(lista, "C0003 ");
        assertEquals("1 Cliente | Filtros Activos", lista.countLabel.getText().toString());
    }

    /**
     * "Quitar último" after a locality checked and then a second one added goes back to the first
     * (its client), and a second "Quitar último" drops the filter: every client again.
     */
    @Test
    public void theLastFilterStepsBackAndThenIsDropped() throws Exception {
        ClienteLista lista = openList(server, "clientes");
        for (String[] step : new String[][]{{"FUNES", "C0003 "}, {"ROSARIO", "C0001 C0002 C0003 "}}) {
            lista.menuOpciones.performIdentifierAction(R.id.action_filtro, 0);
            lista.findViewById(R.id.filter2).performClick();
            FilterListDialogFragment localidades = (FilterListDialogFragment) shown(lista, "Filtros por Localidades");
            check(localidades.recyclerView, step[0]);
            ((androidx.appcompat.app.AlertDialog) localidades.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertListed(lista, step[1]);
        }
        lista.findViewById(R.id.quitaultimo).performClick();
        assertListed(lista, "C0003 ");
        lista.findViewById(R.id.quitaultimo).performClick();
        assertListed(lista, "C0001 C0002 C0003 ");
        assertEquals("3 Clientes", lista.countLabel.getText().toString());
    }

    /**
     * The menu's location search keeps the clients within 150 m of the device: standing by the
     * Almacén Don Pepe, that client.
     */
    @Test
    public void theLocationFilterKeepsTheClientsWhereTheDeviceIs() throws Exception {
        Location here = new Location("gps");
        here.setLatitude(-32.9469);
        here.setLongitude(-60.6392);
        LocationServices.FusedLocationApi.setMockLocation(null, here);
        ClienteLista lista = openList(server, "clientes");
        assertTrue(Session.runUntil(() -> lista.latitud == -32.9469, Session.TIMEOUT_MS));
        lista.menuOpciones.performIdentifierAction(R.id.action_map, 0);
        assertListed(lista, "C0001 ");
        assertEquals("1 Cliente | Filtros Activos", lista.countLabel.getText().toString());
    }

    /**
     * A company in hybrid mode (CLIENTESHIBRIDO) lists the clients the server answers; a locality
     * checked in its dialog is asked of the server (its client), and so is a search that finds no
     * client (an answer without representatives either).
     */
    @Test
    public void aHybridListAsksTheServerForItsClients() throws Exception {
        Activity home = Session.logIn(server);
        sync(home);
        AppDatabase.getInstance(home).saveSyncResponse("appconfig",
                "{\"appconfig\":[{\"campo\":\"CLIENTESHIBRIDO\",\"empresa\":\"1\",\"valor\":\"1\"}]}", "1");
        HelperApp.openAction("clientes", "", home, new HelperApp<UsuarioModel>(home).getSavedUser(), 0, null, "Clientes");
        ClienteLista lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertListed(lista, "C0001 C0002 C0003 ");
        assertTrue(lista.busquedaActiva);

        lista.menuOpciones.performIdentifierAction(R.id.action_filtro, 0);
        lista.findViewById(R.id.filter2).performClick();
        FilterListDialogFragment localidades = (FilterListDialogFragment) shown(lista, "Filtros por Localidades");
        assertEquals("[Funes, Rosario]", localidades.adapter.items.toString());
        check(localidades.recyclerView, "Funes");
        ((androidx.appcompat.app.AlertDialog) localidades.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertListed(lista, "C0003 ");

        lista.menuOpciones.performIdentifierAction(R.id.action_search, 0);
        lista.buscadorPrincipal.setQuery("zzz", true);
        assertListed(lista, "");
        assertEquals("0 Clientes | Filtros Activos", lista.countLabel.getText().toString());
    }

    /** The dialog (fragment) of the list shown under that tag. */
    static android.app.Fragment shown(ClienteLista lista, String tag) {
        lista.getFragmentManager().executePendingTransactions();
        return lista.getFragmentManager().findFragmentByTag(tag);
    }

    /** Checks the row of a filter dialog's list that shows the value. */
    static void check(RecyclerView list, String value) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (value.equals(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString())) {
                list.getChildAt(i).findViewById(R.id.chkSelected).performClick();
                return;
            }
        throw new AssertionError("no row shows " + value);
    }

    /** Waits until the list shows the clients of these codes, in this order. */
    static void assertListed(ClienteLista lista, String codes) throws Exception {
        Session.runUntil(() -> codes.equals(listed()), Session.TIMEOUT_MS);
        assertEquals(codes, listed());
    }

    private static String listed() {
        StringBuilder codes = new StringBuilder();
        java.util.List<ClienteModel> shown = ClienteLista.clientes;
        if (shown != null) for (ClienteModel c : new java.util.ArrayList<>(shown)) codes.append(c.getIdentificador()).append(' ');
        return codes.toString();
    }

    /** Opens a search of the list's menu, types the text and submits it: the one client found. */
    private static String search(ClienteLista lista, int item, SearchView view, String text) throws Exception {
        lista.menuOpciones.performIdentifierAction(item, 0);
        view.setQuery(text, true);
        assertTrue(Session.runUntil(() -> lista.recyclerView.getAdapter().getItemCount() == 1, Session.TIMEOUT_MS));
        return ClienteLista.clientes.get(0).getName();
    }

    /** Empties the search with its ✕ and closes it with the toolbar's collapse arrow: the list's count label. */
    private static String close(ClienteLista lista, SearchView view) throws Exception {
        view.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        assertEquals("", view.getQuery().toString());
        Toolbar toolbar = lista.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if ("Collapse".equals(String.valueOf(toolbar.getChildAt(i).getContentDescription()))) toolbar.getChildAt(i).performClick();
        assertTrue("the search is closed", view.isIconified());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS); // the search of a change runs 4 s on
        assertTrue(Session.runUntil(() -> lista.recyclerView.getAdapter().getItemCount() == 3, Session.TIMEOUT_MS));
        return lista.countLabel.getText().toString();
    }

    /** Downloads the company's tables (clients, settings) as the home screen's sync does. */
    static void sync(Activity home) throws Exception {
        Session.startSync(home);
        Session.runFor(2000);
    }

    /** Logs in, syncs and opens the menu action: the client list, once it shows the synced clients. */
    static ClienteLista openList(StubServer[] server, String action) throws Exception {
        Activity home = Session.logIn(server);
        sync(home);

        UsuarioModel usuario = new HelperApp<UsuarioModel>(home).getSavedUser();
        HelperApp.openAction(action, "", home, usuario, 0, null, "Clientes");
        ClienteLista lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the synced clients are listed", Session.runUntil(
                () -> lista.recyclerView.getAdapter() != null && lista.recyclerView.getAdapter().getItemCount() == 3, Session.TIMEOUT_MS));
        return lista;
    }

    /** Logs in, syncs, opens the menu action and chooses the first client of the list: its client file. */
    static FichaActivity openClientFile(StubServer[] server, String action) throws Exception {
        ClienteLista lista = openList(server, action);
        RecyclerView list = lista.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent ficha = Session.waitForStarted(lista, Session.TIMEOUT_MS);
        assertNotNull("choosing a client opens its file", ficha);
        assertEquals(FichaActivity.class.getName(), ficha.getComponent().getClassName());
        return Session.open(ficha);
    }
}
