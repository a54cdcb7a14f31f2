/*
 * Runs an order-entry screen that pages product lists in a ViewPager, where each page's
 * RecyclerView is found by the tag "view" plus its page index and holds a ProductAdapter. The
 * static user, client and pager fields are read by the static getAdapter2 lookup and by the
 * adapter callbacks, so pager and client must be set before products are refreshed or changes
 * applied. Each added product goes through updateItems, which swaps or appends it in the list and,
 * when editable is set, groups quantities by a discount key from AppDatabase to push a recomputed
 * desprea value into every product of each group. Menu visibility, a password-validation dialog
 * and the adapter callbacks (cost detail, change upload, top purchases) complete the screen.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import adaptadores.ProductAdapter;
import dialogs.AppDialogs;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;
import upload.ImageUploadTask;

public class Wizard_order_2_pro_p1 extends AppCompatActivity implements SearchView.OnQueryTextListener,View.OnClickListener,ProductAdapter.ProductActionListener,HelperApp.HelperCallback {
    public static UsuarioModel user;
    public static ClienteModel client;
    /**
     * Read by getAdapter2 to find the RecyclerView of the page currently shown.
     */
    public static ViewPager pager;

    public Toolbar toolbar;
    public Menu optionsMenu;
    public FloatingActionButton fabOption2;
    public com.google.android.material.floatingactionbutton.FloatingActionButton confirmButton;
    public FloatingActionButton addButton;
    public FloatingActionButton fabAdd;
    public Cursor cursor;
    public boolean loadingFlag;
    public static int counter;
    public int decimalCountDto3;
    public HashMap<String,ProductoMasComprado> mostBoughtProducts;

    public boolean editable2;
    public boolean editable;
    public String campaignCode;
    /**
     * Passed as the condition to every discount lookup in updateItems, both for the group key and
     * for the group's price.
     */
    public static String empresaDespreautCondition;
    public String priceList3;
    public String companyName;

    public boolean barcodeMode;
    public MenuItem barcodeItem;
    public List<String> codeList;
    public List<String> brandList;
    public List<String> extraList;
    public FloatingActionButton fabCancel;
    public ArrayList cartItems;
    public ArrayList pendingItems;
    public String lastSearchCode;
    /**
     * Together with addedCodes this counts distinct identifiers; as long as only addProductCode
     * changes them, addedCount equals addedCodes.size().
     */
    public int addedCount=0;
    public ArrayList<String> addedCodes=new ArrayList<>();
    public static String searchQuery="";
    public String lastScanCode;
    public String lastQuery;
    /**
     * Shows or hides the menu actions and the back arrow together; any exception, such as
     * optionsMenu still being null, is only logged, and the items after the failing one keep their
     * old visibility.
     */
    public final void setMenuItemsVisible(boolean visible)
    {
        try {
            optionsMenu.findItem(R.id.action_filtro).setVisible(visible);
            optionsMenu.findItem(R.id.item_count).setVisible(visible);
            optionsMenu.findItem(R.id.action_search).setVisible(visible);
            optionsMenu.findItem(R.id.action_search_code).setVisible(visible);
            optionsMenu.findItem(R.id.action_sinc).setVisible(visible);
            optionsMenu.findItem(R.id.action_barcode).setVisible(visible);
            optionsMenu.findItem(R.id.action_volcado).setVisible(visible);
            optionsMenu.findItem(R.id.action_agregados).setVisible(visible);
            optionsMenu.findItem(R.id.action_home).setVisible(visible);
            optionsMenu.findItem(R.id.action_carga_rapida).setVisible(visible);
            // For this company the barcode and account items stay hidden even when visible is
            // true; otherwise the account item appears only if the user's config enables it and
            // visible is true.
            if (companyName.equals("empresa_ejemplo")) {
                barcodeItem.setVisible(false);
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(false);
            } else {
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(user.getConfig().isCuentaCorrienteEnabled() && visible);
            }


        if(visible) {
            toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        }else
            toolbar.setNavigationIcon(null);
        // The campaign item is shown only when a campaign code is set or the client's campaign
        // flag equals 1; a null campaignCode or client throws and lands in the catch.
        if (!campaignCode.equals("") || client.getCampanaFlag()==1) {
            optionsMenu.findItem(R.id.action_campana).setVisible(visible);
        } else {
            optionsMenu.findItem(R.id.action_campana).setVisible(false);
        }
        }catch (Exception e){
            Log.e("wizard2_p1","no se pudo ocultar los iconos");
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    /**
     * The tag is built from the current page, so page 2 looks for "view2"; findViewWithTag returns
     * null when no view carries the tag, and the getAdapter call then throws.
     */
    public static ProductAdapter getAdapter2(){
        RecyclerView recyclerView=(RecyclerView)pager.findViewWithTag("view"+pager.getCurrentItem());
        return (ProductAdapter)recyclerView.getAdapter();
    }

    /**
     * Only the first add of each identifier is counted: adding A, A, B leaves addedCount at 2, but
     * the badge is refreshed on every call.
     */
    public final void addProductCode(ProductModel productModel){
        if (!addedCodes.contains(productModel.getIdentificador())){
            addedCount++;
            addedCodes.add(productModel.getIdentificador());
        }
        updateBadge();
    }

    // Replaces the matching product in the list and, when editable, sums the quantities
    // per discount group to refresh the discount shown on each product of the group.
    public final void updateItems(List<ProductModel> items,ProductModel mostRecentAdded,boolean refreshToppers) {
        // Maps each discount key to the summed quantity of all items sharing it.
        HashMap<String,Double> matriz=new HashMap<>();
        AppDatabase db = AppDatabase.getInstance(this);
        boolean found=false;
        String identificador=mostRecentAdded.getIdentificador();
        boolean containsUnderscore=false;
        for (int i = 0; i < items.size(); i++) {
            containsUnderscore=items.get(i).getIdentificador().contains("_");
            // The loop does not stop at a match, so every item meeting either condition is
            // replaced by the same mostRecentAdded object.
            if(items.get(i).getIdentificador().equals(identificador) || (mostRecentAdded.isnew && containsUnderscore && SqlAppender.containsAt(identificador,"_",0,items.get(i).getIdentificador()))
            ) {
                // Removing and reinserting at i keeps the item's position and the list size, so
                // the index stays valid for the rest of the loop.
                items.remove(items.get(i));
                items.add(i, mostRecentAdded);
                found=true;
            }
            if(editable) {
                // The key is read after any replacement, so the new product's quantity is counted;
                // for two items with key K and numbers "2" and "3", matriz holds K=5.0, while an
                // unparsable number is logged and left out.
                String discount= db.findDpaPrice(items.get(i), empresaDespreautCondition,client);
                try {
                    double acum = 0;
                    if (matriz.get(discount)!=null) acum = matriz.get(discount);
                    matriz.put(discount, acum + Double.parseDouble(items.get(i).getNumber()));
                }catch (Exception e){
                    Log.e("wizard2_pro_p1","updateitems error 1");
                    e.printStackTrace();
                }
            }
        }
        // A product with no match is appended only when refreshToppers is true; otherwise it is
        // not added to the list at all.
        if(!found && refreshToppers) {
            items.add(mostRecentAdded);
            if(editable) {
                String discount= db.findDpaPrice(mostRecentAdded, empresaDespreautCondition,client);
                try {
                double acum = 0;
                if (matriz.get(discount)!=null) acum = matriz.get(discount);
                matriz.put(discount, acum + Double.parseDouble(mostRecentAdded.getNumber()));
                }catch (Exception e){
                    Log.e("wizard2_pro_p1","updateitems error 2");
                    e.printStackTrace();
                }
            }
        }

        if(editable) {
            Iterator it = matriz.entrySet().iterator();
            HashMap<String,Double> matriz2 = new HashMap<>(matriz);
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                String desc = (String) pair.getKey();
                double qty = (double) pair.getValue();
                // The group's total quantity selects the price, and its first element becomes
                // desprea on every item of the group, so with K=5.0 both items above get the same
                // value.
                String[] netPrice = db.getDescuentoDespreaut(desc, empresaDespreautCondition, qty);
                for (int i = 0; i < items.size(); i++) {
                    try {
                        // Every group rescans all items and repeats the database lookup, so the
                        // cost is groups times items queries.
                        if (desc.equals(db.findDpaPrice(items.get(i), empresaDespreautCondition,client))) {
                            ProductModel newProduct = items.get(i);
                            newProduct.setDesprea(netPrice[0]);
                            items.remove(items.get(i));
                            items.add(i, newProduct);
                            // Keeps the visible page's adapter in step with the list entry just
                            // updated.
                            getAdapter2().replaceProduct(newProduct);
                        }
                    }catch (Exception e){
                        Log.e("wizard2_pro_p1","updateitems error 3");
                        e.printStackTrace();
                    }
                }
                // Removing each entry as it is handled leaves matriz empty once all groups are
                // applied.
                it.remove();
            }
        }else {

            getAdapter2().notifyDataSetChanged();
        }
        getAdapter2().notifyDataSetChanged();

    }
    /**
     * Builds a non-cancelable password dialog; visibledate_ must hold at least two elements
     * because indices 0 and 1 fill the date text.
     */
    public final void showPasswordDialog(final String sincopro, final String val, final String ppmm, final String proilu,final String controlpuntuacion,String imggrp,int case_,String valor2,String[] visibledate_) {

        final View dialogTitle = HelperApp.createDialogTitle(this, getString(R.string.dialog_password_title), true, true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_validpassword, null);
        final TextView passwordText = (TextView) dialogView.findViewById(R.id.password);
        final TextInputLayout layout=(TextInputLayout)dialogView.findViewById(R.id.etPasswordLayout);

        dialogTitle.findViewById(R.id.ic_sinc).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The sync icon in the custom title sends the dialog view, user id and priceList3
                // to HelperApp.confirmPassword.
                HelperApp.confirmPassword(Wizard_order_2_pro_p1.this, dialogView, user.getIdUsuario(), priceList3);
            }
        });
        dialogTitle.findViewById(R.id.ic_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AppDialogs.showPasswordInfo(Wizard_order_2_pro_p1.this);
            }
        });
        // Construct an AlertDialog Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_2_pro_p1.this);

        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Margins of FrameLayout.LayoutParams are in pixels, so the spacing scales with no density
        // factor.
        layoutparams.setMargins(50, 50, 50, 10);
        FrameLayout container = new FrameLayout(Wizard_order_2_pro_p1.this);

        builder.setView(container)
                .setCustomTitle(dialogTitle);
        TextView textCase=(TextView)dialogView.findViewById(R.id.txtinvisible);
        textCase.setText(valor2);
        TextView textcaseFecha=(TextView)dialogView.findViewById(R.id.txtfecha);
        textcaseFecha.setText(String.format(getString(R.string.txtfechapassword),visibledate_[0],visibledate_[1]));
        dialogView.setLayoutParams(layoutparams);
        container.addView(dialogView);
        builder.setView(container)
                .setTitle("Validar Contrase\u00f1a");
        // The accept button gets a no-op listener here; the remaining inputs are handed to the
        // on-show listener set below.
        builder.setPositiveButton("ACEPTAR", new NoOpCancelListener())
                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        adjustSoftInput();
                        // After cancelling, the scanner is started again when barcode mode is on,
                        // so scanning continues without a menu tap.
                        if(barcodeMode) launchBarcodeScanner();
                    }
                });
       AlertDialog dialog = builder.create();

        // PasswordDialogOnShowListener receives the dialog, its views and all validation inputs,
        // and runs when the dialog is shown.
        dialog.setOnShowListener(new Wizard_order_2_pro_p1.PasswordDialogOnShowListener(this,dialog,dialogView,passwordText,sincopro,val, ppmm, proilu, controlpuntuacion, imggrp, case_,layout));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // With cancelable off, back and outside touches do not dismiss the dialog; only its
        // buttons or code can.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public final void onCostClick(ProductModel model) {
        // A null client is sent on as an empty identifier rather than failing.
        HelperApp.openProductDetail(this,model,user,client==null?"":client.getIdentificador());
    }

    @Override
    public final UsuarioModel getUser() {
        return user;
    }

    @Override
    public final void updateProductDetail(String table, String id, boolean add) {
    }

    @Override
    public final int getMode() {
        return 3;
    }


    @Override
    public final void applyChange(String identificador, String valorcambiado) {

        // Unlike onCostClick, this reads client.getIdentificador() directly, so client must be
        // non-null here.
        new ImageUploadTask(this).execute(priceList3,identificador, valorcambiado,user.getIdUsuario(),client.getIdentificador());
    }

    @Override
    public final HashMap<String, ProductoMasComprado> getTopPurchases() {
        // Returns the field itself, not a copy, so the adapter sees the same map this screen
        // holds, or null if it was never assigned.
        return mostBoughtProducts;
    }

    @Override
    public final void onBackPressed(){
        finishOrSave();
    }
}
