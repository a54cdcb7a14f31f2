/*
 * Android activity that shows a product catalogue for building a client's budget ("presupuesto")
 * and lets the user filter and sort it through two floating action menus and filter dialogs.
 * onCreate reads the client, user and flags from the launch intent, calls loadBudget(false), then
 * either sets up the screen or goes straight to the budget detail. onClick first closes both
 * menus, then opens a FilterDialogFragment for one of five option lists, stores a sort code in
 * clientNote, or toggles codes in activeFilterCodes and starts a LoadProductsTask on the thread
 * pool. The counters, flags and code list are shared public state read across these methods. On a
 * configuration change whose visualisation setting resolves to "2", the activity calls
 * saveBudget(false) and relaunches as Wizard_presupuesto_2_pro_p1, passing its filters along.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.ProductAdapter;
import config.CommonUtils;
import dialogs.FilterDialogFragment;
import helper.ActionHandler;
import helper.AppController;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

/**
 * The activity implements every listener and callback interface itself, so the same instance is
 * what gets passed to the filter dialogs and to each LoadProductsTask.
 */
public class Wizard_presupuesto_2_pro extends AppCompatActivity implements  SearchView.OnQueryTextListener,View.OnClickListener, ActionHandler.ActionCallbacks, ProductAdapter.ProductActionListener, ProductAdapter.OrderActions, HelperApp.HelperCallback {

    /**
     * onCreate checks the size of this list when deciding between setupScreen and the promotions
     * branch.
     */
    public ArrayList<ProductModel> products=new ArrayList<>();
    /**
     * Overwritten in onCreate from the "mode" extra and forwarded unchanged when the activity
     * relaunches on a configuration change.
     */
    public String mode= "";
    public String especieLabel,filterLabel1,filterLabel2,filterLabel5;
    public HelperApp appHelper;
    public FloatingActionButton fabDelete;
    public FloatingActionButton fabSortAlphabetic,fabSortNumeric;
    public FloatingActionButton fabDiscount;
    public FloatingActionButton fabPreDiscount;
    public FloatingActionButton fabStock;
    public FloatingActionMenu fabMenu2,fabMenu3;
    /**
     * Each flag is the last setup argument of one dialog: filter1Active for filter, fabOneHidden
     * for filter2, discountEnabled for filter3, fabThreeHidden for filter5 and fabMenu for
     * filter7.
     */
    public boolean filter1Active=false,fabOneHidden=false,discountEnabled=false,fabThreeHidden=false,fabMenu=false;
    /**
     * Assigned to this in onCreate.
     */
    public static Wizard_presupuesto_2_pro currentInstance;
    public List<Object> extraItems;
    public List<String> categoryFilters;
    /**
     * Current step of the three-state stock filter cycle: 0, 1 or 2.
     */
    public int pageIndex=0;

    /**
     * Step counters for the discount and pre-authorized discount cycles, each running 0, 1, 2 and
     * back to 0 like pageIndex.
     */
    public int discountFilterCount=0,preAuthFilterCount=0;
    public boolean conStock=false,firstLoad2=true,conDescuento=false,conDtoPreAut=false;
    /**
     * clientNote holds the chosen sort code, "1" to "5" or defaultFilter; keySeven is cleared when
     * code "10" is removed.
     */
    public String clientNote,keySeven;
    /**
     * Replaced with a new empty map when the most-bought filter is switched off.
     */
    public HashMap<String, ProductoMasComprado> mostBoughtMap;
    public Intent launchIntent;
    public ClienteModel cliente;
    public String company_code;
    public Toolbar toolbar;
    /**
     * Copies of these lists go to the dialogs: list1 to filter, list2 to filter2, list3 to
     * filter3, list4 to filter5 and list5 to filter7.
     */
    public List<String> categoryList1,categoryList4,categoryList5,categoryList3,categoryList2;
    public ArrayList arrayOne;
    public UsuarioModel user;
    /**
     * Options shown in the dialogs: brandNames for filter, filterList2 for filter2, categoryNames
     * for filter3, familyNames for filter5; arrayOne serves filter7.
     */
    public List<String> categoryNames,brandNames,filterList2,familyNames;
    public int homeMode;
    /**
     * alphabeticSortActive toggles code "4" and favoriteFilterOn toggles code "5";
     * ignoreMenuToggle is set only by the select_order click.
     */
    public boolean alphabeticSortActive,favoriteFilterOn,ignoreMenuToggle;
    /**
     * Records which dialog was opened last: 0 filter, 1 filter2, 2 filter3, 3 filter5, 4 filter7.
     */
    public int activeFilterIndex;
    public boolean isAcopio,fromPromotions;
    /**
     * Codes used here: "2" stock, "4", "5", "8" discount, "9" pre-authorized discount, "10" most
     * bought. filter4 and filter6 act only while it is non-empty, and it is forwarded as the
     * "filtros" extra.
     */
    public ArrayList<String> activeFilterCodes;
    /**
     * Copied into clientNote when the default order is chosen.
     */
    public String defaultFilter;
    @Override
    public void onClick(View v) {
        fabMenu2.close(true);
        fabMenu3.close(true);
        ignoreMenuToggle=false;
        switch(v.getId())

        {
            case R.id.filter:

                // The index is set before the dialog is built, so it always matches the dialog on
                // screen.
                activeFilterIndex =0;
                FilterDialogFragment newFragment = new FilterDialogFragment();
                // The selection list is copied into a new ArrayList, so the dialog does not get
                // the field's own list object.
                newFragment.setup(2,"Filtros por " + filterLabel1,  Wizard_presupuesto_2_pro.this,brandNames,new ArrayList<>(categoryList1),filter1Active);
                newFragment.setCancelable(false);
                android.app.FragmentManager fm = getFragmentManager();
                // The four labelled filters are shown through AppUtils.showDialogWithText; only
                // filter7 calls show() directly with a fixed title.
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), filterLabel1, newFragment, fm);
                break;
            case R.id.filter2:
                activeFilterIndex =1;
                FilterDialogFragment newFragment2 = new FilterDialogFragment();
                newFragment2.setup(2,"Filtros por " + filterLabel2,  Wizard_presupuesto_2_pro.this,filterList2,new ArrayList<>(categoryList2),fabOneHidden);
                newFragment2.setCancelable(false);
                android.app.FragmentManager fm2 = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), filterLabel2, newFragment2, fm2);
                break;
            case R.id.filter3:
                activeFilterIndex =2;
                FilterDialogFragment newFragment3 = new FilterDialogFragment();
                newFragment3.setup(2,"Filtros por " + especieLabel,  Wizard_presupuesto_2_pro.this,categoryNames,new ArrayList<>(categoryList3),discountEnabled);
                newFragment3.setCancelable(false);
                android.app.FragmentManager fm3 = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), especieLabel, newFragment3, fm3);


                break;
            case R.id.filter5:
                activeFilterIndex =3;
                FilterDialogFragment newFragment5 = new FilterDialogFragment();
                newFragment5.setup(2,"Filtros por " + filterLabel5 ,  Wizard_presupuesto_2_pro.this,familyNames,new ArrayList<>(categoryList4),fabThreeHidden);
                newFragment5.setCancelable(false);
                android.app.FragmentManager fm5 = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), filterLabel5, newFragment5, fm5);
                break;
            case R.id.select_order:
                // The sort menu is made visible before it is opened, and the flag records that
                // this click opened it.
                fabMenu3.setVisibility(View.VISIBLE);
                fabMenu3.open(true);
                ignoreMenuToggle=true;
                break;

            case R.id.filter7:
                activeFilterIndex =4;
                FilterDialogFragment newFragment7 = new FilterDialogFragment();
                // The supplier dialog takes the raw arrayOne list and the fabMenu flag, with a
                // fixed title instead of a label field.
                newFragment7.setup(2,"Filtros por proveedores",  Wizard_presupuesto_2_pro.this,arrayOne,new ArrayList<>(categoryList5),fabMenu);
                newFragment7.setCancelable(false);
                newFragment7.show(getFragmentManager(),"Filtros por proveedores");
                break;
            case R.id.ordenar_por_defecto:

                // The sort cases only set clientNote and call updateFabColors; unlike the filter
                // toggles, they start no LoadProductsTask here.
                clientNote=defaultFilter;
                updateFabColors();
                break;
            case R.id.ordenar_codigo_asc:

                // By button id, the codes are 1 code ascending, 2 code descending, 3 name
                // ascending, 4 name descending and 5 amount.
                clientNote="1";
                updateFabColors();

                break;
            case R.id.ordenar_codigo_desc:
                clientNote="2";
                updateFabColors();

                break;
            case R.id.ordenar_nombre_asc:
                clientNote="3";
                updateFabColors();

                break;
            case R.id.ordenar_nombre_desc:
                clientNote="4";
                updateFabColors();

                break;
            case R.id.ordenar_importe:
                clientNote="5";
                updateFabColors();

                break;
            case R.id.sort_alphabetic:
                // Each click flips the flag, so "4" is added only on the off-to-on step and
                // removed on the next click, and the list holds no duplicate.
                alphabeticSortActive = !alphabeticSortActive;
                if(alphabeticSortActive)
                {
                    fabSortAlphabetic.setColorNormalResId(R.color.colorPrimary);
                    fabSortAlphabetic.setImageResource(R.mipmap.star_on);
                    activeFilterCodes.add("4");
                }
                else
                {
                    fabSortAlphabetic.setColorNormalResId(R.color.colorAccent);
                    fabSortAlphabetic.setImageResource(R.mipmap.star_off);
                    activeFilterCodes.remove("4");
                }
                // These two toggles reload with argument 1, while the stock, discount and
                // most-bought cases pass 2.
                new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        1);
                break;
            case R.id.sort_numeric:
                favoriteFilterOn = !favoriteFilterOn;
                if(favoriteFilterOn)
                {
                    activeFilterCodes.add("5");
                    fabSortNumeric.setColorNormalResId(R.color.colorPrimary);
                }
                else
                {

                    activeFilterCodes.remove("5");
                    fabSortNumeric.setColorNormalResId(R.color.colorAccent);
                }
                new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        1);
                break;
            case R.id.filter4:

                // filter4 calls onSaveOrExit and filter6 calls applyFilterSelection, but only when
                // at least one filter code is active; otherwise the click does nothing.
                if(activeFilterCodes.size()>0) {

                    onSaveOrExit();
                }
                break;
            case R.id.filter6:

                if(activeFilterCodes.size()>0) {
                    applyFilterSelection();
                }
                break;

            case R.id.filter8:
                // If "10" is present, the click removes it, resets the button, clears keySeven and
                // mostBoughtMap and reloads. Otherwise it requests the client's most-bought
                // products through appHelper when online, or shows the connection toast.
                if(activeFilterCodes.contains("10"))
                {
                    activeFilterCodes.remove("10");
                    fabDelete.setColorNormalResId(R.color.colorAccent);
                    fabDelete.setLabelText( "Productos más comprados");
                    keySeven="";
                    mostBoughtMap=new HashMap<>();

                    new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            2);
                }
                else if(HelperApp.isOnline(this,true))
                {
                    appHelper.loadMostBoughtProducts(cliente.getIdentificador(),user);
                } else {
                    Toast.makeText(this,getString(R.string.conexion),Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.filter_stock:

                // The code is added only if absent, so repeated clicks never duplicate it; it
                // stays in the list during the "with" and "without" states.
                if(!activeFilterCodes.contains("2"))
                {
                    activeFilterCodes.add("2");
                }
                // Cycles: with stock -> without stock -> no stock filter
                switch (pageIndex)
                {
                    // Trace: pageIndex 0 gives conStock true and moves to 1; the next click gives
                    // conStock false and moves to 2; the third removes "2" and returns to 0.
                    case 0:
                        conStock=true;
                        fabStock.setImageResource(R.mipmap.con_stock);
                        fabStock.setColorNormalResId(R.color.colorPrimary);
                        fabStock.setLabelText( "Con stock");
                        pageIndex=1;
                        break;
                    case 1:
                        conStock=false;
                        fabStock.setImageResource(R.mipmap.sin_stock);
                        fabStock.setColorNormalResId(R.color.colorPrimary);
                        fabStock.setLabelText( "Sin stock");
                        pageIndex=2;
                        break;
                    case 2:
                        // Only the code is removed here; conStock keeps the false value from the
                        // previous step.
                        activeFilterCodes.remove("2");

                        fabStock.setImageResource(R.mipmap.con_stock);
                        fabStock.setColorNormalResId(R.color.colorAccent);
                        fabStock.setLabelText("Filtrar por stock");
                        pageIndex=0;
                        break;
                }



                // The reload runs on every click, including the one that resets the filter.
                new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        2);
                break;
            case R.id.filter_disccount:

                if(!activeFilterCodes.contains("8"))
                {
                    activeFilterCodes.add("8");
                }
                // Same three steps as the stock cycle: 0 sets conDescuento true, 1 sets it false,
                // 2 removes "8" and returns the counter to 0.
                switch (discountFilterCount)
                {
                    case 0:
                        conDescuento=true;
                        fabDiscount.setImageResource(R.mipmap.con_descuento);
                        fabDiscount.setColorNormalResId(R.color.colorPrimary);
                        fabDiscount.setLabelText( "Con descuento");
                        discountFilterCount=1;
                        break;
                    case 1:
                        conDescuento=false;
                        fabDiscount.setImageResource(R.mipmap.sin_descuento);
                        fabDiscount.setColorNormalResId(R.color.colorPrimary);
                        fabDiscount.setLabelText( "Sin descuento");
                        discountFilterCount=2;
                        break;
                    case 2:
                        activeFilterCodes.remove("8");

                        fabDiscount.setImageResource(R.mipmap.con_descuento);
                        fabDiscount.setColorNormalResId(R.color.colorAccent);
                        fabDiscount.setLabelText("Filtrar por descuento");
                        discountFilterCount=0;
                        break;
                }



                new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        2);
                break;

            case R.id.filter_disccountpre:

                if(!activeFilterCodes.contains("9"))
                {
                    activeFilterCodes.add("9");
                }
                // Same cycle for pre-authorized discounts: 0 sets conDtoPreAut true, 1 sets it
                // false, 2 removes "9".
                switch (preAuthFilterCount)
                {
                    case 0:
                        conDtoPreAut=true;
                        fabPreDiscount.setImageResource(R.mipmap.regalito_white);
                        fabPreDiscount.setColorNormalResId(R.color.colorPrimary);
                        fabPreDiscount.setLabelText( "Con dtos. pre autorizados");
                        preAuthFilterCount=1;
                        break;
                    case 1:
                        conDtoPreAut=false;
                        fabPreDiscount.setImageResource(R.mipmap.regalito_white_sin_descuento);
                        fabPreDiscount.setColorNormalResId(R.color.colorPrimary);
                        fabPreDiscount.setLabelText( "Sin dtos. pre autorizados");
                        preAuthFilterCount=2;
                        break;
                    case 2:
                        activeFilterCodes.remove("9");

                        fabPreDiscount.setImageResource(R.mipmap.regalito_white);
                        fabPreDiscount.setColorNormalResId(R.color.colorAccent);
                        fabPreDiscount.setLabelText("Dtos. pre autorizados");
                        preAuthFilterCount=0;
                        break;
                }



                // As with stock and discount, the list reloads after every step of the cycle.
                new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        2);
                break;

        }

    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The permission value and the new configuration decide the layout; user must already be
        // set by onCreate, because it is dereferenced here.
        final String param = HelperApp.getVisualizacion(this, user.getPermisos().p_presupuesto_visualizacion, newConfig);
        switch (param) {

            case "2":
                // saveBudget(false) runs before the new activity starts, so the budget is handled
                // before finish() ends this one.
                saveBudget(false);
                Intent myIntent = new Intent(this, Wizard_presupuesto_2_pro_p1.class);
                myIntent.putExtra("cliente", cliente);
                myIntent.putExtra("usuario", user);
                myIntent.putExtra("mode", mode);
                // Passing activeFilterCodes lets the relaunched activity receive the filters
                // active at the time of rotation.
                myIntent.putStringArrayListExtra("filtros",activeFilterCodes);

                startActivity(myIntent);
                finish();
            // Case "2" falls through to default, which only breaks.
            default:
                break;
        }




    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Layout, helper and toolbar are set up before the intent is read; the intent extras must
        // include "usuario", because user.getPermisos() is dereferenced below.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wizard_order_2_pro);
        appHelper = new HelperApp<>(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        final Wizard_presupuesto_2_pro self = this;

        // The back arrow is handled by ClearSearchClickListener rather than the default up
        // navigation.
        toolbar.setNavigationOnClickListener(new ClearSearchClickListener(this));

        // ActivityLoadTask runs only while the AppController flag is true, and the flag is then
        // cleared, so later creations skip it.
        if (AppController.getInstance().initialized) {
            new HelperApp.ActivityLoadTask().execute(self);

            AppController.getInstance().initialized = false;

        }
        currentInstance=this;
        this.launchIntent = getIntent();
        cliente= this.launchIntent.getParcelableExtra("cliente");
        user = this.launchIntent.getParcelableExtra("usuario");

        this.isAcopio = this.launchIntent.getBooleanExtra("isacopio", false);
        this.homeMode = this.launchIntent.getIntExtra("home", 0);


        // loadBudget(false) runs before the branch below that checks products.size().
        loadBudget(false);

        this.launchIntent.getParcelableArrayListExtra("pending");

        mode =this.launchIntent.getStringExtra("mode");
        this.launchIntent.getStringExtra("from");
        company_code = user.getPermisos().codigoempresa;
        this.fromPromotions = this.launchIntent.getBooleanExtra("frompromociones", false);
        // Toolbar clicks are consumed by a NoOpViewClickListener.
        toolbar.setOnClickListener(new NoOpViewClickListener());

        // If the activity was not opened from promotions, or if the shared value and products are
        // both empty, the screen is set up with true. Otherwise an "opcion" extra equal to
        // R.id.item_count goes to continueToBudgetDetail(true), and any other value calls
        // setupScreen(false).
        if (!fromPromotions || (CommonUtils.sizeOfSharedValue() == 0 && products.size() == 0)) {
            setupScreen(true);


        } else {
            if (getIntent().getIntExtra("opcion", 0) == R.id.item_count) {

                continueToBudgetDetail(true);

            } else {
                setupScreen(false);

            }

        }

    }

}
