/*
 * Shows the signed-in user's authorizations from the local database as a list, with text search,
 * date sorting and multi-select filters by client, seller and company. The selection lists,
 * sortOrder and searchQuery are shared state, and the toolbar search, the floating buttons, the
 * clear links and the broadcast receivers each change that state and then call refreshList.
 * refreshList re-queries the database, builds a new adapter and rewrites the status line. The
 * option lists come from separate scans and are rebuilt only when the view is created and on a
 * reload broadcast. Receivers are registered in onResume and removed in onPause, so broadcasts
 * only reach a resumed fragment.
 */
package ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import adaptadores.PushNotificationAdapter;
import adaptadores.UiHelpers;

import java.util.ArrayList;
import java.util.List;

import filters.FilterGroup;
import modelos.AutorizacionModel;
import modelos.UsuarioModel;

import org.json.JSONObject;

import dialogs.FilterListDialogFragment;


public class AuthorizationListFragment extends Fragment implements SearchView.OnQueryTextListener
{
	/**
	 * Holds the menu passed to onCreateOptionsMenu and stays null until then, which is why
	 * onResume checks it before use.
	 */
	public Menu menu;
	public static final int DEFAULT_CODE = 0;
	public View rootView;
	public FloatingActionButton filterOtherButton, sortOldestButton, sortNumericButton, sortNewestButton, filterFiveButton, sortNumericDescButton, filterSellersButton, filterCompaniesButton;
	public FloatingActionButton filterClientsButton, filterEightButton, clearLastFilterButton;
	public FloatingActionMenu actionMenu;
	/**
	 * 0 sorts newest first and 1 sorts oldest first, matching the two sort buttons; the query
	 * receives it as the string "0" or "1".
	 */
	public int sortOrder = 0;
	/**
	 * The empty string means no search, and both clearFilters and the status-line click check
	 * compare against it.
	 */
	public String searchQuery = "";
	/**
	 * Distinct values offered in the filter dialogs; companyCodes is filled alongside
	 * companyOptions, getting a code each time a new company name is added.
	 */
	public ArrayList<String> clientOptions, sellerOptions, companyCodes, companyOptions;
	/**
	 * refreshList passes these lists to the query and reads their sizes, so they must be non-null
	 * before it runs.
	 */
	public List<String> selectedClients, selectedSellers, selectedCompanies;
	public UsuarioModel user;
	public AppDatabase database;
	public RecyclerView recyclerView;
	public SwipeRefreshLayout refreshLayout;
	public ArrayList<AutorizacionModel> authorizations;
	public SearchView searchView;
	public TextView clearFiltersText, clearLastText, statusText;
	public MenuItem filterMenuItem;
	/**
	 * Set while a clear receiver collapses the search view itself, so the close listener does not
	 * run clearFilters and wipe every other filter.
	 */
	public boolean suppressClose;

	/**
	 * Scans all of the user's authorizations with no sort, search or filter and keeps each
	 * distinct value of column 10 in first-seen order, so rows A, B, A give [A, B]. It also
	 * empties selectedClients, so a reload drops the current client selection.
	 */
	public final void loadClients() {
		clientOptions = new ArrayList<>();
		selectedClients = new ArrayList<>();
		Cursor res1 = database.getNotificaciones(user, "", "", false, null, null, null);

		if (res1 != null && res1.moveToFirst()) {
			do {
				String client = res1.getString(10);
				if (!clientOptions.contains(client)) {
					clientOptions.add(client);
				}
			} while (res1.moveToNext());
		}
		// Closed outside the loop so an empty cursor is released as well.
		if (res1 != null) {
			res1.close();
		}
	}

	/**
	 * Uses the same unfiltered scan as loadClients but collects distinct values from column 12 and
	 * resets selectedSellers.
	 */
	public final void loadSellers() {
		sellerOptions = new ArrayList<>();
		selectedSellers = new ArrayList<>();
		Cursor res1 = database.getNotificaciones(user, "", "", false, null, null, null);

		if (res1 != null && res1.moveToFirst()) {
			do {
				String seller = res1.getString(12);
				if (!sellerOptions.contains(seller)) {
					sellerOptions.add(seller);
				}
			} while (res1.moveToNext());
		}
		if (res1 != null) {
			res1.close();
		}
	}

	/**
	 * Reads the JSON stored in column 1 of each empresas row and adds a name, together with its
	 * codigo, only the first time that name appears.
	 */
	public final void loadCompanies() {
		companyOptions = new ArrayList<>();
		selectedCompanies = new ArrayList<>();
		companyCodes = new ArrayList<>();

		AppDatabase db = AppDatabase.getInstance(getActivity());
		Cursor empresasCursor = db.getTableRows("empresas");
		// moveToNext on a fresh cursor lands on the first row, just like moveToFirst, so no row is
		// skipped.
		if (empresasCursor != null && empresasCursor.moveToNext()) {
			do {
				try {
					JSONObject c = new JSONObject(empresasCursor.getString(1));
					String nombre = c.getString("nombre");
					if (!companyOptions.contains(nombre)) {
						companyOptions.add(nombre);
						companyCodes.add(c.getString("codigo"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} while (empresasCursor.moveToNext());
		}
		if (empresasCursor != null) {
			empresasCursor.close();
		}
	}

	/**
	 * Hides every floating sort and filter button with its label, then the action menu itself;
	 * callers afterwards show only the buttons they need.
	 */
	public final void hideFilterButtons() {
		sortNewestButton.setVisibility(View.GONE);
		sortNewestButton.setLabelVisibility(View.GONE);
		sortOldestButton.setVisibility(View.GONE);
		sortOldestButton.setLabelVisibility(View.GONE);
		sortNumericButton.setVisibility(View.GONE);
		sortNumericButton.setLabelVisibility(View.GONE);
		sortNumericDescButton.setVisibility(View.GONE);
		sortNumericDescButton.setLabelVisibility(View.GONE);
		filterClientsButton.setVisibility(View.GONE);
		filterClientsButton.setLabelVisibility(View.GONE);
		filterSellersButton.setVisibility(View.GONE);
		filterSellersButton.setLabelVisibility(View.GONE);
		filterCompaniesButton.setVisibility(View.GONE);
		filterCompaniesButton.setLabelVisibility(View.GONE);
		filterFiveButton.setVisibility(View.GONE);
		filterFiveButton.setLabelVisibility(View.GONE);
		filterEightButton.setVisibility(View.GONE);
		filterEightButton.setLabelVisibility(View.GONE);
		filterOtherButton.setVisibility(View.GONE);
		filterOtherButton.setLabelVisibility(View.GONE);
		clearLastFilterButton.setVisibility(View.GONE);
		clearLastFilterButton.setLabelVisibility(View.GONE);
		filterClientsButton.setVisibility(View.GONE);
		filterSellersButton.setVisibility(View.GONE);
		filterCompaniesButton.setVisibility(View.GONE);
		filterFiveButton.setVisibility(View.GONE);
		((FloatingActionButton) rootView.findViewById(R.id.filter_stock)).setVisibility(View.GONE);
		clearLastFilterButton.setVisibility(View.GONE);
		actionMenu.setVisibility(View.GONE);
	}

	/**
	 * Re-runs the main query with the current sort, search, image switch and selections, turns
	 * each row into an AutorizacionModel and installs a new adapter. The switch stored in the
	 * Busqueda preferences is read on every call, so a change made elsewhere applies on the next
	 * refresh.
	 */
	public final void refreshList() {
		SharedPreferences preferences = getActivity().getSharedPreferences("Busqueda", Context.MODE_PRIVATE);
		boolean isImagesToggled = preferences.getBoolean("switch", false);
		refreshLayout.setRefreshing(true);
		hideFilterButtons();
		authorizations = new ArrayList<>();
		Cursor cursor = database.getNotificaciones(user, String.valueOf(sortOrder), searchQuery, isImagesToggled, selectedClients, selectedSellers, selectedCompanies);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Column 0 is read as an int and turned into a string, and columns 1 to 15 are
				// passed in order, so the constructor relies on the query's column layout.
				authorizations.add(new AutorizacionModel("" + cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9),
						cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15)));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}

		// Only a non-empty selection counts as an active filter; search text alone does not, and
		// with no selection both clear links are hidden.
		if (selectedClients.size() > 0 || selectedSellers.size() > 0 || selectedCompanies.size() > 0) {
			// The plural form is used only above one: 3 rows give "3 Autorizaciones", while 1 and
			// 0 both use the singular.
			if (authorizations.size() > 1) {
				statusText.setText(new StringBuilder().append(authorizations.size()).append(" Autorizaciones / Filtros activos"));
			} else {
				statusText.setText(new StringBuilder().append(authorizations.size()).append(" Autorización / Filtros activos"));
			}

			clearLastText.setVisibility(View.VISIBLE);
			clearFiltersText.setVisibility(View.VISIBLE);
		} else {
			if (authorizations.size() > 1) {
				statusText.setText(new StringBuilder().append(authorizations.size()).append(" Autorizaciones"));
			} else {
				statusText.setText(new StringBuilder().append(authorizations.size()).append(" Autorización"));
			}

			clearLastText.setVisibility(View.GONE);
			clearFiltersText.setVisibility(View.GONE);
		}

		refreshLayout.setRefreshing(false);
		PushNotificationAdapter mAdapter = new PushNotificationAdapter((AppCompatActivity) getActivity(), authorizations, user);
		recyclerView.setAdapter(mAdapter);
		// Restores the toolbar icons and closes the floating menu that a sort or filter action may
		// have opened.
		setSearchMenuVisible(true);
		actionMenu.setVisibility(View.GONE);
		actionMenu.close(true);
		HelperApp.styleStatusText(getActivity(), statusText);
	}

	/**
	 * Resets all selections, the sort and the search before refreshing; the search view's close
	 * listener also calls it.
	 */
	public final void clearFilters() {
		selectedClients = new ArrayList<>();
		selectedSellers = new ArrayList<>();
		selectedCompanies = new ArrayList<>();
		sortOrder = 0;
		searchQuery = "";
		clearFiltersText.setVisibility(View.GONE);
		clearLastText.setVisibility(View.GONE);
		refreshList();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		this.menu = menu;
		this.menu.findItem(com.gartevik.glisergo.R.id.action_wp).setVisible(false);
		getActivity().getMenuInflater().inflate(com.gartevik.glisergo.R.menu.menu_reclamos, this.menu);
		filterMenuItem = this.menu.findItem(com.gartevik.glisergo.R.id.action_filtro);
		menu.findItem(com.gartevik.glisergo.R.id.action_sort).setIcon(com.gartevik.glisergo.R.mipmap.ic_descendent_sort);
		menu.findItem(com.gartevik.glisergo.R.id.action_eliminar).setVisible(true);
		if (menu.findItem(com.gartevik.glisergo.R.id.action_eliminar) != null) {
			menu.findItem(com.gartevik.glisergo.R.id.action_eliminar).setVisible(true);
		}

		searchView = (SearchView) menu.findItem(com.gartevik.glisergo.R.id.action_search).getActionView();
		searchView.setQueryHint("Título...");
		if (searchView != null) {
			((ImageView) searchView.findViewById(R.id.search_button)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.buscar_text));
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(new SearchView.OnCloseListener() {
				@Override
				public boolean onClose() {
					if (!suppressClose) {
						clearFilters();
					}
					// Returning false lets the SearchView carry out its normal collapse.
					return false;
				}
			});
		}
	}

	@Override
	public final boolean onQueryTextSubmit(String searchQuery) {
		this.searchQuery = searchQuery;
		refreshList();
		return true;
	}

	@Override
	public final boolean onQueryTextChange(String searchQuery) {
		this.searchQuery = searchQuery;
		refreshList();
		return true;
	}

	/**
	 * Shows or hides the search, filter and sort toolbar items together; any exception is caught
	 * and logged, so callers never receive one.
	 */
	public final void setSearchMenuVisible(boolean visible) {
		try {
			menu.findItem(R.id.action_search).setVisible(visible);
			menu.findItem(R.id.action_filtro).setVisible(visible);
			menu.findItem(R.id.action_sort).setVisible(visible);

			// both paths end in the handler below
			if (visible) {
				throw null;
			} else {
				throw null;
			}
		} catch (Exception ex) {
			Log.e("ClienteLista", "no se pudo ocultar los iconos");
		}
	}

	// HANDLER BROADCAST
	public final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
		// On the recargar action, rebuilds all three option lists, which also clears every
		// selection, and then reloads the list.
		@Override
		public void onReceive(Context context, Intent intent) {
			loadClients();
			loadSellers();
			loadCompanies();
			refreshList();
		}
	};

	/**
	 * Clears only the client selection while keeping seller and company selections and the sort,
	 * then closes the floating menu and refreshes.
	 */
	public final BroadcastReceiver clearClientsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent){
			setSearchMenuVisible(true);
			actionMenu.setVisibility(View.GONE);
			actionMenu.close(true);
			selectedClients = new ArrayList<>();
			refreshList();

			if (searchView != null) {
				if (!searchView.isIconified()) {
					// With text in the box, the first setIconified(true) only clears the query,
					// which fires onQueryTextChange with an empty string, and the second collapses
					// the view; suppressClose keeps the close listener from running clearFilters
					// in between.
					suppressClose = true;
					searchView.setIconified(true);
					searchView.setIconified(true);
					suppressClose = false;
				}
			}
		}
	};

	public final BroadcastReceiver clientsSelectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces the client selection with the list carried under clientes_checkeds and
			// refreshes.
			ArrayList<String> values = intent.getStringArrayListExtra("clientes_checkeds");
			intent.getBooleanExtra("alllistacheckeds", false);

			selectedClients = values;
			refreshList();
		}
	};

	/**
	 * Follows the same steps as clearClientsReceiver, applied to the seller selection.
	 */
	public final BroadcastReceiver clearSellersReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent){
			setSearchMenuVisible(true);
			actionMenu.setVisibility(View.GONE);
			actionMenu.close(true);
			selectedSellers = new ArrayList<>();
			refreshList();

			if (searchView != null) {
				if (!searchView.isIconified()) {
					suppressClose = true;
					searchView.setIconified(true);
					searchView.setIconified(true);
					suppressClose = false;
				}
			}
		}
	};

	public final BroadcastReceiver sellersSelectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent){
			// Takes the seller selection from the vendedores_checkeds extra.
			ArrayList<String> values = intent.getStringArrayListExtra("vendedores_checkeds");
			intent.getBooleanExtra("alllistacheckeds", false);

			selectedSellers = values;
			refreshList();
		}
	};

	/**
	 * Follows the same steps again, applied to the company selection.
	 */
	public final BroadcastReceiver clearCompaniesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent){
			setSearchMenuVisible(true);
			actionMenu.setVisibility(View.GONE);
			actionMenu.close(true);
			selectedCompanies = new ArrayList<>();
			refreshList();

			if (searchView != null) {
				if (!searchView.isIconified()) {
					suppressClose = true;
					searchView.setIconified(true);
					searchView.setIconified(true);
					suppressClose = false;
				}
			}
		}
	};

	public final BroadcastReceiver companiesSelectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent){
			// Takes the company selection from the empresas_checkeds extra.
			ArrayList<String> values = intent.getStringArrayListExtra("empresas_checkeds");
			intent.getBooleanExtra("alllistacheckeds", false);

			selectedCompanies = values;
			refreshList();
		}
	};

	@Override
	public final View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(com.gartevik.glisergo.R.layout.frag_notificaciones, container, false);
		setHasOptionsMenu(true);
		user = getArguments().getParcelable("usuario");
		database = AppDatabase.getInstance((AppCompatActivity) getActivity());
		recyclerView = rootView.findViewById(com.gartevik.glisergo.R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		refreshLayout = rootView.findViewById(com.gartevik.glisergo.R.id.swipe_container);
		clearFiltersText = rootView.findViewById(com.gartevik.glisergo.R.id.quitarfiltros);
		clearLastText = rootView.findViewById(com.gartevik.glisergo.R.id.quitaultimo);
		statusText = rootView.findViewById(com.gartevik.glisergo.R.id.estado);
		final com.google.android.material.floatingactionbutton.FloatingActionButton previewFabButton = ((com.google.android.material.floatingactionbutton.FloatingActionButton) rootView.findViewById(com.gartevik.glisergo.R.id.fabpreview));
		actionMenu = rootView.findViewById(R.id.action_menu);
		statusText = rootView.findViewById(R.id.estado);
		sortNewestButton = rootView.findViewById(com.gartevik.glisergo.R.id.sort_alphabetic);
		sortOldestButton = rootView.findViewById(com.gartevik.glisergo.R.id.sort_alphabeticDesc);
		sortNumericButton = rootView.findViewById(com.gartevik.glisergo.R.id.sort_numeric);
		sortNumericDescButton = rootView.findViewById(com.gartevik.glisergo.R.id.sort_numericDesc);
		filterClientsButton = rootView.findViewById(R.id.filter);
		filterSellersButton = rootView.findViewById(R.id.filter2);
		filterCompaniesButton = rootView.findViewById(com.gartevik.glisergo.R.id.filter3);
		filterFiveButton = rootView.findViewById(R.id.filter5);
		filterOtherButton = rootView.findViewById(R.id.filter4);
		filterEightButton = rootView.findViewById(R.id.filter8);
		clearLastFilterButton = rootView.findViewById(R.id.filter6);
		sortNewestButton.setLabelText("Ordenar por fecha (Más nuevos)");
		sortNewestButton.setImageResource(com.gartevik.glisergo.R.mipmap.ic_descendent_sort);
		sortOldestButton.setLabelText("Ordenar por fecha (Más viejos)");
		sortOldestButton.setImageResource(com.gartevik.glisergo.R.mipmap.ic_ascendent_sort);
		sortNumericDescButton.setVisibility(View.VISIBLE);
		sortOldestButton.setVisibility(View.VISIBLE);
		filterClientsButton.setLabelText("Filtrar por clientes");
		filterSellersButton.setLabelText("Filtrar por vendedores");
		filterCompaniesButton.setLabelText("Filtrar por empresas");
		// Starts with every floating button hidden; the toolbar sort and filter items later reveal
		// their own subset.
		hideFilterButtons();
		clientOptions = new ArrayList<>();
		selectedClients = new ArrayList<>();
		loadClients();
		sellerOptions = new ArrayList<>();
		selectedSellers = new ArrayList<>();
		loadSellers();
		companyOptions = new ArrayList<>();
		selectedCompanies = new ArrayList<>();
		companyCodes = new ArrayList<>();
		loadCompanies();
		sortNewestButton.setColorNormalResId(com.gartevik.glisergo.R.color.colorPrimary);
		actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
			@Override
			public void onMenuToggle(boolean opened) {
				if (opened) {
					if (clearLastText.getVisibility() == View.GONE) {
						clearLastFilterButton.setVisibility(View.GONE);
					} else {
						clearLastFilterButton.setVisibility(View.VISIBLE);
					}
				} else {
					setSearchMenuVisible(true);
					actionMenu.setVisibility(View.GONE);
				}
			}
		});
		clearFiltersText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearFilters();
			}
		});
		clearLastText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Drops the most recent entry from each non-empty selection, not just one entry
				// overall, so clients [A, B] and sellers [X] become [A] and [].
				if (selectedClients.size() > 0) {
					selectedClients.remove(selectedClients.size() - 1);
				}

				if (selectedSellers.size() > 0) {
					selectedSellers.remove(selectedSellers.size() - 1);
				}

				if (selectedCompanies.size() > 0) {
					selectedCompanies.remove(selectedCompanies.size() - 1);
				}

				refreshList();
			}
		});
		sortNewestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortOrder = 0;
				refreshList();
			}
		});
		sortOldestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortOrder = 1;
				refreshList();
			}
		});
		filterClientsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the multi-select dialog with all client choices and the current selection,
				// and the dialog cannot be dismissed by tapping outside it.
				FilterListDialogFragment df = new FilterListDialogFragment();
				df.setup(19, "Filtros por clientes", getActivity().getApplicationContext(), clientOptions, selectedClients, false);
				df.setCancelable(false);
				df.show(getActivity().getFragmentManager(), "Filtros por clientes");
			}
		});
		filterSellersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FilterListDialogFragment df = new FilterListDialogFragment();
				df.setup(20, "Filtros por vendedores", getActivity().getApplicationContext(), sellerOptions, selectedSellers, false);
				df.setCancelable(false);
				df.show(getActivity().getFragmentManager(), "Filtros por vendedores");
			}
		});
		filterCompaniesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FilterListDialogFragment df = new FilterListDialogFragment();
				df.setup(21,"Filtros por empresas",getActivity().getApplicationContext(),companyOptions,selectedCompanies,false);
				df.setCancelable(false);
				df.show(getActivity().getFragmentManager(),"Filtros por empresas");
			}
		});
		// Performs the same removal as the clear-last link, offered from the floating menu.
		clearLastFilterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (selectedClients.size() > 0) {
					selectedClients.remove(selectedClients.size() - 1);
				}

				if (selectedSellers.size() > 0) {
					selectedSellers.remove(selectedSellers.size() - 1);
				}


				if (selectedCompanies.size() > 0) {
					selectedCompanies.remove(selectedCompanies.size() - 1);
				}

				refreshList();
			}
		});
		statusText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is shown when there is no search and no active selection.
				if (searchQuery.equals("") && selectedClients.size() <= 0 && selectedSellers.size() <= 0 && selectedCompanies.size() <= 0) return;
				// Builds one group for each active criterion, with search first, for the popup
				// anchored on the status line.
				ArrayList<FilterGroup> filters = new ArrayList<>();
				if (!searchQuery.equals("")) {
					ArrayList<String> filterValuesSearch = new ArrayList<>();
					UiHelpers.addGroup(filterValuesSearch, searchQuery, "Búsqueda", filterValuesSearch, filters);
				}
				if (selectedClients.size() > 0) {
					filters.add(new FilterGroup("Clientes", selectedClients));
				}
				if (selectedSellers.size() > 0) {
					filters.add(new FilterGroup("Vendedores", selectedSellers));
				}
				if (selectedCompanies.size() > 0) {
					filters.add(new FilterGroup("Empresas", selectedCompanies));
				}
				HelperApp.buildFilterPopup(getContext(), statusText, filters).show();
			}
		});
		authorizations = new ArrayList<>();
		// The first load runs only after the selection lists exist.
		refreshList();
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshList();
				refreshLayout.setRefreshing(false);
			}
		});
		suppressClose = false;
		return rootView;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_filtro:
				hideFilterButtons();
				setSearchMenuVisible(false);
				actionMenu.setVisibility(View.VISIBLE);
				actionMenu.open(true);
				filterClientsButton.setVisibility(View.VISIBLE);
				filterSellersButton.setVisibility(View.VISIBLE);
				filterCompaniesButton.setVisibility(View.VISIBLE);
				break;
			case R.id.action_eliminar:

				// Asks for confirmation first; Cancelar uses DialogCancelListener, which does
				// nothing, so the dialog just closes.
				AlertDialog.Builder builder = new AlertDialog.Builder((AppCompatActivity) getActivity());
				builder.setMessage("Desea borrar todas las autorizaciones?")
						.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
							// Deletes every autorizaciones row for this user's id and then
							// refreshes; the option lists are not rebuilt here.
							public void onClick(DialogInterface dialog, int id) {
								SQLiteDatabase db = database.getWritableDatabase();
								db.delete("autorizaciones", "idusuario=?", new String[]{user.getIdUsuario()});
								refreshList();
							}
						})
						.setNegativeButton("Cancelar", new DialogCancelListener()).show();
				break;
			case R.id.action_sort:
				hideFilterButtons();
				setSearchMenuVisible(false);
				actionMenu.setVisibility(View.VISIBLE);
				actionMenu.open(true);
				sortNewestButton.setVisibility(View.VISIBLE);
				sortOldestButton.setVisibility(View.VISIBLE);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(reloadReceiver);
		getActivity().unregisterReceiver(clearClientsReceiver);
		getActivity().unregisterReceiver(clientsSelectedReceiver);
		getActivity().unregisterReceiver(clearSellersReceiver);
		getActivity().unregisterReceiver(sellersSelectedReceiver);
		getActivity().unregisterReceiver(clearCompaniesReceiver);
		getActivity().unregisterReceiver(companiesSelectedReceiver);
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (menu != null) {
			menu.findItem(com.gartevik.glisergo.R.id.action_wp).setVisible(false);
		}

		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, and each action
		// string maps to exactly one receiver.
		getActivity().registerReceiver(reloadReceiver, new IntentFilter("recargar"), Context.RECEIVER_NOT_EXPORTED);
		getActivity().registerReceiver(clearClientsReceiver, new IntentFilter("1"), Context.RECEIVER_NOT_EXPORTED);
		getActivity().registerReceiver(clientsSelectedReceiver, new IntentFilter("2"), Context.RECEIVER_NOT_EXPORTED);
		getActivity().registerReceiver(clearSellersReceiver, new IntentFilter("3"), Context.RECEIVER_NOT_EXPORTED);
		getActivity().registerReceiver(sellersSelectedReceiver, new IntentFilter("4"), Context.RECEIVER_NOT_EXPORTED);
		getActivity().registerReceiver(clearCompaniesReceiver, new IntentFilter("5"), Context.RECEIVER_NOT_EXPORTED);
		getActivity().registerReceiver(companiesSelectedReceiver, new IntentFilter("6"), Context.RECEIVER_NOT_EXPORTED);
	}
}
