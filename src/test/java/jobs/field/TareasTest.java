package jobs.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.app.job.JobParameters;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import com.alamkanak.weekview.WeekViewEvent;
import com.gartevik.glisergo.CalendarActivity;
import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.DetalleFirmaTarea;
import com.gartevik.glisergo.FirmaActivity;
import com.gartevik.glisergo.HtmlDetalle;
import com.gartevik.glisergo.MisActividades;
import com.gartevik.glisergo.MotivoNoCompraRegistro;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.TareaPreview;
import com.gartevik.glisergo.TareasActivity;
import com.gartevik.glisergo.TareasListActivity;
import com.gartevik.glisergo.UsuarioGastosGenerar;
import com.gartevik.glisergo.Wizard_order_2_pro;
import com.gartevik.glisergo.Wizard_order_3_det;
import com.gartevik.glisergo.Wizard_order_4_fin;
import com.verticalweekcalendar.model.CalendarDay;
import dialogs.SendConfirmDialog;

import adaptadores.OptionSpinnerAdapter;
import helper.AppDatabase;
import helper.HelperApp;
import jobs.Session;
import modelos.TareasModel;
import modelos.UsuarioModel;
import server.StubServer;
import servicios.ServicePendingData;
import servicios.ServiceSendEncuesta;
import servicios.ServiceSendExpense;
import servicios.ServiceSendMotivoNoCompra;
import servicios.ServiceSendOrder;
import servicios.ServiceSendTarea;
import start.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** A task emitted for a client ("emitir tareas"), sent by ServiceSendTarea and listed by "consultar tareas". */
@RunWith(RobolectricTestRunner.class)
public class TareasTest {
    private final StubServer[] server = new StubServer[1];

    @Before
    public void freshDevice() throws Exception {
        Session.freshDevice();
    }

    @After
    public void stop() {
        Session.stopServer(server[0]);
    }

    /**
     * A task of the type that asks for a signature ("Conformidad", type 6) shows "Solicitar
     * conformidad", is refused unsigned, is signed on the pad and reaches the stand-in with its
     * signature; opened again from the list it still shows the link.
     */
    @Test
    public void aTaskIsEmittedSentAndListed() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = emitTask(home);
        TareasActivity form = Session.open(MotivoNoCompraTest.chooseClient(home, user, "emitir tareas"));
        form.tipoSpinner.setSelection(OptionSpinnerAdapter.findPosition(form.tipoSpinner, "6"));
        ShadowLooper.idleMainLooper();
        assertTrue("the link is shown", form.conformidadView.isShown());
        assertEquals("Solicitar conformidad", form.conformidadView.getText().toString());
        form.detalleEdit.setText("Entrega de exhibidor");
        form.loadingButton.performClick();
        assertEquals("Debe completar los datos en Solicitar conformidad", ShadowToast.getTextOfLatestToast());
        assertTrue("it can be pressed again", form.loadingButton.isEnabled());
        signOnThePad(form);
        form.loadingButton.performClick();
        Session.clearStarted();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.runStartedService(ServiceSendTarea.class);
        TareaPreview preview = Session.open(Session.waitForStarted(form, Session.TIMEOUT_MS));
        String title = ((TextView) preview.findViewById(R.id.title)).getText().toString();
        assertTrue(title, title.matches("TAREA 0001-\\d{8}"));
        assertEquals("it keeps its forms as sent", "", form.tarea.getFormularios());
        JSONArray held = new JSONObject(Session.serverGet(server[0], "/apph/get/tareas/crm?authorization=x")).getJSONArray("tareas");
        JSONObject signed = held.getJSONObject(held.getJSONObject(0).getString("tipo").equals("6") ? 0 : 1);
        assertEquals("Entrega de exhibidor", signed.getString("detalle"));
        assertEquals("sent with its signature", form.firmaBase64, signed.getString("firma"));

        // opened twice: each time the list shows the task, and its menu the filter and the search
        for (int open = 0; open < 2; open++) {
            Session.clearStarted();
            HelperApp.openAction("consultar tareas", "", home, user, 0, null, "Consultar tareas");
            TareasListActivity list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
            Session.loadsEnd();
            assertTrue("the list shows the task", Session.runUntil(() -> list.recyclerTareas.getAdapter() != null && list.tareas != null && list.tareas.stream()
                    .anyMatch(t -> "Revisar exhibidor".equals(t.getDetalle())), Session.TIMEOUT_MS));
            Menu menu = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu();
            assertNotNull("the filter shows its icon", menu.findItem(R.id.action_filtro).getIcon());
            assertTrue(menu.findItem(R.id.action_search).isVisible());
            if (open == 1) {
                // the list's information: the tasks it shows, counted by type and state
                Shadows.shadowOf(list).clickMenuItem(R.id.action_info);
                HtmlDetalle info = Session.open(Session.waitForStarted(list, Session.TIMEOUT_MS));
                assertTrue("the information is shown", Session.runUntil(() -> Shadows.shadowOf(info.webView).getLastLoadDataWithBaseURL() != null, Session.TIMEOUT_MS));
                String html = Shadows.shadowOf(info.webView).getLastLoadDataWithBaseURL().data;
                assertTrue(html, html.contains("Tareas: 2") && html.contains("Tipo Llamada</td><td>1") && html.contains("Revisar exhibidor"));
            } else {
                // the client's row, then the signed task's card: opened again, it still shows the link
                Session.row(list.recyclerTareas, 0).findViewById(R.id.linearLayout).performClick();
                assertTrue(Session.runUntil(() -> list.tareasBottomSheet.adapter.getItemCount() == 2, Session.TIMEOUT_MS));
                Session.row(list.tareasBottomSheet.recyclerView, list.tareasBottomSheet.adapter.tareas.get(0).getTipo().equals("6") ? 0 : 1).performClick();
                TareasActivity again = Session.open(Session.waitForStarted(list, Session.TIMEOUT_MS));
                assertEquals("Entrega de exhibidor", again.tarea.getDetalle());
                assertTrue("the link is shown", again.conformidadView.isShown());
            }
            list.finish();
        }
    }

    /** The calendar ("calendario") opened from the home lists the task, on the grid and on its day. */
    @Test
    public void theCalendarShowsTheTasks() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = emitTask(home);
        Session.clearStarted();
        HelperApp.openAction("calendario", "", home, user, 0, null, "Calendario");
        CalendarActivity calendar = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        assertTrue("the calendar lists the task", Session.runUntil(() -> calendar.tasks.stream()
                .anyMatch(t -> "Revisar exhibidor".equals(t.getDetalle())), Session.TIMEOUT_MS));
        TareasModel task = calendar.tasks.stream().filter(t -> "Revisar exhibidor".equals(t.getDetalle())).findFirst().get();
        Calendar day = Calendar.getInstance();
        // named by the title the server gives it: its type and its client
        assertTrue("the grid holds its event", calendar.onMonthChange(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1)
                .stream().anyMatch(e -> "Revisar exhibidor".equals(e.getLocation()) && "Llamada | Almacén Don Pepe".equals(e.getName())));
        assertTrue("its day holds it", calendar.tasksByDate.get(task.getFecha().substring(0, 10)).contains(task));
    }

    /** The calendar, which has fetched from three days ago to a week ahead, filtered from five to ten days ahead asks the server and shows the task emitted for nine days ahead. */
    @Test
    public void theCalendarsDateFilterPastItsFetchedDaysShowsTheTaskOfThoseDays() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        emitTaskInDays(home, user, 9, "Visita de temporada");
        Session.clearStarted();
        HelperApp.openAction("calendario", "", home, user, 0, null, "Calendario");
        CalendarActivity calendar = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        assertTrue("not among the days fetched first", calendar.tasks.isEmpty());
        calendar.onFilterApplied(daysAhead(5, 10), true);
        Session.loadsEnd();
        assertTrue("shown", calendar.tasks.stream().anyMatch(t -> "Visita de temporada".equals(t.getDetalle())));
    }

    /** The calendar filtered from twenty to twenty-five days ahead, past the days it has fetched, then from ten to fifteen days ahead, between them, shows the task emitted for twelve days ahead. */
    @Test
    public void theCalendarsDateFilterBetweenItsFetchedRangesShowsTheTaskOfThoseDays() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        emitTaskInDays(home, user, 12, "Visita de temporada");
        Session.clearStarted();
        HelperApp.openAction("calendario", "", home, user, 0, null, "Calendario");
        CalendarActivity calendar = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        calendar.onFilterApplied(daysAhead(20, 25), true);
        Session.loadsEnd();
        calendar.onFilterApplied(daysAhead(10, 15), true);
        Session.loadsEnd();
        assertTrue("shown", calendar.tasks.stream().anyMatch(t -> "Visita de temporada".equals(t.getDetalle())));
    }

    /** The calendar synced ("Sincronizar"), and synced again once the first of its two tasks shows while the other is still to show: it lists both. */
    @Test
    public void theCalendarSyncedAgainWhileItsTasksShowListsThem() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = emitTask(home);
        emitTaskInDays(home, user, 1, "Visita de temporada");
        Session.clearStarted();
        HelperApp.openAction("calendario", "", home, user, 0, null, "Calendario");
        CalendarActivity calendar = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        Shadows.shadowOf(calendar).clickMenuItem(R.id.action_sinc);
        loadedOffTheMainThread();
        while (calendar.events.isEmpty() && !Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle()) Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        Shadows.shadowOf(calendar).clickMenuItem(R.id.action_sinc);
        Session.loadsEnd();
        assertEquals(2, calendar.tasks.size());
    }

    /** Waits until the screens' loads have ended on their thread, what they hand to the main thread left waiting there. */
    private static void loadedOffTheMainThread() throws Exception {
        java.util.concurrent.FutureTask<Void> loaded = new java.util.concurrent.FutureTask<>(() -> null);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(loaded);
        loaded.get(Session.TIMEOUT_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** A date filter's range as its dialog gives it: from and to days ahead of today (before it when negative), as dd/MM/yyyy, and no hours. */
    private static java.util.ArrayList<Object> daysAhead(int from, int to) {
        java.time.format.DateTimeFormatter ddMMyyyy = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy");
        return new java.util.ArrayList<>(java.util.Arrays.asList(java.time.LocalDate.now().plusDays(from).format(ddMMyyyy),
                java.time.LocalDate.now().plusDays(to).format(ddMMyyyy), "", ""));
    }

    /** Emits a task ("emitir tareas") with detail detalle for days ahead at 10:00, and waits until the server holds it. */
    private void emitTaskInDays(Activity home, UsuarioModel user, int days, String detalle) throws Exception {
        TareasActivity form = Session.open(MotivoNoCompraTest.chooseClient(home, user, "emitir tareas"));
        form.detalleEdit.setText(detalle);
        form.onFilterSelected(java.time.LocalDate.now().plusDays(days).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")), "edit_dia");
        form.onFilterSelected("10:00", "edit_hora");
        form.loadingButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.runStartedService(ServiceSendTarea.class);
        assertTrue(Session.runUntil(() -> new JSONObject(Session.serverGet(server[0], "/apph/get/tareas/crm?authorization=x")).toString().contains(detalle), Session.TIMEOUT_MS));
    }

    /** The calendar of a super user, synced ("Sincronizar") when the server's reply names no users: the load ends and the user filter is hidden. */
    @Test
    public void theCalendarHidesTheUserFilterWhenTheReplyHasNoUsers() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        user.setSuperUser(true);
        Session.clearStarted();
        HelperApp.openAction("calendario", "", home, user, 0, null, "Calendario");
        CalendarActivity calendar = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        ReflectionHelpers.<List<?>>getField(server[0].store, "users").clear();
        // the stand-in answers once the screen has drawn the sync's wait, as a device's reply comes after a frame
        synchronized (server[0].store) {
            Shadows.shadowOf(calendar).clickMenuItem(R.id.action_sinc);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        Session.loadsEnd();
        assertEquals("the load ends", View.GONE, calendar.progressBar.getVisibility());
        assertEquals(View.GONE, calendar.fabFilterUser.getVisibility());
    }

    /** The task list ("consultar tareas") of a super user, reloaded when the server's reply names no users: the load ends and the user filter is hidden. */
    @Test
    public void theTaskListHidesTheUserFilterWhenTheReplyHasNoUsers() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        user.setSuperUser(true);
        Session.clearStarted();
        HelperApp.openAction("consultar tareas", "", home, user, 0, null, "Consultar tareas");
        TareasListActivity list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        Shadows.shadowOf(list).clickMenuItem(R.id.action_filtro);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the menu shows its buttons one by one
        Object shown = list.recyclerTareas.getAdapter();
        ReflectionHelpers.<List<?>>getField(server[0].store, "users").clear();
        // back from a new task with the filter menu shown, the list reloads; the stand-in answers once the screen has drawn the wait
        synchronized (server[0].store) {
            list.onActivityResult(1, Activity.RESULT_OK, null);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        Session.loadsEnd();
        assertTrue("the load ends", list.recyclerTareas.getAdapter() != shown);
        assertEquals(View.GONE, list.fabUsuario.getVisibility());
    }

    /** The task list ("consultar tareas") opened with no connection: its load ends. */
    @Test
    public void theTaskListOpenedOfflineEndsItsLoad() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Session.clearStarted();
        Session.setOnline(false);
        HelperApp.openAction("consultar tareas", "", home, user, 0, null, "Consultar tareas");
        TareasListActivity list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        assertTrue("the load ends", list.filtrosActivos.contains("1"));
    }

    /** "consultar tareas" of a super user opened with no connection, with 25 tasks (of 25 clients) on the device: the status counts the 25, and scrolled to its end the list loads the other 5. */
    @Test
    public void theTaskListOpenedOfflineCountsAllItsTasksAndLoadsTheNextPage() throws Exception {
        TareasListActivity list = offlineTaskList(25);
        assertEquals("the first page", 20, list.tareas.size());
        assertTrue(list.estadoView.getText().toString(), list.estadoView.getText().toString().startsWith("25 "));
        list.recyclerTareas.scrollBy(0, 100000);
        Session.loadsEnd();
        assertEquals("the second page", 25, list.tareas.size());
    }

    /** "consultar tareas" of a super user opened with no connection, with 45 tasks on the device: scrolled to its end page by page, the list loads all 45. */
    @Test
    public void theTaskListOpenedOfflineLoadsEachPageOfItsTasks() throws Exception {
        TareasListActivity list = offlineTaskList(45);
        for (int page = 0; page < 3; page++) {
            list.recyclerTareas.scrollBy(0, 100000);
            Session.loadsEnd();
        }
        assertEquals(45, list.tareas.stream().map(TareasModel::getId).distinct().count());
    }

    /** The offline list of 45 tasks scrolled to its second page and synced ("Sincronizar") starts again from the first page, and scrolled on it loads the second one. */
    @Test
    public void theTaskListSyncedAfterAPageStartsItsPagesAgain() throws Exception {
        TareasListActivity list = offlineTaskList(45);
        list.recyclerTareas.scrollBy(0, 100000);
        Session.loadsEnd();
        assertEquals(40, list.tareas.size());
        Shadows.shadowOf(list).clickMenuItem(R.id.action_sinc);
        Session.loadsEnd();
        assertEquals(20, list.tareas.size());
        list.recyclerTareas.scrollBy(0, 100000);
        Session.loadsEnd();
        assertEquals(40, list.tareas.stream().map(TareasModel::getId).distinct().count());
    }

    /** The offline list of 45 tasks (of 45 clients) scrolled to its second page, then to its third: while that page loads, the list's adapter keeps the 40 rows it shows; then it has the 45. */
    @Test
    public void theTaskListKeepsItsRowsWhileTheNextPageLoads() throws Exception {
        TareasListActivity list = offlineTaskList(45);
        list.recyclerTareas.scrollBy(0, 100000);
        Session.loadsEnd();
        list.recyclerTareas.scrollBy(0, 100000);
        loadedOffTheMainThread();
        assertEquals(40, list.recyclerTareas.getAdapter().getItemCount());
        Session.loadsEnd();
        assertEquals(45, list.recyclerTareas.getAdapter().getItemCount());
    }

    /** The task list searched for "exhibidor & góndola", and the calendar searched for it and synced, keep the task "Revisar exhibidor & góndola" and not "Revisar exhibidor". */
    @Test
    public void theListAndCalendarSearchesForATextWithAnAmpersandKeepItsTask() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = emitTask(home);
        emitTaskInDays(home, user, 0, "Revisar exhibidor & góndola");
        Session.clearStarted();
        HelperApp.openAction("consultar tareas", "", home, user, 0, null, "Consultar tareas");
        TareasListActivity list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        list.searchView.setQuery("exhibidor & góndola", true);
        Session.loadsEnd();
        assertEquals("[Revisar exhibidor & góndola]", list.tareas.stream().map(TareasModel::getDetalle).collect(Collectors.toList()).toString());
        list.finish();
        Session.clearStarted();
        HelperApp.openAction("calendario", "", home, user, 0, null, "Calendario");
        CalendarActivity calendar = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        calendar.searchView.setQuery("exhibidor & góndola", true);
        Session.loadsEnd();
        Shadows.shadowOf(calendar).clickMenuItem(R.id.action_sinc);
        Session.loadsEnd();
        assertEquals("[Revisar exhibidor & góndola]", calendar.tasks.stream().map(TareasModel::getDetalle).collect(Collectors.toList()).toString());
    }

    /** The company shows the task list's information button ("MOSTRARBOTONINFOTAREAS") and not its map button: "consultar tareas" offers the information and hides the map. */
    @Test
    public void theTaskListShowsTheInformationButtonAndHidesTheMapAsTheCompanySets() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        AppDatabase.getInstance(home).saveSyncResponse("appconfig", "{\"appconfig\":[{\"campo\":\"MOSTRARBOTONINFOTAREAS\",\"empresa\":\"1\",\"valor\":\"1\"},"
                + "{\"campo\":\"MOSTRARBOTONMAPATAREAS\",\"empresa\":\"1\",\"valor\":\"0\"}]}", "1");
        Session.clearStarted();
        HelperApp.openAction("consultar tareas", "", home, user, 0, null, "Consultar tareas");
        TareasListActivity list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        Menu menu = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu();
        assertTrue("the information is offered", menu.findItem(R.id.action_info).isVisible());
        assertFalse("the map is hidden", menu.findItem(R.id.action_map).isVisible());
    }

    /** With no connection, the date filter of the task list and of the calendar, from two days ago to today, keeps the task of today at 10:00 that the device holds. */
    @Test
    public void theListAndCalendarDateFiltersEndingTodayKeepTodaysTaskOffline() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        user.setSuperUser(true);
        saveTasksOnTheDevice(home, 1);
        java.util.ArrayList<Object> range = daysAhead(-2, 0);
        Session.setOnline(false);
        Session.clearStarted();
        HelperApp.openAction("consultar tareas", "", home, user, 0, null, "Consultar tareas");
        TareasListActivity list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        list.onFilterApplied(range, true);
        Session.loadsEnd();
        assertEquals("the list keeps it", 1, list.tareas.size());
        list.finish();
        Session.clearStarted();
        HelperApp.openAction("calendario", "", home, user, 0, null, "Calendario");
        CalendarActivity calendar = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        calendar.onFilterApplied(range, true);
        Session.loadsEnd();
        assertEquals("the calendar keeps it", 1, calendar.tasks.size());
    }

    /**
     * The client filter of the task list ("consultar tareas") and of the calendar, ticked
     * in its dialog, leaves the ticked client's task of the two clients' tasks. Drawn, the calendar
     * shows both on its grid, its agenda and its month; the date filter of "mis actividades" is set
     * and cleared. The lists have the window's room, their status and filter menu in sight.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theListAndCalendarClientFiltersLeaveTheTickedClientsTask() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = emitTask(home);
        // a second task, for the third client of the list (C0003)
        Session.clearStarted();
        HelperApp.openAction("emitir tareas", "", home, user, 0, null, "emitir tareas");
        ClienteLista lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> lista.adaptador != null && lista.adaptador.getItemCount() > 2, Session.TIMEOUT_MS));
        laidOut(lista, lista.recyclerView, R.id.filter);
        Session.row(lista.recyclerView, 2).performClick();
        TareasActivity form = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        assertEquals("C0003", form.clienteModel.getIdentificador());
        form.detalleEdit.setText("Llamar por cobranza");
        form.onFilterSelected("23:30", "edit_hora");
        form.loadingButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.runStartedService(ServiceSendTarea.class);
        assertTrue(Session.runUntil(() -> Session.serverGet(server[0], "/apph/get/tareas/crm?authorization=x").contains("Llamar por cobranza"), Session.TIMEOUT_MS));

        Session.clearStarted();
        HelperApp.openAction("consultar tareas", "", home, user, 0, null, "Consultar tareas");
        TareasListActivity list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        assertTrue(Session.runUntil(() -> list.tareas != null && list.tareas.size() == 2, Session.TIMEOUT_MS));
        Shadows.shadowOf(list).clickMenuItem(R.id.action_filtro);
        laidOut(list, list.recyclerTareas, R.id.filter3);
        Session.tickFilter(list, R.id.filter3, "Filtros por Cliente", "Supermercado El Sol");
        Session.loadsEnd();
        assertTrue("the list keeps the ticked client's task", Session.runUntil(() -> list.tareas.size() == 1, Session.TIMEOUT_MS));
        assertEquals("C0003", list.tareas.get(0).getIdCliente());
        list.finish();

        Session.clearStarted();
        HelperApp.openAction("calendario", "", home, user, 0, null, "Calendario");
        CalendarActivity calendar = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        assertTrue(Session.runUntil(() -> calendar.tasks != null && calendar.tasks.size() == 2, Session.TIMEOUT_MS));
        // drawn, the default grid (three days from today) shows each task by its title at its hour
        for (TareasModel task : calendar.tasks) {
            calendar.weekView.goToHour(Integer.parseInt(task.getFecha().substring(11, 13)));
            Screens.savePng(calendar, new File("target/screens/calendar.png"));
            List<?> drawn = ReflectionHelpers.getField(calendar.weekView, "mEventRects");
            android.graphics.RectF at = drawn.stream().filter(r -> task.getTitulo().equals(ReflectionHelpers.<WeekViewEvent>getField(r, "event").getName()))
                    .map(r -> ReflectionHelpers.<android.graphics.RectF>getField(r, "rectF")).filter(r -> r != null).findFirst().orElse(null);
            assertNotNull(task.getTitulo(), at);
            // a touch at it (the 23:30 one too, above the status strip) opens the task
            int[] grid = new int[2];
            calendar.weekView.getLocationInWindow(grid);
            Session.clearStarted();
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
                calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, grid[0] + at.centerX(), grid[1] + at.centerY(), 0));
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertEquals(task.getTitulo(), TareasActivity.class.getName(), Shadows.shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
        }
        // the agenda lists the day's tasks when the day is tapped; then back to the grid
        Shadows.shadowOf(calendar).clickMenuItem(R.id.action_agenda);
        List<CalendarDay> days = calendar.verticalCalendar.getAdapter().days;
        String day = calendar.tasks.get(0).getFecha().substring(0, 10);
        Session.row((RecyclerView) calendar.verticalCalendar.getChildAt(0), IntStream.range(0, days.size()).filter(i ->
                new SimpleDateFormat("yyyy-MM-dd").format(days.get(i).getDay().getTime()).equals(day)).findFirst().getAsInt()).performClick();
        Session.loadsEnd();
        assertEquals("[Llamada | Almacén Don Pepe, Visita | Supermercado El Sol]", IntStream.range(0, calendar.agendaItems.getChildCount())
                .mapToObj(i -> (TextView) calendar.agendaItems.getChildAt(i).findViewById(R.id.title)).filter(t -> t != null)
                .map(t -> t.getText().toString()).sorted().collect(Collectors.toList()).toString());
        // the month ("Mes"): seven columns, the days' names in one row; scrolled to its end, the tasks' day shows them, each with its point
        Shadows.shadowOf(calendar).clickMenuItem(R.id.action_mounth);
        Session.loadsEnd();
        android.widget.GridView month = calendar.monthGrid;
        month.setSelection(month.getCount() - 1);
        ShadowLooper.idleMainLooper();
        Screens.savePng(calendar, new File("target/screens/calendar_month.png"));
        assertEquals(7, month.getNumColumns());
        assertEquals(month.getChildAt(0).getTop(), month.getChildAt(6).getTop());
        // the tasks' day (today) under its weekday's name, the weeks starting on Monday
        int today = IntStream.range(7, month.getChildCount()).filter(i -> ((android.view.ViewGroup) month.getChildAt(i).findViewById(R.id.li_items_month)).getChildCount() > 0).findFirst().getAsInt();
        assertEquals(new String[] {"Dom", "Lun", "Mar", "Mié", "Jue", "Vie", "Sáb"}[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1],
                ((TextView) month.getChildAt(today % 7).findViewById(R.id.title)).getText().toString());
        assertTrue("today's number, white, on its filled circle", ((android.graphics.drawable.GradientDrawable) month.getChildAt(today)
                .findViewById(R.id.subtitle).getBackground()).getColor().getDefaultColor() != 0);
        List<View> marked = IntStream.range(0, month.getChildCount()).mapToObj(i -> (android.view.ViewGroup) month.getChildAt(i).findViewById(R.id.li_items_month))
                .flatMap(items -> IntStream.range(0, items.getChildCount()).mapToObj(items::getChildAt)).collect(Collectors.toList());
        assertEquals(2, marked.size());
        assertTrue("marked with its point", marked.stream().allMatch(v -> v.findViewById(R.id.point).isShown() && v.findViewById(R.id.point).getBackground() != null));
        Shadows.shadowOf(calendar).clickMenuItem(R.id.action_three_day_view);
        Session.loadsEnd();
        // in the grid the floating menu opens over it: the client filter lies in the window and a touch at it presses it
        Shadows.shadowOf(calendar).clickMenuItem(R.id.action_filtro);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        View client = calendar.findViewById(R.id.filter3);
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue("whole in the window", client.isShown() && client.getGlobalVisibleRect(seen) && seen.width() == client.getWidth() && seen.height() == client.getHeight());
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, seen.exactCenterX(), seen.exactCenterY(), 0));
        ShadowLooper.idleMainLooper();
        dialogs.FilterListDialogFragment dialog = (dialogs.FilterListDialogFragment) calendar.getFragmentManager().findFragmentByTag("Filtros por Cliente");
        Session.row(dialog.recyclerView, dialog.items.indexOf("Almacén Don Pepe")).findViewById(R.id.chkSelected).performClick();
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.loadsEnd();
        assertTrue("the calendar keeps the ticked client's task", Session.runUntil(() -> calendar.tasks.size() == 1, Session.TIMEOUT_MS));
        assertEquals("Revisar exhibidor", calendar.tasks.get(0).getDetalle());
        // "mis actividades": "Filtrar por fecha", "Esta semana" marks the button; "QUITAR FILTRO" clears it
        Session.clearStarted();
        HelperApp.openAction("mis actividades", "", home, user, 0, null, "Mis actividades");
        MisActividades mine = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        laidOut(mine, mine.recyclerView, R.id.filter);
        mine.fabClearFilter.performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Session.loadsEnd();
        assertEquals(mine.getColor(R.color.colorPrimary), mine.fabClearFilter.getColorNormal());
        mine.fabClearFilter.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Session.loadsEnd();
        assertEquals(mine.getColor(R.color.colorAccent), mine.fabClearFilter.getColorNormal());
    }

    /** Drawn, a list screen gives its list the window's room, keeps its status line in sight and holds a filter button in its floating menu. */
    private static void laidOut(Activity screen, View list, int filter) {
        assertTrue("in the menu", screen.findViewById(filter).getParent() == screen.findViewById(R.id.action_menu));
        assertTrue("the list has the room", list.getHeight() > screen.getWindow().getDecorView().getHeight() / 2);
        assertTrue("the status in sight", screen.findViewById(R.id.estado).getGlobalVisibleRect(new android.graphics.Rect()));
    }


    /**
     * "Solicitar conformidad", then "Firmar", a stroke on the pad and "Firmar": each screen's result
     * handed back to the one that started it, as the system does.
     */
    private static void signOnThePad(TareasActivity form) throws Exception {
        form.conformidadView.performClick();
        ShadowActivity.IntentForResult toDetail = Shadows.shadowOf(form).getNextStartedActivityForResult();
        DetalleFirmaTarea detail = Session.open(toDetail.intent);
        detail.firmarButton.performClick();
        ShadowActivity.IntentForResult toPad = Shadows.shadowOf(detail).getNextStartedActivityForResult();
        FirmaActivity pad = Session.open(toPad.intent);
        View canvas = pad.findViewById(R.id.llCanvas);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 90, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 220, 40, 0));
        pad.btnFirmar.performClick();
        Shadows.shadowOf(detail).receiveResult(toPad.intent, Shadows.shadowOf(pad).getResultCode(), Shadows.shadowOf(pad).getResultIntent());
        Shadows.shadowOf(form).receiveResult(toDetail.intent, Shadows.shadowOf(detail).getResultCode(), Shadows.shadowOf(detail).getResultIntent());
        assertEquals("Se realizo la firma", ShadowToast.getTextOfLatestToast());
    }

    /** Saves on the device, as a sync and a load of the tasks do, count clients and a task of each, dated today at 10:00. */
    private static void saveTasksOnTheDevice(Activity home, int count) throws Exception {
        String fecha = java.time.LocalDate.now() + " 10:00:00";
        JSONArray clientes = new JSONArray(), tareas = new JSONArray();
        for (int i = 1; i <= count; i++) {
            clientes.put(new JSONObject().put("codigo", "T" + i).put("empresa", "1").put("nombre", "Cliente " + i));
            tareas.put(new JSONObject().put("id", "L" + i).put("empresa", "1").put("tipo", "2")
                    .put("estado", "1").put("idcliente", "T" + i).put("detalle", "Tarea local " + i).put("fecha", fecha));
        }
        AppDatabase.getInstance(home).saveSyncResponse("client", new JSONObject().put("client", clientes).toString(), "1");
        AppDatabase.getInstance(home).saveSyncResponse("tareas", new JSONObject().put("tareas", tareas).toString(), "1");
    }

    /** "consultar tareas" of a super user, opened with no connection and count tasks of today on the device, its first load ended. */
    private TareasListActivity offlineTaskList(int count) throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        user.setSuperUser(true);
        saveTasksOnTheDevice(home, count);
        Session.clearStarted();
        Session.setOnline(false);
        HelperApp.openAction("consultar tareas", "", home, user, 0, null, "Consultar tareas");
        TareasListActivity list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        return list;
    }

    /** Emits a task ("emitir tareas") for a client and waits until the server holds it; returns the user. */
    private UsuarioModel emitTask(Activity home) throws Exception {
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Intent emitir = MotivoNoCompraTest.chooseClient(home, user, "emitir tareas");
        assertEquals(TareasActivity.class.getName(), emitir.getComponent().getClassName());
        TareasActivity form = Session.open(emitir);
        // the company's task types, handed on by the menu's path: the task is a call ("Llamada")
        OptionSpinnerAdapter tipos = (OptionSpinnerAdapter) form.tipoSpinner.getAdapter();
        assertEquals(3, tipos.getCount());
        int llamada = tipos.getKey(0).equals("2") ? 0 : 1;
        assertEquals("2", tipos.getKey(llamada));
        // chosen after the type that asks for a signature, which then asks for none
        form.tipoSpinner.setSelection(OptionSpinnerAdapter.findPosition(form.tipoSpinner, "6"));
        ShadowLooper.idleMainLooper();
        form.tipoSpinner.setSelection(llamada);
        ShadowLooper.idleMainLooper();
        OptionSpinnerAdapter estados = (OptionSpinnerAdapter) form.estadoSpinner.getAdapter();
        assertEquals("the call's states", "Volver a llamar", estados.getLabel(estados.getCount() - 1));
        form.detalleEdit.setText("Revisar exhibidor");
        // at a set hour, not the clock's: late in the evening the calendar's grid can't show it
        form.onFilterSelected("10:00", "edit_hora");
        form.loadingButton.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.runStartedService(ServiceSendTarea.class);
        assertTrue("the server holds the task", Session.runUntil(() -> Session.serverGet(server[0],
                "/apph/get/tareas/crm?authorization=x").contains("Revisar exhibidor"), Session.TIMEOUT_MS));
        JSONObject stored = new JSONObject(Session.serverGet(server[0], "/apph/get/tareas/crm?authorization=x")).getJSONArray("tareas").getJSONObject(0);
        assertEquals("stored with its type", "2", stored.getString("tipo"));
        return user;
    }

    /**
     * A signed "Conformidad" dated three days before, saved on the device ("GUARDAR"), is offered
     * in "mis actividades" (the last week by default) with a pending row's options; "Editar" shows
     * its link, changes its detail and saves it again, keeping its type and signature; back online
     * the pending pass sends it, and it leaves the queue.
     */
    @Test
    public void aTaskSavedOfflineIsOfferedAsPendingAndThePendingPassSendsIt() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        TareasActivity form = Session.open(MotivoNoCompraTest.chooseClient(home, user, "emitir tareas"));
        form.tipoSpinner.setSelection(OptionSpinnerAdapter.findPosition(form.tipoSpinner, "6"));
        ShadowLooper.idleMainLooper();
        form.detalleEdit.setText("Reponer");
        // dated three days before, as the day picker answers
        form.onFilterSelected(java.time.LocalDate.now().minusDays(3).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")), "edit_dia");
        signOnThePad(form);
        Session.setOnline(false);
        form.loadingButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals("Enviar Editar Borrar Detalle ", Session.pendingRowsOptions(home, user));
        Session.clearStarted();
        HelperApp.openAction("mis actividades", "", home, user, 0, null, "Mis actividades");
        MisActividades mine = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertEquals("the task is listed", 1, Session.pendingRows(mine));
        Session.row(mine.recyclerView, 0).findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        TareasActivity edit = Session.open(Session.waitForStarted(mine, Session.TIMEOUT_MS));
        assertTrue("the link is shown", edit.conformidadView.isShown());
        edit.detalleEdit.setText("Reponer góndola");
        edit.loadingButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        Session.setOnline(true);
        Robolectric.buildService(ServicePendingData.class).create().get().onStartJob(null);
        assertTrue("the server holds the task", Session.runUntil(() -> Session.serverGet(server[0],
                "/apph/get/tareas/crm?authorization=x").contains("Reponer góndola"), Session.TIMEOUT_MS));
        JSONObject stored = new JSONObject(Session.serverGet(server[0], "/apph/get/tareas/crm?authorization=x")).getJSONArray("tareas").getJSONObject(0);
        assertEquals("a Conformidad still", "6", stored.getString("tipo"));
        assertEquals("with its signature", form.firmaBase64, stored.getString("firma"));
        assertTrue("it leaves the queue", Session.runUntil(() -> Session.rows(AppDatabase.getInstance(home), "pending") == 0, Session.TIMEOUT_MS));
    }

    /**
     * "Enviar" in the menu of "mis actividades" sends what the list shows pending (filtered by
     * operation, the task alone): an order and a task saved offline reach the stand-in once, the
     * queue empties and the list is reloaded; then, with nothing pending, it says so.
     */
    @Test
    public void theActivitiesSendSendsTheOrderAndTheTaskItListsAsPending() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Session.startSync(home);
        assertTrue("the sync ends", Session.runUntil(() -> home.getSharedPreferences("fromsincro", 0).getBoolean("sincronizar", false), Session.TIMEOUT_MS));
        Wizard_order_2_pro products = Session.open(MotivoNoCompraTest.chooseClient(home, user, "emitir pedido"));
        assertTrue(Session.runUntil(() -> products.adapter != null && products.adapter.getItemCount() > 1, Session.TIMEOUT_MS));
        Wizard_order_3_det detail = jobs.orders.OrderWizardTest.detailOf(products, 1, "3");
        detail.findViewById(R.id.btn_next).performClick();
        ActivityController<Wizard_order_4_fin> fin = Robolectric.buildActivity(Wizard_order_4_fin.class, Session.waitForStarted(detail, Session.TIMEOUT_MS)).setup();
        Session.setOnline(false);
        fin.get().findViewById(R.id.btn_next).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).saveButton.performClick();
        String order = fin.get().order.idinterno;
        fin.pause().stop().destroy();
        Session.setOnline(true);
        TareasActivity form = Session.open(MotivoNoCompraTest.chooseClient(home, user, "emitir tareas"));
        form.detalleEdit.setText("Medir stock de lavandina");
        Session.setOnline(false);
        form.loadingButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Session.setOnline(true);

        Session.clearStarted();
        HelperApp.openAction("mis actividades", "", home, user, 0, null, "Mis actividades");
        MisActividades mine = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertEquals("both are listed", 2, Session.pendingRows(mine));
        // the filter menu's "Filtrar por operaciones", TAREA ticked, leaves the task; "Quitar filtros" lists both again
        Shadows.shadowOf(mine).clickMenuItem(R.id.action_filtro);
        Session.tickFilter(mine, R.id.filter9, "Filtros por Operaciones", "TAREA");
        Session.loadsEnd();
        assertEquals(1, mine.loadedCount);
        assertTrue(mine.items.get(0) instanceof TareasModel);
        mine.findViewById(R.id.quitarfiltros).performClick();
        Session.loadsEnd();
        assertEquals(2, mine.loadedCount);
        // and "Filtrar por operaciones" opens again with TAREA unticked
        Shadows.shadowOf(mine).clickMenuItem(R.id.action_filtro);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the menu shows its buttons one by one
        mine.findViewById(R.id.filter9).performClick();
        ShadowLooper.idleMainLooper();
        dialogs.FilterListDialogFragment operations = (dialogs.FilterListDialogFragment) mine.getFragmentManager().findFragmentByTag("Filtros por Operaciones");
        assertTrue(operations.items.contains("TAREA"));
        assertFalse(((android.widget.CheckBox) Session.row(operations.recyclerView, operations.items.indexOf("TAREA")).findViewById(R.id.chkSelected)).isChecked());
        ((androidx.appcompat.app.AlertDialog) operations.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Object shown = mine.adapter;
        sendAll(mine);
        Session.runStartedService(ServiceSendOrder.class);
        Session.runStartedService(ServiceSendTarea.class);
        assertTrue("it leaves the queue", Session.runUntil(() -> Session.rows(AppDatabase.getInstance(home), "pending") == 0, Session.TIMEOUT_MS));
        assertTrue("the list is reloaded", Session.runUntil(() -> mine.adapter != shown, Session.TIMEOUT_MS));
        Session.loadsEnd();
        assertEquals("and lists nothing pending", 0, mine.loadedCount);
        assertTrue(mine.recyclerView.getAdapter() == mine.adapter && !mine.progressDialog5.isShowing());
        assertEquals("the stand-in holds the order once", 1, Session.serverGet(server[0], "/apph/consultar/pedidos").split("\"idinterno\":\"" + order + "\"").length - 1);
        assertEquals("and the task once", 1, Session.serverGet(server[0], "/apph/get/tareas/crm?authorization=x").split("\"detalle\":\"Medir stock de lavandina\"").length - 1);

        sendAll(mine);
        assertTrue(Session.runUntil(() -> "No hay información pendiente para enviar".equals(ShadowToast.getTextOfLatestToast()), Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> !mine.progressDialog5.isShowing(), Session.TIMEOUT_MS));
        assertEquals("nothing is sent", null, Shadows.shadowOf(Session.app()).peekNextStartedService());
    }

    /**
     * "Enviar" in "mis actividades" with a survey, an expense and another survey saved offline, in
     * that order: the three are sent, and the last one's send reloads the list and ends the wait.
     */
    @Test
    public void theActivitiesSendOfSurveysAndAnExpenseReloadsTheList() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        EncuestaTest.saveSurveyOffline(home, user);
        Session.setOnline(true);
        Session.startSync(home);
        assertTrue(Session.runUntil(() -> Session.rows(AppDatabase.getInstance(home), "CentroCosto") == 1, Session.TIMEOUT_MS));
        Session.clearStarted();
        HelperApp.openAction("cargar gasto", "", home, user, 0, null, "Cargar gasto");
        UsuarioGastosGenerar gasto = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.setOnline(false);
        gasto.tipoComprobanteSpinner.setSelection(4);
        gasto.montoInput.setText("2350");
        gasto.nroComprobanteInput.setText("0001-00000004");
        gasto.descripcionInput.setText("Peaje ruta 2");
        gasto.findViewById(R.id.fab_enviar_recibo).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).saveButton.performClick();
        Session.setOnline(true);
        Session.runFor(1000); // a survey is queued under its second
        EncuestaTest.saveSurveyOffline(home, user);
        Session.setOnline(true);

        Session.clearStarted();
        HelperApp.openAction("mis actividades", "", home, user, 0, null, "Mis actividades");
        MisActividades mine = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertEquals(3, Session.pendingRows(mine));
        Object shown = mine.adapter;
        sendAll(mine);
        Session.runStartedService(ServiceSendEncuesta.class);
        Session.runStartedService(ServiceSendExpense.class);
        Session.runStartedService(ServiceSendEncuesta.class);
        assertTrue("the list is reloaded", Session.runUntil(() -> mine.adapter != shown, Session.TIMEOUT_MS));
        Session.loadsEnd();
        assertEquals("and lists nothing pending", 0, mine.loadedCount);
        assertFalse(mine.progressDialog5.isShowing());
    }

    /**
     * "Mis actividades" with sent and pending tasks of two clients each: the filter menu offers
     * "Filtrar por empresa", the client filter offers the client of a sent task alone, and that
     * client ("Supermercado El Sol") ticked leaves its sent task.
     */
    @Test
    public void theActivitiesClientFilterTakesInTheSentOnes() throws Exception {
        MisActividades mine = activitiesOfTwoClients();
        assertTrue(mine.clientCodes.toString(), mine.clientCodes.contains("Supermercado El Sol"));
        Shadows.shadowOf(mine).clickMenuItem(R.id.action_filtro);
        assertTrue(mine.fabCompany.isShown());
        assertEquals("Filtrar por empresa", mine.fabCompany.getLabelText());
        Session.tickFilter(mine, R.id.filter3, "Filtros por Clientes", "Supermercado El Sol");
        Session.loadsEnd();
        Session.loadsEnd();
        assertEquals("[Supermercado El Sol]", mine.adapter.items.stream().map(TareasTest::clientOf).collect(Collectors.toList()).toString());
    }

    /**
     * "Mis actividades": "Ordenar por fecha" lists the pending and the sent tasks oldest first, and
     * a second press reverses them; "Ordenar por cliente" lists them by client, both ways.
     */
    @Test
    public void theActivitiesSortsChangeTheOrder() throws Exception {
        MisActividades mine = activitiesOfTwoClients();
        int[] sorts = {R.id.sort_comprobante, R.id.sort_comprobante, R.id.sort_alphabetic, R.id.sort_alphabetic};
        String[] orders = {"Kio Alm Alm Sup", "Alm Kio Sup Alm", "Alm Kio Alm Sup", "Kio Alm Sup Alm"};
        for (int press = 0; press < sorts.length; press++) {
            Shadows.shadowOf(mine).clickMenuItem(R.id.action_sort);
            mine.findViewById(sorts[press]).performClick();
            String expected = orders[press];
            assertTrue(expected, Session.runUntil(() -> expected.equals(mine.adapter.items.stream()
                    .map(TareasTest::clientOf).map(n -> n.substring(0, 3)).collect(Collectors.joining(" "))), Session.TIMEOUT_MS));
        }
    }

    /**
     * "Mis actividades" with a no-purchase reason sent and one saved pending: the operation filter
     * offers "MOTIVO NO COMPRA" once (the server's code 7 named as the pending one), and ticked it
     * lists both.
     */
    @Test
    public void theActivitiesOperationFilterKeepsTheSentOnesOfTheTickedOperation() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        for (boolean online : new boolean[] {true, false}) {
            MotivoNoCompraRegistro form = Session.open(MotivoNoCompraTest.chooseClient(home, user, "motivo no compra"));
            assertTrue(Session.runUntil(() -> form.spinner.getCount() > 1, Session.TIMEOUT_MS));
            form.spinner.setSelection(1);
            form.observation.setText(online ? "Cerrado" : "Sin dinero");
            Session.setOnline(online);
            form.nextButton.performClick();
            SendConfirmDialog confirm = (SendConfirmDialog) ShadowDialog.getLatestDialog();
            (online ? confirm.sendButton : confirm.saveButton).performClick();
            if (online) Session.runStartedService(ServiceSendMotivoNoCompra.class);
            // the send's thread ends first: the screen its answer opens is not taken for the next client list
            Session.backgroundEnds();
            Session.setOnline(true);
        }
        assertTrue(Session.runUntil(() -> Session.serverGet(server[0], "/apph/consultar/nocompra?authorization=x").contains("Cerrado"), Session.TIMEOUT_MS));
        Session.clearStarted();
        HelperApp.openAction("mis actividades", "", home, user, 0, null, "Mis actividades");
        MisActividades mine = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        Session.loadsEnd();
        assertEquals(2, mine.adapter.items.size());
        assertEquals("[MOTIVO NO COMPRA]", mine.archivedIds.toString());
        Shadows.shadowOf(mine).clickMenuItem(R.id.action_filtro);
        Session.tickFilter(mine, R.id.filter9, "Filtros por Operaciones", "MOTIVO NO COMPRA");
        Session.loadsEnd();
        Session.loadsEnd();
        assertEquals("the pending and the sent one", 2, mine.adapter.items.size());
    }

    /** "Consultar recibo" of a client with a task sent (through the client list: MisActividades, operation 1) lists no task. */
    @Test
    public void theReceiptsConsultListsNoSentTask() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = emitTask(home);
        ClienteLista lista = Session.clientList(home, user, "consultar recibo");
        Session.clearStarted();
        Session.row(lista.recyclerView, 0).performClick();
        MisActividades recibos = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        Session.loadsEnd();
        Session.loadsEnd();
        assertEquals("C0001", recibos.selectedClient.getIdentificador());
        assertEquals(0, recibos.adapter.items.size());
    }

    /** The client of a task listed in "mis actividades": a pending one's, or a sent one's name. */
    private static String clientOf(Object task) {
        return task instanceof modelos.ActividadApiModel ? ((modelos.ActividadApiModel) task).getNombre() : ((TareasModel) task).clientemodel.getName();
    }

    /** Tasks sent for the first and the third client, then saved pending for the first and the second; "mis actividades" opened and loaded. */
    private MisActividades activitiesOfTwoClients() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Session.startSync(home);
        assertTrue(Session.runUntil(() -> Session.rows(AppDatabase.getInstance(home), "client") > 0, Session.TIMEOUT_MS));
        for (int i = 0; i < 4; i++) {
            ClienteLista lista = Session.clientList(home, user, "emitir tareas");
            lista.recyclerView.measure(0, 0);
            lista.recyclerView.layout(0, 0, 1000, 2000);
            Session.clearStarted();
            Session.row(lista.recyclerView, new int[] {0, 2, 0, 1}[i]).performClick();
            TareasActivity form = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
            form.detalleEdit.setText("Tarea " + i);
            Session.setOnline(i < 2);
            form.loadingButton.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(i < 2 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            if (i < 2) Session.runStartedService(ServiceSendTarea.class);
            Session.setOnline(true);
        }
        assertTrue(Session.runUntil(() -> Session.serverGet(server[0], "/apph/get/tareas/crm?authorization=x").contains("Tarea 1"), Session.TIMEOUT_MS));
        // the sends' threads end first: their "Actualizar Mis Actividades" would reload the list under the sorts
        Session.backgroundEnds();
        Session.clearStarted();
        HelperApp.openAction("mis actividades", "", home, user, 0, null, "Mis actividades");
        MisActividades mine = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        Session.loadsEnd();
        assertEquals(4, mine.adapter.items.size());
        return mine;
    }

    /** "Filtrar por fecha de entrega" of "mis actividades", from five days ago to today, keeps the tasks saved today and three days ago. */
    @Test
    public void theDeliveryDateFiltersRangeKeepsTheTasksOfItsDays() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        for (int days : new int[] {0, 3}) {
            TareasActivity form = Session.open(MotivoNoCompraTest.chooseClient(home, user, "emitir tareas"));
            form.detalleEdit.setText("Reponer " + days);
            if (days > 0) form.onFilterSelected(java.time.LocalDate.now().minusDays(days).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")), "edit_dia");
            Session.setOnline(false);
            form.loadingButton.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Session.setOnline(true);
        }
        Session.clearStarted();
        HelperApp.openAction("mis actividades", "", home, user, 0, null, "Mis actividades");
        MisActividades mine = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertEquals(2, Session.pendingRows(mine));
        mine.endDateFab.performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        ShadowLooper.idleMainLooper();
        java.util.ArrayList<Object> range = daysAhead(-5, 0);
        mine.onFilterApplied(range, true);
        Session.loadsEnd();
        assertEquals(mine.getColor(R.color.colorPrimary), mine.endDateFab.getColorNormal());
        assertEquals(2, mine.items.size());
    }

    /** The menu's "Enviar", confirmed: the job that MisActividades schedules runs with its extras. */
    private static void sendAll(MisActividades mine) {
        assertTrue(mine.optionsMenu.findItem(R.id.action_send).isVisible());
        Shadows.shadowOf(mine).clickMenuItem(R.id.action_send);
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        JobParameters params = Shadow.newInstanceOf(JobParameters.class);
        ReflectionHelpers.setField(params, "extras", ((JobScheduler) mine.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob(helper.AppConstants.PENDING_JOB_ID).getExtras());
        Robolectric.buildService(ServicePendingData.class).create().get().onStartJob(params);
    }
}
