/*
 * Shows one customer's receipts in a list. The user can filter them by a date range and, as a
 * super user, by seller, and can view, edit, delete or send a single receipt. The list first comes
 * from the launching Intent. onResult later rebuilds it by merging receipts fetched from the
 * server with those still stored locally. A local broadcast with action "Recibos pendientes" is
 * listened for only between onResume and onPause; it closes the sending dialog, shows any message
 * and triggers that reload. The fields recibos, filteredRecibos, fromDate, toDate and
 * selectedSellers hold the shared list and filter state, and updateFilterState needs
 * filterMenuItem, which exists only after onCreateOptionsMenu.
 */
package com.gartevik.glisergo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.UiHelpers;
import adaptadores.RecibosAdapter;
import adaptadores.StringViewUtils;

import base.BaseActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import androidx.core.content.ContextCompat;

import config.CommonUtils;

import dialogs.AppDialogs;
import dialogs.DismissClickListener;
import dialogs.FilterDialog2;
import dialogs.FilterListDialogFragment;
import dialogs.ProgressWaitDialog;
import dialogs.OptionsDialog;

import filters.FilterGroup;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ReceiptsLoadTask;
import helper.ServiceDispatcher;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ReciboModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClienteConsultarRecibosActivity extends BaseActivity
		implements OptionsDialog.ReciboListener, ServiceDispatcher.SearchCallback,
		View.OnClickListener, FilterDialog2.FilterListener {
	public FloatingActionButton sortAlphaButton, sortNumericButton, dateFilterButton, filterButton, sellerFilterButton;
	public FloatingActionMenu actionMenu;
	public TextView stateText, clearFilterView;
	/**
	 * recibos is the full list currently shown for the customer; filteredRecibos is the subset
	 * left after a filter. clearFilters makes both point to the same list object.
	 */
	public ArrayList<ReciboModel> recibos, filteredRecibos;
	public UsuarioModel usuario;
	public Toolbar toolbar;
	public RecyclerView recyclerView;
	public RecibosAdapter adapter;
	public Menu optionsMenu;
	public String subtitle;
	public ClienteModel cliente;
	public ProgressWaitDialog loadingDialog, sendingDialog;
	public boolean filtersActive;
	/**
	 * An empty string means no date bound. onFilterApplied stores yyyy-MM-dd values here, which
	 * filterByDate parses and the state-text popup converts back for display.
	 */
	public String fromDate, toDate;
	/**
	 * sellerNames holds the distinct seller display names that showRecibos collects for super
	 * users, and it feeds the seller filter dialog.
	 */
	public ArrayList selectedItems, sellerNames;
	public List<String> selectedSellers;
	/**
	 * Maps a receipt user's identificador to the display name resolved in showRecibos; the first
	 * name stored for a code is kept.
	 */
	public HashMap<String, String> sellerNameByUser;
	public MenuItem filterMenuItem;
	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts sent while the activity is
	 * paused are not handled here.
	 */
	public final BroadcastReceiver reciboReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Closes the dialog that onReciboSelected shows when it starts a send or delete.
			sendingDialog.dismiss();
			String serverUrl = "";
			if (intent.hasExtra("msj")) {
				String extra = intent.getStringExtra("msj");

				// An empty "msj" extra shows no dialog; only a non-empty one is displayed.
				if (!extra.equals(""))
					HelperApp.createMessageDialog(ClienteConsultarRecibosActivity.this, extra, "Confirmar", "").show();
			}

			if (HelperApp.isOnline(ClienteConsultarRecibosActivity.this, true)) {
				// Any earlier loading dialog is dismissed first, so repeated broadcasts do not
				// stack several dialogs.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				loadingDialog = new ProgressWaitDialog(ClienteConsultarRecibosActivity.this,
						getString(R.string.obteniendo_informacion), true);
				loadingDialog.show();
				ServiceDispatcher serviceDispatcher = new ServiceDispatcher(ClienteConsultarRecibosActivity.this);
				String idint = cliente.getIdentificador(), eventual;
				String idweb = cliente.getIdweb();
				String codigoempresa = usuario.getPermisos().codigoempresa;
				// A customer with an empty identificador is queried by its idweb with eventual set
				// to "1"; otherwise the identificador is used with eventual "0".
				if (idint.equals("")) {
					idint = idweb;
					eventual = "1";
				} else
					eventual = "0";

				String authorization = HelperApp.getAuthorization(ClienteConsultarRecibosActivity.this);
				// the server address is stored in the local settings table
				try {
					Cursor cursor = AppDatabase.getInstance(serviceDispatcher).getAppMaster("SERVER");
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						// Column index 3 of the "SERVER" settings row holds the base address; if
						// no row exists, serverUrl stays empty and the URL starts with the path.
						serverUrl = cursor.getString(3);
					}
					if (cursor != null)
						cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
					// On a database error the literal "ocupado" becomes the prefix of the request
					// URL.
					serverUrl = "ocupado";
				}
				// Builds serverUrl +
				// "/apph/consultar/recibos?authorization=…&cliente=…&eventual=…&empresa=…" with
				// the four values filled in order.
				String url = String.format("%s%s?authorization=%s&cliente=%s&eventual=%s&empresa=%s",
						serverUrl, "/apph/consultar/recibos", authorization, idint, eventual, codigoempresa);
				// The callback must be set before the task runs so its result reaches this
				// activity's onResult.
				serviceDispatcher.searchCallback = ClienteConsultarRecibosActivity.this;
				try {
					new ReceiptsLoadTask(serviceDispatcher, ClienteConsultarRecibosActivity.this)
							.execute(new String[]{url, "POST"});
				} catch (Exception e) {
					// If the task cannot be started, an empty array is reported, so onResult shows
					// only the receipts stored locally.
					serviceDispatcher.searchCallback.onResult("buscar_recibos", new JSONArray());
				}
			} else
				onResult("buscar_recibos", null);
		}
	};

	@Override
	public final void onFilterApplied(ArrayList<Object> items, boolean filtersActive) {
		// Items 0 and 1 are the start and end dates as dd/MM/yyyy; they are converted to
		// yyyy-MM-dd because filterByDate parses that pattern.
		this.fromDate = HelperApp.convertDate(items.get(0).toString(), "dd/MM/yyyy", "yyyy-MM-dd");
		this.toDate = HelperApp.convertDate(items.get(1).toString(), "dd/MM/yyyy", "yyyy-MM-dd");
		filterByDate();
	}

	@Override
	public final void onFilterCancelled(boolean filtersActive) {
	}

	/**
	 * Sets a new adapter for the given list and refreshes the status text. For super users it also
	 * rebuilds the seller names used by the seller filter. It resets the clear-filter link to
	 * hidden, so callers that keep a filter active call updateFilterState afterwards.
	 */
	public final void showRecibos(ArrayList<ReciboModel> recibos) {
		// For an empty list the adapter is removed and a "no items" dialog names the customer.
		if (recibos.size() == 0) {
			recyclerView.setAdapter(null);
			new AppDialogs(this).showNoItems(cliente.getName(), "recibos");
		} else {
			String permisos = usuario.getPermisos().p_recibos_editdelete;
			// The first character of p_recibos_editdelete enables editing and the second enables
			// deleting; for example "10" allows edit but not delete. The string must have at least
			// two characters.
			boolean enableEdit = permisos.substring(0, 1).equals("1"),
					enableDelete = permisos.substring(1, 2).equals("1");
			adapter = new RecibosAdapter(recibos, this, enableEdit, enableDelete,
					usuario.isSuperUser());
			recyclerView.setAdapter(adapter);
			// Writes, for example, "3 Recibos" followed by the customer subtitle into the status
			// text, using the singular for exactly one receipt.
			UiHelpers.appendToView(new StringBuilder().append(recibos.size()).append(
					recibos.size() == 1 ? " Recibo" : " Recibos"),
					subtitle, stateText);
			clearFilterView.setVisibility(View.GONE);
			if (usuario.isSuperUser()) {
				// sellerNames is rebuilt on every call, so it reflects only the list passed in
				// this time.
				sellerNames = new ArrayList<>();
				AppDatabase appDatabase = AppDatabase.getInstance(this);

				for (ReciboModel recibo : recibos) {

					UsuarioModel usuarioModel = recibo.usuario;
					String email = usuarioModel.getMail(), code = usuarioModel.getIdentificador(),
							name = email;
					int subtenant = 4;
					Cursor cursor = appDatabase.queryVendorOrTranspor(
							email, subtenant, usuarioModel.getPermisos().codigoempresa);

					if (cursor != null && cursor.moveToFirst()) {
						try {
							// Column 0 of the lookup row is a JSON object whose "nombre" field is
							// used as the display name.
							name = (new JSONObject(cursor.getString(0))).getString("nombre");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (cursor != null)
						cursor.close();

					if (!sellerNameByUser.containsKey(code))
						sellerNameByUser.put(code, name);

					// Duplicate names are skipped, so each seller appears once in the filter
					// dialog.
					if (!sellerNames.contains(name))
						sellerNames.add(name);
				}
			}
		}
	}

	/**
	 * Restyles the floating menu, the status text and the toolbar filter icon to show whether a
	 * filter is on. With a filter on, the text reads "N Recibos | Filtros Activos" and the
	 * clear-filter link is shown; otherwise it shows the count plus the customer subtitle.
	 * filterMenuItem must already exist from onCreateOptionsMenu.
	 */
	public final void updateFilterState(int recordsCount, boolean filtersActive) {
		if (filtersActive) {
			actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
			StringViewUtils.appendToView(UiHelpers.newBuilderWithInt(recordsCount),
					recordsCount == 1 ?
							" Recibo" : " Recibos",
					" | Filtros Activos",
					stateText);
			clearFilterView.setVisibility(View.VISIBLE);
			filterMenuItem.setIcon(
					ContextCompat.getDrawable(
							this, R.mipmap.ic_action_filter_active));
		} else {
			actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
			UiHelpers.appendToView(UiHelpers.newBuilderWithInt(recordsCount).
							append(recordsCount == 1 ?
									" Recibo" : " Recibos"),
					subtitle, stateText);
			clearFilterView.setVisibility(View.GONE);
			filterMenuItem.setIcon(
					ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
		}
		HelperApp.styleStatusText(this, stateText);
	}

	/**
	 * Drops the seller and date filters, shows the full list again and returns both filter buttons
	 * to the accent color.
	 */
	public final void clearFilters() {
		sellerFilterButton.setColorNormalResId(R.color.colorAccent);
		this.selectedSellers.clear();
		filtersActive = false;
		this.fromDate = "";
		this.toDate = "";
		// The filtered list becomes the same object as recibos, not a copy.
		filteredRecibos = recibos;
		showRecibos(filteredRecibos);
		updateFilterState(recibos.size(), filtersActive);
		dateFilterButton.setColorNormalResId(R.color.colorAccent);
	}

	@Override
	public void onClick(View view) {
		// The floating menu is closed before any action, so it does not stay open behind the
		// dialog that follows.
		actionMenu.close(true);
		switch (view.getId()) {
			case R.id.filter: {
				// Five date presets are offered; the chosen index is handled by
				// ReciboDateFilterListener.
				String[] opciones = {
						getString(R.string.dialog_opcion_fecha_hoy),
						getString(R.string.dialog_opcion_fecha_semana),
						getString(R.string.dialog_opcion_fecha_mes),
						getString(R.string.dialog_opcion_fecha_dias),
						getString(R.string.dialog_opcion_fecha_personalizado)};

				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
								new ContextThemeWrapper(this, R.style.AppTheme));
				builder.setTitle("FILTRO DE FECHAS");
				builder.setItems(opciones,
						new ReciboDateFilterListener(this));
				builder.setCancelable(false);
				builder.setPositiveButton("SALIR", new NoOpDialogClickListener6());
				// The neutral button resets the filter through ResetRecibosDialogListener, while
				// the positive "SALIR" button does nothing beyond closing.
				builder.setNeutralButton("QUITAR FILTRO", new ResetRecibosDialogListener(this));
				androidx.appcompat.app.AlertDialog alertDialog = builder.create();
				alertDialog.setOnShowListener(new NegativeButtonRedListener(alertDialog));
				alertDialog.show();
				break;
			}
			case R.id.filter4:
				clearFilters();
				break;
			case R.id.filter8:
				FilterListDialogFragment sellersFilterDialog = new FilterListDialogFragment();
				// A copy of selectedSellers is passed, so checking entries in the dialog does not
				// change the current selection.
				sellersFilterDialog.setup(12, "Filtros por Vendedores",
						this, sellerNames, new ArrayList<>(selectedSellers),
						filtersActive);
				sellersFilterDialog.setCancelable(false);
				sellersFilterDialog.show(getFragmentManager(),
						"Filtros por Vendedores");
				break;
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cliente_crecibo_act);
		// Phones are locked to portrait; layouts flagged as tablets keep free rotation.
		if (!getResources().getBoolean(R.bool.isTablet))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("Recibos");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(new ReciboConsultarCloseListener(this));

		Intent intent = getIntent();
		// The customer, the user and the initial receipt list come from the launching Intent. If
		// recibos is missing, the copy made further down in this method fails.
		this.cliente = intent.getParcelableExtra("cliente");
		this.usuario = intent.getParcelableExtra("usuario");
		this.recibos = intent.<ReciboModel>getParcelableArrayListExtra("recibos");
		this.fromDate = "";
		this.toDate = "";
		filtersActive = false;
		sellerNames = new ArrayList<>();
		selectedSellers = new ArrayList<>();
		selectedItems = new ArrayList();
		sellerNameByUser = new HashMap<>();
		sendingDialog = new ProgressWaitDialog(this, getString(R.string.enviando_informacion),
				false);
		// The subtitle starts with " | Cliente: " and gets the customer's details appended; it is
		// reused in every count text.
		StringBuilder builder = new StringBuilder(" | Cliente: ");
		UiHelpers.appendClient(cliente, builder, " | ");
		subtitle = StringViewUtils.appendClientName(cliente, builder);
		actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
		stateText = (TextView) findViewById(R.id.estado);
		sortAlphaButton = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
		sortNumericButton = (FloatingActionButton) findViewById(R.id.sort_numeric);
		dateFilterButton = (FloatingActionButton) findViewById(R.id.filter);
		filterButton = (FloatingActionButton) findViewById(R.id.filter4);
		sellerFilterButton = (FloatingActionButton) findViewById(R.id.filter8);
		FloatingActionButton stockFilterButton =
				(FloatingActionButton) findViewById(R.id.filter_stock);
		dateFilterButton.setLabelText("Filtrar por fecha");
		stockFilterButton.setVisibility(View.GONE);
		sortAlphaButton.setVisibility(View.GONE);
		sortNumericButton.setVisibility(View.GONE);
		// The sort buttons and the two other filter buttons are hidden, so only the date filter,
		// the clear-filter button and, for super users, the seller filter remain.
		findViewById(R.id.filter6).setVisibility(View.GONE);
		dateFilterButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		actionMenu.setOnMenuToggleListener(
				new FloatingActionMenu.OnMenuToggleListener() {
					@Override
					public final void onMenuToggle(boolean open) {
						// On closing, the floating menu is hidden again and the toolbar items are
						// restored; onOptionsItemSelected does the reverse when the filter item is
						// tapped.
						if (!open) {
							setFilterMenuVisible(true);
							actionMenu.setVisibility(View.GONE);
						}
					}
				});
		stateText.setOnClickListener(
				new View.OnClickListener() {
					public final void onClick(View view) {
						// Tapping the status text shows a popup of the active filters only when a
						// seller is selected or a date bound is set; otherwise nothing happens.
						if (selectedSellers.size() > 0 ||
								!fromDate.equals("") ||
								!toDate.equals("")) {
							ArrayList<FilterGroup> filterGroups = new ArrayList<>();
							String filterDataFormat;
							if (selectedSellers.size() > 0) {
								filterGroups.add(
										new FilterGroup("Vendedores", selectedSellers));
							}

							if (!fromDate.equals("") || !toDate.equals("")) {
								// A stored date containing ':' is read as yyyy-MM-dd HH:mm:ss;
								// otherwise it is read as yyyy-MM-dd. Either way it is shown as
								// dd/MM/yyyy.
								if (fromDate.contains(":")) {
									filterDataFormat = "yyyy-MM-dd HH:mm:ss";
								} else {
									filterDataFormat = "yyyy-MM-dd";
								}

								String desde = HelperApp.convertDate(
										fromDate, filterDataFormat, "dd/MM/yyyy");
								String hasta = HelperApp.convertDate(
										toDate, filterDataFormat, "dd/MM/yyyy");
								List<String> dates = new ArrayList<>();
								// Both bounds are shown as one entry, for example "01/02/… -
								// 10/02/…" in dd/MM/yyyy form.
								dates.add(desde + " - " + hasta);
								AppUtils.addPairToList("Fecha", dates, filterGroups);
							}

							HelperApp.buildFilterPopup(
									ClienteConsultarRecibosActivity.this, stateText, filterGroups).show();
						}
					}
				});

		// The seller filter button is shown and wired only for super users, matching showRecibos,
		// which builds seller names only for them.
		if (usuario.isSuperUser()) {
			sellerFilterButton.setVisibility(View.VISIBLE);
			sellerFilterButton.setOnClickListener(this);
		}

		clearFilterView = (TextView) findViewById(R.id.quitarfiltros);
		clearFilterView.setOnClickListener(
				new View.OnClickListener() {
					public final void onClick(View view) {
						clearFilters();
					}
				});
		recyclerView = (RecyclerView) findViewById(R.id.reciclador);
		LinearLayoutManager layoutManager = UiHelpers.createLayoutManager(recyclerView, true, 1);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(
				new RecyclerView.OnScrollListener() {
					public final void onScrollStateChanged(RecyclerView recyclerView, int state) {
						// State 0 is SCROLL_STATE_IDLE, so the menu button reappears once
						// scrolling stops.
						if (state == 0) {
							actionMenu.showMenuButton(true);
						}

						super.onScrollStateChanged(recyclerView, state);
					}

					public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
						// Because && binds tighter, this hides the button on any downward scroll,
						// and on an upward scroll only while the menu is shown.
						if (dy > 0 || dy < 0 && actionMenu.isShown()) {
							actionMenu.hideMenuButton(true);
						}

						actionMenu.close(true);
					}
				});
		// Starts the filtered list as a separate copy of the full list.
		filteredRecibos = new ArrayList(recibos);
		showRecibos(recibos);
		com.google.android.material.floatingactionbutton.FloatingActionButton
				bottomFabButton = (com.google.android.material.floatingactionbutton.FloatingActionButton)
				findViewById(R.id.fab);
		// The bottom button opens an information dialog that explains the receipt status colors.
		bottomFabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				AlertDialog.Builder builder =
						new AlertDialog.Builder(ClienteConsultarRecibosActivity.this);
				builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
				builder.setCustomTitle(
						HelperApp.createDialogTitle(ClienteConsultarRecibosActivity.this,
								"Información", false, false))
						.setMessage(
								"Los distintos colores determinan el estado de cada comprobante:" +
										"\n\nAMARILLO: comprobante envíado pero aún no procesado." +
										"\n\nROJO: comprobante pendiente de enviar." +
										"\n\nAMARILLO: comprobante enviado y pendiente de procesar." +
										"\n\nVERDE: comprobante envíado y procesado.\n\n" +
										"\nNOTA: Los comprobantes que ya se han procesado no pueden ni " +
										"editarse ni borrarse.")
						.setPositiveButton("De acuerdo", new DismissClickListener());
				Dialog alertDialog = builder.create();
				alertDialog.show();
				TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
				Typeface.createFromAsset(
						ClienteConsultarRecibosActivity.this.getAssets(), "fonts/coolvetica_rg.ttf");
				textView.setTypeface(Typeface.DEFAULT);
			}
		});

	}

	@Override
	public final boolean onCreateOptionsMenu(Menu inflater) {
		// The menu is kept so setFilterMenuVisible can toggle its items later.
		optionsMenu = inflater;
		this.getMenuInflater().inflate(R.menu.menu_recibo_consulta, inflater);
		this.filterMenuItem = inflater.findItem(R.id.action_filtro);
		// The current-account item's visibility is decided from the user by AppUtils.
		AppUtils.setMenuItemVisible(
				usuario, inflater.findItem(R.id.action_cuentacorriente));
		return true;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back the activity is finished and the event is still passed to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_cuentacorriente: {
				Intent intent =
						new Intent(this, FichaActivity.class);
				intent.putExtra("usuario", this.usuario);
				intent.putExtra("cliente", this.cliente);
				intent.putExtra("from", -1);
				this.startActivity(intent);
				break;
			}
			case R.id.action_filtro:
				// Hides the toolbar items and shows the floating filter menu already open; closing
				// it restores the toolbar through the toggle listener set in onCreate.
				this.setFilterMenuVisible(false);
				actionMenu.setVisibility(View.VISIBLE);
				actionMenu.open(true);
				break;
			case R.id.action_home:
				this.goHome();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected final void onPause() {
		super.onPause();
		// Pairs with the registration in onResume so the receiver is never left registered while
		// the activity is paused.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.reciboReceiver);
	}

	@Override
	protected final void onResume() {
		super.onResume();
		LocalBroadcastManager localBroadcaster =
				LocalBroadcastManager.getInstance(this);
		// Only broadcasts with action "Recibos pendientes" reach reciboReceiver.
		IntentFilter intentFilter = new IntentFilter("Recibos pendientes");
		localBroadcaster.registerReceiver(this.reciboReceiver, intentFilter);
	}

	@Override
	public final void onReciboSelected(String option, ReciboModel recibo) {
		switch (option) {
			case "Detalle": {
				// Sharing is disabled for pending receipts whose status is "3".
				boolean enableShare = !recibo.getEnable().equals("3");
				// The receipt travels to the preview as JSON through a static field, not as an
				// Intent extra.
				CommonUtils.sharedTitle = (new com.google.gson.Gson()).toJson(recibo);
				Intent intent = new Intent(this, ReciboPreview.class);
				intent.putExtra("usuario", this.usuario);
				intent.putExtra("recibos", this.recibos);
				intent.putExtra("from", R.layout.cliente_crecibo_act);
				intent.putExtra("share", enableShare);
				intent.putExtra("home", 2);
				intent.putExtra("showdialog", "");
				this.startActivity(intent);
				break;
			}
			case "Borrar":
				// A pending receipt exists only in the local database, so it is deleted there with
				// no server call.
				if (recibo.getEnable().equals("3")) {
					AppDatabase appDatabase =
							AppDatabase.getInstance(this.getBaseContext());
					int i = appDatabase.deletePending(
							recibo.idinterno, "", "REC", recibo.getEnable(), true);
					// The notification id is the current time in seconds modulo Integer.MAX_VALUE,
					// so it fits in an int; for example, 5000 ms gives id 5.
					int notId = (int)((new Date()).getTime() / 1000 % 2147483647);
					if (i > 0) {
						HelperApp.showNotification(this.getApplicationContext(), "Recibo",
								String.format("%s | Borrado", recibo.fechaRecibo), notId,
								R.color.noti_verde, false, recibo.fechaRecibo, "REC",
								"Borrar", recibo.getEnable(), -1, "", "",
								"", null, recibo);
						AppDatabase appDatabase2 =
								AppDatabase.getInstance(this.getBaseContext());
						// Images belonging to the receipt are removed only after the row deletion
						// reported at least one affected row.
						appDatabase2.deleteReciboImages(recibo);
						recibos.remove(recibo);
					} else {
						HelperApp.showNotification(this.getApplicationContext(), "Recibo",
								String.format("%s | Error al borrar", recibo.fechaRecibo), notId,
								R.color.noti_rojo, false, recibo.fechaRecibo, "REC",
								"Borrar", recibo.getEnable(), -1, "", "",
								"", null, recibo);
					}
				} else {
					this.getApplicationContext();
					String reciboJson = (new com.google.gson.Gson()).toJson(recibo);
					(new ServiceDispatcher(this)).sendRecibo(recibo, "Borrar", reciboJson, 1, -1);
					// The receipt leaves the list at once, before the server answers. The
					// broadcast that later dismisses sendingDialog triggers a full reload from the
					// server.
					recibos.remove(recibo);
					this.sendingDialog.show();
				}
				break;
			case "Editar": {
				Intent gRecibo =
						new Intent(this, ClienteGeneracionReciboActivity.class);
				gRecibo.putExtra("usuario", this.usuario);
				gRecibo.putExtra("recibo", recibo);
				gRecibo.putExtra("from", R.layout.cliente_crecibo_act);
				gRecibo.putExtra("enable", recibo.getEnable());
				this.startActivity(gRecibo);
				break;
			}
			case "Enviar":
				if (HelperApp.isOnline(this, true)) {
					this.getApplicationContext();
					String reciboJson = (new com.google.gson.Gson()).toJson(recibo);
					ServiceDispatcher serviceDispatcher =
							new ServiceDispatcher(this);
					boolean isUpdate =
							recibo.nroRecibo != null && !recibo.nroRecibo.equals("");
					serviceDispatcher.sendRecibo(recibo, isUpdate ? "Editar" : "Enviar",
							reciboJson, 1, -1);
					sendingDialog.show();
				} else
					Toast.makeText(this, this.getString(R.string.conexion), Toast.LENGTH_LONG).
							show();
				break;
		}

		showRecibos(recibos);
	}

	/**
	 * Keeps the receipts whose date lies strictly between fromDate and toDate. Date.compareTo
	 * returns 1 only when strictly greater, so a receipt dated exactly on either bound is left
	 * out. A receipt whose date cannot be parsed is skipped with a logged stack trace.
	 */
	public final void filterByDate() {
		dateFilterButton.setColorNormalResId(R.color.colorPrimary);
		// Filtering always starts from the full list, so a new date range replaces the previous
		// one instead of narrowing it.
		List<ReciboModel> source = recibos;
		@SuppressLint("SimpleDateFormat") DateFormat format =
				new SimpleDateFormat("yyyy-MM-dd");
		ArrayList outputList = new ArrayList();
		for (ReciboModel recibo : source) {
			try {
				// Receipt dates are stored as dd-MM-yyyy HH:mm:ss and cut down to yyyy-MM-dd,
				// which drops the time before comparing.
				String fechaRecibo = HelperApp.convertDate(
						recibo.fechaRecibo, "dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd");
				if (format.parse(fechaRecibo).compareTo(format.parse(this.fromDate)) == 1 &&
						format.parse(this.toDate).compareTo(format.parse(fechaRecibo)) == 1) {
					outputList.add(recibo);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		filteredRecibos = outputList;
		showRecibos(outputList);
		recyclerView.scrollToPosition(0);
		// The filter is always reported as active here, even when no receipt matches.
		updateFilterState(filteredRecibos.size(), true);
	}

	/**
	 * Shows or hides the toolbar filter, home and current-account items and the back arrow
	 * together. The current-account item also needs the customer-account permission.
	 */
	public final void setFilterMenuVisible(boolean visible) {
		try {
			this.optionsMenu.findItem(R.id.action_filtro).setVisible(visible);
			this.optionsMenu.findItem(R.id.action_home).setVisible(visible);
			this.optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(
					usuario.getPermisos().isPermisoClienteCtaCte() && visible);
			if (visible) {
				this.toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
			} else {
				this.toolbar.setNavigationIcon(null);
			}
		} catch (Exception e) {
			// If the menu has not been created yet, optionsMenu is null; the resulting exception
			// is caught and only logged.
			Log.e("productos", "no se pudo ocultar los iconos");
		}
	}

	@Override
	public final void goHome() {
		HelperApp.openHome(this, HelperApp.getScreenType(this, this.usuario), "",
				this.usuario);
	}

	/**
	 * Rebuilds recibos from the server answer and the local database, then shows the result. A
	 * null array, as when offline, means only local receipts are used.
	 */
	@Override
	public final void onResult(String key, JSONArray jarray) {
		if (key == "buscar_recibos") {
			ArrayList<ReciboModel> result = UiHelpers.newList();
			if (jarray != null) {
				for (int i = 0; i < jarray.length(); ++i) {
					ReciboModel recibo = null;
					String id = "";
					String estado = "";
					try {
						// Each array element is a JSON object whose "json" field holds the
						// serialized receipt and whose "id" and "estado" fields give its server id
						// and status. Elements with invalid "json" or parse errors are skipped.
						if (HelperApp.isValidJson(
								new JSONObject(jarray.getString(i)).getString("json"))) {
							recibo = new ReciboModel();
							recibo = (new com.google.gson.Gson()).
									fromJson(new JSONObject(jarray.getString(i)).getString("json"),
											ReciboModel.class);
							id = (new JSONObject(jarray.getString(i))).getString("id");
							estado = (new JSONObject(jarray.getString(i))).getString("estado");
						}
					} catch (JSONException e) {
						Log.i("ClienteConsultarRecibos", "Error parseando JSON " +
								e.getMessage());
					}
					if (recibo != null) {
						recibo.setEnable(estado);
						recibo.id = id;
						result.add(recibo);
					}
				}
			}
			AppDatabase appDatabase = AppDatabase.getInstance(this);
			// Local receipts for this company and customer are merged in after the server ones.
			ArrayList<ReciboModel> localRecibos =
					appDatabase.getRecibos(this.usuario.getPermisos().codigoempresa, cliente);
			boolean found;
			// local receipts not returned by the server are kept as pending ("3")
			for (int index = 0; index < localRecibos.size(); ++index) {
				String fecha = localRecibos.get(index).fechaRecibo;
				found = false;
				for (ReciboModel remote : result) {
					try {
						// Local and server receipts are matched only by identical fechaRecibo; a
						// server receipt with a null date throws inside the try and is skipped.
						if (remote.fechaRecibo.equals(fecha)) {
							found = true;
							break;
						}
					} catch (Exception ignored) {

					}
				}

				if (found) {
					// When a server copy exists, the local pending row is removed. If the delete
					// affects 0 rows, the local receipt is still added as "3", so both copies
					// appear.
					String deleted = appDatabase.deletePending(
							localRecibos.get(index).idinterno, "", "REC",
							localRecibos.get(index).getEnable(), false)
							+ "";
					if (deleted.equals("0")) {
						localRecibos.get(index).setEnable("3");
						result.add(localRecibos.get(index));
					}
				} else {
					localRecibos.get(index).setEnable("3");
					result.add(localRecibos.get(index));
				}
			}

			Log.i("ClienteConsultarRecibos", "Recibos actualizados");
			// The merged list replaces recibos, while filteredRecibos and the filter fields keep
			// their old values.
			this.recibos = result;
			boolean hasRecibos = result.size() > 0;
			if (this.loadingDialog != null) {
				this.loadingDialog.dismiss();
			}
			// With no receipts at all, the "no items" dialog is shown and the previous adapter
			// stays in place.
			if (!hasRecibos) {
				new AppDialogs(this).showNoItems(this.cliente.getName(),
						"recibos");
			} else {
				this.showRecibos(this.recibos);
			}
		}
	}
}
