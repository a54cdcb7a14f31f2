/*
 * Shows the company's tasks in one of five views and lets the user narrow them with a search, a
 * date range and list filters. The views are a WeekView grid of one, three or seven days, a
 * one-day agenda list and a month grid. Each applied filter records its key in activeFilters,
 * resets the load state and starts a LoadTareasTask. That task either asks the server, using the
 * query from buildQueryParams, and stores the reply in the local tareas table, or runs the same
 * filters as SQL against that table. Every task found is filed by indexTask into the per-date and
 * per-client maps, then passed to onProgressUpdate, which turns it into a WeekViewEvent. apiStart
 * and apiEnd remember the range already fetched, so a later range inside it can be served from the
 * local table.
 */
package com.gartevik.glisergo;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.view.View.OnClickListener;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import com.verticalweekcalendar.VerticalWeekCalendar;

import adaptadores.CalendarMonthAdapter;

import dialogs.FilterDialog2;
import dialogs.FilterListDialogFragment;
import dialogs.ProgressWaitDialog;

import helper.AppDatabase;
import helper.HelperApp;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import modelos.TareasEstadosModel;
import modelos.TareasModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.CommonUtils;

import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;

/**
 * viewMode values used throughout: 1 is the one-day grid, 2 the three-day grid, 3 the seven-day
 * grid, 4 the agenda and 5 the month grid. The activity is itself the listener for the WeekView,
 * the search box, the date and list filter dialogs, the FAB buttons and the month adapter.
 */
@SuppressLint("SimpleDateFormat")
public class CalendarActivity extends AppCompatActivity implements
		WeekView.EventClickListener, MonthLoader.MonthChangeListener,
		WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener, SearchView.OnQueryTextListener, OnClickListener, FilterDialog2.FilterListener, WeekView.ScrollListener,
		CalendarMonthAdapter.TaskActionListener, FilterListDialogFragment.Listener{

	// Claves de los filtros activos
	private static final String KEY_SEARCH_FILTER = "0";
	/**
	 * The keys sit in activeFilters in the order they were applied; removeLastFilter undoes
	 * whichever key is last in that list.
	 */
	private static final String KEY_DATE_FILTER = "1";
	private static final String KEY_TYPE_FILTER = "2";
	private static final String KEY_CLIENT_FILTER = "3";
	private static final String KEY_USER_FILTER = "4";
	private static final String KEY_PRIORIDAD_FILTER = "5";
	private static final String KEY_STATE_FILTER = "6";
	/**
	 * Added only when the screen is opened from a client record (fromFicha). buildQueryParams has
	 * no branch for this key; the client id is sent through the fromFicha check instead.
	 */
	private static final String KEY_CLIENTID_FILTER = "7";

	/**
	 * Passed as the first argument to setup of every list filter dialog opened from onClick.
	 */
	private static final int DIALOG_SINGLE_LIMIT = 15;
	private static final String DIALOG_TYPE_TITLE = "Filtros por Tipo";
	private static final String DIALOG_CLIENT_TITLE = "Filtros por Cliente";
	private static final String DIALOG_USER_TITLE = "Filtros por Usuario";
	private static final String DIALOG_PRIORITY_TITLE = "Filtros por Prioridad";
	private static final String DIALOG_STATE_TITLE = "Filtros por Estado";

	public WeekView weekView;
	public FloatingActionMenu filterMenu;
	public SearchView searchView;
	public MenuItem filterMenuItem;
	public TextView removeLastLabel;
	public TextView clearFiltersLabel;
	public TextView statusLabel;
	public ProgressBar progressBar;
	public String searchQuery;
	/**
	 * Holds the KEY_ strings cast to String when read. Its size decides inicio=1 in the query, the
	 * "Filtros Activos" status and whether removeLastFilter clears everything. The default date
	 * range is itself a key, so this list is rarely empty.
	 */
	public ArrayList activeFilters;
	public UsuarioModel user;
	public String companyCode;
	/**
	 * The tasks of the current load. containsTask compares ids against this list to skip
	 * duplicates. doInBackground replaces it at the start of each load, and loadDayTasks swaps in
	 * a copy of a single day.
	 */
	public ArrayList<TareasModel> tasks;
	/**
	 * Taken from the "CLI" intent extra, or "" when it is absent. It is used as the client filter
	 * when fromFicha is set.
	 */
	public String clientId;
	public boolean fromFicha = false;
	/**
	 * Set by doInBackground when both requested bounds count as already fetched. The server is
	 * then skipped and only the local table is queried.
	 */
	public boolean localOnly;
	public boolean exactSearch;
	public boolean resetFilters;
	public boolean datesReset;
	/**
	 * Set on submit so that the pending debounced run in onQueryTextChange skips its reload. It
	 * also stops text changes from overwriting searchQuery until that run clears it.
	 */
	public boolean querySubmitted;
	/**
	 * startDate and endDate are the requested range, usually "dd/MM/yyyy". doInBackground converts
	 * them into fromParam and toParam.
	 */
	public String startDate;
	public String endDate;
	public List<String> clientOptions;
	public List<String> userOptions;
	public List<String> priorityOptions;
	public List<String> typeOptions;
	public List<String> stateOptions;
	public List<String> selectedTypes;
	public List<String> selectedClients;
	public List<String> selectedUsers;
	public List<String> selectedPriorities;
	public List<String> selectedStates;//filtro para estados
	/**
	 * Tells which list filter a dialog callback refers to: 1 type, 2 client, 3 user, 4 priority, 5
	 * state. Set when the dialog opens; applyFilter and clearAllFilters read it.
	 */
	public int filterMode;
	/**
	 * Maps a client's displayed name to its id. indexTask fills it, and doInBackground uses it to
	 * turn selectedClients back into ids.
	 */
	public HashMap<String,String> clientNames;
	/**
	 * Maps a user's displayed name to the code sent as usuario. It is filled from the "usuarios"
	 * array of the server reply.
	 */
	public HashMap<String,String> userNames;
	public HashMap<String,String> typeNames;
	/**
	 * Lets onEventClick find a task from its WeekViewEvent id. Both loaders add to it.
	 */
	public HashMap<String,TareasModel>tasksById;
	/**
	 * Tasks keyed by the "yyyy-MM-dd" part of their date, appended in onProgressUpdate.
	 */
	public HashMap<String,ArrayList<TareasModel>> tasksByDay;

	/**
	 * The filter parameters, all cleared to "" at the start of each doInBackground and rebuilt
	 * from activeFilters. fromParam and toParam are in "yyyy-MM-dd" form.
	 */
	public String typeParam;
	public String priorityParam;
	public String clientParam;
	public String userParam;
	public String stateParam;
	public String fromParam;
	public String toParam;
	public ArrayList<TareasEstadosModel> taskStates;
	public DisplayMetrics displayMetrics;
	/**
	 * Maps task type id to type name from the local table. An empty map hides the add button, and
	 * the map is passed to the task form and the map screen.
	 */
	public HashMap<String, String> typeMap;
	/**
	 * Read from the CALENDARDEFAULTVIEW setting and numbered like viewMode. Values other than 1,
	 * 3, 4 and 5 take the default branch in onCreate.
	 */
	public int defaultView = 2;
	/**
	 * The first visible hour and one past the last, from CALHORAINICIO and CALHORAFIN. The
	 * defaults 0 and 23 stay when the settings fail to parse.
	 */
	public int startHour;
	public int endHour;
	/**
	 * The task last tapped; openTaskForm copies it into the form's shared value.
	 */
	public TareasModel valuehelper;
	/**
	 * Records whether the divider line already sits in agendaItems, so it is added at most once
	 * per rebuild. Callers clear it before calling showAgendaItems.
	 */
	public boolean agendaHeaderAdded;
	public LinearLayout agendaItems;
	public int visibleDaysCount = 3;
	public boolean datesChanged;
	/**
	 * Tasks keyed by the client label that indexTask returns (name plus address or street and
	 * phone).
	 */
	public HashMap<String, List<TareasModel>> tasksByDateAlt = new HashMap<>();
	public GridView monthGrid;
	public CalendarMonthAdapter monthAdapter;
	public PopupWindow datePopup;
	/**
	 * The distinct client ids of the indexed tasks, passed to the map screen.
	 */
	public ArrayList<String> indexedTaskKeys = new ArrayList<>();
	public CalendarView calendarPicker;
	public ConstraintLayout agendaLayout;
	public ConstraintLayout monthLayout;
	public FloatingActionButton fabFilterDate;
	public FloatingActionButton fabFilterType;
	public FloatingActionButton fabFilterClient;
	public FloatingActionButton fabFilterUser;
	public FloatingActionButton fabFilterAll;
	public FloatingActionButton fabFilterPriority;
	public FloatingActionButton fabFilterState;
	public FloatingActionButton fabRemoveLast;

	public String pendingStart;
	public String pendingEnd;
	/**
	 * The range already asked of the server, in "yyyy-MM-dd". doInBackground widens or moves it,
	 * and resetLoadState turns it back into startDate and endDate.
	 */
	public String apiStart = "";
	public String apiEnd = "";
	/**
	 * Set by removeLastFilter; updateFilterStatus then hides the remove-last label once and clears
	 * the flag.
	 */
	public boolean filterChanged;
	/**
	 * Forces the next load to the server, rebuilds the indexes in onPreExecute, shows the
	 * default-range toast and moves the grid to today. onPostExecute clears it.
	 */
	public boolean refreshRequested;
	public TextView monthYearLabel;
	public boolean searchClosing;
	public VerticalWeekCalendar verticalCalendar;
	/**
	 * The negation flags round-trip between applyFilter and the dialogs opened in onClick.
	 */
	public boolean stateFilterNot;
	public boolean clientFilterNot;
	public boolean userFilterNot;
	public boolean priorityFilterNot;
	public boolean typeFilterNot;
	public ArrayList typeFilterItems;
	public ArrayList userFilterItems;
	public ArrayList clientFilterItems;
	public ArrayList priorityFilterItems;
	public ArrayList stateFilterItems;
	public int taskCount;
	/**
	 * The WeekViewEvents built in onProgressUpdate. onMonthChange serves them month by month, and
	 * its size is the count shown in the status label.
	 */
	public List<WeekViewEvent> events;

	public String existingTaskText;
	/**
	 * The grid modes (day, week, three-day) in which onPostExecute scrolls to the hour of today's
	 * first enabled task.
	 */
	public final ArrayList<Integer> allowedModes = new ArrayList<>();
	public int[] revealCenter;

	/**
	 * Pads a number to two digits, e.g. 7 becomes "07"; it is used for times and for date keys.
	 */
	public static final DecimalFormat twoDigitFormat = new DecimalFormat("00");
	/**
	 * Tasks keyed by "yyyy-MM-dd". The agenda reads it, and the month adapter gets it after each
	 * load.
	 */
	public HashMap<String, List<TareasModel>> tasksByDate = new HashMap<>();
	/**
	 * Makes a local-only load ask the server as well. doInBackground clears it at the end of each
	 * run.
	 */
	public boolean forceFetch;
	/**
	 * Debounces search typing; onQueryTextChange cancels and reposts on it.
	 */
	public final Handler handler = new Handler();
	/**
	 * The day shown by the agenda and month views, always built at midnight from year, month and
	 * day. This lets the date watcher's compareTo match whole days.
	 */
	public GregorianCalendar currentCalendar;
	public int viewMode = 2;

	public static final String calendarImageName = "GliserGo_calendario.jpg";



	/**
	 * Reloads at once. The debounced run already queued by onQueryTextChange then sees
	 * querySubmitted and skips its own reload.
	 */
	@Override public boolean onQueryTextSubmit(String query) {
		searchQuery = query;
		querySubmitted = true;
		reloadIfQuery();
		return true;
	}

	/**
	 * The date range dialog was cancelled, so the date key is dropped. The start and end are set
	 * back to the fetched range, and datesChanged makes the reload count as local unless a refresh
	 * is pending or the agenda is shown.
	 */
	@Override public void onFilterCancelled(boolean deep) {
		resetLoadState(true);
		activeFilters.remove(KEY_DATE_FILTER);
		fabFilterDate.setColorNormalResId(com.gartevik.glisergo.R.color.colorAccent);
		datesChanged = true;
		new LoadTareasTask().execute();
	}

	@Override public void onTaskClicked(TareasModel task) {
		valuehelper = task;
		// Looks up a locally saved copy of this task's form for the current user and company. The
		// first column of the first row is its text.
		Cursor cursor = AppDatabase.getInstance(this).queryReporte("tarea", valuehelper.getId(), "", user.getIdentificador(), user.getPermisos().codigoempresa);
		existingTaskText = "";
		if (cursor != null && cursor.moveToFirst()) existingTaskText = cursor.getString(0);
		// No saved copy, or no row at all, opens a fresh form. Otherwise the user is asked whether
		// to recover it.
		if (existingTaskText.equals("")) {
			openTaskForm(false);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
			View datosUsr = HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false);
			builder.setCustomTitle(datosUsr);
			builder.setIcon(R.mipmap.ic_warning_black_24dp);
			builder.setMessage("Existe una tarea previamente guardada. ¿Desea recuperarla?");
			builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					// Recovers the saved copy: the form opens from the report.
					openTaskForm(true);
				}
			});
			builder.setCancelable(false);
			// The NO answer is handled by CalendarDateOptionListener with mode 2.
			builder.setNegativeButton("NO", new CalendarDateOptionListener(this, 2));
			AlertDialog pinDialog = builder.create();
			pinDialog.show();
		}
	}

	@SuppressLint("SetTextI18n")
	public void updateFilterStatus() {
		// Counts events rather than tasks, so it shows what the grid holds. Any key, including the
		// default date range, marks the filters as active.
		int taskCount = events.size();
		if (activeFilters.size() > 0) {
			filterMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
			statusLabel.setText(taskCount + (taskCount != 1 ? " Tareas" : " Tarea") + " | Filtros Activos ");
			clearFiltersLabel.setVisibility(View.VISIBLE);
			if (filterMenuItem != null)
				filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
		} else {
			filterMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
			statusLabel.setText(taskCount + (taskCount != 1 ? " Tareas" : " Tarea"));
			clearFiltersLabel.setVisibility(View.GONE);
			if (filterMenuItem != null) filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
		}
		// The remove-last label shows only while filters are active and the previous action was
		// not a removeLastFilter. Reading filterChanged here also resets it for the next call.
		if (!filterChanged && clearFiltersLabel.getVisibility() != View.GONE) {
			removeLastLabel.setVisibility(View.VISIBLE);
		} else {
			removeLastLabel.setVisibility(View.GONE);
		}
		filterChanged = false;
		HelperApp.styleStatusText(this, statusLabel);
	}

	/**
	 * Rebuilds the agenda list from dataList. Each row shows the start and end time, its colour
	 * dot and its title. Rows whose time of day has passed get a dim overlay. The divider line
	 * goes before the first row not yet due, or after the last row when every row has passed and
	 * no load is running.
	 */
	public void showAgendaItems(ArrayList<TareasModel> dataList) {
		View itemView;

		// Eliminamos los hijos de agendaItems
		agendaItems.removeAllViews();

		// Formato común
		final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Hora actual; se anula la fecha para comparar solo la hora del día
		Calendar calHoy = Calendar.getInstance();
		// Year, month and day are set to zero here and on each task at 368, so the later compareTo
		// weighs only the time of day.
		calHoy.set(0, 0, 0);

		// Layout de la línea que separa las tareas pasadas de las siguientes
		View lineView = LayoutInflater.from(this).inflate(R.layout.activity_agenda_line, null);

		// Contador de ciclos
		int counter = 0;

		// Recorro las tareas
		for (TareasModel tareaItem : dataList) {
			// Counted before any parsing, so counter equals dataList.size() on the last row even
			// if earlier rows failed to parse.
			counter++;

			// Inflamos los datos de la tarea
			itemView = LayoutInflater.from(this).inflate(R.layout.activity_agenda_items, null);

			// Fecha de la tarea seleccionado
			Calendar calFecha = Calendar.getInstance();

			try {
				// Parsear fecha de la tarea
				calFecha.setTime(formatter.parse(tareaItem.getFecha()));

				// Calcular la duración: horas y fracción
				String durationStr = tareaItem.getDuracion();
				String minutes;
				// A duration like "2.5" splits into hours "2" and fraction "5". Example: start
				// 09:00 with "2.5" gives "09:00 - 11:30". Only a fraction of exactly "5" adds
				// time, so "2.25" ends at 11:00.
				if (durationStr.contains(".")) {
					int endOfHours = durationStr.indexOf(".");
					String hours = durationStr.substring(0, endOfHours);
					minutes = durationStr.substring(endOfHours + 1);
					durationStr = hours;
				} else {
					minutes = "0";
				}

				// Crear otra instancia con la hora de finalización
				Calendar calFechaFin = (Calendar) calFecha.clone();
				if (!durationStr.equals("0")) {
					calFechaFin.add(Calendar.HOUR, Integer.parseInt(durationStr));
				}
				if (minutes.equals("5")) {
					calFechaFin.add(Calendar.MINUTE, 30);
				}

				// Formatear hora seleccionada
				String horaStr = twoDigitFormat.format(calFecha.get(Calendar.HOUR_OF_DAY)) + ":" +
						twoDigitFormat.format(calFecha.get(Calendar.MINUTE)) + " - " +
						twoDigitFormat.format(calFechaFin.get(Calendar.HOUR_OF_DAY)) + ":" +
						twoDigitFormat.format(calFechaFin.get(Calendar.MINUTE));
				// Fallback colour when the task carries none; a non-empty colour must be a string
				// that Color.parseColor accepts.
				int color = Color.parseColor("#C1C1C1");
				if (!tareaItem.getColor().equals("")) {
					color = Color.parseColor(tareaItem.getColor());
				}
				// BlendModeColorFilter exists from API 29; older devices use the PorterDuff
				// overload.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					itemView.findViewById(R.id.point).getBackground()
							.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
				} else {
					itemView.findViewById(R.id.point).getBackground()
							.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				}

				((TextView) itemView.findViewById(R.id.time)).setText(horaStr);
				((TextView) itemView.findViewById(R.id.title)).setText(tareaItem.getTitulo());
				// Se anula la fecha para comparar solo la hora del día
				calFecha.set(0, 0, 0);

				// Las tareas ya pasadas se atenúan; la línea va antes de la primera tarea pendiente
				if (calHoy.compareTo(calFecha) > 0) {
					itemView.findViewById(R.id.frame_transparente).setVisibility(View.VISIBLE);
				} else {
					// The single lineView instance can join the container only once, which the
					// flag guarantees.
					if (!agendaHeaderAdded) {
						agendaItems.addView(lineView);
						agendaHeaderAdded = true;
					}
				}

				// Añadir la tarea al contenedor
				agendaItems.addView(itemView);

				// Covers a list where every task has passed: the divider then goes after the final
				// row, but only once loading has finished.
				if (!agendaHeaderAdded && progressBar.getVisibility() == View.GONE) {
					if (counter == dataList.size()) {
						agendaItems.addView(lineView);
						agendaHeaderAdded = true;
					}
				}
				// The row carries its task as its tag for the click listener set next.
				itemView.setTag(tareaItem);
				// Listener para abrir la tarea
				itemView.setOnClickListener(new CalendarClickListener(this, 0));

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		dataList.size();
	}

	/**
	 * Called from the month adapter with the touch point. The hidden overlay opens with a circular
	 * reveal centred there, sized to reach half its width and height: a 600 x 800 view gives
	 * hypot(300, 400) = 500. agendaItems is then pointed at the overlay's list and the divider
	 * flag cleared, so showAgendaItems fills the overlay.
	 */
	@Override public void onMoreTasksClicked(ArrayList<TareasModel> tareas,int startx, int starty) {
		ImageView iconClose = findViewById(R.id.ic_close);
		View myView = findViewById(R.id.more_items_view);

		int cx = myView.getWidth() / 2;
		int cy = myView.getHeight() / 2;

		int[] start = new int[2];
		revealCenter = start;

		start[0] = startx;
		start[1] = starty;

		float finalRadius = (float) Math.hypot(cx, cy);
		Animator anim = ViewAnimationUtils.createCircularReveal(myView, revealCenter[0], revealCenter[1], 0, finalRadius);
		// make the view visible and start the animation
		myView.setVisibility(View.VISIBLE);
		iconClose.setVisibility(View.VISIBLE);
		iconClose.setOnClickListener(new CalendarClickListener(this, 3));
		anim.start();
		agendaItems = myView.findViewById(R.id.li_items);
		agendaHeaderAdded = false;
		showAgendaItems(tareas);
	}

	@SuppressWarnings("all")
	public String indexTask(TareasModel tarea) {
		AppDatabase appdatabase = AppDatabase.getInstance(this);
		String codigoCliente = tarea.getIdCliente();
		String read[] = appdatabase.getClienteDatos(codigoCliente, tarea.getEmpresa());
		if (!clientOptions.contains(read[0]) && !read[0].equals(""))
			clientOptions.add(read[0]);
		if (!indexedTaskKeys.contains(tarea.getIdCliente()))
			indexedTaskKeys.add(tarea.getIdCliente());
		clientNames.put(read[0], tarea.getIdCliente());
		String calle = read[1];
		String telefono = read[2];
		// The separator is used only when both street and phone are non-empty. Example: name
		// "Acme", street "Main 5", phone "555" gives "Acme | Main 5 | 555".
		String separador = telefono != null && calle != null && !telefono.isEmpty() && !calle.isEmpty() ? " | " : "";
		String result0 = separador + calle + separador + telefono;
		String utilidad = appdatabase.getAddressDescription(tarea.getIdDomicilio(), tarea.getIdCliente(), tarea.getIdSucursal());
		// A stored address description, when present, replaces the street and phone part: "Acme |
		// <description>".
		String valoretiqueta = read[0] + (!utilidad.equals("") ? " | ".concat(utilidad) : result0);
		tarea.setName(tarea.getTitulo());
		if (tasksByDateAlt.containsKey(valoretiqueta)) {
			boolean exists = false;
			int position = 0;
			for (TareasModel t : tasksByDateAlt.get(valoretiqueta)) {
				if (t.getId().equals(tarea.getId())) {
					exists = true;
					break;
				}
				position++;
			}
			if (exists)
				tasksByDateAlt.get(valoretiqueta).remove(position);
			tasksByDateAlt.get(valoretiqueta).add(tarea);
		} else {
			ArrayList<TareasModel> tasks = new ArrayList<>();
			tasks.add(tarea);
			tasksByDateAlt.put(valoretiqueta, tasks);
		}
		String fecha = tarea.getFecha();
		// The date key is the text before the first space of "yyyy-MM-dd HH:mm:ss", so tasks of
		// one day share a key with loadDayTasks.
		try {
			String[] fechahelper = tarea.getFecha().split(" ");
			fecha = fechahelper[0];
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (tasksByDate.containsKey(fecha)) {
			boolean existstask = false;
			int position = 0;
			for (TareasModel t : tasksByDate.get(fecha)) {
				if (t.getId().equals(tarea.getId())) {
					existstask = true;
					break;
				}
				position++;
			}
			if (existstask)
				tasksByDate.get(fecha).remove(position);
			tasksByDate.get(fecha).add(tarea);
			return valoretiqueta;
		}
		ArrayList<TareasModel> tasks = new ArrayList<>();
		tasks.add(tarea);
		tasksByDate.put(fecha, tasks);
		return valoretiqueta;
	}

	/**
	 * The date label belongs to whichever layout is shown, so it is looked up again here. Tapping
	 * it opens the popup calendar set to currentCalendar. The layout is then shown and its tasks
	 * loaded.
	 */
	public void setupCalendarView(boolean isMonthView) {
		monthYearLabel = (isMonthView ? monthLayout : agendaLayout).findViewById(R.id.txtmesanio);
		monthYearLabel.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View view) {
				calendarPicker.setDate(CalendarActivity.this.currentCalendar.getTimeInMillis());
				datePopup.showAsDropDown(monthYearLabel);
			}
		});

		if (isMonthView){
			showViewMode(1);
			loadViewTasks(true);
		}else{
			showViewMode(2);
			loadViewTasks(false);
		}
	}

	/**
	 * Uses its own numbering: 0 is the WeekView grid, 1 the month layout and 2 the agenda. Any
	 * other value changes nothing.
	 */
	public void showViewMode(int mode) {
		switch (mode) {
			case 0:
				weekView.setVisibility(View.VISIBLE);
				agendaLayout.setVisibility(View.GONE);
				monthLayout.setVisibility(View.GONE);
				break;
			case 1:
				weekView.setVisibility(View.GONE);
				agendaLayout.setVisibility(View.GONE);
				monthLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				weekView.setVisibility(View.GONE);
				agendaLayout.setVisibility(View.VISIBLE);
				monthLayout.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * An empty query does nothing, so clearing the box does not reload from here. The search key
	 * is added once, and datesChanged lets the load be served from the local table within the
	 * fetched range.
	 */
	public void reloadIfQuery() {
		if (!searchQuery.equals("")) {
			if (!activeFilters.contains(KEY_SEARCH_FILTER))
				activeFilters.add(KEY_SEARCH_FILTER);
			datesChanged = true;
			resetLoadState(true);
			new LoadTareasTask().execute();
			searchClosing = false;
		}
	}

	/**
	 * With keepDates, the next load requests exactly the range already fetched, converted back
	 * from "yyyy-MM-dd" to "dd/MM/yyyy". Without it, the caller sets new dates itself, as
	 * onFilterApplied does.
	 */
	public void resetLoadState(boolean keepDates) {
		datesReset = true;
		tasks.clear();
		events.clear();
		if (keepDates) {
			startDate = HelperApp.convertDate(
					apiStart,
					"yyyy-MM-dd",
					"dd/MM/yyyy");
			endDate = HelperApp.convertDate(
					apiEnd,
					"yyyy-MM-dd",
					"dd/MM/yyyy");
			pendingStart = startDate;
			pendingEnd = endDate;
		}
	}

	@SuppressWarnings("all")
	public String buildQueryParams() {
		String queryParams = "?authorization=" + HelperApp.getAuthorization(getApplicationContext())
				+ "&id=" + user.getIdUsuario()
				+ "&inicio=" + (activeFilters.size() == 0 ? 1 : 0)
				+ "&empresa=" + companyCode;

		if (!fromParam.equals("") && !toParam.equals("")) {
			queryParams = queryParams + "&desde=" + fromParam + "&hasta=" + toParam;
		}

		if (activeFilters.contains(KEY_SEARCH_FILTER)) {
			queryParams += "&buscar=" + android.net.Uri.encode(searchQuery) + (exactSearch ? "&exacta=1" : "&exacta=0");
		}

		if (activeFilters.contains(KEY_TYPE_FILTER)) {
			queryParams += "&tipo=" + typeParam;
		}

		if (activeFilters.contains(KEY_CLIENT_FILTER)) {
			queryParams += "&cliente=" + clientParam;
		}

		if (activeFilters.contains(KEY_USER_FILTER)) {
			queryParams += "&usuario=" + userParam;
		}

		if (activeFilters.contains(KEY_PRIORIDAD_FILTER)) {
			queryParams += "&prioridad=" + priorityParam;
		}

		if (activeFilters.contains(KEY_STATE_FILTER)) {
			queryParams += "&estado=" + stateParam;
		}

		if (fromFicha) {
			queryParams += "&cliente=" + clientId;
		}
		return queryParams;
	}

	public void loadDayTasks(boolean getFromDb) {
		updateDateLabel(currentCalendar.get(Calendar.DAY_OF_MONTH), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.YEAR));
		// Builds the key in the form indexTask uses. Calendar months are 0-based, so month index 2
		// and day 5 give "<year>-03-05".
		String dateKey = currentCalendar.get(Calendar.YEAR) + "-" + twoDigitFormat.format(currentCalendar.get(Calendar.MONTH) + 1) + "-" + twoDigitFormat.format(currentCalendar.get(Calendar.DAY_OF_MONTH));

		if (tasksByDate.get(dateKey) != null) {
			tasks = new ArrayList<>(tasksByDate.get(dateKey));
			showAgendaItems(tasks);
			updateFilterStatus();
		} else {
			// A first call (getFromDb false) loads just this day, as "d/M/yyyy". The call from
			// onPostExecute passes true and only empties the list, so a day without tasks does not
			// start another load.
			if (!getFromDb) {
				endDate = startDate = currentCalendar.get(Calendar.DAY_OF_MONTH) + "/" + (currentCalendar.get(Calendar.MONTH) + 1) + "/" + currentCalendar.get(Calendar.YEAR);
				new LoadTareasTask().execute();
			} else {
				agendaItems.removeAllViews();
			}
		}
	}

	public void loadViewTasks(boolean isMonthView) {
		agendaHeaderAdded = false;
		if (isMonthView) {
			updateMonthAdapter(false, true);
		} else {
			loadDayTasks(false);
		}
	}

	/**
	 * The flags choose the step. (false, true) builds a fresh adapter for currentCalendar's month,
	 * sets the range from day 1 to getActualMaximum (28 to 31) and loads. (true, false) runs after
	 * a load and gives the adapter the new map. (false, false) and (true, true) only refresh the
	 * label.
	 */
	public void updateMonthAdapter(boolean getFromDb, boolean refreshHeader) {
		updateDateLabel(currentCalendar.get(Calendar.DAY_OF_MONTH), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.YEAR));
		if (refreshHeader) {
			if (!getFromDb) {
				monthAdapter = new CalendarMonthAdapter(this, displayMetrics, currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.YEAR));
				monthGrid.setAdapter(monthAdapter);
				startDate = 1 + "/" + (currentCalendar.get(Calendar.MONTH) + 1) + "/" + currentCalendar.get(Calendar.YEAR);
				endDate = currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + (currentCalendar.get(Calendar.MONTH) + 1) + "/" + currentCalendar.get(Calendar.YEAR);
				new LoadTareasTask().execute();
			}
		} else {
			if (getFromDb) {
				// onPreExecute can replace tasksByDate with a new map, so the adapter is given the
				// current one after each load.
				monthAdapter.tasksByDate = this.tasksByDate;
				monthAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Agenda mode resets the chosen day to today and scrolls the vertical week strip to today's
	 * entry. If that entry is at or below the last visible one, it scrolls three past it, and on
	 * an error it scrolls to the entry itself. Month mode reloads today's month. The grid modes
	 * move to now and reapply the header format.
	 */
	public void goToToday() {
		if (viewMode == 4) {//por dia listado
			Calendar cal_now = Calendar.getInstance();
			currentCalendar = new GregorianCalendar(cal_now.get(Calendar.YEAR), cal_now.get(Calendar.MONTH), cal_now.get(Calendar.DAY_OF_MONTH));
			VerticalWeekCalendar verticalWeekCalendar = verticalCalendar;
			int day = cal_now.get(Calendar.DAY_OF_MONTH);
			int month = cal_now.get(Calendar.MONTH);
			int year = cal_now.get(Calendar.YEAR);
			int position = -1;

			for (int i = 0; i < verticalWeekCalendar.getAdapter().getItemCount(); i++) {
				if (verticalWeekCalendar.getAdapter().days.get(i).getDay().get(Calendar.DAY_OF_MONTH) != day || verticalWeekCalendar.getAdapter().days.get(i).getDay().get(Calendar.MONTH) != month) {
					continue;
				} else if (verticalWeekCalendar.getAdapter().days.get(i).getDay().get(Calendar.YEAR) == year) {
					position = i;
					try {
						if (verticalWeekCalendar.getLayoutManager().findLastVisibleItemPosition() <= position) {
							verticalWeekCalendar.getLayoutManager().scrollToPosition(position + 3);
						} else {
							verticalWeekCalendar.getLayoutManager().scrollToPosition(position);
						}

					} catch (Exception es) {
						es.printStackTrace();
						verticalWeekCalendar.getLayoutManager().scrollToPosition(position);
					}
					break;
				}
			}
			loadViewTasks(false);
		} else if (viewMode == 5) {
			Calendar cal_now = Calendar.getInstance();
			currentCalendar = new GregorianCalendar(cal_now.get(Calendar.YEAR), cal_now.get(Calendar.MONTH), cal_now.get(Calendar.DAY_OF_MONTH));
			loadViewTasks(true);
		} else {
			weekView.goToDate(
					Calendar.getInstance());
			setDateInterpreter(viewMode == 3);
		}
	}

	@Override
	public void applyFilter(List<String> values, boolean isNot) {
		datesChanged = true;
		resetLoadState(true);
		switch (filterMode) {
			case 1:
				if (!activeFilters.contains(KEY_TYPE_FILTER)) {
					activeFilters.add(KEY_TYPE_FILTER);
				}
				typeFilterItems.clear();
				fabFilterType.setColorNormalResId(R.color.colorPrimary);
				selectedTypes = values;
				typeFilterNot = isNot;
				break;
			case 2:
				if (!activeFilters.contains(KEY_CLIENT_FILTER)) {
					activeFilters.add(KEY_CLIENT_FILTER);
				}
				clientFilterItems.clear();
				fabFilterClient.setColorNormalResId(R.color.colorPrimary);
				selectedClients = values;
				clientFilterNot = isNot;
				break;
			case 3:
				if (!activeFilters.contains(KEY_USER_FILTER)) {
					activeFilters.add(KEY_USER_FILTER);
				}
				userFilterItems.clear();
				fabFilterUser.setColorNormalResId(R.color.colorPrimary);
				selectedUsers = values;
				userFilterNot = isNot;
				break;
			case 4:
				if (!activeFilters.contains(KEY_PRIORIDAD_FILTER)) {
					activeFilters.add(KEY_PRIORIDAD_FILTER);
				}
				priorityFilterItems.clear();
				fabFilterPriority.setColorNormalResId(R.color.colorPrimary);
				selectedPriorities = values;
				priorityFilterNot = isNot;
				break;
			case 5:
				if (!activeFilters.contains(KEY_STATE_FILTER)) {
					activeFilters.add(KEY_STATE_FILTER);
				}
				stateFilterItems.clear();
				fabFilterState.setColorNormalResId(R.color.colorPrimary);
				selectedStates = values;
				stateFilterNot = isNot;
				break;
		}
		reloadTasks();
	}

	@Override
	public boolean onQueryTextChange(String query) {
		if (!querySubmitted) {
			searchQuery = query;
		}
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				// A submitted search skips exactly one reload.
				if (!querySubmitted) reloadIfQuery();
				querySubmitted = false;
			}
		}, 4000L);
		return true;
	}

	/**
	 * The form receives a copy of the tapped task through CommonUtils.sharedValue and the rest
	 * through extras. Request code 1 makes onActivityResult reload when the form returns
	 * RESULT_OK.
	 */
	public void openTaskForm(boolean isFromReport) {
		Intent intent = new Intent(this, TareasActivity.class);
		CommonUtils.sharedValue = new TareasModel(valuehelper);
		intent.putExtra("usuario", user);
		intent.putExtra("cliente",AppDatabase.getInstance(this).getCliente(valuehelper.getIdCliente(), valuehelper.getIdSucursal()));
		intent.putExtra("tipos",typeMap);
		intent.putExtra("fromreporte",isFromReport);
		intent.putExtra("fromCalendar", true);
		intent.putExtra("idd","");
		intent.putParcelableArrayListExtra("estados", taskStates);
		startActivityForResult(intent,1);
	}

	/**
	 * With one key left this acts as "clear all", which restores the default date range. With
	 * more, the key last added is removed and its selection reset. Removing the date key leaves
	 * startDate and endDate empty, so the next load has no date bounds. An empty list does
	 * nothing.
	 */
	public void removeLastFilter(){
		if(activeFilters.size() == 1){
			resetFilters = true;
			clearAllFilters();
			resetFilters = false;
		}else if(activeFilters.size() > 1){
			filterChanged = true;
			resetLoadState(true);
			switch (((String) activeFilters.get(activeFilters.size() - 1))) {
				case KEY_SEARCH_FILTER:
					activeFilters.remove(KEY_SEARCH_FILTER);
					searchQuery = "";
					if(!searchView.isIconified()){
						// setIconified(true) on a SearchView that still holds text only clears the
						// text; the second call then collapses it.
						searchView.setIconified(true);
						searchView.setIconified(true);
					}
					new LoadTareasTask().execute();
					break;
				case KEY_DATE_FILTER:
					activeFilters.remove(KEY_DATE_FILTER);
					startDate = "";
					endDate = "";
					String todayfr = HelperApp.getCurrentDate("dd/MM/yyyy");
					pendingStart = HelperApp.addDays(todayfr,-3);
					pendingEnd = HelperApp.addDays(todayfr,7);
					fabFilterDate.setColorNormalResId(R.color.colorAccent);
					reloadTasks();
					break;
				case KEY_TYPE_FILTER:
					activeFilters.remove(KEY_TYPE_FILTER);
					selectedTypes.clear();
					fabFilterType.setColorNormalResId(R.color.colorAccent);
					reloadTasks();
					break;
				case KEY_CLIENT_FILTER:
					activeFilters.remove(KEY_CLIENT_FILTER);
					clientOptions.clear();
					fabFilterClient.setColorNormalResId(R.color.colorAccent);
					reloadTasks();
					break;
				case KEY_USER_FILTER:
					activeFilters.remove(KEY_USER_FILTER);
					selectedUsers.clear();
					fabFilterUser.setColorNormalResId(R.color.colorAccent);
					reloadTasks();
					break;
				case KEY_PRIORIDAD_FILTER:
					activeFilters.remove(KEY_PRIORIDAD_FILTER);
					selectedPriorities.clear();
					fabFilterPriority.setColorNormalResId(R.color.colorAccent);
					reloadTasks();
					break;
				case KEY_STATE_FILTER:
					activeFilters.remove(KEY_STATE_FILTER);
					selectedStates.clear();
					fabFilterState.setColorNormalResId(R.color.colorAccent);
					reloadTasks();
					break;
			}
		}
	}

	@SuppressLint("RestrictedApi")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			this.filterMenu.close(true);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * These restore the default range after date operations
	 */
	public void resetDateRange() {
		datesReset = false;
		String today = HelperApp.getCurrentDate("dd/MM/yyyy");
		// The default window runs from three days back to seven ahead. apiStart and apiEnd equal
		// the requested bounds, so the range test in doInBackground does not count them and the
		// load goes to the server, unless datesChanged is still set.
		startDate = HelperApp.addDays(today,-3);
		endDate = HelperApp.addDays(today,7);
		pendingStart = startDate;
		pendingEnd = endDate;
		apiStart =  HelperApp.convertDate(pendingStart, "dd/MM/yyyy","yyyy-MM-dd");
		apiEnd =   HelperApp.convertDate(endDate, "dd/MM/yyyy","yyyy-MM-dd");
		events = new ArrayList<>();
		activeFilters.add(KEY_DATE_FILTER);
		new LoadTareasTask().execute();
	}

	public void updateDateLabel(int day, int month, int year) {
		// month is 0-based and indexes the array of full month names: day 5, month 2 gives "5 de
		// <third name> de <year>".
		String monthName = getResources().getStringArray(R.array.agenda_meses_completo)[month];
		String label = day + " de " + monthName + " de " + year;
		monthYearLabel.setText(label);
	}

	@Override
	public void onFilterApplied(ArrayList<Object> dateRange, boolean isHistory) {
		// The dialog supplies the two bounds as its first two items. datesChanged is not set, so
		// the load is local only if both bounds lie inside the fetched range.
		resetLoadState(false);
		startDate = dateRange.get(0).toString();
		endDate = dateRange.get(1).toString();
		pendingStart = startDate;
		pendingEnd = endDate;
		fabFilterDate.setColorNormalResId(R.color.colorPrimary);
		reloadTasks();
	}

	@SuppressWarnings("deprecation")
	public void clearAllFilters() {
		datesChanged = true;
		filterMenu.close(true);
		if (!searchView.isIconified()) {
			searchView.setIconified(true);
			searchView.setIconified(true);
		}
		resetLoadState(true);
		if (resetFilters) {
			activeFilters.clear();
			// The client-id key is restored so the client record stays narrowed to its client.
			if (fromFicha)activeFilters.add(KEY_CLIENTID_FILTER);
			selectedTypes = new ArrayList<>();
			typeFilterNot = false;
			selectedClients = new ArrayList<>();
			clientFilterNot = false;
			selectedUsers = new ArrayList<>();
			userFilterNot = false;
			selectedPriorities = new ArrayList<>();
			priorityFilterNot = false;
			selectedStates = new ArrayList<>();
			stateFilterNot = false;

			fabFilterClient.setColorNormalResId(R.color.colorAccent);
			fabFilterUser.setColorNormalResId(R.color.colorAccent);
			fabFilterType.setColorNormalResId(R.color.colorAccent);
			fabFilterDate.setColorNormalResId(R.color.colorAccent);
			fabFilterPriority.setColorNormalResId(R.color.colorAccent);
			fabFilterState.setColorNormalResId(R.color.colorAccent);

			String today = HelperApp.getCurrentDate("dd/MM/yyyy");

			startDate = pendingStart = HelperApp.addDays(today,-3);
			endDate = pendingEnd = HelperApp.addDays(today,7);

			activeFilters.add(KEY_DATE_FILTER);

			refreshRequested = false;

			weekView.goToDate(Calendar.getInstance());
		} else {
			switch (filterMode) {
				case 1:
					activeFilters.remove(KEY_TYPE_FILTER);
					fabFilterType.setColorNormalResId(R.color.colorAccent);
					break;
				case 2:
					activeFilters.remove(KEY_CLIENT_FILTER);
					fabFilterClient.setColorNormalResId(R.color.colorAccent);
					break;
				case 3:
					activeFilters.remove(KEY_USER_FILTER);
					fabFilterUser.setColorNormalResId(R.color.colorAccent);
					break;
				case 4:
					activeFilters.remove(KEY_PRIORIDAD_FILTER);
					fabFilterPriority.setColorNormalResId(R.color.colorAccent);
					break;
				case 5:
					activeFilters.remove(KEY_STATE_FILTER);
					fabFilterState.setColorNormalResId(R.color.colorAccent);
					break;
			}
		}
		reloadTasks();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the task form (request code 1) forces a server refresh, so
		// saved changes appear.
		if (resultCode == RESULT_OK) {
			if(requestCode == 1){
				refreshRequested  = true;
				new LoadTareasTask().execute();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View v) {
		filterMenu.close(true);
		switch (v.getId()) {
			case R.id.filter:
				String[] options = new String[]{
						getString(R.string.dialog_opcion_fecha_hoy),
						getString(R.string.dialog_opcion_fecha_semana),
						getString(R.string.dialog_opcion_fecha_mes),
						getString(R.string.dialog_opcion_fecha_dias),
						getString(R.string.dialog_opcion_fecha_personalizado)};
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
				builder.setTitle("FILTRO DE FECHAS");
				// CalendarDateOptionListener handles the range options as mode 0 and "QUITAR
				// FILTRO" as mode 1.
				builder.setItems(options, new CalendarDateOptionListener(this, 0));
				builder.setCancelable(false);
				builder.setPositiveButton("SALIR", null);
				builder.setNeutralButton("QUITAR FILTRO", new CalendarDateOptionListener(this, 1));

				AlertDialog dialog = builder.create();
				dialog.setOnShowListener(new NegativeButtonColorizer(dialog));
				dialog.show();
				break;
			case R.id.filter2:
				filterMode = 1;
				if(typeOptions == null)typeOptions = new ArrayList<>();
				FilterListDialogFragment typeDialog = new FilterListDialogFragment();
				typeDialog.setup(DIALOG_SINGLE_LIMIT, DIALOG_TYPE_TITLE, this, typeOptions, new ArrayList<>(selectedTypes), typeFilterNot);
				typeDialog.setCancelable(false);
				typeDialog.show(getFragmentManager(), DIALOG_TYPE_TITLE);
				break;
			case R.id.filter3:
				filterMode = 2;
				if(clientOptions == null)clientOptions = new ArrayList<>();
				FilterListDialogFragment clientDialog = new FilterListDialogFragment();
				clientDialog.setup(DIALOG_SINGLE_LIMIT, DIALOG_CLIENT_TITLE, this, clientOptions, new ArrayList<>(selectedClients), clientFilterNot);
				clientDialog.setCancelable(false);
				clientDialog.show(getFragmentManager(), DIALOG_CLIENT_TITLE);
				break;
			case R.id.filter4:
				resetFilters = true;
				clearAllFilters();
				resetFilters = false;
				break;
			case R.id.filter5:
				filterMode = 3;
				if(userOptions == null)userOptions = new ArrayList<>();

				FilterListDialogFragment userDialog = new FilterListDialogFragment();
				userDialog.setup(DIALOG_SINGLE_LIMIT, DIALOG_USER_TITLE, this, userOptions, new ArrayList<>(selectedUsers), userFilterNot);
				userDialog.setCancelable(false);
				userDialog.show(getFragmentManager(), DIALOG_USER_TITLE);
				break;
			case R.id.filter6:
				removeLastFilter();
				break;
			case R.id.filter7:
				filterMode = 4;
				if(priorityOptions == null)priorityOptions = new ArrayList<>();
				FilterListDialogFragment priorityDialog = new FilterListDialogFragment();
				priorityDialog.setup(DIALOG_SINGLE_LIMIT, DIALOG_PRIORITY_TITLE, this, priorityOptions, new ArrayList<>(selectedPriorities), priorityFilterNot);
				priorityDialog.setCancelable(false);
				priorityDialog.show(getFragmentManager(), DIALOG_PRIORITY_TITLE);
				break;
			case R.id.filter8:
				filterMode = 5;
				if(stateOptions == null)stateOptions = new ArrayList<>();
				FilterListDialogFragment stateDialog = new FilterListDialogFragment();
				stateDialog.setup(DIALOG_SINGLE_LIMIT, DIALOG_STATE_TITLE, this, stateOptions, new ArrayList<>(selectedStates), stateFilterNot);
				stateDialog.setCancelable(false);
				stateDialog.show(getFragmentManager(), DIALOG_STATE_TITLE);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(" ");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
		// The back arrow first closes an open search, dropping its key and reloading. Only when
		// the search is closed does it finish the activity.
		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override public void onClick(View view) {
				if (searchView != null && !searchView.isIconified()) {
					searchClosing = true;
					searchView.clearFocus();
					searchView.setIconified(true);
					searchView.setIconified(true);
					activeFilters.remove(KEY_SEARCH_FILTER);
					searchQuery = "";
					new LoadTareasTask().execute();
				}else finish();
			}
		});
		// The screen metrics size the month grid to the full width and are passed to each
		// CalendarMonthAdapter.
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		View popupListLayout = LayoutInflater.from(CalendarActivity.this).inflate(R.layout.popup_calendar, null);
		datePopup = new PopupWindow();
		datePopup.setContentView(popupListLayout);
		datePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		datePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		datePopup.setOutsideTouchable(true);
		datePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popuplist_background));
		calendarPicker = popupListLayout.findViewById(R.id.calendarView);
		// Days picked in the popup calendar go to CalendarDateChangeListener.
		calendarPicker.setOnDateChangeListener(new CalendarDateChangeListener(this));
		Calendar cal_now = Calendar.getInstance();
		int year = cal_now.get(Calendar.YEAR);
		int month = cal_now.get(Calendar.MONTH);
		int day = cal_now.get(Calendar.DAY_OF_MONTH);
		currentCalendar = new GregorianCalendar(year, month, day);
		VerticalWeekCalendar verticalWeekCalendar = new VerticalWeekCalendar.Builder()
				.setView(R.id.verticalCalendar)
				.init(this);
		verticalCalendar = verticalWeekCalendar;
		verticalCalendar.setOnDateClickListener(new CalendarListener(this));
		verticalCalendar.setDateWatcher(new com.verticalweekcalendar.interfaces.DateWatcher() {
			@Override public int getStateForDate(int year, int month, int day) {
				// The chosen day shows as selected, today as today, any other day as plain.
				GregorianCalendar date = new GregorianCalendar(year, month, day);
				if (date.compareTo(currentCalendar) == 0) return com.verticalweekcalendar.model.CalendarDay.SELECTED;
				Calendar now = Calendar.getInstance();
				if (now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) == month && now.get(Calendar.DAY_OF_MONTH) == day)
					return com.verticalweekcalendar.model.CalendarDay.TODAY;
				return com.verticalweekcalendar.model.CalendarDay.DEFAULT;
			}
		});
		agendaLayout = findViewById(R.id.agenda);
		monthLayout = findViewById(R.id.month_v);
		// The grid views' date label until the agenda or month view points it at its own.
		monthYearLabel = agendaLayout.findViewById(R.id.txtmesanio);
		agendaLayout.setVisibility(View.GONE);
		monthLayout.setVisibility(View.GONE);
		agendaItems = findViewById(R.id.li_items);
		monthAdapter = new CalendarMonthAdapter(this, displayMetrics, currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.YEAR));

		// The grid modes (day, week, three-day) named by allowedModes.
		allowedModes.add(1);
		allowedModes.add(3);
		allowedModes.add(2);

		GridView gridView = monthLayout.findViewById(R.id.gridview);
		monthGrid = gridView;
		ViewGroup.LayoutParams lp = gridView.getLayoutParams();
		lp.width = displayMetrics.widthPixels;
		monthGrid.setLayoutParams(lp);
		monthGrid.setAdapter(monthAdapter);
		// The intent must carry "usuario"; companyCode and the permission checks below read from
		// it.
		user = getIntent().getParcelableExtra("usuario");
		clientId = getIntent().getStringExtra("CLI") == null ? "" : getIntent().getStringExtra("CLI");
		fromFicha = getIntent().getBooleanExtra("fromFicha", false);
		removeLastLabel = findViewById(R.id.quitaultimo);
		clearFiltersLabel = findViewById(R.id.quitarfiltros);
		statusLabel = findViewById(R.id.estado);
		progressBar = findViewById(R.id.indicator);
		companyCode = user.getPermisos().codigoempresa;
		// An empty setting keeps defaultView at 2.
		String viewModeConfig = AppDatabase.getInstance(this).getConfigValue("CALENDARDEFAULTVIEW", companyCode);
		if (!viewModeConfig.equals(""))
			defaultView = Integer.parseInt(viewModeConfig);
		typeMap = new HashMap<>();
		// Column 0 holds the type id and "nombre" its name. The add button is shown only when at
		// least one type exists.
		Cursor typeCursor = AppDatabase.getInstance(this).getTiposTarea(companyCode, "1");
		if (typeCursor != null && typeCursor.moveToFirst()) {
			do {
				typeMap.put(typeCursor.getString(0), typeCursor.getString(typeCursor.getColumnIndex("nombre")));
			} while (typeCursor.moveToNext());
		}
		if (typeMap.size() > 0) {
			this.findViewById(R.id.btn_add).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.btn_add).setVisibility(View.GONE);
		}
		this.findViewById(R.id.btn_add).setOnClickListener(new CalendarClickListener(this, 1));
		filterMenu = findViewById(R.id.action_menu);
		filterMenu.setClosedOnTouchOutside(true);
		findViewById(R.id.sort_alphabetic).setVisibility(View.GONE);
		findViewById(R.id.sort_alphabeticDesc).setVisibility(View.GONE);
		findViewById(R.id.sort_numeric).setVisibility(View.GONE);
		findViewById(R.id.sort_numericDesc).setVisibility(View.GONE);
		findViewById(R.id.filter_stock).setVisibility(View.GONE);
		// The priority and state buttons hidden here are made visible again further down, where
		// their listeners are set.
		findViewById(R.id.filter7).setVisibility(View.GONE);
		findViewById(R.id.filter8).setVisibility(View.GONE);
		fabFilterDate = findViewById(R.id.filter);
		fabFilterType = findViewById(R.id.filter2);
		fabFilterClient = findViewById(R.id.filter3);
		fabFilterUser = findViewById(R.id.filter5);
		fabFilterAll = findViewById(R.id.filter4);
		fabFilterPriority = findViewById(R.id.filter7);//filtro por prioridad
		fabFilterState = findViewById(R.id.filter8);//filtro por estado
		fabRemoveLast = findViewById(R.id.filter6);
		fabRemoveLast.setVisibility(View.GONE);
		//estado
		statusLabel.setOnClickListener(new CalendarFilterClickListener(this, 0));
		// Only super users get the user filter. A server reply without users hides it again during
		// a load.
		if (!user.isSuperUser()) {
			fabFilterUser.setVisibility(View.GONE);
		} else {
			fabFilterUser.setVisibility(View.VISIBLE);
			fabFilterUser.setLabelText("Filtrar por usuario");
			fabFilterUser.setOnClickListener(this);
		}
		fabFilterDate.setVisibility(View.VISIBLE);
		fabFilterType.setVisibility(View.VISIBLE);
		if (!fromFicha)fabFilterClient.setVisibility(View.VISIBLE);
		fabFilterPriority.setVisibility(View.VISIBLE);
		fabFilterState.setVisibility(View.VISIBLE);//estado

		fabFilterDate.setOnClickListener(this);
		fabFilterType.setOnClickListener(this);
		fabFilterClient.setOnClickListener(this);
		fabFilterAll.setOnClickListener(this);
		fabRemoveLast.setOnClickListener(this);
		fabFilterPriority.setOnClickListener(this);
		fabFilterState.setOnClickListener(this);

		fabFilterDate.setLabelText("Filtrar por fecha");
		fabFilterType.setLabelText("Filtrar por tipo");
		fabFilterClient.setLabelText("Filtrar por cliente");
		fabFilterPriority.setLabelText("Filtrar por prioridad");
		fabFilterState.setLabelText("Filtrar por estado");

		clearFiltersLabel.setOnClickListener(new CalendarClickListener(this, 2));
		removeLastLabel.setOnClickListener(new CalendarFilterClickListener(this, 1));
		weekView = findViewById(R.id.weekView);
		weekView.setOnEventClickListener(this);
		weekView.setMonthChangeListener(this);
		weekView.setEventLongPressListener(this);
		weekView.setEmptyViewLongPressListener(this);
		weekView.setScrollListener(this);
		setDateInterpreter(false);
		weekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
		weekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		weekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
		tasksByDateAlt = new HashMap<>();
		tasksByDate = new HashMap<>();
		activeFilters = new ArrayList<>();
		new ArrayList<>();
		new ArrayList<>();
		tasks = new ArrayList<>();
		new ArrayList<>();
		searchQuery = "";
		searchClosing = false;
		filterChanged = false;
		resetFilters = false;
		startDate = "";
		endDate = "";
		clientOptions = new ArrayList<>();
		userOptions = new ArrayList<>();
		// A fixed list from resources. A priority is sent as its 1-based position, so the second
		// entry becomes "2" and a name not in the list becomes "0".
		priorityOptions = Arrays.asList(getResources().getStringArray(R.array.tareas_prioridad));
		selectedTypes = new ArrayList<>();
		selectedClients = new ArrayList<>();
		selectedUsers = new ArrayList<>();
		selectedPriorities = new ArrayList<>();
		selectedStates = new ArrayList<>();
		typeFilterItems = new ArrayList<>();
		clientFilterItems = new ArrayList<>();
		userFilterItems = new ArrayList<>();
		priorityFilterItems = new ArrayList<>();
		stateFilterItems = new ArrayList<>();
		typeFilterNot = false;
		priorityFilterNot = false;
		stateFilterNot = false;
		clientFilterNot = false;
		userFilterNot = false;
		filterMode = 0;
		clientNames = new HashMap<>();
		userNames = new HashMap<>();
		typeNames = new HashMap<>();
		tasksById = new HashMap<>();
		tasksByDay = new HashMap<>();
		taskStates = new ArrayList<>();
		startHour = 0;
		endHour = 23;
		datesChanged = false;
		// Added before the date key, so the client-id key comes first in activeFilters.
		if (fromFicha) {
			activeFilters.add(KEY_CLIENTID_FILTER);
		}
		try {
			// endHour is one past the configured last hour: settings 8 and 18 give 8 and 19. If
			// the start fails to parse, the end is not read and both defaults stay.
			startHour = Integer.parseInt(AppDatabase.getInstance(this).getConfigValue("CALHORAINICIO", companyCode));
			endHour = Integer.parseInt(AppDatabase.getInstance(this).getConfigValue("CALHORAFIN", companyCode)) + 1;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// WeekView 1.2.6 always draws the whole day; startHour places the first visible hour when
		// tasks load (goToHour), and endHour is kept for the agenda.
		filterMenu.setOnMenuToggleListener(new CalendarListener(this));
		datesReset = false;
		String todayeix = HelperApp.getCurrentDate("dd/MM/yyyy");
		startDate = HelperApp.addDays(todayeix,-3);
		endDate = HelperApp.addDays(todayeix,7);
		pendingStart = startDate;
		pendingEnd = endDate;
		apiStart = HelperApp.convertDate(pendingStart, "dd/MM/yyyy","yyyy-MM-dd");
		apiEnd =   HelperApp.convertDate(endDate, "dd/MM/yyyy","yyyy-MM-dd");
		events = new ArrayList<>();
		activeFilters.add(KEY_DATE_FILTER);
		// Makes the first load hit the server, rebuild the indexes, show the default-range toast
		// and move the grid to today.
		refreshRequested = true;

		// A screen opened from a client record always starts in the agenda for today.
		if(fromFicha){
			new LoadTareasTask().execute();
			viewMode = 4;
			monthYearLabel = agendaLayout.findViewById(R.id.txtmesanio);
			setupCalendarView(false);
		}else{
			switch (defaultView) {
				case 1:
					showViewMode(0);
					setDateInterpreter(false);
					viewMode = 1;
					weekView.setNumberOfVisibleDays(1);
					weekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
					weekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
					weekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
					break;
				case 2:
				default:
					new LoadTareasTask().execute();
					break;
				case 3:
					showViewMode(0);
					setDateInterpreter(true);
					viewMode = 3;
					weekView.setNumberOfVisibleDays(7);
					this.visibleDaysCount = 7;
					weekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
					weekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
					weekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics()));
					break;
				case 4:
					viewMode = 4;
					monthYearLabel = agendaLayout.findViewById(R.id.txtmesanio);
					setupCalendarView(false);
					break;
				case 5:
					viewMode = 5;
					monthYearLabel = monthLayout.findViewById(R.id.txtmesanio);
					setupCalendarView(true);
					break;
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_calendar, menu);
		filterMenuItem = menu.findItem(R.id.action_filtro);
		// The list may load before the menu exists: the icon shows the filters then.
		filterMenuItem.setIcon(ContextCompat.getDrawable(this, activeFilters.size() > 0 ? R.mipmap.ic_action_filter_active : R.mipmap.ic_action_filter));
		searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		if (searchView != null) {
			// search_button is the AppCompat SearchView's own icon view; its image is replaced.
			ImageView searchImage = searchView.findViewById(R.id.search_button);
			searchImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(new CalendarListener(this));
		}
		MenuItem actionView = menu.findItem(R.id.action_today);
		// The action view swallows taps on the menu item, so its clicks are forwarded to
		// onOptionsItemSelected.
		actionView.getActionView().setOnClickListener(new OnClickListener() {
			@Override public void onClick(View view) {
				onOptionsItemSelected(actionView);
			}
		});
		if(fromFicha){
			menu.findItem(R.id.action_agenda).setChecked(true);
		}else{
			switch (defaultView) {
				case 1:
					menu.findItem(R.id.action_day_view).setChecked(true);
					break;
				case 2:
				default:
					break;
				case 3:
					menu.findItem(R.id.action_week_view).setChecked(true);
					break;
				case 4:
					menu.findItem(R.id.action_agenda).setChecked(true);
					break;
				case 5:
					menu.findItem(R.id.action_mounth).setChecked(true);
					break;
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each grid switch first reloads the default window through resetDateRange and then sets
		// the day count and text sizes. Agenda and month set up their own layout. Info hands the
		// current query string to the detail screen, and "filtros" is true when the status label
		// mentions filters. Sync forces a server refresh.
		int id = item.getItemId();
		switch (id) {
			case R.id.action_today:
				goToToday();
				return true;
			case R.id.action_day_view:
				if (viewMode != 1) {
					resetDateRange();
					showViewMode(0);
					setDateInterpreter(false);
					item.setChecked(!item.isChecked());
					viewMode = 1;
					weekView.setNumberOfVisibleDays(1);
					this.visibleDaysCount = 3;
					weekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
					weekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
					weekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
				}
				return true;
			case R.id.action_three_day_view:
				if (viewMode != 2) {
					resetDateRange();
					showViewMode(0);
					setDateInterpreter(false);
					item.setChecked(!item.isChecked());
					viewMode = 2;
					weekView.setNumberOfVisibleDays(3);
					this.visibleDaysCount = 3;
					weekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
					weekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
					weekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
				}
				return true;
			case R.id.action_week_view:
				if (viewMode != 3) {
					resetDateRange();
					showViewMode(0);
					setDateInterpreter(true);
					item.setChecked(!item.isChecked());
					viewMode = 3;
					weekView.setNumberOfVisibleDays(7);
					this.visibleDaysCount = 7;
					weekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
					weekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
					weekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics()));
				}
				return true;
			case R.id.action_agenda:
				if (viewMode != 4) {
					viewMode = 4;
					item.setChecked(!item.isChecked());
					setupCalendarView(false);
				}
				break;
			case R.id.action_mounth:
				if (viewMode != 5) {
					viewMode = 5;
					item.setChecked(!item.isChecked());
					setupCalendarView(true);
				}
				break;
			case R.id.action_info:
				Intent intent = new Intent(this, HtmlDetalle.class);
				intent.putExtra("id","");
				intent.putExtra("filename", "Informacion_tareas_" + HelperApp.getCurrentDate("yyyyMMddHHmmss")+".pdf");
				intent.putExtra("endpoint", "get/tareas/info");
				intent.putExtra("titulo", "Información");
				intent.putExtra("params", buildQueryParams());
				intent.putExtra("filtros",statusLabel.getText().toString().contains("Filtros")?true:false);
				intent.putExtra("usuario",user);
				startActivity(intent);
				return true;
			case R.id.action_map:
				Intent goMaps = new Intent(this, MultiMapTareasActivity.class);
				goMaps.putExtra("usuario",user);
				goMaps.putExtra("empresa",companyCode);
				goMaps.putStringArrayListExtra("cliente", indexedTaskKeys);
				// The map screen receives the current tasks through the shared value rather than
				// an extra.
				CommonUtils.sharedValue = tasks;
				goMaps.putExtra("tipos",typeMap);
				goMaps.putParcelableArrayListExtra("estados", taskStates);
				startActivity(goMaps);
				break;
			case R.id.action_share:
				String [] opciones = {"Compartir", "Imprimir"};
				AlertDialog.Builder builder2 = new AlertDialog.Builder(CalendarActivity.this);
				builder2.setCustomTitle(HelperApp.createDialogTitle(this, null,false,false));
				builder2.setAdapter(HelperApp.createAdapter(this, HelperApp.toSpinnerItems(this, opciones),25),new ShareOrPrintClickListener(this, opciones));
				builder2.create().show();

				break;
			case R.id.action_sinc:
				refreshRequested = true;
				new LoadTareasTask().execute();
				break;
			case R.id.action_filtro:
				filterMenu.setVisibility(View.VISIBLE);
				filterMenu.open(true);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	public void reloadTasks() {
		new LoadTareasTask().execute();
	}

	/**
	 * One load. onPreExecute, onProgressUpdate and onPostExecute run on the main thread, and
	 * doInBackground runs on a worker. All of them read and write the activity's fields directly,
	 * and each task found is handed from the worker to onProgressUpdate through publishProgress.
	 */
	public final class LoadTareasTask extends AsyncTask<Void, Object, Void> {

		public ProgressWaitDialog progressDialog;
		public Object[] infoInsert;
		public String datetime;

		@Override
		protected void onPreExecute() {
			weekView.stopNestedScroll();
			// The indexes are rebuilt on a refresh, or in agenda or month mode when a filter other
			// than the date key is active or the date key is missing. Otherwise they build up
			// across loads, relying on indexTask to replace tasks with the same id. For example,
			// days already loaded in the agenda stay cached for loadDayTasks.
			if (refreshRequested || ((viewMode == 4 || viewMode == 5) && (!activeFilters.contains(KEY_DATE_FILTER) || activeFilters.size() > 1))) {
				clientOptions = new ArrayList<>();
				clientNames = new HashMap<>();
				tasksByDateAlt = new HashMap<>();
				tasksByDate = new HashMap<>();
				indexedTaskKeys = new ArrayList<>();
				events = new ArrayList<>();
			}
			// One prepared insert statement and one timestamp serve every row stored by this load.
			infoInsert = HelperApp.prepareInsertStatement(AppDatabase.getInstance(CalendarActivity.this), "tareas");
			datetime = AppDatabase.currentDateTime();

			progressDialog  = new ProgressWaitDialog(CalendarActivity.this, getString(R.string.cargando_informacion) ,false);
			progressDialog.show();

			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A new list per load, so containsTask skips only duplicates within this load.
			tasks = new ArrayList<>();
			taskCount = 0;
			AppDatabase appdatabase = AppDatabase.getInstance(CalendarActivity.this);
			// Type and state options are loaded only when no filter key is active.
			if (activeFilters.size() == 0) {
				Object[] dataO =  appdatabase.getTiposTarea(companyCode);
				typeOptions = (List<String>) dataO[0];
				typeNames = (HashMap<String, String>) dataO[1];
				//estado
				dataO = appdatabase.getEstadosTarea(companyCode);
				stateOptions = (List<String>) dataO[0];
				taskStates = (ArrayList<TareasEstadosModel>) dataO[1];
			}
			exactSearch = false;
			fromParam = "";
			toParam = "";
			typeParam = "";
			clientParam = "";
			userParam = "";
			priorityParam = "";
			stateParam = "";
			localOnly = false;
			if (!startDate.equals("") || !endDate.equals("")) {
				// The text after the first space is dropped. A "/" marks "dd/MM/yyyy" input, which
				// is converted to the "yyyy-MM-dd" form of the fetched range.
				fromParam = startDate.split(" ")[0];
				toParam = endDate.split(" ")[0];

				if (fromParam.contains("/")) {
					fromParam = HelperApp.convertDate(fromParam, "dd/MM/yyyy","yyyy-MM-dd");
					toParam =  HelperApp.convertDate(toParam, "dd/MM/yyyy","yyyy-MM-dd");
				}
				try {
					boolean fromRAnge =  HelperApp.isDateInRange(apiStart, apiEnd, fromParam);
					boolean toRAnge =  HelperApp.isDateInRange(apiStart, apiEnd,toParam);
					// Each bound is tested on its own, and the load is local only when both count.
					// A bound counts when no refresh is pending and either the dates were just
					// reset or the bound differs from the fetched one but lies inside it.
					// Otherwise a bound outside the fetched range becomes its bound, so the range
					// never takes in days that were not fetched. Example: with days 10 to 20
					// fetched, a request for 12 to 15 is served locally. A request for 5 to 25
					// widens the fetched range to 5 to 25, and one for 25 to 30 makes it 25 to 30;
					// both ask the server.
					if(!refreshRequested && (datesChanged || (!fromParam.equals(apiStart) && fromRAnge))) {
						localOnly = true;
					}else{
						apiStart = fromRAnge ? apiStart : fromParam;
					}if(localOnly && !refreshRequested && (datesChanged || (!toParam.equals(apiEnd) && toRAnge))) {
						localOnly = true;
					}else{
						localOnly = false;
						apiEnd = toRAnge ? apiEnd : toParam;
					}
					// datesChanged is used up by one load. In agenda mode the server is asked
					// whenever it can be reached.
					datesChanged = false;
					if (viewMode == 4) localOnly = false;
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// Each filter is built twice: as a comma list for the server and as a value list that
			// buildInList turns into local SQL.
			List<String> typeValues = new ArrayList<>();
			List<String> clientValues = new ArrayList<>();
			List<String> userValues = new ArrayList<>();
			List<String> priorityValues = new ArrayList<>();
			List<String> stateValues = new ArrayList<>();
			for (final String filtro : (ArrayList<String>) activeFilters) {
				switch (filtro) {
					case KEY_TYPE_FILTER:
						if (selectedTypes.size() > 0) {
							String value = "";
							for (String s : selectedTypes) {
								typeValues.add(String.valueOf(HelperApp.getKeyForValue(s, typeNames)));
								value = value + HelperApp.getKeyForValue(s, typeNames) + ",";
							}
							typeParam = value.substring(0, value.length() - 1);
						}
						break;
					case KEY_CLIENT_FILTER:
						if (selectedClients.size() > 0) {
							String value = "";
							for (String s : selectedClients) {
								clientValues.add(clientNames.get(s));
								// Client ids are quoted for the server: ids 12 and 7 give
								// "'12','7'".
								value = value + "'" + clientNames.get(s) + "',";
							}
							clientParam = value.substring(0, value.length() - 1);
						}
						break;
					case KEY_USER_FILTER:
						if (selectedUsers.size() > 0) {
							String value = "";
							for (String s : selectedUsers) {
								userValues.add(userNames.get(s));
								value += userNames.get(s) + ",";
							}
							userParam = value.substring(0, value.length() - 1);
						}
						break;
					case KEY_PRIORIDAD_FILTER:
						if (selectedPriorities.size() > 0) {
							String value = "";
							for (String s : selectedPriorities) {
								priorityValues.add(String.valueOf(priorityOptions.indexOf(s) + 1));
								value += (priorityOptions.indexOf(s) + 1) + ",";
							}
							priorityParam = value.substring(0, value.length() - 1);
						}
						break;
					//filtro por estado
					case KEY_STATE_FILTER:
						if(selectedStates.size()>0){
							String value = "";
							for (String s : selectedStates){
								String iitem = "";
								// A state name with no match in taskStates is sent as "".
								for (TareasEstadosModel tem : taskStates){
									if(tem.getNombre().equals(s)){
										iitem = tem.getId();
										break;
									}
								}
								stateValues.add(iitem);
								value += iitem + ",";
							}
							stateParam = value.substring(0, value.length() - 1);
						}
						break;
					case KEY_SEARCH_FILTER:
						// The exact-match switch is read from the "Busqueda" preferences.
						exactSearch = getSharedPreferences("Busqueda", Context.MODE_PRIVATE).getBoolean("switch", false);
						break;
				}
			}
			if (HelperApp.isOnline(CalendarActivity.this, true) && (!localOnly || forceFetch)) {
				String rpta = "";
				Context context = getApplicationContext();
				try {
					// The server base comes from column 3 of the SERVER row. If the lookup throws,
					// the literal shown is used as the base instead.
					Cursor cursor = AppDatabase.getInstance(context).getAppMaster("SERVER");
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						rpta =  cursor.getString(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					rpta = "ocupado";
				}
				String direccion = rpta + "/apph/get/tareas" + buildQueryParams();
				String wsresponse = HelperApp.readResponse(HelperApp.setMethod(HelperApp.openConnection(HelperApp.prepareUrl(CalendarActivity.this.getApplicationContext(), direccion)), "POST"));
				JSONArray data = new JSONArray();
				// An empty or unparsable reply leaves data empty, so tasks stays empty and the
				// local query below runs.
				if (!wsresponse.isEmpty()) {
					try {
						JSONObject jsonObject = new JSONObject(wsresponse);
						data = jsonObject.getJSONArray("tareas");
						JSONArray dataUsr = new JSONArray();
						if (jsonObject.has("usuarios"))
							dataUsr = jsonObject.getJSONArray("usuarios");
						// A reply without users empties the user options and hides the user filter
						// button, on the main thread.
						if (dataUsr.length() == 0) {
							userOptions = new ArrayList<>();
							runOnUiThread(() -> fabFilterUser.setVisibility(View.GONE));
						} else {
							Object[] dataO = HelperApp.parseCodeMap(dataUsr, "codigo", userNames, userOptions);
							userNames = (HashMap<String, String>) dataO[0];
							userOptions =  (List<String>) dataO[1];
						}
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
				}
				if (data.length() != 0) {
					int length = data.length();
					for (int i = 0; i < length; i++) {
						try {
							final JSONObject tareaJson = new JSONObject(data.getString(i));
							Gson gson = new Gson();
							TareasModel tarea = gson.fromJson(tareaJson.toString(), TareasModel.class);
							// Each new task is stored as its raw JSON row, indexed and published
							// as label, task, total count and 1-based position. onProgressUpdate
							// reads the arguments in that order.
							if (!containsTask(CalendarActivity.this, tarea)) {
								tasks.add(tarea);
								AppDatabase.getInstance(CalendarActivity.this).insertRow(tareaJson.getString("id"),data.getString(i), "tareas", (SQLiteStatement) infoInsert[0], tareaJson, datetime);
								tasksById.put(tarea.getId(), tarea);
								String index = indexTask(tarea);
								taskCount++;
								publishProgress(index, tarea, length, i + 1);
							}
						} catch (JSONException e4) {
							e4.printStackTrace();
						}
					}
				}
			}
			// The local table is queried when the load is local-only, and also whenever the server
			// part produced no task (offline, empty or failed reply).
			if ((localOnly && !forceFetch) || tasks.size() == 0) {
				boolean clientQuoted = true;
				// From a client record the client id is passed unquoted, so a numeric id is
				// written into the SQL as is.
				if (fromFicha) {
					clientParam = clientId;
					clientValues = Collections.singletonList(clientId);
					clientQuoted = false;
				}
				AppDatabase dbr = AppDatabase.getInstance(CalendarActivity.this);
				ArrayList<String> queryArgs = new ArrayList<>();
				// Every value goes through buildInList or a "?" bound in queryArgs.
				String query = "SELECT * FROM tareas WHERE empresa=" + buildInList(Collections.singletonList(companyCode), queryArgs, false);
				String exactSearchValue = "";
				if (!searchQuery.equals("")) {
					// El texto buscado se pasa como parámetro de la consulta
					exactSearchValue = " AND detalle like ?";
					// The exact setting binds the text as typed for LIKE; otherwise it is wrapped
					// in % on both sides.
					queryArgs.add(exactSearch ? searchQuery : "%" + searchQuery + "%");
				}
				String dates = "";
				if (!fromParam.equals("") && !toParam.equals("")) {
					// date() compares calendar days, and BETWEEN includes both ends.
					dates = " AND (date(fecha) between date(?) AND date(?))";
					queryArgs.add(fromParam);
					queryArgs.add(toParam);
				}
				String client = clientParam.equals("") ? "" : " AND cliente IN (" + buildInList(clientValues, queryArgs, clientQuoted) + ")";
				String user = userParam.equals("") ? "" : " AND usuario IN (" + buildInList(userValues, queryArgs, false) + ")";
				String types = typeParam.equals("") ? "" : " AND tipo IN (" + buildInList(typeValues, queryArgs, false) + ")";
				String priorities = priorityParam.equals("") ? "" : " AND prioridad IN (" + buildInList(priorityValues, queryArgs, false) + ")";
				String states = stateParam.equals("") ? "" : " AND estado IN (" + buildInList(stateValues, queryArgs, false) + ")";
				// The fragments are joined in the same order their arguments were added to
				// queryArgs (company, search, dates, client, user, type, priority, state). Each
				// "?" is matched to its value by position, so that order must be kept.
				query = query + exactSearchValue + dates + client + user +  types + priorities + states;
				Cursor data = dbr.getReadableDatabase().rawQuery(query, queryArgs.toArray(new String[0]));
				if (data!=null && data.moveToFirst()) {
					int i = 0;
					do {
						Gson gson = new Gson();
						// Column 1 of a tareas row holds the task's JSON.
						TareasModel tarea = gson.fromJson(data.getString(1), TareasModel.class);
						if (!containsTask(CalendarActivity.this, tarea)) {
							tasks.add(tarea);
							tasksById.put(tarea.getId(), tarea);
							String index = indexTask(tarea);
							// Local rows report a 0-based position, unlike the 1-based one from
							// the server loop.
							publishProgress(index, tarea, data.getCount(), i);
							i++;
							taskCount++;
						}
					} while (data.moveToNext());
				}
			}
			forceFetch = false;
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// The activity may be gone by the time the load ends; nothing is touched then.
			if (isDestroyed()) return;
			if (searchView != null) {
				searchView.setQuery("", false);
				searchView.clearFocus();
			}
			if (refreshRequested) {
				String filterNotice = "Filtros Activos.";
				String suffix = " Podrá quitar ese filtro y aplicar otros.";
				if (!fromFicha && defaultView != 4) {
					filterNotice += defaultView == 5
							? " Se muestran por defecto las tareas del mes que trascurrimos."
							: " Se muestran por defecto las tareas de 3 días atras y 7 dias adelante.";
				} else {
					filterNotice += " Se muestran por defecto las tareas del día en formato agenda.";
				}
				Toast.makeText(CalendarActivity.this, filterNotice + suffix, Toast.LENGTH_LONG).show();
			}
			if (tasks.size() != 0 && allowedModes.contains(viewMode)) {
				try {
					for (int i = 0; i < tasks.size(); i++) {
						if ((tasks.get(i).getFecha().substring(0, 10)).equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()).toString()) && (tasks.get(i).getEnable().equals("1"))) {
							// Scrolls to the hour of the first enabled task dated today. The loop
							// looks for that hour among startHour to endHour - 1. With hours 8 to
							// 19, a task at 14 finds offset 6 and goes to hour 14, while a task at
							// 6 finds none and goes to hour 8.
							double targetHour = Double.parseDouble(tasks.get(i).getFecha().substring(11, 13));
							double scrollPosition = 0.0;
							int startingHour = endHour - startHour;
							for (int j2 = 0; j2 < startingHour; j2++) {
								if (Double.parseDouble(String.valueOf(startHour + j2)) == targetHour) {
									scrollPosition = Double.parseDouble(String.valueOf(j2));
									break;
								}
							}
							weekView.goToHour(startHour + scrollPosition);
							break;
						}
					}
					setDateInterpreter(viewMode == 3);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				setDateInterpreter(viewMode == 3);
			}
			// A refresh, or the week grid after resetDateRange, jumps to today; both flags are
			// cleared here so they act once.
			if (refreshRequested || (datesReset && viewMode == 3)) {
				weekView.goToDate(Calendar.getInstance());
				refreshRequested = false;
				datesReset = false;
			}
			updateFilterStatus();

			if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
			progressBar.setVisibility(View.GONE);
			progressBar.setProgress(0);
			// The grid modes redraw the WeekView. The agenda shows the chosen day from tasksByDate
			// without starting another load. The month view gives the new map to its adapter.
			switch (viewMode) {
				default:
					weekView.notifyDatasetChanged();
					weekView.invalidate();
					break;
				case 4:
					loadDayTasks(true);
					break;
				case 5:
					updateMonthAdapter(true, false);
					break;
			}
		}

		@Override
		public void onProgressUpdate(Object... arguments) {
			String labelT = (String) arguments[0];
			TareasModel tarea = (TareasModel) arguments[1];
			WeekViewEvent eventoC;
			DateFormat eventoFormatC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			List<TareasModel> tasks = tasksByDateAlt.get(labelT);
			if (labelT.contains("%")) {
				String dateAsKey = labelT.split("%")[1];
			}
			// A newer load's onPreExecute may have replaced tasksByDateAlt since this task was
			// filed, so its label can be missing here.
			if (tasks != null && tasks.size() > 1) {
				tasks.size();
			}
			try {
				Calendar calFecha = Calendar.getInstance();
				calFecha.setTime(eventoFormatC.parse(tarea.getFecha()));
				String hours = tarea.getDuracion();
				String minutes;
				if (hours.contains(".")) {
					int endOfHours = hours.indexOf(".");
					String hoursPart = hours.substring(0, endOfHours);
					minutes = hours.substring(endOfHours + 1);
					hours = hoursPart;
				} else {
					minutes = "0";
				}
				// Una fracción de .5 añade media hora
				Calendar calFechaFin = (Calendar) calFecha.clone();
				if (!hours.equals("0")) calFechaFin.add(Calendar.HOUR, Integer.parseInt(hours));
				if (minutes.equals("5")) calFechaFin.add(Calendar.MINUTE, 30);
				eventoC = new WeekViewEvent(0, tarea.getTitulo(), calFecha, calFechaFin);
				if (tarea.getColor().equals(""))
					eventoC.setColor(Color.parseColor("#C1C1C1"));
				else
					eventoC.setColor(Color.parseColor(tarea.getColor()));
				eventoC.setLocation(tarea.getDetalle());
				// The event id is the task id as a long. onEventClick looks it up with
				// String.valueOf, so only ids written in plain decimal find their task again.
				eventoC.setId(Long.parseLong(tarea.getId()));
				events.add(eventoC);
				String fecha = tarea.getFecha().split(" ")[0];
				ArrayList<TareasModel> tareas = new ArrayList<>();
				if (tasksByDay.containsKey(fecha))
					tareas = tasksByDay.get(fecha);
				tareas.add(tarea);
				tasksByDay.put(fecha, tareas);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			switch (viewMode) {
				default:
					weekView.notifyDatasetChanged();
					weekView.invalidate();
					break;
				case 4:
					break;
				case 5:
					updateMonthAdapter(false, false);
					break;
			}
			// The wait dialog closes at the first task found, and the progress bar takes over.
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
			progressBar.setMax(((Integer) arguments[2]));
			progressBar.setProgress((Integer) arguments[3]);
		}
	}

	/**
	 * Builds the body of an IN list. Quoted lists bind every value as "?". Unquoted lists write
	 * null as NULL and numbers inline, and bind the rest. Example: unquoted ["12", "A7", null]
	 * gives "12,?,NULL" and adds "A7" to args.
	 */
	private static String buildInList(List<String> values, List<String> args, boolean quoted) {
		StringBuilder list = new StringBuilder();
		for (String value : values) {
			if (list.length() > 0) list.append(",");
			if (!quoted && value == null) {
				list.append("NULL");
			} else if (!quoted && value.matches("-?\\d+(\\.\\d+)?")) {
				list.append(value);
			} else {
				list.append("?");
				args.add(String.valueOf(value));
			}
		}
		return list.toString();
	}

	/**
	 * A linear scan of act.tasks by id, so each load does work proportional to the square of its
	 * task count.
	 */
	public static boolean containsTask(CalendarActivity act, TareasModel t){
		boolean exists = false;
		for(TareasModel tar:act.tasks){
			if(tar.getId().equals(t.getId())) {
				exists = true;
				break;
			}
		}
		return exists;
	}
	/**
	 * Set the date interpreter based on the view mode
	 */
	public void setDateInterpreter(boolean shortFormat) {
		// shortFormat is true for the seven-day grid and gives one-letter day names.
		DateTimeInterpreter interpreter = new HeaderTimeInterpreter(shortFormat);
		weekView.setDateTimeInterpreter(interpreter);
	}

	/**
	 * WeekView asks for the events of each month it shows (newMonth is 1-based); the loaded
	 * events of that month are returned, so none is drawn twice.
	 */
	@Override
	public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {
		List<WeekViewEvent> monthEvents = new ArrayList<>();
		if (events == null) return monthEvents;
		for (WeekViewEvent event : events) {
			Calendar start = event.getStartTime();
			// Calendar months are 0-based, so 1 is added to compare with WeekView's 1-based
			// newMonth.
			if (start.get(Calendar.YEAR) == newYear && start.get(Calendar.MONTH) + 1 == newMonth) monthEvents.add(event);
		}
		return monthEvents;
	}

	/** A tapped event opens its task; event ids are the task ids. */
	@Override
	public void onEventClick(WeekViewEvent event, RectF eventRect) {
		TareasModel task = tasksById.get(String.valueOf(event.getId()));
		// An id with no known task, such as one from a replaced index, is ignored.
		if (task != null) onTaskClicked(task);
	}

	/** A long press on an event opens its task too. */
	@Override
	public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
		onEventClick(event, eventRect);
	}

	/** A long press on an empty hour starts a new task, as the add button does. */
	@Override
	public void onEmptyViewLongPress(Calendar time) {
		// The pressed time is not used; the add action runs as if its button had been tapped.
		new CalendarClickListener(this, 1).onClick(weekView);
	}

	/** Scrolling the grid updates the date label to the first visible day. */
	@Override
	public void onFirstVisibleDayChanged(Calendar newFirstVisibleDay, Calendar oldFirstVisibleDay) {
		updateDateLabel(newFirstVisibleDay.get(Calendar.DAY_OF_MONTH), newFirstVisibleDay.get(Calendar.MONTH), newFirstVisibleDay.get(Calendar.YEAR));
	}
}
