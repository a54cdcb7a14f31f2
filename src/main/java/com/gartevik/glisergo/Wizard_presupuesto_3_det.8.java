/*
 * Runs the product-list step of a budget wizard and wires its toolbar actions. A name search, a
 * code search, a selection mode, delete and select-all actions, and navigation to home or to the
 * account screen all work on the shared products list and adapter. onCreateOptionsMenu stores
 * every menu item in a field, and setSelectable and the search listeners read those fields later,
 * so the menu has to exist before selection mode is toggled. user, mode and toolbar must be set
 * before the menu is built and before the activity pauses or resumes.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.ProductListAdapter;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import modelos.ClienteModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;
import modelos.VariacionModel;

/**
 * Both query callbacks return false, so the SearchView does its default handling and this screen
 * does no filtering of its own.
 */
public class Wizard_presupuesto_3_det extends AppCompatActivity implements
        SearchView.OnQueryTextListener,
        ProductListAdapter.OnProductActionListener, View.OnClickListener {

    public ClienteModel client;
    public Toolbar toolbar;
    public FloatingActionMenu actionMenu;
    public String mode;
    /**
     * The code-search listener reads this mask by character position and only looks at index 9.
     * With the default "11100" the length is 5, so that check fails and searchMode becomes 2.
     */
    public String columnMask = "11100";

    public MenuItem home;
    public UsuarioModel user;
    public MenuItem buscar;
    public MenuItem cuentacorriente;
    public SearchView lectorproducto;

    public MenuItem buscar_codigo;
    public SearchView lectorcodigo;
    public ArrayList<ProductMinModel> products;
    /**
     * When this is "1" the code search takes text input; any other value gives it numeric input.
     */
    public String inputflag = "";
    public ProductListAdapter adapter;
    public AlertDialog dialog;

    /**
     * Set to 3 when the name search opens, and to 1 or 2 when the code search opens, depending on
     * columnMask.
     */
    public int searchMode;
    /**
     * Decides whether the promotion item is shown on menu creation and when leaving selection
     * mode. The close listeners read the "haspromocion" intent extra instead.
     */
    public boolean conpromocion = false;
    public String[] opciones;
    public ProductMinModel actualproduct;
    /**
     * Holds the value last passed to setSelectable.
     */
    public boolean selectionMode;

    public EditText editText;

    public MenuItem listaopcion;
    public MenuItem eliminar;
    public MenuItem checkall;
    public MenuItem close;

    public Menu menu_;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu_ = menu;
        // The menu has to be inflated before any findItem call, or the item fields would be null.
        getMenuInflater().inflate(R.menu.menu_resumen, menu);
        cuentacorriente = menu.findItem(R.id.action_cuentacorriente);
        buscar = menu.findItem(R.id.action_search);
        home = menu.findItem(R.id.action_promocion);
        buscar_codigo = menu.findItem(R.id.action_search_code);


        eliminar = menu.findItem(R.id.action_delete);
        close = menu.findItem(R.id.action_close);
        checkall = menu.findItem(R.id.action_checkall);
        home = menu.findItem(R.id.action_promocion);

        // setVisible returns the same MenuItem, so listaopcion holds the sort item and it starts
        // out visible.
        listaopcion = menu.findItem(R.id.action_sort).setVisible(true);
        home = menu.findItem(R.id.action_promocion);
        menu.findItem(R.id.item_list).setVisible(true);
        if (conpromocion) {
            home.setVisible(true);
        }
        AppDatabase dbh = AppDatabase.getInstance(this);
        // If the company config equals "razzini", the account item is hidden whatever the user's
        // permissions are. Otherwise AppUtils decides visibility from the user.
        if (dbh.getClienteConfig(user.getPermisos().codigoempresa).equals("razzini")) {
            cuentacorriente.setVisible(false);
        } else {
            AppUtils.setMenuItemVisible(user, cuentacorriente);
        }
        // The action view can be null when the item has none, and then no search listeners are
        // attached.
        lectorproducto = (SearchView) buscar.getActionView();
        if (lectorproducto != null) {
            ImageView searchIcon = (ImageView) lectorproducto.findViewById(R.id.search_button);
            searchIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            lectorproducto.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<ProductMinModel> noSeleccionados = new ArrayList<>(products);
                    // Opening the name search hides the promotion, sort and list items so they
                    // don't crowd the expanded search field.
                    searchMode=3;
                    home.setVisible(false);
                    listaopcion.setVisible(false);
                    menu.findItem(R.id.item_list).setVisible(false);
                }
            });
            lectorproducto.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Returning false lets the SearchView clear and collapse itself as usual,
                    // after the hidden items are shown again.
                    listaopcion.setVisible(true);
                    menu.findItem(R.id.item_list).setVisible(true);
                    if (getIntent().getBooleanExtra("haspromocion", false)) {
                        home.setVisible(true);
                    }
                    return false;
                }
            });

            lectorproducto.setOnQueryTextListener(this);
        }

        lectorcodigo = (SearchView) buscar_codigo.getActionView();
        if (lectorcodigo != null) {
            // Picks the keyboard type for code entry from inputflag, before the user opens the
            // field.
            if (inputflag.equals("1")) {
                lectorcodigo.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                lectorcodigo.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            ImageView searchIcon = (ImageView) lectorcodigo.findViewById(R.id.search_button);
            searchIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            lectorcodigo.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    home.setVisible(false);
                    listaopcion.setVisible(false);
                    menu.findItem(R.id.item_list).setVisible(false);
                    ArrayList<ProductMinModel> noSeleccionados = new ArrayList<>(products);
                    // The mask needs at least 10 characters for index 9 to be read. For example,
                    // "1110000001" has '1' at index 9, which gives mode 1; a shorter mask or a '0'
                    // there gives mode 2.
                    searchMode = (columnMask.length() > 9 && columnMask.substring(9, 10).equals("1")) ? 1 : 2;
                }
            });
            lectorcodigo.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    listaopcion.setVisible(true);
                    menu.findItem(R.id.item_list).setVisible(true);
                    if (getIntent().getBooleanExtra("haspromocion", false)) {
                        home.setVisible(true);
                    }

                    return false;
                }
            });
            lectorcodigo.setOnQueryTextListener(this);
        }
        // Only when the alternate home is in use is the home item turned into a return-to-task
        // item.
        if(HelperApp.usesAlternateHome(this)) {
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
        }

        if (getIntent().getBooleanExtra("frompromociones", false)) {
            // Posting to the toolbar delays the tour step until the toolbar has been laid out.
            toolbar.post(new PreviewTourTask(this,14));
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key leaves edit mode first, and the super call then handles back as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toggleEditMode(false);

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both pause and resume store the return result unless mode is "Editar", so the caller
        // sees the latest state even if the activity is killed. mode must not be null here.
        if (!mode.equals("Editar")) {
            setReturnResult();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mode.equals("Editar")) {
            setReturnResult();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_home:
                // The result is stored before the home screen opens, so it is not lost when this
                // activity is left.
                setReturnResult();
                if (HelperApp.usesAlternateHome(this)) {
                    HelperApp.openAlternateHome(this, user);
                } else {
                    HelperApp.openHome(this, HelperApp.getScreenType(this, user), "", user);
                }
                break;
            case R.id.action_cuentacorriente:
                i = new Intent(Wizard_presupuesto_3_det.this, FichaActivity.class);
                i.putExtra("usuario", user);
                i.putExtra("cliente", client);
                i.putExtra("from", -1);
                startActivity(i);
                break;

            case R.id.action_sort:
                // Hides the toolbar actions and shows the floating action menu opened with
                // animation, which presents the sort options.
                setActionsVisible(false);
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                break;
            case R.id.action_delete:
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setIcon(R.mipmap.ic_warning_black_24dp);
                b.setCustomTitle(HelperApp.createDialogTitle(this, "Confirmación", false, false));
                b.setMessage("¿Desea eliminar los productos selecionados?");
                // The dialog can't be dismissed by tapping outside it. Only the confirm listener,
                // which gets this activity, removes the selected products.
                b.setCancelable(false);
                b.setPositiveButton("Confirmar", new RemoveSelectedProductsListener(this));
                b.setNegativeButton("Cancelar", new IgnoreClickListener2());
                Dialog dialog = b.create();
                dialog.show();
                // The message view only exists after show(), which is why it is looked up and
                // restyled after the dialog is displayed.
                TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                Typeface face = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                textView.setTypeface(Typeface.DEFAULT);
                break;
            case R.id.action_close:
                closeSelectionMode();
                break;
            case R.id.action_checkall:
                // Marks every product as selected, and notifyDataSetChanged then redraws all rows
                // with their checkboxes ticked.
                for (int j = 0; j < products.size(); j++) {
                    products.get(j).setSeleccionado(true);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.action_promocion:
                // Empty strings are passed for all three arguments when a product is added through
                // the promotion item.
                addProduct("", "", "");
                break;
            case R.id.item_list:
                toggleEditMode(true);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void updateLabel(int type, String searchStr) {

    }

    public void setAdjustResizeMode() {
        // dialog must already exist; this keeps the soft keyboard hidden for its window.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void setSelectable(boolean selectable) {
        // Needs the menu fields from onCreateOptionsMenu. For example, true hides the search, sort
        // and account items and shows delete, close and select-all, and false does the reverse.
        selectionMode = selectable;
        cuentacorriente.setVisible(!selectable);
        buscar.setVisible(!selectable);
        buscar_codigo.setVisible(!selectable);
        eliminar.setVisible(selectable);
        close.setVisible(selectable);
        checkall.setVisible(selectable);

        if (conpromocion) {
            home.setVisible(!selectable);
        }

        listaopcion.setVisible(!selectable);
        // This second check overrides the earlier account-item visibility. The item is shown only
        // when the company config is not "razzini", the user is allowed, and selection mode is
        // off.
        AppDatabase dbh = AppDatabase.getInstance(this);
        if (dbh.getClienteConfig(user.getPermisos().codigoempresa).equals("razzini")) {
            cuentacorriente.setVisible(false);
        } else {
            cuentacorriente.setVisible(user.getPermisos().isAllowed() && !selectable);
        }
    }

    @Override
    public void changeVariation(int position, VariacionModel vartmp) {

    }
}
