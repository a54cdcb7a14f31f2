/*
 * Runs the last step of an order wizard. It rebuilds the client's draft order from stored report
 * rows and lets the user set the order header: company, delivery and final address, sale
 * condition, carrier, delivery date, comments, configurable fields and the new-client form. It
 * then sends the order or queues it. The PedidoModel in order is the shared state: saveOrder and
 * the save* helpers copy widget values into it and store it as a draft through HelperApp.
 * Selections are also mirrored into static fields of the product step class chosen by the
 * visualization mode, and read back from there in onCreate. onCreate must run first, because every
 * other method uses the views and lists it creates.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognizerIntent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dx.dxloadingbutton.lib.LoadingButton;

import com.google.gson.Gson;

import adaptadores.OpcionLongClickListener;
import adaptadores.OptionSpinnerAdapter;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;


import config.CommonUtils;

import dialogs.DateTimePickerFragment;
import dialogs.ProgressWaitDialog;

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
import modelos.OpcionSpinnerModel;
import modelos.PedidoModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.hibk.searchablespinnerlibrary.SearchableSpinner;

/**
 * Implements DateTimeListener so a picked date arrives in onValueSelected. Implements
 * DomicilioListener so address lists loaded by helperApp, which is built with this activity,
 * arrive in onDomiciliosLoaded and onDomiciliosFinalesLoaded.
 */
public class Wizard_order_4_fin extends AppCompatActivity implements
        DateTimePickerFragment.DateTimeListener, HelperApp.DomicilioListener {

    /**
     * Request code 0; onActivityResult matches it as its first case.
     */
    private static final int RECOGNIZE_SPEECH_START = 0;
    /**
     * Request code for the final address form. The delivery address form uses the literal 99, the
     * new-client form 2 and the promotions screen 6, all handled in onActivityResult.
     */
    private static final int FINAL_ADDRESS_FORM_REQUEST = 100;

    /**
     * Static, and overwritten by every onCreate with the lower-cased short class name of the
     * component; saveDraft receives it as the screen tag of the draft.
     */
    public static String currentActivityName;

    /**
     * The string "-1" means that no value came back from the product step statics. onCreate then
     * fills the matching widget from the order instead, and openPreview resets these strings to
     * "-1".
     */
    public String dateText = "-1";
    public String commentText = "-1";
    public String internalCommentText = "-1";
    public String dynamicFieldText = "-1";
    public String clientFormJson = "";
    /**
     * A position of -1 means no position was restored. The loaders then choose a position from the
     * order's saved codes instead of calling setSelection with this value.
     */
    public int companySelection = -1;
    public int deliveryAddressSelection = -1;
    public int finalAddressSelection = -1;
    public int conditionSelection = -1;
    public int carrierSelection = -1;

    /**
     * The carrier listener ignores the first event it receives, while this is true, so the initial
     * selection made in onCreate does not overwrite carrierSelection.
     */
    public boolean firstCarrierSelection = true;

    /**
     * Moved by advanceWizardStep through 1, 2, 3, 4 and back to 1; it starts at 0, so the first
     * advance gives 1.
     */
    public int currentStep = 0;

    public ClienteModel client;
    public UsuarioModel user;
    /**
     * The key the draft rows are stored and deleted under: the client's identificador, or its
     * idweb when the identificador is empty, as for a new client.
     */
    public String sessionKey = "";
    /**
     * Products from every non-empty draft row found in onCreate, appended in row order. Totals,
     * quantities and the order's product array are built from this list.
     */
    public ArrayList<ProductMinModel> products;
    public String totalAmount;
    /**
     * Parsed with Integer.parseInt for the header text and in sendOrder. updateTotals replaces it
     * with the sum of shared values and product units, so after onCreate it always holds an
     * integer string.
     */
    public String itemCount;
    public Toolbar toolbar;
    public PedidoModel order;
    public String mode;
    public HelperApp helperApp;

    public EditText commentEdit;
    /**
     * The last comment text that fitted in three lines; the comment watcher puts it back when an
     * edit adds a fourth line.
     */
    public String commentBuffer = "";

    /**
     * True when the loaded order has no nroPedido (null or empty). Only then can the company
     * default and the client's own carrier code override what the order holds.
     */
    public boolean isNewOrder;
    public boolean isAcopio;
    public Double bonusPrice;
    public String companyCode;

    public EditText internalCommentEdit;
    public String internalCommentBuffer = "";

    public Spinner deliveryAddressSpinner;
    public ArrayList<GenericModel> carrierList;
    public Spinner finalAddressSpinner;

    public Spinner conditionSpinner;
    public TextView conditionPercentText;

    public SearchableSpinner carrierSpinner;
    public EditText dateEdit;

    public AppDatabase dbHelper;
    public Spinner companySpinner;

    public int homeOrigin;

    /**
     * Per-field request flags read by character index: 0 delivery address, 1 sale condition, 2
     * company, 3 date, 4 carrier, 5 single dynamic field, 6 delivery address form, 7 final
     * address, 8 final address form. "0" hides a field, "2" adds an asterisk to its label, and "1"
     * at index 6 or 8 turns on the address form. Indexes from 4 up are read only after a length
     * check.
     */
    public String addressRequiredFlags;

    /**
     * Filled by buildDynamicFields with each widget's field key as its String tag.
     * buildCustomFieldsJson and restoreCustomFields find fields by that tag, so both lists must
     * exist before either method runs.
     */
    public ArrayList<EditText> customEditTexts;
    public ArrayList<Spinner> customSpinners;

    public LinearLayout dynamicFieldsLayout;
    public EditText dynamicFieldEdit;
    public LinearLayout totalLayout;
    public LinearLayout summaryLayout;
    public LinearLayout itemsLayout;
    public LinearLayout quantityLayout;

    public LoadingButton sendButton;

    /**
     * Value of the MOSTRARDETALLE config row. With "1", prices and quantities start hidden and the
     * menu offers toggles for them; any other value keeps the panels visible and hides the
     * toggles.
     */
    public String showDetailFlag = "0";
    public boolean showPrices = false;
    public boolean showQuantities = false;

    /**
     * These stay null until onCreateOptionsMenu runs, and setPriceVisible and setQuantityVisible
     * call setVisible on them.
     */
    public MenuItem hidePriceItem;
    public MenuItem showPriceItem;
    public MenuItem hideQuantityItem;
    public MenuItem showQuantityItem;

    public JSONArray dynamicFieldsJson;
    public String currencyPrefix;
    public ProgressWaitDialog progressDialog;
    public TextView totalText;
    /**
     * Form JSON of an address created through the address form. A non-empty value makes the
     * spinner listeners ask before replacing it, and makes the loaders reselect the form entry.
     */
    public String savedDeliveryAddressJson = "";
    public String savedFinalAddressJson = "";

    /**
     * False until the spinner's first selection event has been handled. An event arriving while it
     * is false, including the one raised by a confirm dialog's negative button, only records the
     * position and never opens a form or dialog.
     */
    public boolean deliveryAddressSpinnerEnabled = false;
    public boolean finalAddressSpinnerEnabled = false;

    /**
     * Registered in onResume for the "Generar Pedido" action and unregistered in onPause, so it
     * only receives broadcasts while this screen is in the foreground.
     */
    public final OrderResultReceiver resultReceiver = new OrderResultReceiver(this);

    /**
     * Asks whether to drop the delivery address created earlier through the form before the
     * spinner moves to index.
     */
    public final void confirmDeliveryReplace(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Existe un nuevo domicilio creado previamente.\n" +
                "¿Desea eliminarlo?");
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Información", false, false));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.dialog_update_2_btn1),
                (dialogInterface, i) -> {
                    // Clearing domicilioentrega before saveOrder matters: saveDeliveryAddress
                    // keeps a field that holds form JSON, but an empty one gets the label of the
                    // newly selected entry.
                    order.domicilioentrega = "";
                    order.sheepingAddress = "";
                    deliveryAddressSelection = index;
                    savedDeliveryAddressJson = "";

                    saveOrder();

                    findViewById(R.id.card_domicilio).setVisibility(View.GONE);
                });

        builder.setNegativeButton(getString(R.string.dialog_update_2_btn2),
                (dialogInterface, i) -> {
                    // Clearing the flag first makes the listener treat the following setSelection
                    // as programmatic, so moving back to the old position does not open this
                    // dialog again; the listener sets the flag back to true afterwards.
                    deliveryAddressSpinnerEnabled = false;
                    deliveryAddressSpinner.setSelection(deliveryAddressSelection);
                });

        Dialog dialog = builder.create();
        dialog.show();
        // The message view is looked up only after show(), once the dialog's content views exist.
        TextView messageView = dialog.findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
        messageView.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Mirror of confirmDeliveryReplace for the final address: the same dialog, but it clears
     * domiciliofinal, sheepingFinalAddress and savedFinalAddressJson and hides the final address
     * card.
     */
    public final void confirmFinalReplace(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Existe un nuevo domicilio final creado previamente.\n" +
                "¿Desea eliminarlo?");
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Información", false, false));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.dialog_update_2_btn1),
                (dialogInterface, i) -> {
                    order.domiciliofinal = "";
                    order.sheepingFinalAddress = "";
                    finalAddressSelection = index;
                    savedFinalAddressJson = "";

                    saveOrder();

                    findViewById(R.id.card_domicilio_final).setVisibility(View.GONE);
                });

        builder.setNegativeButton(getString(R.string.dialog_update_2_btn2),
                (dialogInterface, i) -> {
                    finalAddressSpinnerEnabled = false;
                    finalAddressSpinner.setSelection(finalAddressSelection);
                });

        Dialog dialog = builder.create();
        dialog.show();
        TextView messageView = dialog.findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
        messageView.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Builds one labelled widget per field definition stored for the user's company. Each
     * definition has name, type, key, options and defaultvalue. Type "1" becomes a dialog Spinner,
     * type "2" an EditText, and any other type adds only the label. A JSON error skips the rest of
     * that one definition, which may leave a label without a widget, and the loop goes on with the
     * next one.
     */
    public final void buildDynamicFields() {
        dynamicFieldsJson = new JSONArray();

        // The empty array created above is replaced at once by the stored definitions.
        dynamicFieldsJson = AppDatabase.getInstance(this).getDynamicFields(user.getPermisos().codigoempresa);

        if (dynamicFieldsJson.length() > 0) {
            dynamicFieldsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < dynamicFieldsJson.length(); i++) {
                try {
                    JSONObject object = dynamicFieldsJson.getJSONObject(i);
                    TextView floatLabelStatus = new TextView(this);
                    floatLabelStatus.setText(object.getString("name"));
                    floatLabelStatus.setTextAppearance(this, android.R.style.TextAppearance_Small);
                    floatLabelStatus.setAllCaps(true);
                    floatLabelStatus.setGravity(Gravity.START | Gravity.BOTTOM);
                    dynamicFieldsLayout.addView(floatLabelStatus);
                    floatLabelStatus.setTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                    if (object.getString("type").equals("1")) {
                        Spinner spinner = new Spinner(this, Spinner.MODE_DIALOG);
                        spinner.setTag(object.getString("key"));
                        ArrayList<OpcionSpinnerModel> arraySpinner = new ArrayList<>();

                        // options is a JSON array stored as a string, whose entries carry code,
                        // used as id, and value, used as the display name.
                        JSONArray ja = new JSONArray(object.getString("options"));

                        // The placeholder with id "0" is added only when there is at least one
                        // option. An empty options array gives a spinner with no items, whose
                        // selected item is null, and buildCustomFieldsJson then writes "" for it.
                        if (ja.length() > 0) {
                            OpcionSpinnerModel option = new OpcionSpinnerModel();

                            option.setId("0");
                            option.setName(" - Seleccionar - ");
                            arraySpinner.add(option);
                            for (int j = 0; j < ja.length(); j++) {
                                JSONObject iteminList = ja.getJSONObject(j);
                                OpcionSpinnerModel option2 = new OpcionSpinnerModel();
                                option2.setId(iteminList.getString("code"));
                                option2.setName(iteminList.getString("value"));
                                arraySpinner.add(option2);
                            }
                        }

                        ArrayAdapter a = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, arraySpinner);
                        spinner.setAdapter(a);

                        OpcionSpinnerModel selectedOption = null;

                        // The default is matched against option ids. For example, defaultvalue "B"
                        // with options coded "A" and "B" selects position 2, after the
                        // placeholder. The match is the same object as the one in the list, so
                        // getPosition finds it.
                        if (!object.getString("defaultvalue").equals("")) {
                            for (OpcionSpinnerModel option : arraySpinner) {
                                if (option.getId().equals(object.getString("defaultvalue"))) {
                                    selectedOption = option;
                                    break;
                                }
                            }

                            if (selectedOption != null) {
                                spinner.setSelection(a.getPosition(selectedOption));
                            }
                        }
                        customSpinners.add(spinner);
                        dynamicFieldsLayout.addView(spinner);
                    } else if (object.getString("type").equals("2")) {
                        EditText fieldInput = new EditText(this);
                        // The key is the tag that buildCustomFieldsJson writes out and
                        // restoreCustomFields looks up.
                        fieldInput.setTag(object.getString("key"));
                        if (!object.getString("defaultvalue").equals("")) {
                            fieldInput.setText(object.getString("defaultvalue"));
                        }
                        customEditTexts.add(fieldInput);
                        dynamicFieldsLayout.addView(fieldInput);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            dynamicFieldsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes the order and either sends it or queues it. reenvio 0 copies every header widget
     * into the order first; any other value keeps the fields already on the order. hasServerPrint,
     * or being offline, queues the order as pending with a notification and opens the preview.
     * Otherwise it sends the order through ServiceDispatcher behind a progress dialog. In both
     * cases the pending row is replaced and the three draft report types are deleted.
     */
    public final void sendOrder(String comServer, int reenvio, boolean hasServerPrint) {
        AppDatabase myDB = AppDatabase.getInstance(getApplicationContext());

        order.setCamposdinamicos(buildCustomFieldsJson());

        // Totals are recalculated from the order's own product array and its bonus/surcharge list,
        // not from the on-screen total.
        Dictionary dic = HelperApp.calculateTotals(this, new ArrayList<>(Arrays.asList(order.productMinModel)), order.getBoniRec(), false, false, currencyPrefix);
        // The general bonus amount and its percent are copied only when KEY_BONI_GEN is not
        // negative; otherwise the order keeps its earlier values.
        if ((Double) dic.get("KEY_BONI_GEN") >= 0.0) {
            order.setBonifica(String.format("%s", (Double) dic.get("KEY_BONI_GEN_PER")));
            order.setBonificaprice(String.format("%s", (Double) dic.get("KEY_BONI_GEN")));
        }

        if (dic.get("KEY_IVA_TYPE").equals("IVA_2")) {
            // The formatted amount is turned back into a plain decimal. For example, if
            // formatAmount gives "1.234,56", removing the dots gives "1234,56", and the comma then
            // becomes a point, giving "1234.56".
            order.totalCost = String.format("%s", HelperApp.formatAmount(this, (Double) dic.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")));
            this.order.totalCost = order.totalCost.replaceAll("\\.", "").replace(",", ".");
        } else {
            order.totalCost = String.format("%s", HelperApp.formatAmount(this, (Double) dic.get("KEY_TOTAL")));
            this.order.totalCost = order.totalCost.replaceAll("\\.", "").replace(",", ".");
        }

        if (reenvio == 0) {
            order.comment = commentEdit.getText().toString();
            order.label1 = dynamicFieldEdit.getText().toString();
            order.setComentariointerno(internalCommentEdit.getText().toString());
            order.discount = "";
            order.totalitems = Integer.parseInt(itemCount);

            saveCompany();

            saveDeliveryAddress();

            saveFinalAddress();

            if (carrierList != null) {
                try {
                    // The selected searchable item's id is used as an index into carrierList. Any
                    // exception, such as no selection or an index out of range, is printed and
                    // leaves codtra unchanged.
                    int carrierCode = (int) carrierSpinner.getSelectedItem().getId();
                    order.setCodtra(carrierList.get(carrierCode).getIdentificador());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            order.sheepingDate = dateEdit.getText().toString();

            order.setIdentificador(order.cliente.getIdentificador());

            // Product identifiers keep only the text before the first underscore, so "A12_3" is
            // sent as "A12"; an identifier with no underscore is unchanged.
            for (ProductMinModel item : order.productMinModel) {
                item.setIdentificador(item.getIdentificador().split("_")[0]);
            }
        }

        order.setReenvio(reenvio);

        order.setComServer(comServer);
        // pendiente is "1" exactly when the order is kept on the device for a later manual or
        // automatic send.
        order.setPendiente(hasServerPrint ? "1" : "0");

        getApplicationContext();

        // The JSON snapshot is taken after every field above is set, so the pending row and the
        // dispatcher both get the final state.
        String json = (new Gson()).toJson(order);

        // The drafts for this session key, user and company are removed for the order and for both
        // promotion report types, so the wizard starts clean next time.
        myDB.deleteReporte("pedido", sessionKey, user.getIdentificador(), user.getPermisos().codigoempresa);
        myDB.deleteReporte("PromocionesPED", sessionKey, user.getIdentificador(), user.getPermisos().codigoempresa);
        myDB.deleteReporte("PromocionesPRE", sessionKey, user.getIdentificador(), user.getPermisos().codigoempresa);
        if (!hasServerPrint && HelperApp.isOnline(this, true)) {
            progressDialog = new ProgressWaitDialog(
                    this, "Enviando " +
                    (!isAcopio ? "Pedido" : "Pedido Acopio"), true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Delete-then-insert keyed by idinterno leaves a single pending row for this order,
            // even when it is sent again.
            myDB.deletePending(order.idinterno, "", !isAcopio ? "PED" : "isacopio", order.getEnable(), true);

            AppDatabase.insertPending(order.idinterno, json, !isAcopio ? "PED" : "isacopio", order.date, mode);

            ServiceDispatcher permisos = new ServiceDispatcher(getApplicationContext());

            permisos.sendPedido(order, mode, json, 0, -1);
        } else {
            // Title shows the order number, or a fixed placeholder when the order has none yet.
            String title = String.format((!isAcopio ? "Pedido" : "Pedido Acopio") + " | %s",
                    order.nroPedido != null && !order.nroPedido.equals("") ? order.nroPedido : "(XXXX-XXXXXXXX)");
            String text = String.format("%s | Pendiente", order.date);
            int notiId = HelperApp.getNotificationId(order.nroPedido);

            myDB.deletePending(order.idinterno, "", !isAcopio ? "PED" : "isacopio", order.getEnable(), true);

            AppDatabase.insertPending(order.idinterno, json, !isAcopio ? "PED" : "isacopio", order.date, mode);

            HelperApp.showNotification(getApplicationContext(), title, text,
                    notiId, R.color.noti_amarillo,
                    false, order.date,
                    !isAcopio ? "PED" : "isacopio",
                    mode, order.getEnable(), -1, "",
                    "", "", null, order);

            sendButton.loadingSuccessful();
            sendButton.setEnabled(true);
            sendButton.setClickable(true);

            if (hasServerPrint) {
                Toast.makeText(this,
                        "El " + (!isAcopio ? "Pedido" : "Pedido Acopio") + " se ha grabado en el dispositivo." +
                                " Se enviará a la empresa de forma manual o cuando " + getString(R.string.app_name2) + " detecte la conectividad necesaria para hacerlo.",
                        Toast.LENGTH_LONG).show();
            }

            // borrarPending re-evaluates the condition that led to this branch, so it is false
            // unless connectivity changed between the two checks.
            openPreview("", "",
                    (!hasServerPrint && HelperApp.isOnline(this, true)));
        }
    }

    /**
     * Builds a JSON array by hand, text fields first and then spinners. For example, an EditText
     * tagged "obs" holding "a" and a spinner tagged "tipo" on option id "3" named "X" give
     * [{"key":"obs","value":"a"},{"key":"tipo","value":"3","detail":"X"}]. JSONObject.quote
     * escapes every key and value, and with no fields the result is "[]".
     */
    public final String buildCustomFieldsJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < customEditTexts.size(); i++) {
            EditText fieldInput = customEditTexts.get(i);
            sb.append("{\"key\":")
                    .append(JSONObject.quote((String) fieldInput.getTag()))
                    .append(",\"value\":")
                    .append(JSONObject.quote(fieldInput.getText().toString()))
                    .append("}");
            // A comma follows a text entry unless it is the last text entry and no spinner entries
            // follow, so the two loops join into one valid array.
            if (i + 1 != customEditTexts.size() || customSpinners.size() != 0) {
                sb.append(",");
            }
        }

        for (int i = 0; i < customSpinners.size(); i++) {
            Spinner spinner = customSpinners.get(i);
            String tag = (String) spinner.getTag();
            OpcionSpinnerModel selectedItem = (OpcionSpinnerModel) spinner.getSelectedItem();
            String selectedValue = selectedItem != null ? selectedItem.getId() : "";
            String selectedLabel = selectedItem != null ? selectedItem.getName() : "";
            sb.append("{\"key\":")
                    .append(JSONObject.quote(tag))
                    .append(",\"value\":")
                    .append(JSONObject.quote(selectedValue))
                    .append(",\"detail\":")
                    .append(JSONObject.quote(selectedLabel))
                    .append("}");
            if (customSpinners.size() != i + 1) {
                sb.append(",");
            }
        }

        sb.append("]");
        return sb.toString();
    }

    /**
     * Refreshes the summary from products and the order's bonus/surcharge list. It writes the
     * total label, the optional boxes line, the quantity line and the items line, and updates the
     * order's promotions, totalCost and itemCount. onCreate calls it last, and the promotions
     * result calls it again.
     */
    public final void updateTotals() {
        Dictionary totalMap = HelperApp.calculateTotals(this,
                new ArrayList<>(this.products),
                order.getBoniRec(), false, false, currencyPrefix);
        double grandTotal = (Double) totalMap.get("KEY_TOTAL");
        // With IVA type IVA_2 the shown total comes from KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P instead
        // of KEY_TOTAL; sendOrder and the condition listener make the same choice.
        if (totalMap.get("KEY_IVA_TYPE").equals("IVA_2")) {
            grandTotal = (Double) totalMap.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P");
        }

        String currencySymbol = HelperApp.getCurrency(this, client.getMoneda()).getSymbol();

        totalText.setText("TOTAL: " + currencySymbol + HelperApp
                .formatAmount(this, grandTotal));

        ProductMinModel[] promos = this.products.toArray(new ProductMinModel[this.products.size()]);

        String talonarioEmpresa = AppDatabase.getInstance(this).getClienteConfig(user.getPermisos().codigoempresa);

        // The boxes line is shown only when the stored client config contains one of these two
        // values.
        if (talonarioEmpresa.contains("opcion1") || talonarioEmpresa.contains("rwsdemo")) {
            findViewById(R.id.cajas).setVisibility(View.VISIBLE);
            TextView cajasTextView = (TextView) findViewById(R.id.cajas);
            UiHelpers.appendToView(new StringBuilder("Cajas: "), HelperApp.getBoxesText(this, promos), cajasTextView);
        }

        double promoQuantity = HelperApp.getPromoQuantity();
        TextView quantityTextView = findViewById(R.id.cantidad);
        StringBuilder quantityBuilder = new StringBuilder("Cantidad: ");
        double quantity = 0.0;
        // Quantity is the sum of each product's number plus the promo quantity. For example, "2"
        // and "3.5" with a promo quantity of 1 give 6.5. A number that fails to parse ends the
        // loop, logs an error and keeps the partial sum.
        try {
            for (ProductMinModel product : promos) {
                quantity += Double.parseDouble(product.getNumber());
            }
        } catch (Exception e) {
            Log.e("HelperApp", "Error al calcular las cantidades");
        }
        quantityTextView.setText(quantityBuilder.append(HelperApp.formatQuantity(this, String.valueOf(quantity + promoQuantity))).toString());

        order.setPromociones(new Gson().toJson(CommonUtils.sharedPromotions()));
        // Stored as the raw double, such as "1234.5"; sendOrder later replaces it with its own
        // normalized format.
        order.totalCost = String.valueOf(grandTotal);
        int unitCount = 0;
        for (ProductMinModel product : products) {
            unitCount += product.countUnits();
        }

        // Shared promotion entries plus the units of every product. This integer string later
        // feeds Integer.parseInt in sendOrder.
        itemCount = String.valueOf(CommonUtils.sizeOfSharedValue() + unitCount);
        TextView itemsTextView = (TextView) findViewById(R.id.items);
        UiHelpers.appendToView(new StringBuilder("Items: "), itemCount, itemsTextView);
    }

    /**
     * Copies company, both addresses, comments, dynamic field, date, client and configurable
     * fields from the widgets into the order, stores it as a draft and mirrors the selections.
     * Every widget field must already be set, so it only works after onCreate.
     */
    public final void saveOrder() {
        saveCompany();
        saveDeliveryAddress();
        saveFinalAddress();
        order.comment = commentEdit.getText().toString();
        order.label1 = dynamicFieldEdit.getText().toString();
        order.setComentariointerno(internalCommentEdit.getText().toString());
        order.sheepingDate = dateEdit.getText().toString();
        order.cliente = client;
        order.setCamposdinamicos(buildCustomFieldsJson());
        helperApp.saveDraft(!isAcopio ? "pedido" : "isacopio", order, currentActivityName, sessionKey, user.getIdentificador(), user.getPermisos().codigoempresa);

        saveOrderState();
    }

    /**
     * Writes the selected key to sheepingFinalAddress. The entry label replaces domiciliofinal
     * only when the key is non-empty and domiciliofinal does not already hold form JSON with both
     * "step1" and "fields". For example, key "0" with '{"step1":{"fields":[]}}' stored keeps the
     * JSON. Any exception, or having no adapter, clears both fields.
     */
    public final void saveFinalAddress() {
        OptionSpinnerAdapter adapter = (OptionSpinnerAdapter) finalAddressSpinner.getAdapter();
        if (adapter != null) {
            String selectedKey = adapter.getKey(finalAddressSpinner.getSelectedItemPosition());
            try {
                order.sheepingFinalAddress = selectedKey;
                if (!selectedKey.equals("") && (!order.domiciliofinal.contains("step1") || !order.domiciliofinal.contains("fields"))) {
                    order.domiciliofinal = adapter.getLabel(finalAddressSpinner.getSelectedItemPosition());
                }
            } catch (Exception e) {
                order.sheepingFinalAddress = "";
                order.domiciliofinal = "";
            }
        } else {
            order.sheepingFinalAddress = "";
            order.domiciliofinal = "";
        }
    }

    /**
     * Same rule as saveFinalAddress for the delivery address, writing sheepingAddress and
     * domicilioentrega.
     */
    public final void saveDeliveryAddress() {
        OptionSpinnerAdapter adapter = (OptionSpinnerAdapter) deliveryAddressSpinner.getAdapter();
        if (adapter != null) {
            String selectedKey = adapter.getKey(deliveryAddressSpinner.getSelectedItemPosition());
            try {
                order.sheepingAddress = selectedKey;
                if (!selectedKey.equals("") && (!order.domicilioentrega.contains("step1") || !order.domicilioentrega.contains("fields"))) {
                    order.domicilioentrega = adapter.getLabel(deliveryAddressSpinner.getSelectedItemPosition());
                }
            } catch (Exception e) {
                order.sheepingAddress = "";
                order.domicilioentrega = "";
            }
        } else {
            order.sheepingAddress = "";
            order.domicilioentrega = "";
        }
    }

    /**
     * Stores the selected company key. Without an adapter, when the company list is hidden or
     * empty, empresainterna keeps its current value.
     */
    public final void saveCompany() {
        OptionSpinnerAdapter adapter = (OptionSpinnerAdapter) companySpinner.getAdapter();
        if (adapter != null) {
            try {
                order.setEmpresainterna(adapter.getKey(companySpinner.getSelectedItemPosition()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void onDeliveryAddressesReceived(ArrayList<DomicilioEntregaModel> addressList) {
    }

    /**
     * Fills the delivery address spinner. A null list is loaded from helperApp for this client and
     * company, and an empty list leaves the section hidden. The position comes from the restored
     * selection, or position 0 when the order has no saved key, or the position of the saved key.
     */
    @Override
    public final void onDomiciliosLoaded(ArrayList<GenericModel> addressList) {
        if (addressList == null) {
            addressList = helperApp.getDomicilios(client.getIdentificador(), user.getPermisos().codigoempresa);
        }

        if (addressList.size() > 0) {
            findViewById(R.id.li_domicilio).setVisibility(View.VISIBLE);
            OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(this);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            adapter.addEntries(
                    HelperApp.getKeys(addressList),
                    HelperApp.getValues(addressList)
            );
            deliveryAddressSpinner.setAdapter(adapter);

            if (deliveryAddressSelection != -1) {
                deliveryAddressSpinner.setSelection(deliveryAddressSelection);
            } else {
                if (order.sheepingAddress.equals("")) {
                    deliveryAddressSpinner.setSelection(0);
                } else {
                    int position = findAdapterPosition(deliveryAddressSpinner, order.sheepingAddress);
                    deliveryAddressSpinner.setSelection(position);
                }
            }

            // Index 0 set to "2" marks the delivery address as required in its label.
            if (StringViewUtils.charEquals(addressRequiredFlags, 0, "2")) {
                ((TextView) findViewById(R.id.tvDomicilioDeEntrega)).setText("DOMICILIO DE ENTREGA *");
            }

            if (addressRequiredFlags.length() > 6) {
                if (StringViewUtils.charEquals(addressRequiredFlags, 6, "1")) {
                    // With the form flag on, an address created earlier through the form is shown
                    // again in its card. The order's JSON is preferred, and
                    // savedDeliveryAddressJson is used when the order field is empty. The spinner
                    // is then moved to the entry keyed "0", which the listener treats as the form
                    // entry, or to position 0 if no such key exists.
                    if ((order.domicilioentrega.contains("step1") &&
                            order.domicilioentrega.contains("fields")) ||
                            !savedDeliveryAddressJson.equals("")) {
                        String deliveryAddressData = order.domicilioentrega.equals("") ? savedDeliveryAddressJson : order.domicilioentrega;
                        showAddressFields(deliveryAddressData, true, false);
                        deliveryAddressSelection = findAdapterPosition(deliveryAddressSpinner, "0");
                        deliveryAddressSpinner.setSelection(deliveryAddressSelection);
                        saveOrderState();
                    }
                }
            }
        }
    }

    /**
     * Final address counterpart of onDomiciliosLoaded. It has no null fallback, and it reads index
     * 7 for the required label and index 8 for the form flag. A form address is kept through
     * storeFinalAddressFields without drawing a card.
     */
    @Override
    public final void onDomiciliosFinalesLoaded(ArrayList<GenericModel> addressList) {
        if (addressList.size() > 0) {
            findViewById(R.id.li_domicilio_final).setVisibility(View.VISIBLE);

            OptionSpinnerAdapter a = new OptionSpinnerAdapter(this);
            a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            a.addEntries(
                    HelperApp.getKeys(addressList),
                    HelperApp.getValues(addressList)
            );
            finalAddressSpinner.setAdapter(a);

            if (finalAddressSelection != -1) {
                finalAddressSpinner.setSelection(finalAddressSelection);
            } else {
                if (order.sheepingFinalAddress.equals("")) {
                    finalAddressSpinner.setSelection(0);
                } else {
                    int i = findAdapterPosition(finalAddressSpinner, order.sheepingFinalAddress);
                    finalAddressSpinner.setSelection(i);
                }
            }

            if (addressRequiredFlags.length() > 7) {
                if (StringViewUtils.charEquals(addressRequiredFlags, 7, "2")) {
                    ((TextView) findViewById(R.id.tvDomicilioFinal)).setText("DOMICILIO FINAL *");
                }
            }

            if (addressRequiredFlags.length() > 8) {
                if (StringViewUtils.charEquals(addressRequiredFlags, 8, "1")) {
                    if ((order.domiciliofinal.contains("step1") && order.domiciliofinal.contains("fields")) || !savedFinalAddressJson.equals("")) {
                        String finalAddressData = order.domiciliofinal.equals("") ? savedFinalAddressJson : order.domiciliofinal;
                        storeFinalAddressFields(finalAddressData, false);
                        finalAddressSelection = findAdapterPosition(finalAddressSpinner, "0");
                        finalAddressSpinner.setSelection(finalAddressSelection);
                        saveOrderState();
                    }
                }
            }
        }
    }

    /**
     * Shows or hides the total panel and swaps which price menu item is visible. It needs the menu
     * items created in onCreateOptionsMenu.
     */
    public final void setPriceVisible(boolean show) {
        showPrices = show;
        if (show) {
            totalLayout.setVisibility(View.VISIBLE);
            updatePanelVisibility();
            showPriceItem.setVisible(false);
            hidePriceItem.setVisible(true);
        } else {
            totalLayout.setVisibility(View.GONE);
            updatePanelVisibility();
            showPriceItem.setVisible(true);
            hidePriceItem.setVisible(false);
        }
    }

    /**
     * Same as setPriceVisible for the quantity and items panels together.
     */
    public final void setQuantityVisible(boolean show) {
        showQuantities = show;
        if (show) {
            quantityLayout.setVisibility(View.VISIBLE);
            itemsLayout.setVisibility(View.VISIBLE);
            updatePanelVisibility();
            showQuantityItem.setVisible(false);
            hideQuantityItem.setVisible(true);
        } else {
            quantityLayout.setVisibility(View.GONE);
            itemsLayout.setVisibility(View.GONE);
            updatePanelVisibility();
            showQuantityItem.setVisible(true);
            hideQuantityItem.setVisible(false);
        }
    }

    /**
     * The whole summary is hidden only when detail mode is "1" and both prices and quantities are
     * hidden. In every other combination it stays visible.
     */
    public final void updatePanelVisibility() {
        if (showDetailFlag.equals("1") && !showQuantities && !showPrices) {
            summaryLayout.setVisibility(View.GONE);
        } else {
            summaryLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void hideSoftInput() {
        HelperApp.hideKeyboard(this);
    }

    // Guarda las selecciones en los campos estáticos del paso de productos
    public final void saveOrderState() {
        // The visualization value "1" selects Wizard_order_2_pro and "2" selects
        // Wizard_order_2_pro_p1; any other value writes nothing. savedFinalAddressJson is not
        // among the mirrored values.
        String visualizacionetrres = HelperApp.getVisualizacion(this, user.getPermisos().p_pedidos_visualizacion, getResources().getConfiguration());

        switch (visualizacionetrres) {
            case "1":
                Wizard_order_2_pro.companyPosition = companySelection;
                Wizard_order_2_pro.deliveryAddressPosition = deliveryAddressSelection;
                Wizard_order_2_pro.conditionPosition = conditionSelection;
                Wizard_order_2_pro.deliveryDate = dateText;
                Wizard_order_2_pro.comment = commentText;
                Wizard_order_2_pro.internalComment = internalCommentText;
                Wizard_order_2_pro.carrierPosition = carrierSelection;
                Wizard_order_2_pro.newClientForm = clientFormJson;
                Wizard_order_2_pro.dynamicField = dynamicFieldText;
                Wizard_order_2_pro.deliveryAddressJson = savedDeliveryAddressJson;
                break;
            case "2":
                Wizard_order_2_pro_p1.companyPosition = companySelection;
                Wizard_order_2_pro_p1.deliveryAddressPosition = deliveryAddressSelection;
                Wizard_order_2_pro_p1.conditionPosition = conditionSelection;
                Wizard_order_2_pro_p1.deliveryDate = dateText;
                Wizard_order_2_pro_p1.comment = commentText;
                Wizard_order_2_pro_p1.internalComment = internalCommentText;
                Wizard_order_2_pro_p1.carrierPosition = carrierSelection;
                Wizard_order_2_pro_p1.newClientForm = clientFormJson;
                Wizard_order_2_pro_p1.dynamicField = dynamicFieldText;
                Wizard_order_2_pro_p1.deliveryAddressJson = savedDeliveryAddressJson;
                break;
        }
    }

    /**
     * Loads the draft, reads detail config, builds every header section according to
     * addressRequiredFlags, restores values from the product step statics or from the order, and
     * attaches the listeners. It ends with the configurable fields and the totals. Restoring text
     * with setText already fires the watchers, which is why they save state from the first moment.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_4_fin);

        Intent intent = getIntent();

        currentActivityName = getComponentName().getShortClassName().toLowerCase();

        client = (ClienteModel) intent.getParcelableExtra("cliente");
        user = (UsuarioModel) intent.getParcelableExtra("usuario");
        totalAmount = intent.getStringExtra("total");
        itemCount = intent.getStringExtra("items");
        bonusPrice = intent.getDoubleExtra("bonificaprice", 0.0);
        mode = intent.getStringExtra("mode");
        // Any mode other than "Editar" becomes "Enviar".
        mode = mode.equals("Editar") ? mode : "Enviar";
        isAcopio = intent.getBooleanExtra("isacopio", false);

        String mensajetxt = intent.getStringExtra("mensajetxt");
        homeOrigin = intent.getIntExtra("home", 0);
        companyCode = user.getPermisos().codigoempresa;

        dbHelper = AppDatabase.getInstance(this);

        // When several rows match, order ends as the last non-empty row while products gathers the
        // items of all of them. With no rows a new order is created. If rows exist but all are
        // empty, order stays null until the check below.
        Cursor reportCursor = dbHelper.queryReporte(
                !isAcopio ? "pedido" : "isacopio", client.getIdentificador(), client.getIdweb(), user.getIdentificador(),
                companyCode);

        products = new ArrayList<>();
        if (reportCursor.moveToFirst()) {
            do {
                String dataReportString = reportCursor.getString(reportCursor.getColumnIndex("datareporte"));
                if (!dataReportString.equals("")) {
                    order = (PedidoModel) StringViewUtils.parseJson(PedidoModel.class, dataReportString);
                    ArrayList<ProductMinModel> productList = new ArrayList<>(
                            Arrays.asList(order.productMinModel)
                    );
                    products.addAll(productList);
                }
            } while (reportCursor.moveToNext());
        } else {
            order = new PedidoModel();
        }

        reportCursor.close();

        JSONObject jObj;

        // isShared makes a MOSTRARDETALLE row from any company apply. Otherwise only the row for
        // the user's company counts, and when several match the last one wins.
        boolean isShared = (dbHelper = AppDatabase.getInstance(this)).isConfigShared(companyCode);
        Cursor cursor = dbHelper.getTableRows("appconfig");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    // Column 1 of each appconfig row holds a JSON object with campo, empresa and
                    // valor; a row that fails to parse is skipped.
                    jObj = new JSONObject(
                            cursor.getString(1)
                    );
                    if (jObj.getString("campo").equals("MOSTRARDETALLE")) {
                        if (isShared || jObj.getString("empresa").equals(companyCode)) {
                            showDetailFlag = jObj.getString("valor");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        totalLayout = (LinearLayout) findViewById(R.id.ll_total_order_4);
        // showPrices and showQuantities are still false here, so detail mode "1" starts with these
        // panels hidden.
        if (showDetailFlag.equals("1") && !showPrices) {
            totalLayout.setVisibility(View.GONE);
        } else {
            totalLayout.setVisibility(View.VISIBLE);
        }

        itemsLayout = (LinearLayout) findViewById(R.id.ll_items_order_4);
        quantityLayout = (LinearLayout) findViewById(R.id.ll_cantidad_order_4);
        if (showDetailFlag.equals("1") && !showQuantities) {
            quantityLayout.setVisibility(View.GONE);
            itemsLayout.setVisibility(View.GONE);
        } else {
            quantityLayout.setVisibility(View.VISIBLE);
            itemsLayout.setVisibility(View.VISIBLE);
        }

        summaryLayout = (LinearLayout) findViewById(R.id.li_resumen);
        updatePanelVisibility();

        currencyPrefix = HelperApp.getCurrency(this, client.getMoneda()).getSymbol();
        totalText = (TextView) findViewById(R.id.tvTotal);
        try {
            // For example, itemCount "1" gives "1 Producto " followed by the price list text. A
            // missing or non-numeric count throws, and the header is left unchanged.
            String p_text = itemCount + (Integer.parseInt(itemCount) == 1 ? " Producto" : " Productos") + " ";
            if (client.getIdentificador().equals("")) {
                p_text += String.format(getString(R.string.str_lista_de_precios2), "Nuevo", client.getListapre());
            } else {
                p_text += String.format(getString(R.string.str_lista_de_precios), client.getIdentificador(), client.getName(), client.getListapre());
            }
            ((TextView) findViewById(R.id.estado)).setText(p_text);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ImageView infoImageView = (ImageView) findViewById(R.id.ic_info2);
        infoImageView.setOnClickListener(new WizardOrder4FinClickListener(this, 0));

        findViewById(R.id.ic_info_items).setOnClickListener(new WizardActionListener(this, 2));
        findViewById(R.id.ic_info_cantidad).setOnClickListener(new WizardOrder4FinClickListener(this, 3));

        sendButton = (LoadingButton) findViewById(R.id.btn_next);
        sendButton.setOnClickListener(new WizardActionListener(this, 3));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(isAcopio ? "Pedido Acopio" : "Pedido");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new FinishButtonListener(this));

        helperApp = new HelperApp(this);
        sessionKey = client.getIdentificador().equals("") ? client.getIdweb() : client.getIdentificador();

        TextView itemsTextView = (TextView) findViewById(R.id.items);
        UiHelpers.appendToView(new StringBuilder("Items: "), itemCount, itemsTextView);

        if (isAcopio) {
            findViewById(R.id.tvTotal).setVisibility(View.GONE);
            findViewById(R.id.ic_info2).setVisibility(View.GONE);
        }

        if (order == null) {
            order = new PedidoModel();
        }

        // Decided before anything else changes the order, and used below by the company and
        // carrier defaults.
        isNewOrder = order.nroPedido == null || order.nroPedido.equals("");

        order.setIsacopio(isAcopio);
        order.setMensaje(mensajetxt);

        String visualizacionetrres2 = HelperApp.getVisualizacion(this, user.getPermisos().p_pedidos_visualizacion, getResources().getConfiguration());

        // Reads back what saveOrderState wrote into the statics of the same step class. With no
        // stored values, the sentinels -1, "-1" and "" keep the order's own data in charge.
        switch (visualizacionetrres2) {
            case "1":
                companySelection = Wizard_order_2_pro.companyPosition;
                deliveryAddressSelection = Wizard_order_2_pro.deliveryAddressPosition;
                conditionSelection = Wizard_order_2_pro.conditionPosition;
                dateText = Wizard_order_2_pro.deliveryDate;
                commentText = Wizard_order_2_pro.comment;
                internalCommentText = Wizard_order_2_pro.internalComment;
                carrierSelection = Wizard_order_2_pro.carrierPosition;
                clientFormJson = Wizard_order_2_pro.newClientForm;
                dynamicFieldText = Wizard_order_2_pro.dynamicField;
                savedDeliveryAddressJson = Wizard_order_2_pro.deliveryAddressJson;
                break;
            case "2":
                companySelection = Wizard_order_2_pro_p1.companyPosition;
                deliveryAddressSelection = Wizard_order_2_pro_p1.deliveryAddressPosition;
                conditionSelection = Wizard_order_2_pro_p1.conditionPosition;
                dateText = Wizard_order_2_pro_p1.deliveryDate;
                commentText = Wizard_order_2_pro_p1.comment;
                internalCommentText = Wizard_order_2_pro_p1.internalComment;
                carrierSelection = Wizard_order_2_pro_p1.carrierPosition;
                clientFormJson = Wizard_order_2_pro_p1.newClientForm;
                dynamicFieldText = Wizard_order_2_pro_p1.dynamicField;
                savedDeliveryAddressJson = Wizard_order_2_pro_p1.deliveryAddressJson;
                break;
        }

        companySpinner = (Spinner) findViewById(R.id.spinnerEmpresas);
        carrierSpinner = (SearchableSpinner) findViewById(R.id.spinnertransportista);

        addressRequiredFlags = user.getPermisos().p_pedidos_pedidossolicitar;

        // The company list appears when index 2 is not "0" and companies exist. Selection order:
        // the restored position. For a new order, position 1 when EMPRESADEFECTO is enabled.
        // Otherwise the position of the order's empresainterna, or key "0" when that is empty. An
        // exception in the new-order branch leaves the default first position.
        if (!StringViewUtils.charEquals(addressRequiredFlags, 2, "0")) {
            ArrayList<GenericModel> empresas = helperApp.getEmpresas(user.getPermisos().codigoempresa);
            if (empresas.size() > 0) {
                findViewById(R.id.li_empresas).setVisibility(View.VISIBLE);
                OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(this);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                adapter.addEntries(
                        HelperApp.getKeys(empresas),
                        HelperApp.getValues(empresas)
                );
                companySpinner.setAdapter(adapter);

                String companyCode = "0";
                if (!order.getEmpresainterna().equals("")) {
                    companyCode = order.getEmpresainterna();
                }

                if (companySelection != -1) {
                    companySpinner.setSelection(companySelection);
                } else {
                    if (isNewOrder) {
                        try {
                            boolean empresaDefectoConfig = AppDatabase.getInstance(this).isConfigEnabled("EMPRESADEFECTO", user.getPermisos().codigoempresa);
                            if (empresaDefectoConfig) {
                                companySpinner.setSelection(1);
                            } else {
                                int selectedIndex = findAdapterPosition(companySpinner, companyCode);
                                companySpinner.setSelection(selectedIndex);
                            }
                        } catch (Exception ex) {

                        }
                    } else {
                        int selectedIndex = findAdapterPosition(companySpinner, companyCode);
                        companySpinner.setSelection(selectedIndex);
                    }
                }

                if (StringViewUtils.charEquals(addressRequiredFlags, 2, "2")) {
                    ((TextView) findViewById(R.id.tvEmpresas)).setText("EMPRESA *");
                }
            }
        }

        deliveryAddressSpinner = (Spinner) findViewById(R.id.spinnerAddress);
        finalAddressSpinner = (Spinner) findViewById(R.id.spinnerFinalAddress);

        conditionSpinner = (Spinner) findViewById(R.id.spinnerCondicionVenta);
        conditionPercentText = (TextView) findViewById(R.id.tv_cond_vent_por);

        // A new client, with an empty identificador, has its addresses built from its own model.
        // onDomiciliosLoaded is then called once per address with the list grown by one, so the
        // last call leaves every address. An existing client's addresses are requested from
        // helperApp for this user and company.
        if (!StringViewUtils.charEquals(addressRequiredFlags, 0, "0")) {
            if (client.getIdentificador().equals("")) {
                ArrayList<GenericModel> addresses = new ArrayList<>();

                for (DomicilioEntregaModel r_addr : client.getDomicilioEntregaModel()) {
                    GenericModel addr = new GenericModel();
                    addr.setIdentificador(r_addr.getCodigo());
                    addr.setName(r_addr.getDomicilio()
                            + "-" + r_addr.getLocalidad());
                    addresses.add(addr);
                    onDomiciliosLoaded(addresses);
                }
            } else {
                helperApp.cargarDomicilios(user.getIdUsuario(),
                        client.getIdentificador(),
                        user.getPermisos().codigoempresa);
            }
        }

        // The final address needs index 7, so flag strings of length 7 or less never show it.
        if (addressRequiredFlags.length() > 7) {
            if (!StringViewUtils.charEquals(addressRequiredFlags, 7, "0")) {
                if (client.getIdentificador().equals("")) {
                    ArrayList<GenericModel> addresses = new ArrayList<>();

                    for (DomicilioEntregaModel r_addr : client.getDomicilioFinalModel()) {
                        GenericModel addr = new GenericModel();
                        addr.setIdentificador(r_addr.getCodigo());
                        addr.setName(r_addr.getDomicilio()
                                + "-" + r_addr.getLocalidad());
                        addresses.add(addr);
                        onDomiciliosFinalesLoaded(addresses);
                    }
                } else {
                    helperApp.loadDomiciliosFinales(user.getIdUsuario(),
                            client.getIdentificador(),
                            user.getPermisos().codigoempresa);
                }
            }
        }

        ArrayList<ConditionModel> conditions =
                ConditionModel.fromCursor(AppDatabase.getInstance(helperApp.context).getConditions(user.getPermisos().codigoempresa));
        // The condition list appears only when index 1 is not "0", the client has a condition and
        // the company has conditions; otherwise the section is hidden.
        if (!StringViewUtils.charEquals(addressRequiredFlags, 1, "0") &&
                (client.getCondicion() != null) &&
                conditions.size() > 0) {
            findViewById(R.id.li_condicion).setVisibility(View.VISIBLE);

            ArrayAdapter condviewsadapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item,
                    conditions);
            condviewsadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            conditionSpinner.setAdapter(condviewsadapter);

            if (conditionSelection != -1) {
                conditionSpinner.setSelection(conditionSelection);
            } else {
                // Without a restored position, the order's own condition is matched first. When
                // the order's condition is blank, the client's condition is matched, so "" with
                // client condition "5" selects the row whose idRws is 5. With no match the first
                // row is selected.
                Boolean flag = false;
                for (int i = 0; i < conditions.size(); i++) {
                    ConditionModel cond1 = conditions.get(i);
                    if (cond1.getIdRws().toString().equals(order.condition)) {// se busca el por defecto en pedidomodel
                        conditionSpinner.setSelection(i);
                        flag = true;
                    } else {
                        if (order.condition.trim().isEmpty()) {
                            if (cond1.getIdRws().toString().equals(client.getCondicion())) {
                                conditionSpinner.setSelection(i);
                                flag = true;
                            }
                        }
                    }
                }

                if (!flag) {
                    conditionSpinner.setSelection(0);
                }
            }

            if (StringViewUtils.charEquals(addressRequiredFlags, 1, "2")) {
                ((TextView) findViewById(R.id.tvCondicionVenta)).setText("CONDICIÓN DE VENTA *");
            }
        } else {
            findViewById(R.id.li_condicion).setVisibility(View.GONE);
        }

        // Carriers appear only for existing clients with index 4 present and not "0". The position
        // is the restored one, or else the position of a carrier code: the order's codtra, "0"
        // when empty, replaced for a new order by the client's non-empty codtra.
        if (!client.getIdentificador().equals("")) {
            if (addressRequiredFlags.length() > 4) {
                if (!StringViewUtils.charEquals(addressRequiredFlags, 4, "0")) {
                    carrierList = helperApp.getTransportistas(user.getPermisos().codigoempresa);

                    if (carrierList.size() > 0) {
                        findViewById(R.id.li_transportista).setVisibility(View.VISIBLE);
                        carrierSpinner.setItems(HelperApp.toSearchableItems(carrierList));

                        String carrierCode = "0";
                        if (!order.getCodtra().equals("")) {
                            carrierCode = order.getCodtra();
                        }
                        if (carrierSelection != -1) {
                            carrierSpinner.setSelection(carrierSelection);
                        } else {
                            if (isNewOrder) {
                                try {
                                    if (!client.getCodtra().equals("")) {
                                        carrierCode = client.getCodtra();
                                    }
                                } catch (Exception e) {
                                }
                            }

                            int position = HelperApp.indexOfCode(carrierCode, carrierList);
                            carrierSpinner.setSelection(position);
                        }

                        if (StringViewUtils.charEquals(addressRequiredFlags, 4, "2")) {
                            ((TextView) findViewById(R.id.tvtransportista)).setText("TRANSPORTE *");
                        }
                    }
                }
            }
        }

        dynamicFieldEdit = (EditText) findViewById(R.id.etCampoDinamico);

        // The single dynamic field takes its label from LABELINPUTPED. LABELINPUTPEDTIPO "0" makes
        // it text and "1" numeric; any other value keeps the layout's input type.
        if (!client.getIdentificador().equals("") && addressRequiredFlags.length() > 5
                && !StringViewUtils.charEquals(addressRequiredFlags, 5, "0")) {
            findViewById(R.id.li_campodinamico).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.tvCampoDinamico)).setText(AppDatabase.
                    getInstance(this).getConfigValue("LABELINPUTPED", user.getPermisos().codigoempresa).toUpperCase());
            String opcion1 = AppDatabase.getInstance(this).getConfigValue("LABELINPUTPEDTIPO", user.getPermisos().codigoempresa);

            if (opcion1.equals("0")) {

                dynamicFieldEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if (opcion1.equals("1")) {

                dynamicFieldEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        } else {
            findViewById(R.id.li_campodinamico).setVisibility(View.GONE);
        }

        dateEdit = (EditText) findViewById(R.id.tvDateValue);

        dateEdit.setOnLongClickListener(
                (new OpcionLongClickListener(1))
        );

        // A date chosen earlier in this wizard wins over the order's stored sheepingDate.
        if (!dateText.equals("-1")) {
            dateEdit.setText(dateText);
        } else {
            dateEdit.setText(order.sheepingDate);
        }

        if (!StringViewUtils.charEquals(addressRequiredFlags, 3, "0")) {
            findViewById(R.id.li_fecha).setVisibility(View.VISIBLE);

            dateEdit.setOnClickListener(new WizardActionListener(this, 4));
            // With the soft keyboard off on focus, the date is changed only through the click
            // handler and onValueSelected.
            dateEdit.setShowSoftInputOnFocus(false);

            if (StringViewUtils.charEquals(addressRequiredFlags, 3, "2")) {
                ((TextView) findViewById(R.id.tvFecha)).setText("FECHA DE ENTREGA *");
            }
        }

        // A new client's form JSON comes from the order, or from the restored clientFormJson when
        // the order has none, and is drawn in the client card without saving the draft.
        if (client.getIdentificador().equals("")) {
            String let3 = order.getFormnuecli();

            if (let3.equals("")) {
                let3 = clientFormJson;
            }

            showAddressFields(let3, false, false);

            findViewById(R.id.li_cliente).setVisibility(View.VISIBLE);
            findViewById(R.id.add_cliente).setOnClickListener(new WizardOrder4FinClickListener(this, 4));
        } else {
            findViewById(R.id.li_cliente).setVisibility(View.GONE);
        }

        // Provisional total from the intent extra; updateTotals overwrites it at the end of
        // onCreate.
        totalText.setText("TOTAL: " + currencyPrefix + HelperApp.formatAmount(
                this, Double.parseDouble(totalAmount)));

        commentEdit = (EditText) findViewById(R.id.tvComment);
        internalCommentEdit = (EditText) findViewById(R.id.comentariointerno);

        commentEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // An edit that makes a fourth line puts back the last text of at most three lines
                // and moves the cursor to the end. That setText runs this watcher again, and the
                // second pass stores the same three-line text.
                if (commentEdit.getLineCount() > 3) {
                    commentEdit.setText(commentBuffer);
                    commentEdit.setSelection(commentEdit.getText().length());
                } else {
                    commentBuffer = commentEdit.getText().toString();
                }
                commentText = commentBuffer;
                saveOrderState();
            }

            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence cs, int start, int before, int count) {
            }
        });

        dynamicFieldEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                dynamicFieldText = dynamicFieldEdit.getText().toString();
                saveOrderState();
            }

            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence cs, int start, int before, int count) {
            }
        });

        // Role "2" hides the internal comment and attaches no watcher, so internalCommentText
        // keeps its restored value.
        if (user.getRol().equals("2")) {
            internalCommentEdit.setVisibility(View.GONE);
            findViewById(R.id.txt_comentariointerno).setVisibility(View.GONE);
        } else {
            internalCommentEdit.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    if (internalCommentEdit.getLineCount() > 3) {
                        internalCommentEdit.setText(internalCommentBuffer);
                        internalCommentEdit.setSelection(internalCommentEdit.getText().length());
                    } else {
                        internalCommentBuffer = internalCommentEdit.getText().toString();
                    }
                    internalCommentText = internalCommentBuffer;
                    saveOrderState();
                }

                public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence cs, int start, int before, int count) {
                }
            });
        }

        String idinterno = "";

        // A missing idinterno becomes the current timestamp in "yyyy-MM-dd HH:mm:ss" form; an
        // existing one is kept, so the pending row that sendOrder deletes and reinserts is the
        // same one.
        if (order == null || order.idinterno.equals("")) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            idinterno = df.format(c.getTime());
        } else {
            idinterno = order.idinterno;
        }

        order.idinterno = idinterno;

        ProductMinModel[] productList = products.toArray(
                new ProductMinModel[products.size()]
        );
        // The order's products are replaced by the list gathered from every draft row. state and
        // date are reset to "finalizado" and the current time on every opening.
        order.productMinModel = productList;
        order.state = "finalizado";
        Calendar calendar2 = Calendar.getInstance();
        order.date = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(calendar2.getTime());

        order.cliente = client;
        order.usuario = user;
        order.setEmpresa(user.getPermisos().codigoempresa);

        order.setBonificaprice(String.valueOf(
                HelperApp.round(this, bonusPrice.doubleValue())
        ));

        // setText here fires the watchers above, which copy the text into the *Text fields and
        // call saveOrderState.
        if (!commentText.equals("-1")) {
            commentEdit.setText(commentText);
        } else {
            commentEdit.setText(order.comment);
        }

        if (!dynamicFieldText.equals("-1")) {
            dynamicFieldEdit.setText(dynamicFieldText);
        } else {
            dynamicFieldEdit.setText(order.label1);
        }

        if (!internalCommentText.equals("-1")) {
            internalCommentEdit.setText(internalCommentText);
        } else {
            internalCommentEdit.setText(order.getComentariointerno());
        }

        commentEdit.setOnFocusChangeListener(new WizardFinFocusListener(this, 0));
        dynamicFieldEdit.setOnFocusChangeListener(new WizardFinFocusListener(this, 1));
        internalCommentEdit.setOnFocusChangeListener(new WizardFinFocusListener(this, 1));

        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                companySelection = position;
                saveOrderState();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The first event reaching this listener, with the flag still false, only records the
        // position. Later events act on the choice. Key "0" with delivery form flag "1" opens the
        // DOMIFORM form with request 99. A previously created form address is confirmed before it
        // is replaced. Any other choice is accepted and the draft saved.
        deliveryAddressSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (deliveryAddressSpinnerEnabled) {
                            OptionSpinnerAdapter adapter =
                                    (OptionSpinnerAdapter) deliveryAddressSpinner.getAdapter();
                            if (adapter != null) {
                                try {
                                    String selectedKey =
                                            adapter.getKey(deliveryAddressSpinner.getSelectedItemPosition());

                                    if (selectedKey.equals("0") &&
                                            addressRequiredFlags.length() > 6 &&
                                            String.valueOf(addressRequiredFlags.charAt(6)).equals("1")) {
                                        HelperApp.openJsonFormActivity(
                                                Wizard_order_4_fin.this,
                                                user.getPermisos().codigoempresa,
                                                "DOMIFORM",
                                                99
                                        );
                                        deliveryAddressSelection = position;
                                        saveOrderState();
                                    } else {
                                        if (!savedDeliveryAddressJson.equals("")) {
                                            confirmDeliveryReplace(position);
                                        } else {
                                            deliveryAddressSelection = position;
                                            saveOrder();
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            deliveryAddressSelection = position;
                            saveOrderState();
                        }

                        deliveryAddressSpinnerEnabled = true;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        finalAddressSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (finalAddressSpinnerEnabled) {
                            OptionSpinnerAdapter adapter =
                                    (OptionSpinnerAdapter) finalAddressSpinner.getAdapter();
                            if (adapter != null) {
                                try {
                                    String selectedKey =
                                            adapter.getKey(finalAddressSpinner.getSelectedItemPosition());

                                    // The final address form follows the same rule through flag
                                    // index 8, with its own form key and its own request code.
                                    if (selectedKey.equals("0") &&
                                            addressRequiredFlags.length() > 8 &&
                                            String.valueOf(addressRequiredFlags.charAt(8)).equals("1")) {
                                        HelperApp.openJsonFormActivity(
                                                Wizard_order_4_fin.this,
                                                user.getPermisos().codigoempresa,
                                                "DOMIFINFORM",
                                                FINAL_ADDRESS_FORM_REQUEST
                                        );

                                        // The position is saved before the form returns, so the
                                        // form entry stays selected when the result comes back
                                        // through onActivityResult.
                                        finalAddressSelection = position;
                                        saveOrderState();
                                    } else {
                                        if (!savedFinalAddressJson.equals("")) {
                                            confirmFinalReplace(position);
                                        } else {
                                            finalAddressSelection = position;
                                            saveOrder();
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            finalAddressSelection = position;
                            saveOrderState();
                        }

                        finalAddressSpinnerEnabled = true;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        conditionSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // condicion de venta

                        conditionSelection = position;
                        // Each selection changes the order's bonus/surcharge list, recomputes the
                        // shown total with it and saves the draft directly, without copying the
                        // other widgets as saveOrder would.
                        ConditionModel kmodel = (ConditionModel) parent.getSelectedItem();

                        // buscamos el 000
                        if (kmodel.getIdRws().equals("000")) {
                            order.removeBoniRecDefault();
                            order.condition = "";
                            conditionPercentText.setVisibility(View.GONE);
                        } else {
                            // A non-"000" condition adds a "002" entry built from the condition's
                            // adjustment type, name, code and value, and shows its adjustment
                            // description.
                            BonificacionRecargo boni = new BonificacionRecargo(
                                    "002",
                                    kmodel.getTipoAjuste(),
                                    kmodel.getNombre(),
                                    kmodel.getCodigo(),
                                    kmodel.getValorAjuste());
                            order.addBoniRec(boni);
                            order.condition = kmodel.getIdRws().toString();
                            conditionPercentText.setVisibility(View.VISIBLE);
                            conditionPercentText.setText(kmodel.getDescripcionAjuste());
                        }

                        Dictionary dic = HelperApp.calculateTotals(Wizard_order_4_fin.this, new ArrayList<>(products), order.getBoniRec(), false, false, currencyPrefix);
                        double total = (Double) dic.get("KEY_TOTAL");
                        if (dic.get("KEY_IVA_TYPE").equals("IVA_2")) {
                            total = (Double) dic.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P");
                        }

                        String p_text = currencyPrefix + HelperApp.formatAmount(
                                Wizard_order_4_fin.this, total);
                        totalText.setText(("TOTAL: " + p_text));

                        helperApp.saveDraft(
                                isAcopio ? "isacopio" :
                                        "pedido", order, currentActivityName,
                                sessionKey, user.getIdentificador(), user.getPermisos().codigoempresa);

                        saveOrderState();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

        carrierSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        if (!firstCarrierSelection) {
                            try {
                                // carrierSelection holds the selected item's id, which sendOrder
                                // uses as an index into carrierList.
                                carrierSelection = (int) carrierSpinner.getSelectedItem().getId();
                                saveOrderState();
                            } catch (Exception ex) {

                            }
                        }
                        firstCarrierSelection = false;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

        findViewById(R.id.tvEmpresas).setOnClickListener(new WizardActionListener(this, 0));
        findViewById(R.id.tvDomicilioDeEntrega).setOnClickListener(new WizardOrder4FinClickListener(this, 1));
        findViewById(R.id.tvDomicilioFinal).setOnClickListener(new WizardActionListener(this, 1));
        findViewById(R.id.tvCondicionVenta).setOnClickListener(new WizardOrder4FinClickListener(this, 2));

        // Order matters: the lists must exist before buildDynamicFields adds to them,
        // restoreCustomFields needs the built widgets, and updateTotals comes last to replace the
        // provisional total.
        dynamicFieldsLayout = (LinearLayout) findViewById(R.id.li_camposdinamicos);

        customEditTexts = new ArrayList<>();
        customSpinners = new ArrayList<>();

        buildDynamicFields();

        restoreCustomFields();

        updateTotals();

    }

    /**
     * Linear scan of an OptionSpinnerAdapter's keys in which the last match wins and no match
     * gives 0. For example, keys ["0","A","B"] and "B" give 2, and "Z" gives 0.
     */
    public final int findAdapterPosition(Spinner spinner, String selectedKey) {
        OptionSpinnerAdapter adapter = (OptionSpinnerAdapter) spinner.getAdapter();
        int selectedPosition = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (adapter.getKey(i).equals(selectedKey)) {
                selectedPosition = i;
            }
        }
        return selectedPosition;
    }

    /**
     * Keeps a final address form JSON on the order and in savedFinalAddressJson. An empty string
     * changes nothing.
     */
    private void storeFinalAddressFields(String fields, boolean save) {
        if (!fields.equals("")) {
            order.domiciliofinal = fields;
            savedFinalAddressJson = fields;
            // save is true only for a form result; while loading, the JSON is kept in memory
            // without writing a draft.
            if (save) {
                saveOrder();
            }
        }
    }

    /**
     * Stores the form JSON on the order and its mirror field, either as the delivery address or as
     * the new-client form, and saves state. It then draws each entry of step1.fields as a "hint:
     * value" row in the matching card. For example,
     * {"step1":{"fields":[{"hint":"Calle","value":"X"}]}} gives one row "Calle:" "X". An empty
     * string does nothing, and a parse error after storing leaves the card unfilled.
     */
    public final void showAddressFields(String fields, boolean isDeliveryAddress, boolean save) {
        if (!fields.equals("")) {
            try {
                // Starts with the client card container and switches to the delivery card
                // container for addresses.
                LinearLayout container = findViewById(R.id.li_card_cliente);

                if (isDeliveryAddress) {
                    findViewById(R.id.card_domicilio).setVisibility(View.VISIBLE);
                    container = findViewById(R.id.li_card_domicilio);
                    order.domicilioentrega = fields;
                    savedDeliveryAddressJson = fields;
                    if (save) {
                        saveOrder();
                    }
                } else {
                    findViewById(R.id.card_cliente).setVisibility(View.VISIBLE);
                    order.setFormnuecli(fields);
                    clientFormJson = fields;
                }

                saveOrderState();

                JSONObject jObjfields = new JSONObject(fields);
                JSONObject step1Fields = jObjfields.getJSONObject("step1");
                JSONArray fieldsArray = step1Fields.getJSONArray("fields");

                // Clearing first keeps the rows from being duplicated when the same card is shown
                // again.
                container.removeAllViews();

                LayoutInflater inflater = LayoutInflater.from(this);

                for (int i = 0; i < fieldsArray.length(); i++) {
                    View fieldLayout = inflater.inflate(R.layout.layout_key_value, null);

                    String value = fieldsArray.optJSONObject(i).getString("value");
                    String hint = fieldsArray.optJSONObject(i).getString("hint");

                    TextView txt_key = fieldLayout.findViewById(R.id.txt_key);
                    txt_key.setText(hint + ":");

                    TextView txt_value = fieldLayout.findViewById(R.id.txt_value);
                    txt_value.setText(value);

                    container.addView(fieldLayout);
                }
            } catch (JSONException jsonex) {
                jsonex.printStackTrace();
            }
        }
    }

    /**
     * Writes saved configurable field values back into the widgets by key. A key matching an
     * EditText sets its text, and spinners are searched only when no EditText matched, selecting
     * the option whose id equals the saved value. Keys with no matching widget are ignored.
     */
    public final void restoreCustomFields() {
        String customFields = order.getCamposdinamicos();

        if (!customFields.equals("")) {
            try {
                JSONArray savedFields = new JSONArray(customFields);
                for (int i = 0; i < savedFields.length(); i++) {
                    JSONObject field = savedFields.getJSONObject(i);
                    boolean ok = false;

                    for (EditText et : customEditTexts) {
                        if (et.getTag().toString().equals(field.getString("key"))) {
                            et.setText(field.getString("value"));
                            ok = true;
                        }
                    }

                    if (!ok) {
                        for (Spinner spinner : customSpinners) {
                            if (spinner.getTag().toString().equals(field.getString("key"))) {
                                // buscamos el item que corresponda al valor
                                Adapter spinnerAdapter = spinner.getAdapter();
                                int size = spinnerAdapter.getCount();

                                ArrayList<OpcionSpinnerModel> options = new ArrayList<>(size);

                                for (int j = 0; j < size; j++) {
                                    options.add((OpcionSpinnerModel) spinnerAdapter.getItem(j));
                                }

                                for (OpcionSpinnerModel option : options) {
                                    if (option.getId().equals(field.getString("value"))) {
                                        spinner.setSelection(
                                                (
                                                        (ArrayAdapter) spinner.getAdapter()
                                                ).getPosition(option)
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears every restored selection and text back to its sentinel and pushes that to the
     * statics, so the next wizard run starts from order data. It then opens PedidoPreview, or
     * PreviewActivity for report types "1" and "2". orderSent is set on the step class chosen by
     * the visualization mode.
     */
    public final void openPreview(String tipo, String urlreporte, boolean borrarPending) {
        companySelection = -1;
        deliveryAddressSelection = -1;
        finalAddressSelection = -1;
        conditionSelection = -1;
        carrierSelection = -1;
        dateText = "-1";
        commentText = "-1";
        internalCommentText = "-1";
        clientFormJson = "";
        dynamicFieldText = "-1";
        savedDeliveryAddressJson = "";
        saveOrderState();
        Intent intent = new Intent(getApplicationContext(), PedidoPreview.class);

        if (tipo.equals("1") || tipo.equals("2")) {
            intent = new Intent(getApplicationContext(), PreviewActivity.class);
            intent.putExtra("modoreporte", tipo);
            intent.putExtra("urlreporte", urlreporte);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("idInterno", order.idinterno);
        intent.putExtra("mode", mode);
        intent.putExtra("cliente", client);
        intent.putExtra("usuario", user);
        intent.putExtra("isacopio", isAcopio);
        // share and borrarPending both carry the same flag.
        intent.putExtra("share", borrarPending);
        intent.putExtra("home", homeOrigin);
        intent.putExtra("borrarPending", borrarPending);
        String visualizacionetrres2 = HelperApp.getVisualizacion(this, user.getPermisos().p_pedidos_visualizacion, getResources().getConfiguration());
        switch (visualizacionetrres2) {
            case "1":

                Wizard_order_2_pro.orderSent = true;
                break;
            case "2":

                Wizard_order_2_pro_p1.orderSent = true;
                break;
        }
        startActivity(intent);
    }


    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns to the caller with opcion 0 through finishWithResult, which saves
        // the draft first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onValueSelected(String val, boolean date) {
        // Only date values are taken; any other value from the picker is ignored.
        if (date) {
            dateText = val;
            dateEdit.setText(val);
            saveOrderState();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are passed to the superclass only.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RECOGNIZE_SPEECH_START:
                    ArrayList<String> stringList = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String theString = stringList.get(0);
                    throw new NullPointerException();
                // New-client form result: drawn in the client card and mirrored, without saving
                // the draft.
                case 2:
                    if (data != null) {
                        hideSoftInput();
                        showAddressFields(data.getStringExtra("json"), false,
                                false);
                    }
                    break;
                case 6:
                    // The promotions screen's filter extras are copied onto this activity's own
                    // intent, so finishWithResult and onBackPressed can hand them back to the
                    // caller.
                    if (data != null) {
                        getIntent().putExtra("promo_query", data.getStringExtra("promo_query"));
                        getIntent().putStringArrayListExtra("promo_filtros", data.getStringArrayListExtra("promo_filtros"));
                        getIntent().putStringArrayListExtra("promo_titulos", data.getStringArrayListExtra("promo_titulos"));
                        getIntent().putStringArrayListExtra("promo_titulos_checkeds", data.getStringArrayListExtra("promo_titulos_checkeds"));
                        getIntent().putExtra("promo_alltitulos_checkeds", data.getBooleanExtra("promo_alltitulos_checkeds", false));
                        getIntent().putExtra("promo_searchcode", data.getBooleanExtra("promo_searchcode", false));
                    }
                    updateTotals();
                    // When promotions returns item_list or item_count as opcion, this step closes
                    // and forwards that choice.
                    if (data.hasExtra("opcion")
                            && (data.getIntExtra("opcion", R.id.item_count) == R.id.item_list
                            || data.getIntExtra("opcion", R.id.item_count) == R.id.item_count)) {
                        finishWithResult(data.getIntExtra("opcion", R.id.item_count));
                    }
                    break;
                // The delivery address form answer. It is shown in the delivery card and
                // saved at once.
                case 99:
                    if (data != null) {
                        hideSoftInput();
                        showAddressFields(data.getStringExtra("json"),
                                true,
                                true);
                    }
                    break;
                case FINAL_ADDRESS_FORM_REQUEST:
                    if (data != null) {
                        hideSoftInput();
                        // Stores the returned final address JSON and saves the draft at once.
                        storeFinalAddressFields(data.getStringExtra("json"), true);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the promotion filter extras plus opcion to the caller. The draft is saved through
     * advanceWizardStep before the result is set and the activity finishes.
     */
    public final void finishWithResult(int opcion) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
        returnIntent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
        returnIntent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
        returnIntent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
        returnIntent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
        returnIntent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
        returnIntent.putExtra("opcion", opcion);

        advanceWizardStep();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Like finishWithResult but without an opcion extra.
     */
    @Override
    public final void onBackPressed() {
        advanceWizardStep();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
        returnIntent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
        returnIntent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
        returnIntent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
        returnIntent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
        returnIntent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));

        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Steps 0 to 3 go up by one and 4 wraps to 1, so from 4 the next value is 1. The draft is
     * saved on every call.
     */
    public final void advanceWizardStep() {
        if (currentStep == 4) {
            currentStep = 1;
        } else {
            currentStep += 1;
        }

        saveOrder();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_resumen, menu);
        // Promotion, search, sort and list items are hidden on this step; the account item depends
        // on the client config and the user, and is always hidden for a new client.
        menu.findItem(R.id.action_promocion).setVisible(false);
        String str_result = AppDatabase.getInstance(this).getClienteConfig(user.getPermisos().codigoempresa);
        if (str_result.equals("razzini")) {
            menu.findItem(R.id.action_cuentacorriente).setVisible(false);

        } else {
            AppUtils.setMenuItemVisible(user,
                    menu.findItem(R.id.action_cuentacorriente));
        }
        StringViewUtils.setMenuItemsVisible(
                menu,
                R.id.action_search, false,
                R.id.action_search_code, false);

        StringViewUtils.setMenuItemsVisible(
                menu,
                R.id.action_sort, false,
                R.id.item_list, false
        );
        showPriceItem = menu.findItem(R.id.action_show_price);
        hidePriceItem = menu.findItem(R.id.action_hide_price);
        showQuantityItem = menu.findItem(R.id.action_show_quantity);
        hideQuantityItem = menu.findItem(R.id.action_hide_quantity);
        hidePriceItem.setVisible(false);
        hideQuantityItem.setVisible(false);

        // The price and quantity toggles appear only in detail mode "1", and always start in their
        // "show" state, matching the hidden panels set in onCreate.
        if (showDetailFlag.equals("1")) {
            showQuantityItem.setVisible(true);
            showPriceItem.setVisible(true);
            hideQuantityItem.setVisible(false);
            hidePriceItem.setVisible(false);
        } else {
            hideQuantityItem.setVisible(false);
            hidePriceItem.setVisible(false);
            showQuantityItem.setVisible(false);
            showPriceItem.setVisible(false);
        }

        if (client.getIdentificador().equals("")) {
            menu.findItem(R.id.action_cuentacorriente).setVisible(false);
        }

        if (HelperApp.usesAlternateHome(this)) {
            MenuItem item = menu.findItem(R.id.action_home);
            HelperApp.setReturnToTaskItem(item);
        }

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every navigation item saves the draft through advanceWizardStep before leaving.
        if (item.getItemId() == R.id.action_cuentacorriente) {
            advanceWizardStep();
            Intent ctacte = new Intent(this,
                    FichaActivity.class);
            ctacte.putExtra("usuario", user);
            ctacte.putExtra("cliente", client);
            ctacte.putExtra("from", -1);

            startActivity(ctacte);
        } else if (item.getItemId() == R.id.action_home) {
            advanceWizardStep();

            if (HelperApp.usesAlternateHome(this)) {
                HelperApp.openHome(this, user);
            } else {
                HelperApp.openHome(this, HelperApp.getScreenType(this, user),
                        "", user);
            }
        } else if (item.getItemId() == R.id.action_promocion) {
            // A running Promociones instance is closed first. The new one starts for request 6,
            // and its filters come back through onActivityResult.
            if (Promociones.instance != null) Promociones.instance.finish();
            advanceWizardStep();

            Intent returnIntent = new Intent(this, Promociones.class);
            returnIntent.putExtra("cliente", client);
            returnIntent.putExtra("usuario", user);
            returnIntent.putExtra("fromreporte", true);
            returnIntent.putExtra("sizecarritofinal", order.productMinModel.length);
            returnIntent.putExtra("tipo", 0);
            returnIntent.putExtra("mode", getIntent().getStringExtra("mode"));
            returnIntent.putExtra("isacopio", getIntent().getBooleanExtra("isacopio", false));
            returnIntent.putExtra("home", getIntent().getIntExtra("home", 0));

            returnIntent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
            returnIntent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
            returnIntent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
            returnIntent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
            returnIntent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
            returnIntent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));

            startActivityForResult(returnIntent, 6);
        } else if (item.getItemId() == R.id.action_show_price) {
            setPriceVisible(true);
        } else if (item.getItemId() == R.id.action_hide_price) {
            setPriceVisible(false);
        } else if (item.getItemId() == R.id.action_show_quantity) {
            setQuantityVisible(true);
        } else if (item.getItemId() == R.id.action_hide_quantity) {
            setQuantityVisible(false);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Unregistering on pause pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.resultReceiver);
    }


    @Override
    public final void onResume() {

        super.onResume();
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(this);
        // Only broadcasts with the "Generar Pedido" action reach resultReceiver.
        IntentFilter filter = new IntentFilter("Generar Pedido");

        localBroadcaster.registerReceiver(resultReceiver, filter);
    }
}
