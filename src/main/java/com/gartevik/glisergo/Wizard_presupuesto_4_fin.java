/*
 * Runs the last step of a budget wizard. It reloads the draft budget saved for this client and
 * user, then lets the user pick company, delivery and final address, sale condition, delivery date
 * and carrier, type comments and a configurable input, and fill database-defined dynamic fields,
 * before the budget is sent or stored. onCreate builds every control from the permission string
 * fieldConfig, where each character position turns one field off ('0'), on, or makes it required
 * ('2'). Edits flow into budget, and saveSelectionState copies them into static fields of the
 * step-2 activity, so re-entering the screen restores them. confirmPresupuesto either queues the
 * budget as pending or dispatches it, and then openPreview clears that kept state.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import adaptadores.OptionSpinnerAdapter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import config.CommonUtils;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;


import dialogs.DateTimePickerFragment;
import dialogs.ProgressWaitDialog;
import dialogs.SendConfirmDialog;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Dictionary;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.ConditionModel;
import modelos.DomicilioEntregaModel;
import modelos.GenericModel;
import modelos.IvaModel;
import modelos.OpcionSpinnerModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.hibk.searchablespinnerlibrary.SearchableSpinner;

/**
 * Implements DateTimePickerFragment.DateTimeListener so the picked delivery date arrives in
 * onValueSelected. Implements HelperApp.DomicilioListener so the address lists arrive in
 * onDomiciliosLoaded and onDomiciliosFinalesLoaded.
 */
public class Wizard_presupuesto_4_fin extends AppCompatActivity implements DateTimePickerFragment.DateTimeListener, HelperApp.DomicilioListener {
    /**
     * Static and lower-cased from the component's short class name in onCreate; every saveDraft
     * call passes it as part of the draft's identity.
     */
    public static String shortClassName;
    public Spinner addressSpinner;
    public Spinner finalAddressSpinner;
    public Spinner companySpinner;
    public SearchableSpinner carrierSpinner;
    public ArrayList<GenericModel> carrierList;
    /**
     * Per-field switch string taken from p_presupuesto_presupsolicitar. Index 0 is delivery
     * address, 1 sale condition, 2 company, 3 delivery date, 4 carrier, 5 labelled input, 6 new
     * delivery address form ('1'), 7 final address, 8 new final address form ('1'). For example
     * "2010" makes the delivery address required, hides the condition, shows company as optional
     * and hides the date. Indexes 0 to 3 are read without a length check.
     */
    public String fieldConfig;
    public TextView conditionPercentView;
    public LoadingButton nextButton;
    /**
     * Read from the "home" extra and only passed on to the preview screen as its "home" extra.
     */
    public int homeFlag;
    public String currencySymbol;
    public TextView totalView;
    public LinearLayout dynamicFieldsLayout;
    /**
     * Each EditText and Spinner here carries its definition's "key" as its view tag. The
     * required-field check and buildDynamicFieldsJson match on that tag.
     */
    public ArrayList<EditText> dynamicEditTexts;
    public ArrayList<Spinner> dynamicSpinners;
    public ClienteModel client;
    public JSONArray dynamicFieldDefs;
    /**
     * products is the working copy used for totals and saving; productList is only the list parsed
     * from the stored draft JSON.
     */
    public ArrayList<ProductMinModel> products;
    public ArrayList<ProductMinModel> productList;
    public UsuarioModel user;
    public PresupuestoModel budget;
    public String totalText;
    public Toolbar toolbar;
    public EditText deliveryDateField;
    public String mode;
    public boolean isNew;
    /**
     * Starts as the "items" extra and is recomputed by updateTotals as shared promotion entries
     * plus product lines; confirmPresupuesto parses it as an int.
     */
    public String itemCount;
    public int discountMode;
    public Double bonusPrice;
    public ProgressWaitDialog progressDialog;
    public EditText commentField;
    public EditText internalCommentField;
    public EditText dynamicField;
    public HelperApp helper;
    public Spinner conditionSpinner;
    /**
     * Last comment text that fit in three lines. The text watcher restores it when an edit pushes
     * the field past that limit.
     */
    public String lastComment = "";
    public String lastInternalComment = "";
    /**
     * Only advanceStep touches this counter, which cycles 1, 2, 3, 4, 1 and so on.
     */
    public int stepCount = 0;
    /**
     * Set in onCreate to the client identifier, or to the web id when the identifier is empty, as
     * it is for a new client. Used as the draft key and to delete the draft once it is confirmed.
     */
    public String clientKey = "";
    /**
     * Every -1 position and every "-1" string below means "nothing kept". onCreate fills them from
     * the step-2 activity's static fields, and openPreview resets them to these values.
     */
    public int companyPosition = -1;
    public int addressPosition = -1;
    public int finalAddressPosition = -1;
    public int conditionPosition = -1;
    public int carrierPosition = -1;
    public String deliveryDateValue = "-1";
    public String commentValue = "-1";
    public String internalCommentValue = "-1";
    public String newClientJson = "";
    public String labelValue = "-1";
    /**
     * Lets the carrier listener ignore the selection event fired while the spinner is first set
     * up.
     */
    public boolean firstCarrierSelection = true;
    /**
     * False until the first onItemSelected of the delivery address spinner. That first event only
     * records the position, so the setup selection neither opens the form nor triggers the replace
     * dialog.
     */
    public boolean addressSelectionReady = false;
    public boolean finalAddressSelectionReady = false;
    /**
     * JSON of a delivery address entered through the "DOMIFORM" form. While it is non-empty,
     * choosing another address asks before discarding it.
     */
    public String newAddressJson = "";
    public String newFinalAddressJson = "";
    /**
     * Registered for the "Generar Presupuesto" local broadcast only between onResume and onPause.
     */
    public final PresupuestoResultReceiver refreshReceiver = new PresupuestoResultReceiver(this);

    /**
     * Writes the comments into budget and saves the draft. It then returns RESULT_OK with the
     * promotion search extras taken from this activity's intent, which onActivityResult keeps up
     * to date, plus the given opcion, and finishes.
     */
    public final void finishWithResult(int opcion) {
        // The internal comment is only overwritten when a value was actually kept.
        if (!internalCommentValue.equals("-1"))
            budget.setComentarioInterno(internalCommentValue);
        budget.comment = commentValue;
        helper.saveDraft("presupuesto", budget, shortClassName, clientKey, user.getIdentificador(), user.getPermisos().codigoempresa);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("promo_query",getIntent().getStringExtra("promo_query"));
        returnIntent.putStringArrayListExtra("promo_filtros",getIntent().getStringArrayListExtra("promo_filtros"));
        returnIntent.putStringArrayListExtra("promo_titulos",getIntent().getStringArrayListExtra("promo_titulos"));
        returnIntent.putStringArrayListExtra("promo_titulos_checkeds",getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
        returnIntent.putExtra("promo_alltitulos_checkeds",getIntent().getBooleanExtra("promo_alltitulos_checkeds",false));
        returnIntent.putExtra("promo_searchcode",getIntent().getBooleanExtra("promo_searchcode",false));
        returnIntent.putExtra("opcion", opcion);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Called with the client's delivery addresses. The spinner keys come from HelperApp.getKeys
     * and the labels from getValues, and findSpinnerPosition and the save methods read keys back
     * by position. The selection is chosen in this order: the kept addressPosition, then the key
     * stored in budget.sheepingAddress, then position 0.
     */
    @Override
    public final void onDomiciliosLoaded(ArrayList<GenericModel> addresses) {
        // A null list falls back to the addresses that helper.getDomicilios returns for this
        // client and company.
        if (addresses == null)
            addresses = helper.getDomicilios(client.getIdentificador(),user.getPermisos().codigoempresa);

        if (addresses.size() > 0) {
            findViewById(R.id.li_domicilio).setVisibility(View.VISIBLE);

            OptionSpinnerAdapter spinnerAdapter = new OptionSpinnerAdapter(this);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            String[] modelNames = HelperApp.getKeys(addresses, true);
            String[] comboOptions = HelperApp.getValues(addresses, true);

            spinnerAdapter.addEntries(modelNames, comboOptions);
            addressSpinner.setAdapter(spinnerAdapter);

            if (addressPosition != -1) {
                addressSpinner.setSelection(addressPosition);
            } else {
                if (budget.sheepingAddress.equals("")) {
                    addressSpinner.setSelection(0);
                } else {
                    addressSpinner.setSelection(findSpinnerPosition(addressSpinner, budget.sheepingAddress));
                }
            }

            // A '2' at index 0 marks the field as required in its label; the next button then
            // rejects position 0.
            if (String.valueOf(fieldConfig.charAt(0)).equals("2"))
                ((TextView) findViewById(R.id.tvDomicilioDeEntrega)).setText("DOMICILIO DE ENTREGA *");

            // With index 6 set to '1', a delivery address stored as form JSON (containing "step1"
            // and "fields") or entered in this session is redrawn in its card. The spinner is then
            // moved to the entry keyed "0", which stands for that new address.
            if (fieldConfig.length() > 6 && String.valueOf(fieldConfig.charAt(6)).equals("1")) {
                if (((budget.domicilioentrega.contains("step1") && budget.domicilioentrega.contains("fields")) || !newAddressJson.equals(""))) {
                    // The budget's stored JSON wins; the session JSON is used only when the budget
                    // field is empty.
                    String jsonField = budget.domicilioentrega.equals("") ? newAddressJson : budget.domicilioentrega;
                    showAddressFields(jsonField, true, false);
                    addressPosition = findSpinnerPosition(addressSpinner, "0");
                    addressSpinner.setSelection(addressPosition);
                    saveSelectionState();
                }
            }
        }
    }

    /**
     * Required by the listener interface but left empty; delivery addresses are handled in
     * onDomiciliosLoaded.
     */
    public final void onDeliveryAddressesLoaded(ArrayList<DomicilioEntregaModel> addresses) { }

    /**
     * Same flow as onDomiciliosLoaded for final addresses, driven by index 7 (shown or required)
     * and index 8 (form option). Unlike the delivery version, a null list is not replaced.
     */
    @Override
    public final void onDomiciliosFinalesLoaded(ArrayList<GenericModel> finalAddresses) {
        if (finalAddresses.size() > 0) {
            findViewById(R.id.li_domicilio_final).setVisibility(View.VISIBLE);

            OptionSpinnerAdapter spinnerAdapter = new OptionSpinnerAdapter(this);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            String[] modelNames = HelperApp.getKeys(finalAddresses, true);
            String[] comboOptions = HelperApp.getValues(finalAddresses, true);

            spinnerAdapter.addEntries(modelNames, comboOptions);
            finalAddressSpinner.setAdapter(spinnerAdapter);

            if (finalAddressPosition != -1) {
                finalAddressSpinner.setSelection(finalAddressPosition);
            } else {
                if (budget.sheepingFinalAddress.equals("")) {
                    finalAddressSpinner.setSelection(0);
                } else {
                    finalAddressSpinner.setSelection(findSpinnerPosition(finalAddressSpinner, budget.sheepingFinalAddress));
                }
            }

            if (fieldConfig.length() > 7 && String.valueOf(fieldConfig.charAt(7)).equals("2"))
                ((TextView) findViewById(R.id.tvDomicilioFinal)).setText("DOMICILIO FINAL *");

            if (fieldConfig.length() > 8 && String.valueOf(fieldConfig.charAt(8)).equals("1")) {
                if ((budget.domiciliofinal.contains("step1") && budget.domiciliofinal.contains("fields")) || !newFinalAddressJson.equals("")) {
                    String jsonField = budget.domiciliofinal.equals("") ? newFinalAddressJson : budget.domiciliofinal;
                    // A final address form is only stored, not drawn into a card, and customForm
                    // is false, so no draft save happens here.
                    storeFinalAddress(jsonField, false);
                    finalAddressPosition = findSpinnerPosition(finalAddressSpinner, "0");
                    finalAddressSpinner.setSelection(finalAddressPosition);
                    saveSelectionState();
                }
            }
        }
    }

    /**
     * Scans every entry and returns the index of the last key equal to target, or 0 when none
     * matches. For keys ["0","15","22"], target "22" gives 2 and target "99" gives 0. This makes
     * an unknown stored key fall back to the first entry.
     */
    public final int findSpinnerPosition(Spinner spinner, String target) {
        OptionSpinnerAdapter spinnerAdapter = (OptionSpinnerAdapter) spinner.getAdapter();
        int position = 0;
        for (int index = 0; index < spinner.getCount(); index++) {
            if (spinnerAdapter.getKey(index).equals(target)) {
                position = index;
            }
        }
        return position;
    }

    /**
     * Copies the visible controls into budget, saves it as the draft and then publishes the
     * positions. The three save helpers run first so the spinner choices are in budget before
     * saveDraft serialises it.
     */
    public final void savePresupuesto() {
        saveCompany();
        saveDeliveryAddress();
        saveFinalAddress();
        budget.comment = commentField.getText().toString();
        budget.label1 = dynamicField.getText().toString();
        budget.setComentarioInterno(internalCommentField.getText().toString());
        budget.sheepingDate = deliveryDateField.getText().toString();
        budget.cliente = client;

        // Dynamic fields are stored as the JSON array text built from the current views.
        budget.setCamposDinamicos(buildDynamicFieldsJson());
        helper.saveDraft("presupuesto",budget,shortClassName,clientKey,user.getIdentificador(), user.getPermisos().codigoempresa);
        saveSelectionState();
    }

    /**
     * Builds the screen in a fixed order. It loads the draft and intent data, wires the info and
     * next buttons, creates helper, restores kept values from the step-2 activity, and fills each
     * field that fieldConfig enables. It then rebuilds the dynamic fields and refreshes the
     * totals.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wizard_order_4_fin);

        Intent activityIntent = getIntent();

        shortClassName = getComponentName().getShortClassName().toLowerCase();

        client = activityIntent.getParcelableExtra("cliente");
        user = activityIntent.getParcelableExtra("usuario");
        totalText = activityIntent.getStringExtra("total");

        products = new ArrayList<>();

        // Reads the draft stored for this client and user; the first column of the first row is
        // the draft JSON.
        Cursor cursor = AppDatabase.getInstance(this).queryReporte(
                "presupuesto",
                client.getIdentificador(),
                client.getIdweb(),
                user.getIdentificador(),
                user.getPermisos().codigoempresa
        );

        String databaseData = "";

        if (cursor != null) {
            if (cursor.moveToFirst())
                databaseData = cursor.getString(0);
            cursor.close();
        }

        // If the draft JSON is missing or malformed, the exception is only logged, budget stays
        // null and products stays empty. A fresh PresupuestoModel is created further down.
        try {
            JSONObject dataObject = new JSONObject(databaseData);
            budget = new Gson().fromJson(String.valueOf(dataObject), new TypeToken<PresupuestoModel>() {
            }.getType());
            String products = dataObject.getString("productMinModel");

            productList = new Gson().fromJson(products, new TypeToken<ArrayList<ProductMinModel>>() {
            }.getType());

            // The parsed lines are copied one by one into products, which the totals and the saved
            // budget use from here on.
            for (int index = 0; index <= productList.size() - 1; ++index) {
                this.products.add(productList.get(index));
            }
        } catch (Throwable t) {
            Log.e("My App", "Could not parse malformed JSON");
        }

        itemCount = activityIntent.getStringExtra("items");
        bonusPrice = activityIntent.getDoubleExtra("bonificaprice", 0);
        discountMode = activityIntent.getIntExtra("modifbonifica", 0);
        mode = activityIntent.getStringExtra("mode");

        // Any mode other than "Editar" becomes "Enviar"; mode is later passed to insertPending,
        // sendPresupuesto and the preview.
        if (!mode.equals("Editar"))
            mode = "Enviar";

        String message = activityIntent.getStringExtra("mensajetxt");
        homeFlag = activityIntent.getIntExtra("home", 0);

        currencySymbol = HelperApp.getCurrency(this, client.getMoneda()).getSymbol();
        totalView = findViewById(R.id.tvTotal);

        try {
            // For example, "3" items with an empty client identifier gives "3 Productos " followed
            // by the new-client price list text. A non-numeric itemCount throws and the status
            // text is simply not set.
            String statusMessage = itemCount + (Integer.parseInt(itemCount) == 1 ? " Producto" : " Productos") + " ";
            if (client.getIdentificador().equals("")) {
                statusMessage += String.format(getString(R.string.str_lista_de_precios2), "Nuevo", client.getListapre());
            } else {
                statusMessage += String.format(getString(R.string.str_lista_de_precios), client.getIdentificador(), client.getName(), client.getListapre());
            }
            ((TextView) findViewById(R.id.estado)).setText(statusMessage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Shows a read-only breakdown of the current totals: subtotal, item count, net, per-rate
        // IVA, general and sale-condition bonuses and the total. It is computed fresh from
        // products and the budget's bonus/surcharge list on every tap.
        findViewById(R.id.ic_info2).setOnClickListener((View view) -> {
            LayoutInflater dialogLayoutInflater = LayoutInflater.from(this);
            View infoDialogInflater = dialogLayoutInflater.inflate(R.layout.dialog_infototal, null);

            TextView previewTotalTextView, bonusPercentageTextView, bonusPercentageValueTextView, itemsTextView, subTotalTextView, netoTextView, impInternoTextView, iva2210ImpTextView, iva21ImpTextView;

            previewTotalTextView = infoDialogInflater.findViewById(R.id.preview_total);
            bonusPercentageTextView = infoDialogInflater.findViewById(R.id.bonificaporc_txt);

            bonusPercentageValueTextView = infoDialogInflater.findViewById(R.id.preview_bonificaporc);
            itemsTextView = infoDialogInflater.findViewById(R.id.preview_items);
            subTotalTextView = infoDialogInflater.findViewById(R.id.preview_subtotal);
            netoTextView = infoDialogInflater.findViewById(R.id.preview_neto);
            impInternoTextView = infoDialogInflater.findViewById(R.id.preview_impinternos);
            iva21ImpTextView = infoDialogInflater.findViewById(R.id.preview_iva21_imp);
            iva2210ImpTextView = infoDialogInflater.findViewById(R.id.iva_imp_txt2);

            infoDialogInflater.findViewById(R.id.li_neto).setVisibility(View.VISIBLE);
            infoDialogInflater.findViewById(R.id.li_subtotal).setVisibility(View.VISIBLE);

            TextView totalLabelTextView = infoDialogInflater.findViewById(R.id.total_txt);
            infoDialogInflater.findViewById(R.id.li_neto).setVisibility(View.VISIBLE);
            infoDialogInflater.findViewById(R.id.li_subtotal).setVisibility(View.VISIBLE);
            totalLabelTextView.setText(String.format("TOTAL %s", HelperApp.getCurrency(this, client.getMoneda()).getCode()));

            LinearLayout bonusConditionLayout = infoDialogInflater.findViewById(R.id.li_bonificacion_cond);
            TextView bonusConditionTextView = infoDialogInflater.findViewById(R.id.tw_bonifica_cond);
            TextView bonusConditionValueTextView = infoDialogInflater.findViewById(R.id.tw_bonifica_cond_value);

            // calculateTotals returns a Dictionary keyed by strings such as KEY_SUBTOTAL,
            // KEY_TOTAL, KEY_NETO, KEY_IVA_TYPE and KEY_IVA_ALL; the casts below assume the value
            // types used here.
            Dictionary calculations = HelperApp.calculateTotals(this, new ArrayList<>(products), budget.getBonificacionesRecargo(), false, false, currencySymbol);
            subTotalTextView.setText(
                    currencySymbol + HelperApp.formatAmount(
                            this,
                            (Double) calculations.get("KEY_SUBTOTAL")
                    )
            );

            itemsTextView.setText(String.valueOf(calculations.get("KEY_Q")));

            // For IVA type "IVA_2" both net and total show KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P and
            // the IVA section is hidden. Other types list each rate.
            if (((String) calculations.get("KEY_IVA_TYPE")).equals("IVA_2")) {
                netoTextView.setText(
                        currencySymbol + HelperApp.formatAmount(
                                this,
                                (Double) calculations.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")
                        )
                );

                previewTotalTextView.setText(
                        currencySymbol + HelperApp.formatAmount(
                                this,
                                (Double) calculations.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")
                        )
                );

                infoDialogInflater.findViewById(R.id.li_iva).setVisibility(View.GONE);
            } else {
                ArrayList<IvaModel> ivaData = (ArrayList<IvaModel>) calculations.get("KEY_IVA_ALL");

                String ivaDesc = "";
                String ivaVal = "";

                // Set when any listed rate has a non-zero percentage. If every rate is zero, both
                // IVA text views are hidden. For rates 21 and 0 the views stay visible and show
                // "IVA 21%:" and "IVA 0%:" on separate lines.
                boolean aliCero = false;

                for (int index = 0; index < ivaData.size(); ++index) {
                    if (index > 0) {
                        ivaDesc += "\n";
                        ivaVal += "\n";
                    }

                    ivaDesc += (String.format(
                            "IVA %s%%:",
                            HelperApp.formatAmount(this, ivaData.get(index).getPercentage())
                    ));

                    ivaVal += (String.format(
                            currencySymbol + "%s",
                            HelperApp.formatAmount(this, ivaData.get(index).getValue())
                    ));

                    if (ivaData.get(index).getPercentage().doubleValue() != 0) {
                        aliCero = true;
                    }
                }

                iva2210ImpTextView.setText(ivaDesc);
                iva21ImpTextView.setText(ivaVal);

                if (!aliCero) {
                    iva2210ImpTextView.setVisibility(View.GONE);
                    iva21ImpTextView.setVisibility(View.GONE);
                }

                netoTextView.setText(
                        currencySymbol + HelperApp.formatAmount(
                                this,
                                (Double) calculations.get("KEY_NETO")
                        )
                );

                previewTotalTextView.setText(
                        currencySymbol + HelperApp.formatAmount(
                                this,
                                (Double) calculations.get("KEY_TOTAL")
                        )
                );
            }

            // The general bonus row appears only when at least one of the bonuses coded "001",
            // "101" or "201" exists and its matching user permission is not "0".
            if ((budget.findBonificacionRecargo("001") != null && !user.getPermisos().p_pedidos_bonificacion.equals("0")) ||
                    (budget.findBonificacionRecargo("101") != null && !user.getPermisos().getBonificacion2().equals("0")) ||
                    (budget.findBonificacionRecargo("201") != null && !user.getPermisos().getBonificacion3().equals("0"))) {
                infoDialogInflater.findViewById(R.id.libon).setVisibility(View.VISIBLE);

                // Each percentage is filled only under the same permission and presence test,
                // otherwise it is left empty. buildBonusLabel turns the three parts into the text
                // that replaces "%s" in the layout label.
                String bonus1 = !user.getPermisos().p_pedidos_bonificacion.equals("0") && budget.findBonificacionRecargo("001") != null ? HelperApp.trimDecimals(this, String.valueOf(budget.findBonificacionRecargo("001").getBrPercentage())) : "";
                String bonus2 = !user.getPermisos().getBonificacion2().equals("0") && budget.findBonificacionRecargo("101") != null ? HelperApp.trimDecimals(this, String.valueOf(budget.findBonificacionRecargo("101").getBrPercentage())) : "";
                String bonus3 = !user.getPermisos().getBonificacion3().equals("0") && budget.findBonificacionRecargo("201") != null ? HelperApp.trimDecimals(this, String.valueOf(budget.findBonificacionRecargo("201").getBrPercentage())) : "";

                String percentageText = HelperApp.buildBonusLabel(this, user, new String[]{bonus1, bonus2, bonus3});
                bonusPercentageTextView.setText(bonusPercentageTextView.getText().toString().replace("%s", percentageText));
                bonusPercentageValueTextView.setText(currencySymbol + HelperApp.formatAmount(this, (Double) calculations.get("KEY_BONI_GEN")));
            } else {
                infoDialogInflater.findViewById(R.id.libon).setVisibility(View.GONE);
            }

            // Code "002" is the sale-condition adjustment set by the condition spinner. Type "B"
            // is labelled as a bonus, anything else as a surcharge. The amount is shown as an
            // absolute value, so a surcharge is never shown negative.
            if (budget.findBonificacionRecargo("002") != null && budget.findBonificacionRecargo("002").getBrPercentage().doubleValue() != 0) {
                bonusConditionLayout.setVisibility(View.VISIBLE);
                bonusConditionTextView.setText(String.format(budget.findBonificacionRecargo("002").getBrType().equals("B") ? "Boni. Cond. Venta (%s%%): " : "Rec. Cond. Venta (%s%%): ", HelperApp.formatAmount(this, budget.findBonificacionRecargo("002").getBrPercentage().doubleValue())));
                bonusConditionValueTextView.setText(currencySymbol + String.format("%s", HelperApp.formatAmount(this, Math.abs((Double) calculations.get("KEY_BONI_COND")))));
            } else {
                bonusConditionLayout.setVisibility(View.GONE);
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Wizard_presupuesto_4_fin.this);
            dialogBuilder.setView(infoDialogInflater);
            dialogBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);

            View viewTitle = HelperApp.createDialogTitle(this, "Informaci\u00f3n", false, false);
            dialogBuilder.setCustomTitle(viewTitle);

            // The dialog can only be closed with its positive button.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getString(R.string.txt_bonificacion_info_btn1), new EmptyClickListener());

            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
            TextView messageView = dialog.findViewById(android.R.id.message);
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
            if (messageView != null)
                messageView.setTypeface(Typeface.DEFAULT);
        });

        findViewById(R.id.ic_info_items).setOnClickListener(view -> HelperApp.showMessage(this, "Cantidad de items (sku) distintos que forman parte del presupuesto"));
        findViewById(R.id.ic_info_cantidad).setOnClickListener(view -> HelperApp.showMessage(this, "Cantidad total de items (sku) que forman parte del presupuesto"));
        nextButton = findViewById(R.id.btn_next);

        // Checks run in a fixed order and only the first failure is reported: company, delivery
        // address, final address, condition, date, carrier, labelled input, unfinished new-address
        // choices, then required dynamic fields. Position 0 of each spinner counts as no choice.
        nextButton.setOnClickListener(view -> {
            boolean startLoading = false;

            if (String.valueOf(fieldConfig.charAt(2)).equals("2") && companySpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(this, "Debe seleccionar una empresa.", Toast.LENGTH_LONG).show();
            } else if (String.valueOf(fieldConfig.charAt(0)).equals("2") && addressSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(this, "Debe seleccionar un domicilio de entrega.", Toast.LENGTH_LONG).show();
            } else if (fieldConfig.length() > 7 && String.valueOf(fieldConfig.charAt(7)).equals("2") && finalAddressSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(this, "Debe seleccionar un domicilio final.", Toast.LENGTH_LONG).show();
            } else if (String.valueOf(fieldConfig.charAt(1)).equals("2") && conditionSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(this, "Debe seleccionar una condici\u00f3n de venta.", Toast.LENGTH_LONG).show();
            } else if (
                    String.valueOf(fieldConfig.charAt(3)).equals("2") && (
                            deliveryDateField.getText().length() == 0 ||
                                    (deliveryDateField.getText().length() != 10 && !deliveryDateField.getText().toString().matches("^[0-9]{2}-[0-9]{2}-[0-9]{4}"))
                    )
            ) {
                Toast.makeText(this, "Debe ingresar una fecha de entraga v\u00e1lida.", Toast.LENGTH_LONG).show();
            } else if (
                    fieldConfig.length() > 4 && String.valueOf(fieldConfig.charAt(4)).equals("2") &&
                            carrierSpinner.getSelectedItemPosition() == 0
            ) {
                Toast.makeText(this, "Debe seleccionar un transportista.", Toast.LENGTH_LONG).show();
            } else if (
                    fieldConfig.length() > 5 && String.valueOf(fieldConfig.charAt(5)).equals("2") &&
                            dynamicField.getText().toString().equals("")
            ) {
                // The message names the field with the company's "LABELINPUTPED" configuration
                // value, the same text used as the field's label.
                Toast.makeText(this, "Debe ingresar " + AppDatabase.getInstance(this).getConfigValue("LABELINPUTPED", user.getPermisos().codigoempresa) + ".", Toast.LENGTH_LONG).show();
            } else {
                String errorMessage = "";
                OptionSpinnerAdapter spinnerAdapter = (OptionSpinnerAdapter) addressSpinner.getAdapter();

                // Selecting the entry keyed "0" with the form option enabled means "new address".
                // It is rejected until the form has produced newAddressJson.
                if (spinnerAdapter != null && newAddressJson.equals("") &&
                        spinnerAdapter.getKey(addressSpinner.getSelectedItemPosition()).equals("0") &&
                        fieldConfig.length() > 6 && String.valueOf(fieldConfig.charAt(6)).equals("1")) {
                    Toast.makeText(this, "Debe cargar un nuevo domicilio o elegir otro de la lista.", Toast.LENGTH_LONG).show();
                } else {
                    OptionSpinnerAdapter spinnerAdapter1 = (OptionSpinnerAdapter) finalAddressSpinner.getAdapter();

                    if (spinnerAdapter1 != null && newFinalAddressJson.equals("") &&
                            spinnerAdapter1.getKey(finalAddressSpinner.getSelectedItemPosition()).equals("0") &&
                            fieldConfig.length() > 8 && String.valueOf(fieldConfig.charAt(8)).equals("1")) {
                        Toast.makeText(this, "Debe cargar un nuevo domicilio o elegir otro de la lista.", Toast.LENGTH_LONG).show();
                    } else {
                        boolean isKeyValue = false;

                        // For each dynamic EditText, the definition with the same key decides
                        // whether it is required. An empty required value stops the check with a
                        // message naming the key. A broken definition is only logged.
                        for (EditText editText : dynamicEditTexts) {
                            String key = editText.getTag().toString();
                            for (int index = 0; index < dynamicFieldDefs.length(); index++) {
                                try {
                                    // Only the definition that belongs to this field decides whether it is required
                                    if (dynamicFieldDefs.getJSONObject(index).getString("key").equals(key)
                                            && dynamicFieldDefs.getJSONObject(index).getBoolean("v_required") && editText.getText().toString().length() == 0) {
                                        errorMessage = "El campo " + key + " es obligatorio.";
                                        isKeyValue = true;
                                        break;
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        // Spinners are only checked when no EditText failed; position 0 is the " -
                        // Seleccionar - " entry that buildDynamicFields adds.
                        if (!isKeyValue) {
                            for (Spinner spinner : dynamicSpinners) {
                                String key = spinner.getTag().toString();
                                for (int index = 0; index < dynamicFieldDefs.length(); index++) {
                                    try {
                                        if (dynamicFieldDefs.getJSONObject(index).getString("key").equals(key)
                                                && dynamicFieldDefs.getJSONObject(index).getBoolean("v_required") && spinner.getSelectedItemPosition() == 0) {
                                            errorMessage = "El campo " + key + " es obligatorio.";
                                            isKeyValue = true;
                                            break;
                                        }
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }

                        Object[] errorArray = {isKeyValue, errorMessage};
                        boolean hasErrors = (boolean) errorArray[0];

                        if (hasErrors) {
                            Toast.makeText(this, (String) errorArray[1], Toast.LENGTH_LONG).show();
                        } else {
                            // Only this branch puts the button into its loading state. The dialog
                            // receives nextButton and its outcome goes through FinCallbackAdapter.
                            SendConfirmDialog dialog = new SendConfirmDialog(this, budget, user, nextButton, "", true);
                            dialog.callback = new FinCallbackAdapter(this);
                            dialog.show();
                            startLoading = true;
                        }
                    }
                }
            }

            if (startLoading) {
                nextButton.setEnabled(false);
                nextButton.setClickable(false);
                nextButton.startLoading();
            }
        });

        // The toolbar must be set as the support action bar before onCreateOptionsMenu can inflate
        // the menu into it.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Presupuesto");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new PresupuestoFinishListener(this));
        // helper must exist before the company, address, carrier and condition loading below, all
        // of which go through it.
        helper = new HelperApp<>(this);
        clientKey = client.getIdentificador().equals("") ? client.getIdweb() : client.getIdentificador();

        TextView itemsView = findViewById(R.id.items);
        itemsView.setText("Items: " + itemCount);

        // Covers a missing or unreadable draft, so the code below can always write into budget.
        if (budget == null) {
            budget = new PresupuestoModel();
        }

        budget.setMensaje(message);
        // A budget without nroPresupuesto counts as new; new budgets take the company default and
        // the client's carrier.
        isNew = budget.nroPresupuesto == null || budget.nroPresupuesto.equals("");

        // The visualisation mode chooses which step-2 activity holds the kept values. Only modes
        // "1" and "2" restore anything; any other value leaves the -1 defaults.
        String listMode = HelperApp.getVisualizacion(
                this,
                user.getPermisos().p_presupuesto_visualizacion,
                getResources().getConfiguration()
        );

        switch (listMode) {
            case "1":
                companyPosition = Wizard_presupuesto_2_pro.savedCompanyPosition;
                addressPosition = Wizard_presupuesto_2_pro.savedAddressPosition;
                conditionPosition = Wizard_presupuesto_2_pro.savedConditionPosition;
                deliveryDateValue = Wizard_presupuesto_2_pro.savedDeliveryDate;
                commentValue = Wizard_presupuesto_2_pro.savedComment;
                internalCommentValue = Wizard_presupuesto_2_pro.savedInternalComment;
                carrierPosition = Wizard_presupuesto_2_pro.savedCarrierPosition;
                labelValue = Wizard_presupuesto_2_pro.savedLabel;
                // In mode "1" the new-client and new-address JSON are read from
                // Wizard_order_2_pro, while saveSelectionState in this mode does not write them
                // back.
                newClientJson = Wizard_order_2_pro.newClientForm;
                newAddressJson = Wizard_order_2_pro.deliveryAddressJson;
                break;

            case "2":
                companyPosition = Wizard_presupuesto_2_pro_p1.filterIndexH;
                addressPosition = Wizard_presupuesto_2_pro_p1.filterIndexI;
                conditionPosition = Wizard_presupuesto_2_pro_p1.currentMode;
                deliveryDateValue = Wizard_presupuesto_2_pro_p1.filterCodeL;
                commentValue = Wizard_presupuesto_2_pro_p1.filterCodeM;
                internalCommentValue = Wizard_presupuesto_2_pro_p1.filterCodeN;
                carrierPosition = Wizard_presupuesto_2_pro_p1.filterIndexK;
                labelValue = Wizard_presupuesto_2_pro_p1.filterCodeP;
                newClientJson = Wizard_presupuesto_2_pro_p1.filterCodeO;
                newAddressJson = Wizard_presupuesto_2_pro_p1.currentSearchText;
                break;
        }

        companySpinner = findViewById(R.id.spinnerEmpresas);
        carrierSpinner = findViewById(R.id.spinnertransportista);
        fieldConfig = user.getPermisos().p_presupuesto_presupsolicitar;
        String code;

        if (!String.valueOf(fieldConfig.charAt(2)).equals("0")) {
            ArrayList companies = helper.getEmpresasInternas(user.getPermisos().codigoempresa);
            if (companies.size() > 0) {
                findViewById(R.id.li_empresas).setVisibility(View.VISIBLE);

                OptionSpinnerAdapter spinnerAdapter = new OptionSpinnerAdapter(this);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                String[] companyList = HelperApp.getValues(companies, true);
                String[] keyValues = HelperApp.getKeys(companies, true);

                spinnerAdapter.addEntries(companyList, keyValues);
                companySpinner.setAdapter(spinnerAdapter);

                // An empty stored company becomes key "0", which findSpinnerPosition resolves to
                // that entry or to position 0.
                code = budget.getEmpresaInterna().equals("") ? "0" : budget.getEmpresaInterna();

                if (companyPosition != -1) {
                    companySpinner.setSelection(companyPosition);
                } else {
                    // For a new budget with the "EMPRESADEFECTO" option enabled, position 1 is
                    // chosen, the first entry after position 0, which the required-field check
                    // treats as no choice. A failing configuration lookup leaves the spinner where
                    // it was.
                    if (isNew) {
                        try {
                            if (AppDatabase.getInstance(this).isConfigEnabled("EMPRESADEFECTO", user.getPermisos().codigoempresa)) {
                                companySpinner.setSelection(1);
                            } else {
                                companySpinner.setSelection(findSpinnerPosition(companySpinner, code));
                            }
                        } catch (Exception ignored) { }
                    } else {
                        companySpinner.setSelection(findSpinnerPosition(companySpinner, code));
                    }
                }

                if (String.valueOf(fieldConfig.charAt(2)).equals("2"))
                    ((TextView) findViewById(R.id.tvEmpresas)).setText("EMPRESA *");
            }
        }

        addressSpinner = findViewById(R.id.spinnerAddress);
        finalAddressSpinner = findViewById(R.id.spinnerFinalAddress);
        conditionSpinner = findViewById(R.id.spinnerCondicionVenta);
        conditionPercentView = findViewById(R.id.tv_cond_vent_por);

        // A client without an identifier is new and has no stored addresses, so its own delivery
        // address models are turned into key/label pairs. Known clients are loaded through
        // helper.cargarDomicilios, and this activity is the DomicilioListener that receives the
        // results.
        if (!String.valueOf(fieldConfig.charAt(0)).equals("0")) {
            if (client.getIdentificador().equals("")) {
                ArrayList<GenericModel> addresses = new ArrayList<>();

                for (DomicilioEntregaModel address : client.getDomicilioEntregaModel()) {
                    GenericModel model = new GenericModel();

                    model.setIdentificador(address.getCodigo());
                    // Each label is "address-locality", for example "Main 12-Centre", keyed by the
                    // address code.
                    model.setName(address.getDomicilio() + "-" + address.getLocalidad());

                    addresses.add(model);
                    onDomiciliosLoaded(addresses);
                }
            } else {
                helper.cargarDomicilios(user.getIdUsuario(), client.getIdentificador(), user.getPermisos().codigoempresa);
            }
        }

        if (fieldConfig.length() > 7 && !String.valueOf(fieldConfig.charAt(7)).equals("0")) {
            if (client.getIdentificador().equals("")) {
                ArrayList<GenericModel> addresses = new ArrayList<>();

                for (DomicilioEntregaModel address : client.getDomicilioFinalModel()) {
                    GenericModel model = new GenericModel();

                    model.setIdentificador(address.getCodigo());
                    model.setName(address.getDomicilio() + "-" + address.getLocalidad());

                    addresses.add(model);
                    onDomiciliosFinalesLoaded(addresses);
                }
            } else {
                helper.loadDomiciliosFinales(user.getIdUsuario(), client.getIdentificador(), user.getPermisos().codigoempresa);
            }
        }

        // The condition list is loaded before the visibility check, even when the field ends up
        // hidden.
        ArrayList<ConditionModel> conditions = ConditionModel.fromCursor(AppDatabase.getInstance(helper.context).getConditions(user.getPermisos().codigoempresa));

        // The condition field appears only when index 1 is not '0', the client has a condition and
        // the list is not empty; otherwise its row is hidden.
        if (!String.valueOf(fieldConfig.charAt(1)).equals("0") && client.getCondicion() != null && conditions.size() > 0) {
            findViewById(R.id.li_condicion).setVisibility(View.VISIBLE);

            ArrayAdapter<ConditionModel> conditionsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, conditions);
            conditionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            conditionSpinner.setAdapter(conditionsAdapter);

            if (conditionPosition != -1) {
                conditionSpinner.setSelection(conditionPosition);
            } else {
                // A condition matching the budget's stored id is selected. When the budget has
                // none, the client's default condition is used. If several entries match, the last
                // one wins, and with no match position 0 is selected.
                Boolean found = false;

                for (int conditionIndex = 0; conditionIndex < conditions.size(); ++conditionIndex) {
                    if (conditions.get(conditionIndex).getIdRws().toString().equals(budget.condition)) {
                        conditionSpinner.setSelection(conditionIndex);
                        found = true;
                    } else if (budget.condition.trim().isEmpty() && conditions.get(conditionIndex).getIdRws().toString().equals(client.getCondicion())) {
                        conditionSpinner.setSelection(conditionIndex);
                        found = true;
                    }
                }

                if (!found) {
                    conditionSpinner.setSelection(0);
                }
            }

            if (String.valueOf(fieldConfig.charAt(1)).equals("2"))
                ((TextView) findViewById(R.id.tvCondicionVenta)).setText("CONDICI\u00d3N DE VENTA *");
        } else {
            findViewById(R.id.li_condicion).setVisibility(View.GONE);
        }

        // The carrier field is offered only to existing clients.
        if (!client.getIdentificador().equals("") && fieldConfig.length() > 4 && !String.valueOf(fieldConfig.charAt(4)).equals("0")) {
            carrierList = helper.getTransportistas(user.getPermisos().codigoempresa);
            if (carrierList.size() > 0) {
                findViewById(R.id.li_transportista).setVisibility(View.VISIBLE);
                carrierSpinner.setItems(helper.toSearchableItems(carrierList));

                // The budget's carrier code is the default. For a new budget the client's carrier
                // code replaces it when not empty, and a failure while reading it keeps the
                // previous code.
                code = !budget.getCodtra().equals("") ? budget.getCodtra() : "0";

                if (carrierPosition != -1) {
                    carrierSpinner.setSelection(carrierPosition);
                } else {
                    if (isNew) {
                        try {
                            code = !client.getCodtra().equals("") ? client.getCodtra() : code;
                        } catch (Exception ignored) { }
                    }

                    carrierSpinner.setSelection(HelperApp.indexOfCode(code, carrierList));
                }

                if (String.valueOf(fieldConfig.charAt(4)).equals("2"))
                    ((TextView) findViewById(R.id.tvtransportista)).setText("TRANSPORTE *");
            }
        }

        dynamicField = findViewById(R.id.etCampoDinamico);

        // The labelled input takes its caption from "LABELINPUTPED" and its input type from
        // "LABELINPUTPEDTIPO": "0" for text, "1" for numbers, anything else leaves the layout's
        // type.
        if (!client.getIdentificador().equals("") && fieldConfig.length() > 5 && !String.valueOf(fieldConfig.charAt(5)).equals("0")) {
            findViewById(R.id.li_campodinamico).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.tvCampoDinamico)).setText(
                    AppDatabase.getInstance(this).getConfigValue(
                            "LABELINPUTPED",
                            user.getPermisos().codigoempresa
                    ).toUpperCase()
            );

            String inputType = AppDatabase.getInstance(this).getConfigValue(
                    "LABELINPUTPEDTIPO",
                    user.getPermisos().codigoempresa
            );

            if (inputType.equals("0")) {
                dynamicField.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if (inputType.equals("1")) {
                dynamicField.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        } else {
            findViewById(R.id.li_campodinamico).setVisibility(View.GONE);
        }

        // The date field is filled even when hidden, so confirmPresupuesto still reads a value.
        // Its long-click handler is ConsumeLongClickListener.
        deliveryDateField = findViewById(R.id.tvDateValue);
        deliveryDateField.setOnLongClickListener(new ConsumeLongClickListener());

        if (!deliveryDateValue.equals("-1")) {
            deliveryDateField.setText(deliveryDateValue);
        } else {
            deliveryDateField.setText(budget.sheepingDate);
        }

        // Tapping the field opens DateTimePickerFragment with date, validate and anterior flags,
        // and the soft keyboard is turned off so the picker is the way to enter a date. The result
        // arrives in onValueSelected.
        if (!String.valueOf(fieldConfig.charAt(3)).equals("0")) {
            findViewById(R.id.li_fecha).setVisibility(View.VISIBLE);

            deliveryDateField.setOnClickListener(v -> {
                Bundle args = new Bundle();
                args.putBoolean("date", true);
                args.putBoolean("validate", true);
                args.putBoolean("anterior", true);

                DateTimePickerFragment fragment = new DateTimePickerFragment();
                fragment.setArguments(args);
                fragment.show(getFragmentManager(), "Fecha de Entrega");
            });

            deliveryDateField.setShowSoftInputOnFocus(false);

            if (String.valueOf(fieldConfig.charAt(3)).equals("2")) {
                TextView tvFecha = findViewById(R.id.tvFecha);
                tvFecha.setText("FECHA DE ENTREGA *");
            }
        }

        // New clients get a card built from their form JSON, taken from the budget or the kept
        // session value, plus a button that opens the "FORMNUEVOCLI" form with request code 2.
        if (client.getIdentificador().equals("")) {
            showAddressFields(budget.getFormNuecli().equals("") ? newClientJson : budget.getFormNuecli(), false, false);
            findViewById(R.id.li_cliente).setVisibility(View.VISIBLE);
            findViewById(R.id.add_cliente).setOnClickListener(v -> HelperApp.openJsonFormActivity(this, user.getPermisos().codigoempresa, "FORMNUEVOCLI", 2));
        } else {
            findViewById(R.id.li_cliente).setVisibility(View.GONE);
        }

        TextView totalTextView = findViewById(R.id.tvTotal);
        // totalText comes from the "total" extra and must parse as a double. updateTotals at the
        // end of onCreate recomputes the value in this same view.
        totalTextView.setText("TOTAL: " + currencySymbol + HelperApp.formatAmount(this, Double.parseDouble(totalText)));

        commentField = findViewById(R.id.tvComment);
        internalCommentField = findViewById(R.id.comentariointerno);

        // Limits the comment to three displayed lines. An edit that goes beyond that is undone by
        // restoring lastComment and putting the cursor at the end. setText fires this watcher
        // again, now within the limit.
        commentField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (commentField.getLineCount() > 3) {
                    commentField.setText(lastComment);
                    commentField.setSelection(commentField.getText().length());
                } else {
                    lastComment = commentField.getText().toString();
                }
                // Every accepted change is published at once, so the comment survives leaving and
                // re-entering the screen.
                commentValue = lastComment;
                saveSelectionState();
            }
        });

        dynamicField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                labelValue = dynamicField.getText().toString();
                saveSelectionState();
            }
        });

        // Users with role "2" neither see nor edit the internal comment.
        if (user.getRol().equals("2")) {
            internalCommentField.setVisibility(View.GONE);
            findViewById(R.id.txt_comentariointerno).setVisibility(View.GONE);
        } else {
            internalCommentField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    if (internalCommentField.getLineCount() > 3) {
                        internalCommentField.setText(lastInternalComment);
                        internalCommentField.setSelection(internalCommentField.getText().length());
                    } else {
                        lastInternalComment = internalCommentField.getText().toString();
                    }

                    internalCommentValue = lastInternalComment;
                    saveSelectionState();
                }
            });
        }

        // An existing internal id is kept, since it identifies the pending record and draft.
        // Otherwise the current time, such as "2000-01-31 14:05:09", becomes the id.
        String myInterno;

        if (budget != null && !budget.idinterno.equals("")) {
            myInterno = budget.idinterno;
        } else {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            myInterno = sdf.format(cal.getTime());
        }

        budget.idinterno = myInterno;

        // The budget is marked "finalizado" and stamped with the current time each time the screen
        // is built.
        ProductMinModel[] productSet = products.toArray(new ProductMinModel[products.size()]);
        budget.productMinModel = productSet;
        budget.state = "finalizado";

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        budget.date = sdf.format(cal.getTime());
        budget.cliente = client;
        budget.usuario = user;
        budget.setEmpresa(user.getPermisos().codigoempresa);

        // The "bonificaprice" extra is rounded through HelperApp.round before being stored as
        // text.
        String total = String.valueOf(HelperApp.round(this, bonusPrice.doubleValue()));

        budget.setBonificaPrice(total);
        budget.setModifBonifica(discountMode);

        // Kept session values take priority over what the draft holds; "-1" means nothing was
        // kept.
        if (!commentValue.equals("-1")) {
            commentField.setText(commentValue);
        } else {
            commentField.setText(budget.comment);
        }

        if (!labelValue.equals("-1")) {
            dynamicField.setText(labelValue);
        } else {
            dynamicField.setText(budget.label1);
        }

        if (!internalCommentValue.equals("-1")) {
            internalCommentField.setText(internalCommentValue);
        } else {
            internalCommentField.setText(budget.getComentarioInterno());
        }

        // Each text field hides the soft keyboard when it loses focus.
        commentField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard();
                }
            }
        });

        dynamicField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard();
                }
            }
        });

        internalCommentField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard();
                }
            }
        });

        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                companyPosition = position;
                saveSelectionState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // After the first event, choosing the "0" entry with the form option enabled opens the
        // "DOMIFORM" form (request 99). Leaving a form-created address asks through
        // confirmReplaceAddress first, and any other choice saves the draft straight away.
        addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (addressSelectionReady) {
                    OptionSpinnerAdapter spinnerAdapter = (OptionSpinnerAdapter) addressSpinner.getAdapter();
                    if (spinnerAdapter != null) {
                        try {
                            if (spinnerAdapter.getKey(addressSpinner.getSelectedItemPosition()).equals("0") &&
                                    fieldConfig.length() > 6 && (String.valueOf(fieldConfig.charAt(6))).equals("1")) {
                                // The position is stored before the form result arrives, so the
                                // "0" entry stays selected when the screen is rebuilt.
                                HelperApp.openJsonFormActivity(Wizard_presupuesto_4_fin.this, user.getPermisos().codigoempresa, "DOMIFORM", 99);
                                addressPosition = position;
                                saveSelectionState();
                            } else {
                                if (!newAddressJson.equals(""))
                                    confirmReplaceAddress(position);
                                else {
                                    addressPosition = position;
                                    savePresupuesto();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    addressPosition = position;
                    saveSelectionState();
                }

                addressSelectionReady = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Mirrors the delivery address listener for final addresses, using index 8, form
        // "DOMIFINFORM" with request code 100, and confirmReplaceFinalAddress.
        finalAddressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (finalAddressSelectionReady) {
                    OptionSpinnerAdapter spinnerAdapter = (OptionSpinnerAdapter) finalAddressSpinner.getAdapter();
                    if (spinnerAdapter != null) {
                        try {
                            if (spinnerAdapter.getKey(finalAddressSpinner.getSelectedItemPosition()).equals("0") &&
                                    fieldConfig.length() > 8 && (String.valueOf(fieldConfig.charAt(8))).equals("1")) {
                                HelperApp.openJsonFormActivity(Wizard_presupuesto_4_fin.this, user.getPermisos().codigoempresa, "DOMIFINFORM", 100);
                                finalAddressPosition = position;
                                saveSelectionState();
                            } else {
                                if (!newFinalAddressJson.equals(""))
                                    confirmReplaceFinalAddress(position);
                                else {
                                    finalAddressPosition = position;
                                    savePresupuesto();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    finalAddressPosition = position;
                    saveSelectionState();
                }
                finalAddressSelectionReady = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Applies the chosen condition to the budget, recomputes the total label and saves the
        // draft. The id "000" removes the "002" adjustment and clears the condition. Any other
        // condition stores an "002" entry built from its adjustment type, name, code and value.
        conditionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                conditionPosition = position;

                ConditionModel condition = (ConditionModel) parent.getSelectedItem();

                if (condition.getIdRws().equals("000")) {
                    budget.removeBonificacion002();
                    budget.condition = "";
                    conditionPercentView.setVisibility(View.GONE);
                } else {
                    BonificacionRecargo bonus = new BonificacionRecargo(
                            "002",
                            condition.getTipoAjuste(),
                            condition.getNombre(),
                            condition.getCodigo(),
                            condition.getValorAjuste()
                    );

                    budget.putBonificacionRecargo(bonus);
                    budget.condition = condition.getIdRws().toString();
                    conditionPercentView.setVisibility(View.VISIBLE);
                    conditionPercentView.setText(condition.getDescripcionAjuste());
                }

                // The total is recomputed because the "002" adjustment just changed.
                String totalLabel = "TOTAL: " + currencySymbol + HelperApp.formatAmount(
                        Wizard_presupuesto_4_fin.this,
                        (Double) HelperApp.calculateTotals(
                                Wizard_presupuesto_4_fin.this,
                                new ArrayList<>(products),
                                budget.getBonificacionesRecargo(),
                                false,
                                false,
                                currencySymbol
                        ).get("KEY_TOTAL")
                );

                totalTextView.setText(totalLabel);
                helper.saveDraft("presupuesto", budget, shortClassName, clientKey, user.getIdentificador(), user.getPermisos().codigoempresa);
                saveSelectionState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        carrierSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // From the second event on, the kept carrier position is the selected item's id,
                // not the spinner position; a failing read is ignored.
                if (!firstCarrierSelection) {
                    try {
                        carrierPosition = (int) carrierSpinner.getSelectedItem().getId();
                        saveSelectionState();
                    } catch (Exception ignored) { }
                }

                firstCarrierSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        findViewById(R.id.tvEmpresas).setOnClickListener(new ProxyClickListener(this, 0));
        findViewById(R.id.tvDomicilioDeEntrega).setOnClickListener(new FieldLabelClickListener(this, 0));
        findViewById(R.id.tvDomicilioFinal).setOnClickListener(new ProxyClickListener(this, 1));
        findViewById(R.id.tvCondicionVenta).setOnClickListener(new FieldLabelClickListener(this, 1));

        dynamicFieldsLayout = findViewById(R.id.li_camposdinamicos);
        dynamicEditTexts = new ArrayList<>();
        dynamicSpinners = new ArrayList<>();

        // The dynamic views must exist before the saved values below can be matched to their tags.
        buildDynamicFields();

        // Restores each saved entry. An EditText with the same key gets the value; when none
        // matches, the spinner with that key selects the option whose id equals the value.
        // Malformed JSON stops the restore and is logged.
        String formFieldsJson = budget.getCamposDinamicos();

        if (!formFieldsJson.equals("")) {
            try {
                JSONArray formFields = new JSONArray(formFieldsJson);
                for (int index = 0; index < formFields.length(); index++) {
                    JSONObject field = formFields.getJSONObject(index);
                    boolean valueSet = false;

                    for (EditText editText : dynamicEditTexts) {
                        if (editText.getTag().toString().equals(field.getString("key"))) {
                            editText.setText(field.getString("value"));
                            valueSet = true;
                        }
                    }

                    if (!valueSet) {
                        for (Spinner spinner : dynamicSpinners) {
                            if (spinner.getTag().toString().equals(field.getString("key"))) {
                                Adapter spinnerAdapter = spinner.getAdapter();
                                int optionCount = spinnerAdapter.getCount();
                                ArrayList<OpcionSpinnerModel> options = new ArrayList<>(optionCount);

                                for (int optionIndex = 0; optionIndex < optionCount; optionIndex++) {
                                    options.add((OpcionSpinnerModel) spinnerAdapter.getItem(optionIndex));
                                }

                                for (OpcionSpinnerModel spinnerOption : options) {
                                    if (spinnerOption.getId().equals(field.getString("value"))) {
                                        spinner.setSelection(((ArrayAdapter) spinner.getAdapter()).getPosition(spinnerOption));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        updateTotals();
    }

    /**
     * Recomputes the total, box count, quantity and item count and writes the total and promotions
     * into budget. IVA type "IVA_2" uses the total without IVA, as in the info dialog.
     */
    public final void updateTotals() {
        Dictionary calculations = HelperApp.calculateTotals(
                this,
                new ArrayList<>(products),
                budget.getBonificacionesRecargo(),
                false,
                false,
                currencySymbol
        );

        double totalValue = (Double) calculations.get("KEY_TOTAL");

        if (((String) calculations.get("KEY_IVA_TYPE")).equals("IVA_2"))
            totalValue = (Double) calculations.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P");

        totalView.setText("TOTAL: " + HelperApp.getCurrency(this, client.getMoneda()).getSymbol() + HelperApp.formatAmount(this, totalValue));

        ProductMinModel[] productMinModel = products.toArray(new ProductMinModel[products.size()]);

        String clientCfg = AppDatabase.getInstance(this).getClienteConfig(user.getPermisos().codigoempresa);

        // The boxes line is shown only when the client configuration contains certain values;
        // otherwise it stays as the layout defines it.
        if (clientCfg.contains("opcion1") || clientCfg.contains("rwsdemo")) {
            findViewById(R.id.cajas).setVisibility(View.VISIBLE);
            TextView cajas = findViewById(R.id.cajas);
            cajas.setText("Cajas: " + HelperApp.getBoxesText(this, productMinModel));
        }

        double sumQuantities = HelperApp.getPromoQuantity();

        TextView cantidadTextView = findViewById(R.id.cantidad);

        // Quantity is the sum of every line's number plus the promotion quantity. For numbers "2"
        // and "3.5" and a promotion quantity of 1 it shows 6.5. A number that fails to parse stops
        // the sum there and is only logged.
        double cantidad = 0;

        try {
            for (ProductMinModel model: productMinModel) {
                cantidad += Double.parseDouble(model.getNumber());
            }
        } catch (Exception ex) {
            Log.e("HelperApp", "Error al calcular las cantidades");
        }

        cantidadTextView.setText("Cantidad: " + HelperApp.trimDecimals(this, String.valueOf(cantidad + sumQuantities)));
        // The shared promotions are stored in the budget as Gson JSON.
        budget.setPromociones(new Gson().toJson(CommonUtils.sharedPromotions()));
        budget.totalCost = String.valueOf(totalValue);

        // For example, 2 shared promotion entries and 5 product lines give "Items: 7".
        itemCount = String.valueOf(CommonUtils.sizeOfSharedValue() + products.size());

        TextView items = (TextView) findViewById(R.id.items);
        items.setText("Items: " + itemCount);
    }

    /**
     * Hides the promotion, sort, list, search and code-search items. The account item is hidden
     * for one client configuration and for new clients, and otherwise AppUtils decides. The home
     * item is rewired when an alternate home is used.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_resumen, menu);

        MenuItem promocionesItem = menu.findItem(R.id.action_promocion);
        promocionesItem.setVisible(false);

        menu.findItem(R.id.action_sort).setVisible(false);
        menu.findItem(R.id.item_list).setVisible(false);

        String clientConfig = AppDatabase.getInstance(this).getClienteConfig(user.getPermisos().codigoempresa);

        if (clientConfig.equals("razzini")) {
            menu.findItem(R.id.action_cuentacorriente).setVisible(false);
        } else {
            MenuItem cuentaCorrienteItem = menu.findItem(R.id.action_cuentacorriente);
            AppUtils.setMenuItemVisible(user, cuentaCorrienteItem);
        }

        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_search_code).setVisible(false);
        boolean isNuevo = client.getIdentificador().equals("");

        if (isNuevo) {
            menu.findItem(R.id.action_cuentacorriente).setVisible(false);
        }

        if (HelperApp.usesAlternateHome(this)) {
            MenuItem myMenuItem = menu.findItem(R.id.action_home);
            HelperApp.setReturnToTaskItem(myMenuItem);
        }

        return true;
    }

    /**
     * Every handled action first saves the draft through advanceStep. The account item opens
     * FichaActivity and home goes to the alternate or normal home. The promotion item finishes any
     * open Promociones instance and starts a new one for result code 6 with the current search
     * extras.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.action_cuentacorriente) {
            advanceStep();

            Intent intent = new Intent(this, FichaActivity.class);
            intent.putExtra("usuario", user);
            intent.putExtra("cliente", client);
            intent.putExtra("from", -1);

            startActivity(intent);
        } else if (itemId == R.id.action_home) {
            advanceStep();

            if (HelperApp.usesAlternateHome(this)) {
                HelperApp.openAlternateHome(this, user);
            } else {
                HelperApp.openHome(
                        this,
                        HelperApp.getScreenType(this, user),
                        "",
                        user
                );
            }
        } else if (itemId == R.id.action_promocion) {
            advanceStep();

            if (Promociones.instance != null)
                Promociones.instance.finish();

            Intent promoIntent = new Intent(this, Promociones.class);

            promoIntent.putExtra("cliente", client);
            promoIntent.putExtra("usuario", user);
            promoIntent.putExtra("fromreporte", true);
            promoIntent.putExtra("sizecarritofinal", budget.productMinModel.length);
            promoIntent.putExtra("tipo", 1);
            promoIntent.putExtra("mode", getIntent().getStringExtra("mode"));
            promoIntent.putExtra("isacopio", getIntent().getBooleanExtra("isacopio", false));
            promoIntent.putExtra("home", getIntent().getIntExtra("home", 0));
            promoIntent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
            promoIntent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
            promoIntent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
            promoIntent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
            promoIntent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
            promoIntent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));

            startActivityForResult(promoIntent, 6);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Moves stepCount around its 1 to 4 cycle and saves the draft.
     */
    public final void advanceStep() {
        stepCount = (stepCount == 4) ? 1 : stepCount + 1;

        savePresupuesto();
    }

    /**
     * Stores the selected delivery address key, and for a non-empty key its label, in budget. With
     * no adapter, or when reading the selection fails, both fields are cleared.
     */
    public final void saveDeliveryAddress() {
        OptionSpinnerAdapter spinnerAdapter = (OptionSpinnerAdapter) addressSpinner.getAdapter();

        if (spinnerAdapter != null) {
            String address = spinnerAdapter.getKey(addressSpinner.getSelectedItemPosition());

            try {
                budget.sheepingAddress = address;

                if (!address.equals(""))
                    budget.domicilioentrega = spinnerAdapter.getLabel(addressSpinner.getSelectedItemPosition());
            } catch (Exception ignored) {
                budget.sheepingAddress = "";
                budget.domicilioentrega = "";
            }
        } else {
            budget.sheepingAddress = "";
            budget.domicilioentrega = "";
        }
    }

    /**
     * Same as saveDeliveryAddress for final addresses, except that a form JSON already held in
     * domiciliofinal (containing "step1" and "fields") is not overwritten by the spinner label.
     */
    public final void saveFinalAddress() {
        OptionSpinnerAdapter spinnerAdapter1 = (OptionSpinnerAdapter) finalAddressSpinner.getAdapter();

        if (spinnerAdapter1 != null) {
            String address = spinnerAdapter1.getKey(finalAddressSpinner.getSelectedItemPosition());

            try {
                budget.sheepingFinalAddress = address;

                if (!address.equals(""))
                    if (!(budget.domiciliofinal.contains("step1") && budget.domiciliofinal.contains("fields")))
                        budget.domiciliofinal = spinnerAdapter1.getLabel(finalAddressSpinner.getSelectedItemPosition());
            } catch (Exception ignored) {
                budget.sheepingFinalAddress = "";
                budget.domiciliofinal = "";
            }
        } else {
            budget.sheepingFinalAddress = "";
            budget.domiciliofinal = "";
        }
    }

    /**
     * Only touches the company when the company spinner has an adapter; a failure is logged and
     * the stored company stays as it was.
     */
    public final void saveCompany() {
        OptionSpinnerAdapter spinnerAdapter1 = (OptionSpinnerAdapter) companySpinner.getAdapter();

        if (spinnerAdapter1 != null) {
            try {
                budget.setEmpresaInterna(spinnerAdapter1.getKey(companySpinner.getSelectedItemPosition()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks whether to discard the address created by the form. Accepting clears it from budget and
     * the session, saves the draft with the new position and hides the address card. Declining
     * resets addressSelectionReady, then reselects the previous position so that event is only
     * recorded.
     */
    public final void confirmReplaceAddress(int pos) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Existe un nuevo domicilio creado previamente.\n\u00bfDesea eliminarlo?");
        alertDialogBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);

        View titleView = HelperApp.createDialogTitle(this, "Informaci\u00f3n", false, false);
        alertDialogBuilder.setCustomTitle(titleView);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(getString(R.string.dialog_update_2_btn1), (DialogInterface dialog, int which) -> {
            budget.domicilioentrega = "";
            budget.sheepingAddress = "";
            addressPosition = pos;
            newAddressJson = "";
            savePresupuesto();
            findViewById(R.id.card_domicilio).setVisibility(View.GONE);
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.dialog_update_2_btn2),
                (DialogInterface dialog, int which) -> {
                    addressSelectionReady = false;
                    addressSpinner.setSelection(addressPosition);
                });

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
        messageView.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Final-address version of confirmReplaceAddress, clearing domiciliofinal and
     * newFinalAddressJson and hiding the final address card.
     */
    public final void confirmReplaceFinalAddress(int pos) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Existe un nuevo domicilio final creado previamente.\n\u00bfDesea eliminarlo?");
        alertDialogBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);

        View titleView = HelperApp.createDialogTitle(this, "Informaci\u00f3n", false, false);
        alertDialogBuilder.setCustomTitle(titleView);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(getString(R.string.dialog_update_2_btn1), (dialog, which) -> {
            budget.domiciliofinal = "";
            budget.sheepingFinalAddress = "";
            finalAddressPosition = pos;
            newFinalAddressJson = "";
            savePresupuesto();
            findViewById(R.id.card_domicilio_final).setVisibility(View.GONE);
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.dialog_update_2_btn2),
                (dialog, which) -> {
                    finalAddressSelectionReady = false;
                    finalAddressSpinner.setSelection(finalAddressPosition);
                });

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
        messageView.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Shows form JSON shaped like {"step1":{"fields":[{"hint":...,"value":...}]}} as rows of
     * "hint:" and value. With isDomicilioEntrega set it fills the delivery address card and
     * budget.domicilioentrega; otherwise it fills the client card and the new-client form. Empty
     * input does nothing.
     */
    public final void showAddressFields(String addressInfo, boolean isDomicilioEntrega, boolean customForm) {
        if (!addressInfo.equals("")) {
            try {
                LinearLayout addressLayout = findViewById(R.id.li_card_cliente);
                if (isDomicilioEntrega) {
                    findViewById(R.id.card_domicilio).setVisibility(View.VISIBLE);
                    addressLayout = findViewById(R.id.li_card_domicilio);
                    budget.domicilioentrega = addressInfo;
                    newAddressJson = addressInfo;
                    // Only a fresh form result (customForm) saves the draft, so redrawing a stored
                    // address does not save again.
                    if (customForm) {
                        savePresupuesto();
                    }
                } else {
                    findViewById(R.id.card_cliente).setVisibility(View.VISIBLE);
                    budget.setFormNuecli(addressInfo);
                    newClientJson = addressInfo;
                }

                saveSelectionState();

                findViewById(R.id.card_cliente).setVisibility(View.VISIBLE);

                // Parsing happens after the JSON has been stored, so a malformed string is still
                // kept and only the card rows fail to draw.
                JSONObject addressObject = new JSONObject(addressInfo);
                JSONObject fieldsObject = addressObject.getJSONObject("step1");
                JSONArray fieldsArray = fieldsObject.getJSONArray("fields");

                addressLayout.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(this);

                for (int i = 0; i < fieldsArray.length(); i++) {
                    View overlay = inflater.inflate(R.layout.layout_key_value, null);
                    String value = fieldsArray.optJSONObject(i).getString("value");
                    String hint = fieldsArray.optJSONObject(i).getString("hint");

                    ((TextView) overlay.findViewById(R.id.txt_key)).setText(hint + ":");
                    ((TextView) overlay.findViewById(R.id.txt_value)).setText(value);

                    addressLayout.addView(overlay);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void hideKeyboard() {
        HelperApp.hideKeyboard(this);
    }

    /**
     * Keeps the final address form JSON in budget and the session. A fresh form result also saves
     * the draft; empty input is ignored.
     */
    private void storeFinalAddress(String addressInfo, boolean customForm) {
        if (!addressInfo.equals("")) {
            budget.domiciliofinal = addressInfo;
            newFinalAddressJson = addressInfo;
            if (customForm) {
                savePresupuesto();
            }
        }
    }

    /**
     * The back key saves the draft with the comments and returns opcion 0 before the default key
     * handling runs.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(0);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saves the draft through advanceStep and returns the promotion search extras without an
     * opcion.
     */
    @Override
    public final void onBackPressed() {
        advanceStep();

        Intent returnIntent = new Intent();

        returnIntent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
        returnIntent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
        returnIntent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
        returnIntent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
        returnIntent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds",false));
        returnIntent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode",false));

        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Handles only RESULT_OK results. Code 2 is the new-client form, 6 the promotions screen, 99
     * the delivery address form and 100 the final address form.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    if (data != null) {
                        hideKeyboard();
                        showAddressFields(data.getStringExtra("json"), false, false);
                    }
                    break;

                case 6:
                    if (data != null) {
                        // The promotions screen's search state is copied into this activity's own
                        // intent, so later results pass it back up the wizard.
                        getIntent().putExtra("promo_query", data.getStringExtra("promo_query"));
                        getIntent().putStringArrayListExtra("promo_filtros", data.getStringArrayListExtra("promo_filtros"));
                        getIntent().putStringArrayListExtra("promo_titulos", data.getStringArrayListExtra("promo_titulos"));
                        getIntent().putStringArrayListExtra("promo_titulos_checkeds", data.getStringArrayListExtra("promo_titulos_checkeds"));
                        getIntent().putExtra("promo_alltitulos_checkeds", data.getBooleanExtra("promo_alltitulos_checkeds", false));
                        getIntent().putExtra("promo_searchcode", data.getBooleanExtra("promo_searchcode", false));
                    }

                    updateTotals();

                    // When the promotions screen asks for the item list or item count view, this
                    // screen closes and forwards that choice. The hasExtra check keeps the default
                    // from triggering this on its own.
                    if (data != null && data.hasExtra("opcion") && (data.getIntExtra("opcion", R.id.item_count) == R.id.item_list || data.getIntExtra("opcion", R.id.item_count) == R.id.item_count)) {
                        finishWithResult(data.getIntExtra("opcion", R.id.item_count));
                    }
                    break;

                case 100:
                    if (data != null) {
                        hideKeyboard();
                        storeFinalAddress(data.getStringExtra("json"), true);
                    }
                    break;

                case 99:
                    if (data != null) {
                        hideKeyboard();
                        showAddressFields(data.getStringExtra("json"), true, true);
                    }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("Generar Presupuesto"));
    }

    /**
     * Reads the company's dynamic field definitions and appends a caption plus an input for each
     * one. Type "1" becomes a dialog spinner, type "2" an EditText, and other types get only the
     * caption. A definition missing a property is logged and stops only its own field.
     */
    public final void buildDynamicFields() {
        dynamicFieldDefs = new JSONArray();
        dynamicFieldDefs = AppDatabase.getInstance(this).getDynamicFields(user.getPermisos().codigoempresa);

        if (dynamicFieldDefs.length() > 0) {
            dynamicFieldsLayout.setVisibility(View.VISIBLE);

            for (int index = 0; index < dynamicFieldDefs.length(); index++) {
                try {
                    JSONObject currentObj = dynamicFieldDefs.getJSONObject(index);
                    TextView tvDinamico = new TextView(this);

                    tvDinamico.setText(currentObj.getString("name"));
                    tvDinamico.setTextAppearance(this, android.R.style.TextAppearance_Small);
                    tvDinamico.setAllCaps(true);
                    tvDinamico.setGravity(Gravity.START | Gravity.BOTTOM);

                    dynamicFieldsLayout.addView(tvDinamico);

                    tvDinamico.setTextColor(androidx.core.content.ContextCompat.getColor(
                            getApplicationContext(),
                            R.color.colorPrimary
                    ));

                    if (currentObj.getString("type").equals("1")) {
                        Spinner spCampo = new Spinner(this, Spinner.MODE_DIALOG);

                        spCampo.setTag(currentObj.getString("key"));

                        ArrayList<OpcionSpinnerModel> arrayOpciones = new ArrayList<>();
                        JSONArray arrayOpciones2 = new JSONArray(currentObj.getString("options"));

                        // When options exist, the spinner starts with a placeholder of id "0" at
                        // position 0, which the required check treats as empty. An empty options
                        // list gives an empty spinner.
                        if (arrayOpciones2.length() > 0) {
                            OpcionSpinnerModel opcionSpinnerModel = new OpcionSpinnerModel();

                            opcionSpinnerModel.setId("0");
                            opcionSpinnerModel.setName(" - Seleccionar - ");

                            arrayOpciones.add(opcionSpinnerModel);

                            for (int i = 0; i < arrayOpciones2.length(); ++i) {
                                JSONObject currentOpcion = arrayOpciones2.getJSONObject(i);
                                OpcionSpinnerModel opcionSpinnerModel2 = new OpcionSpinnerModel();

                                opcionSpinnerModel2.setId(currentOpcion.getString("code"));
                                opcionSpinnerModel2.setName(currentOpcion.getString("value"));

                                arrayOpciones.add(opcionSpinnerModel2);
                            }
                        }

                        ArrayAdapter<OpcionSpinnerModel> arrayAdapter = new ArrayAdapter<>(
                                this,
                                android.R.layout.simple_spinner_dropdown_item,
                                arrayOpciones
                        );

                        spCampo.setAdapter(arrayAdapter);

                        // A non-empty "defaultvalue" selects the option with that code, or leaves
                        // position 0 when no option matches.
                        if (!currentObj.getString("defaultvalue").equals("")) {
                            OpcionSpinnerModel matchingItem = null;

                            for (OpcionSpinnerModel opciones : arrayOpciones) {
                                if (opciones.getId().equals(currentObj.getString("defaultvalue"))) {
                                    matchingItem = opciones;
                                    break;
                                }
                            }

                            if (matchingItem != null) {
                                spCampo.setSelection(arrayAdapter.getPosition(matchingItem));
                            }
                        }

                        dynamicSpinners.add(spCampo);
                        dynamicFieldsLayout.addView(spCampo);

                    } else if (currentObj.getString("type").equals("2")) {
                        EditText etCampo = new EditText(this);

                        etCampo.setTag(currentObj.getString("key"));

                        if (!currentObj.getString("defaultvalue").equals("")) {
                            etCampo.setText(currentObj.getString("defaultvalue"));
                        }
                        dynamicEditTexts.add(etCampo);
                        dynamicFieldsLayout.addView(etCampo);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            dynamicFieldsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the dynamic field values as a JSON array, EditTexts first, then spinners with their
     * option id and name. For a field "obs" holding a"b and a spinner "zona" on option 3 named
     * Norte, the result is
     * [{"key":"obs","value":"a\"b"},{"key":"zona","value":"3","detail":"Norte"}].
     */
    public final String buildDynamicFieldsJson() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");

        for (int i = 0; i < dynamicEditTexts.size(); ++i) {
            EditText campo = dynamicEditTexts.get(i);

            // Values are quoted so typed quotes or backslashes keep the JSON valid
            stringBuilder.append("{\"key\":" + JSONObject.quote((String) campo.getTag()) + ",\"value\":" + JSONObject.quote(campo.getText().toString()) + "}");

            // A comma follows an EditText entry unless it is the last EditText and no spinner
            // entries follow.
            if ((((dynamicEditTexts.size() != i + 1) || dynamicSpinners.size() != 0)))
                stringBuilder.append(",");
        }

        for (int i = 0; i < dynamicSpinners.size(); ++i) {
            Spinner spCampo = dynamicSpinners.get(i);
            String codigo = (String) spCampo.getTag();
            String key = ((OpcionSpinnerModel) spCampo.getSelectedItem()).getId();
            String detail = ((OpcionSpinnerModel) spCampo.getSelectedItem()).getName();

            stringBuilder.append("{\"key\":" + JSONObject.quote(codigo) + ",\"value\":" + JSONObject.quote(key) + ",\"detail\":" + JSONObject.quote(detail) + "}");

            if ((dynamicSpinners.size() != i + 1)) {
                stringBuilder.append(",");
            }
        }

        stringBuilder.append("]");

        return stringBuilder.toString();
    }

    /**
     * Only an accepted pick updates the field and the kept date.
     */
    @Override
    public final void onValueSelected(String valor, boolean aceptado) {
        if (aceptado) {
            deliveryDateValue = valor;
            deliveryDateField.setText(valor);
            saveSelectionState();
        }
    }

    /**
     * Publishes the kept values to the step-2 activity's static fields for the current
     * visualisation mode. Mode "2" also stores the new-client and new-address JSON; other modes
     * store nothing.
     */
    public final void saveSelectionState() {
        String listMode = HelperApp.getVisualizacion(
                this,
                user.getPermisos().p_presupuesto_visualizacion,
                getResources().getConfiguration()
        );

        switch (listMode) {
            case "1":
                Wizard_presupuesto_2_pro.savedCompanyPosition = companyPosition;
                Wizard_presupuesto_2_pro.savedAddressPosition = addressPosition;
                Wizard_presupuesto_2_pro.savedConditionPosition = conditionPosition;
                Wizard_presupuesto_2_pro.savedDeliveryDate = deliveryDateValue;
                Wizard_presupuesto_2_pro.savedComment = commentValue;
                Wizard_presupuesto_2_pro.savedInternalComment = internalCommentValue;
                Wizard_presupuesto_2_pro.savedCarrierPosition = carrierPosition;
                Wizard_presupuesto_2_pro.savedLabel = labelValue;
                break;

            case "2":
                Wizard_presupuesto_2_pro_p1.filterIndexH = companyPosition;
                Wizard_presupuesto_2_pro_p1.filterIndexI = addressPosition;
                Wizard_presupuesto_2_pro_p1.currentMode = conditionPosition;
                Wizard_presupuesto_2_pro_p1.filterCodeL = deliveryDateValue;
                Wizard_presupuesto_2_pro_p1.filterCodeM = commentValue;
                Wizard_presupuesto_2_pro_p1.filterCodeN = internalCommentValue;
                Wizard_presupuesto_2_pro_p1.filterIndexK = carrierPosition;
                Wizard_presupuesto_2_pro_p1.filterCodeP = labelValue;
                Wizard_presupuesto_2_pro_p1.filterCodeO = newClientJson;
                Wizard_presupuesto_2_pro_p1.currentSearchText = newAddressJson;
                break;
        }
    }

    /**
     * Finalises the budget and either stores it as pending or sends it. state 0 first gathers
     * every visible field, and the value is saved as the resend marker. The draft is deleted in
     * both paths, and the budget is inserted as a pending "PRE" record under its idinterno before
     * any send.
     */
    public final void confirmPresupuesto(String messageText, int state, boolean isPendiente) {
        AppDatabase database = AppDatabase.getInstance(getApplicationContext());

        budget.setCamposDinamicos(buildDynamicFieldsJson());

        ProductMinModel[] productMinModel = budget.productMinModel;
        ArrayList<ProductMinModel> combinedList = new ArrayList<>(Arrays.asList(productMinModel));

        Dictionary cals = HelperApp.calculateTotals(
                this,
                combinedList,
                budget.getBonificacionesRecargo(),
                false,
                false,
                currencySymbol
        );

        double bonificacion = (Double) cals.get("KEY_BONI_GEN");

        // A non-negative general bonus stores its percentage and amount as plain text.
        if (bonificacion >= 0) {
            budget.setBonifica(String.format(
                    "%s",
                    (Double) cals.get("KEY_BONI_GEN_PER")
            ));

            budget.setBonificaPrice(String.format(
                    "%s",
                    (Double) cals.get("KEY_BONI_GEN")
            ));
        }

        if (cals.get("KEY_IVA_TYPE").equals("IVA_2")) {
            budget.totalCost = String.format("%s", HelperApp.formatAmount(
                    this,
                    ((Double) cals.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue()
            ));

            // Turns a formatted amount into a plain decimal. If formatAmount gives "1.234,50",
            // removing dots and then swapping the comma yields "1234.50".
            budget.totalCost = budget.totalCost.replaceAll("\\.", "").replace(",", ".");
        } else {
            budget.totalCost = String.format("%s", HelperApp.formatAmount(
                    this,
                    ((Double) cals.get("KEY_TOTAL")).doubleValue()
            ));

            budget.totalCost = budget.totalCost.replaceAll("\\.", "").replace(",", ".");
        }

        // totalitems comes from itemCount, so a non-numeric count throws here.
        if (state == 0) {
            budget.comment = commentField.getText().toString();
            budget.label1 = dynamicField.getText().toString();
            budget.setComentarioInterno(internalCommentField.getText().toString());
            budget.discount = "";
            budget.totalitems = Integer.parseInt(itemCount);
            saveCompany();
            saveDeliveryAddress();
            saveFinalAddress();
            // The carrier spinner's selected item id is used as an index into carrierList to get
            // the carrier code.
            if (carrierList != null) {
                try {
                    GenericModel transporte = carrierList.get(
                            (int) carrierSpinner.getSelectedItem().getId()
                    );

                    budget.setCodtra(transporte.getIdentificador());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            budget.sheepingDate = deliveryDateField.getText().toString();
            budget.setIdentificador(budget.cliente.getIdentificador());

            // Product identifiers lose everything from the first underscore, so "A12_3" is stored
            // as "A12".
            for (GenericModel model: budget.productMinModel) {
                model.setIdentificador(model.getIdentificador().split("_")[0]);
            }
        }

        budget.setReenvio(state);
        budget.setComServer(messageText);
        budget.setPendiente(isPendiente ? "1" : "0");

        String jsonString = new Gson().toJson(budget);

        // The draft is removed before the budget is stored as pending or sent, so no draft for
        // this client and user remains afterwards.
        database.deleteReporte(
                "presupuesto",
                clientKey,
                user.getIdentificador(),
                user.getPermisos().codigoempresa
        );

        // A pending request, or no connectivity, keeps the budget on the device with a pending
        // notification and goes straight to the preview. Otherwise a progress dialog is shown and
        // ServiceDispatcher sends the stored JSON.
        if (isPendiente || !HelperApp.isOnline(this, true)) {
            String notificacionTitulo, notificacionTexto;

            // Before the budget has a number, the title uses the placeholder "(XXXX-XXXXXXXX)".
            Object[] formatCallback = new Object[]{
                    (budget.nroPresupuesto != null && !budget.nroPresupuesto.equals("") ?
                            budget.nroPresupuesto : "(XXXX-XXXXXXXX)")
            };

            notificacionTitulo = String.format("Presupuesto | %s", formatCallback);

            notificacionTexto = String.format(
                    "%s | Pendiente",
                    budget.date
            );

            int codigoInt = HelperApp.parseCodeSum(budget.nroPresupuesto);

            // Any earlier pending record with the same internal id is deleted first, so
            // re-confirming replaces it instead of adding a second one.
            database.deletePending(budget.idinterno, "", "PRE", budget.getEnable(), true);
            AppDatabase.insertPending(budget.idinterno, jsonString, "PRE", budget.date, mode);

            HelperApp.showNotification(
                    getApplicationContext(),
                    notificacionTitulo,
                    notificacionTexto,
                    codigoInt,
                    R.color.noti_amarillo,
                    false,
                    budget.date,
                    "PRE",
                    mode,
                    budget.getEnable(),
                    -1,
                    "",
                    "",
                    "",
                    null,
                    budget
            );

            nextButton.loadingSuccessful();
            nextButton.setEnabled(true);
            nextButton.setClickable(true);

            if (isPendiente) {
                Toast.makeText(
                        this,
                        "El presupuesto se ha grabado en el dispositivo. Se enviar\u00e1 a la empresa de forma manual o cuando " + getString(R.string.app_name2) + " detecte la conectividad necesaria para hacerlo.",
                        Toast.LENGTH_LONG
                ).show();
            }

            // The preview shares and clears the pending record only when the budget was not marked
            // pending and the device is online.
            openPreview("", "", !isPendiente && HelperApp.isOnline(this, true));
        } else {
            progressDialog = new ProgressWaitDialog(this, getString(R.string.enviando_informacion), true);
            progressDialog.show();

            database.deletePending(budget.idinterno, "", "PRE", budget.getEnable(), true);
            AppDatabase.insertPending(
                    budget.idinterno,
                    jsonString,
                    "PRE",
                    budget.date,
                    mode
            );

            ServiceDispatcher dispatcher = new ServiceDispatcher(getApplicationContext());

            dispatcher.sendPresupuesto(
                    budget.idinterno,
                    mode,
                    jsonString,
                    0,
                    -1,
                    false
            );
        }
    }

    /**
     * Resets every kept value to its "nothing kept" default and publishes that, then opens the
     * preview. modoReporte "1" or "2" opens PreviewActivity with the report URL; anything else
     * opens PresupuestoPreview. The step-2 activity of the current mode gets its flag set.
     */
    public final void openPreview(String modoReporte, String url, boolean shouldSend) {
        companyPosition = -1;
        addressPosition = -1;
        finalAddressPosition = -1;
        conditionPosition = -1;
        carrierPosition = -1;
        deliveryDateValue = "-1";
        commentValue = "-1";
        internalCommentValue = "-1";
        newClientJson = "";
        labelValue = "-1";
        newAddressJson = "";

        saveSelectionState();

        Intent i;

        i = new Intent(getApplicationContext(), PresupuestoPreview.class);

        if (modoReporte.equals("1") || modoReporte.equals("2")) {
            i = new Intent(getApplicationContext(), PreviewActivity.class);
            i.putExtra("modoreporte", modoReporte);
            i.putExtra("urlreporte", url);
            i.putExtra("idInterno", budget.idinterno);
        }

        // FLAG_ACTIVITY_CLEAR_TOP lets an existing preview instance in the back stack be reused
        // with the activities above it removed.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("idinterno", budget.idinterno);
        i.putExtra("mode", mode);
        i.putExtra("cliente", client);
        i.putExtra("usuario", user);
        i.putExtra("share", shouldSend);
        i.putExtra("home", homeFlag);
        i.putExtra("borrarPending", shouldSend);
        String listMode = HelperApp.getVisualizacion(
                this,
                user.getPermisos().p_presupuesto_visualizacion,
                getResources().getConfiguration()
        );

        switch (listMode) {
            case "1":
                Wizard_presupuesto_2_pro.sessionFlag = true;
                break;

            case "2":
                Wizard_presupuesto_2_pro_p1.isFiltering = true;
                break;
        }

        startActivity(i);
    }
}
