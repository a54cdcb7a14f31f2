/*
 * Builds a menu screen from buttons stored as JSON in the local database, keyed by the screen
 * argument and the user's company code. Buttons flagged as main go to a vertical list and the rest
 * to a horizontal one, and the main menu also gets a fixed "Mis Actividades" row. If no user is
 * passed, the code instead unsubscribes from topics named after the stored server, marks the
 * session closed and finishes the activity stack. The toolbar and back key then either toggle the
 * drawer or reopen the previous screen taken from the same database row.
 */
package ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.gartevik.glisergo.R;

import adaptadores.MenuAdapter;

import app.clicks.ClickDebouncer;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.BotonMenuPrincipalModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;

public class DynamicMenuFragment extends Fragment {

    public RecyclerView verticalRecycler, horizontalRecycler;
    /**
     * After setup this field holds the horizontal list's adapter, because it is reassigned once
     * the vertical list has its own.
     */
    public MenuAdapter adapter;

    public UsuarioModel user;
    /**
     * Replaced in onCreateView by the "pantalla" argument.
     */
    public String currentScreen = "menu principal";
    /**
     * Keeps this default unless the screen's database row supplies a value. If that value is
     * empty, the back key falls through to the system.
     */
    public String previousScreen = "menu principal";
    public ArrayList mainButtons, secondaryButtons;
    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_menu_dinamico, container, false);
        setHasOptionsMenu(true);
        Bundle extras = getArguments();
        // The user and the screen key both come from the fragment arguments, which must be set
        // before the view is created.
        user = extras.getParcelable("usuario");
        verticalRecycler = rootView.findViewById(R.id.recyclerView);
        verticalRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        horizontalRecycler = rootView.findViewById(R.id.recyclerViewHorizontal);
        horizontalRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        currentScreen = extras.getString("pantalla");
        if (user == null) {
            Toast.makeText(container.getContext(), "Oucrrio un inconveniente al mostrar el menú.", Toast.LENGTH_SHORT).show();

            // Without a user the session is closed for the stored server
            String servidor_ant = "ocupado";
            try {
                Cursor data_master = AppDatabase.getInstance(container.getContext()).getAppMaster("SERVER");
                if (data_master != null && data_master.getCount() > 0) {
                    data_master.moveToFirst();
                    servidor_ant = data_master.getString(3);
                } else {
                    servidor_ant = "";
                }
                if (data_master != null) data_master.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Unsubscribes first from the topic named by the bare server, then below from the
            // per-user topic.
            HelperApp.unsubscribeFromTopic(servidor_ant);
            // Reads the server again the same way. A failure anywhere in this block only skips the
            // second unsubscribe.
            try{
                // Builds the topic as server, then "_id_", then the Firebase user's idGliser. For
                // example, server "srv1" and id "42" give "srv1_id_42".
                StringBuilder serv = new StringBuilder();
                String servidor = "ocupado";
                try {
                    Cursor data_master = AppDatabase.getInstance(container.getContext()).getAppMaster("SERVER");
                    if (data_master != null && data_master.getCount() > 0) {
                        data_master.moveToFirst();
                        servidor = data_master.getString(3);
                    } else {
                        servidor = "";
                    }
                    if (data_master != null) data_master.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                serv.append(servidor);
                String id_gliser = HelperApp.getUsuarioFirebaseModel(container.getContext()).idGliser;
                serv.append("_id_");
                serv.append(id_gliser);
                HelperApp.unsubscribeFromTopic(serv.toString());
            }catch(Exception e){
                e.printStackTrace();
            }
            // Stores open=false in the "sesion" preferences. finishAffinity then closes this
            // activity and those below it that share its affinity, though execution still
            // continues to the toolbar setup.
            SharedPreferences settings1 = container.getContext().getSharedPreferences("sesion", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = settings1.edit();
            editor1.putBoolean("open", false);
            editor1.apply();
            getActivity().finishAffinity();
        } else {
            // Records the screen being shown under "pantalla" in the "ultimaPantalla" preferences.
            SharedPreferences settings = getActivity().getSharedPreferences("ultimaPantalla", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("pantalla", currentScreen);
            editor.apply();

            mainButtons = new ArrayList();
            secondaryButtons = new ArrayList<>();
            AppDatabase helper = AppDatabase.getInstance(getActivity());
            // Looks up the row matching this screen and company code. Column 2 holds the previous
            // screen and column 4 holds the buttons JSON.
            Cursor screenData = helper.getPantallas(currentScreen, user.getPermisos().codigoempresa);
            // Stays empty when no row matches, which leads to the no-results branch.
            String json = "";
            if (screenData != null && screenData.moveToFirst()) {
                previousScreen = screenData.getString(2);
                json = screenData.getString(4);
            }
            if (screenData != null) screenData.close();
            if (!json.equals("")) {
                try {
                    // Parses each array element separately with Gson, so every element must be an
                    // object that fits BotonMenuPrincipalModel.
                    JSONArray jsonArray = new JSONArray(json);
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        BotonMenuPrincipalModel boton = gson.fromJson(jsonArray.get(i).toString(), BotonMenuPrincipalModel.class);
                        // A button with prin "1" goes to the main list and any other button goes
                        // to the secondary list, but only if mos is "1". For example, prin "2"
                        // with mos "1" is secondary, and any button with mos "0" is dropped.
                        if (boton.getPrin().equals("1")) {
                            if (boton.getMos().equals("1"))
                                mainButtons.add(boton);
                        } else {
                            if (boton.getMos().equals("1"))
                                secondaryButtons.add(boton);
                        }
                    }
                    // The vertical list gets the main buttons with the flag true, and the
                    // horizontal list gets the secondary buttons with false.
                    adapter = new MenuAdapter(
                            mainButtons,
                            (AppCompatActivity) getActivity(),
                            user,
                            true
                    );
                    verticalRecycler.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    adapter = new MenuAdapter(
                            secondaryButtons,
                            (AppCompatActivity) getActivity(),
                            user,
                            false
                    );
                    horizontalRecycler.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the main menu shows the fixed Mis Actividades row.
                if (currentScreen.equals("menu principal")) {
                    View misActividades = rootView.findViewById(R.id.itemMisActividades);
                    misActividades.setVisibility(View.VISIBLE);
                    // Clicks go through ClickDebouncer to ActivityItemCallback, which handles both
                    // single and double clicks.
                    misActividades.setOnClickListener(new ClickDebouncer(new ActivityItemCallback(this, misActividades)));
                    ((TextView) misActividades.findViewById(R.id.tvTitulo)).setText("Mis Actividades");
                    ((TextView) misActividades.findViewById(R.id.tvSubTitulo)).setText("");
                    // Hides the arrow, then loads the icon and the favorite star for the "mis
                    // actividades" key.
                    misActividades.findViewById(R.id.imgFlecha).setVisibility(View.GONE);
                    HelperApp.loadActionIcon(
                            "mis actividades",
                            null,
                            misActividades.findViewById(R.id.imgAccion),
                            user,
                            false,
                            false
                    );
                    HelperApp.loadFavoriteStar(
                            misActividades.findViewById(R.id.imgEstrella),
                            "mis actividades",
                            user,
                            (AppCompatActivity) getActivity()
                    );
                }

            } else {
                // With no JSON, every fragment in the activity's manager is removed, this one
                // included, each in its own transaction.
                Toast.makeText(getActivity(), "No se encontraron resulados.", Toast.LENGTH_SHORT).show();
                for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                    if (fragment != null) {
                        FragmentManager manager = getActivity().getSupportFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.remove(fragment);
                        transaction.commit();
                    }
                }
            }
        }
        toolbar = getActivity().findViewById(R.id.toolbar);
        drawerLayout = getActivity().findViewById(R.id.drawer_layout);

        // On the main menu the navigation button opens the start drawer or closes all open
        // drawers. On any other screen it is a back arrow that reopens the previous screen.
        if (currentScreen.equals("menu principal")) {
            toolbar.setNavigationIcon(R.mipmap.menu_toolbar);
            toolbar.setNavigationOnClickListener(view -> {
                boolean drawerOpen = drawerLayout.isDrawerOpen(Gravity.START);
                if (drawerOpen) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            });
        } else {
            toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(view -> HelperApp.openAction(
                    previousScreen,
                    "",
                    (AppCompatActivity) getActivity(),
                    user,
                    R.layout.main_act,
                    null,
                    null
            ));
        }
        // The root view must be focusable and focused for its key listener to receive the back
        // key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener((v, keyCode, event) -> {
            // On back key down, the previous screen is reopened and the event consumed if one is
            // known; if it is empty, false is returned so the system handles it. Back key up is
            // always consumed, and other keys pass through.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!previousScreen.equals("")) {
                        HelperApp.openAction(
                                previousScreen,
                                "",
                                (AppCompatActivity) getActivity(),
                                user,
                                R.layout.main_act,
                                null,
                                null
                        );
                        return true;

                    }
                    return false;
                }
                return true;
            }
            return false;
        });
        return rootView;
    }
}
