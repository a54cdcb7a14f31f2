/*
 * Reacts to taps on the Wizard_order_3_det detail screen, with the behaviour fixed by option.
 * Options 0 and 1 open read-only information dialogs, the first about how the bonificación is
 * applied and the second about the item, curve and unit totals. Any other option opens a dialog to
 * edit up to three percentage discounts, but only if the user holds the permission for at least
 * one of them. That path reads the values shown in wizard.bonificacionView and fills three
 * AutoCompleteTextView fields. It then attaches listeners that share state through the wizard,
 * adds suggestion lists from the wizard's permitted-value strings, and shows, hides or locks each
 * field by permission.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.view.WindowManager;

import helper.HelperApp;
import helper.PercentInputFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One instance serves one button: the wizard and the option are set once in the constructor and
 * read on every click.
 */
public final class BonificacionClickListener implements View.OnClickListener {
    /**
     * 0 selects the bonificación information dialog, 1 the totals information dialog, and every
     * other value the editing dialog.
     */
    public final int option;
    /**
     * The activity that holds the fields, permissions, client data and shared edit state that the
     * editing path reads and writes.
     */
    public final Wizard_order_3_det wizard;

    public BonificacionClickListener(Wizard_order_3_det wizard, int option) {
        this.option = option;
        this.wizard = wizard;
    }

    @Override
    public void onClick(View v) {
        int option = this.option;
        Wizard_order_3_det wizard = this.wizard;
        switch (option) {
            case 0: {
                String FIREBASE_SCREEN_NAME = Wizard_order_3_det.screenName;
                wizard.getClass();
                AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(wizard);
                alertDialogBuilder2.setIcon(R.mipmap.ic_info_outline_black_24dp);

                View textView = HelperApp.createDialogTitle(wizard, wizard.getString(R.string.txt_bonificacion_info_titulo), false, false);

                alertDialogBuilder2.setCustomTitle(textView);
                // ivaIncluded chooses between two string resources. When fromDevolucion is true,
                // both branches use the same fixed text, which says the bonificación was applied
                // on the document linked to the return.
                if (wizard.ivaIncluded) {
                    alertDialogBuilder2.setMessage(wizard.fromDevolucion ? "Bonificaci\u00f3n aplicada en el comprobante asociado a esta devoluci\u00f3n" : wizard.getString(R.string.txt_bonificacion_info_iva2));
                } else {
                    alertDialogBuilder2.setMessage(wizard.fromDevolucion ? "Bonificaci\u00f3n aplicada en el comprobante asociado a esta devoluci\u00f3n" : wizard.getString(R.string.txt_bonificacion_info));
                }
                // Not cancelable, so back presses and outside touches do not close it; only the
                // single positive button does, because an AlertDialog button dismisses the dialog
                // after its listener runs.
                alertDialogBuilder2.setCancelable(false);

                alertDialogBuilder2.setPositiveButton(wizard.getString(R.string.txt_bonificacion_info_btn1), new NoOpDialogClickListener());

                AlertDialog dialog2 = alertDialogBuilder2.create();

                // show() comes before findViewById because the dialog's message view exists only
                // once the dialog has been shown; the message then gets the default typeface.
                dialog2.show();
                TextView messageText2 = (TextView) dialog2.findViewById(android.R.id.message);
                Typeface typeface2 = Typeface.createFromAsset(wizard.getAssets(), "fonts/coolvetica_rg.ttf");
                messageText2.setTypeface(Typeface.DEFAULT);
                break;
            }
            case 1: {
                String FIREBASE_SCREEN_NAME = Wizard_order_3_det.screenName;
                wizard.getClass();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(wizard);
                alertDialogBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                alertDialogBuilder.setCustomTitle(HelperApp.createDialogTitle(wizard, "Informaci\u00f3n", false, false));
                // Fixed explanatory text. Its three points describe distinct variants, curves with
                // their unit total in parentheses, and units of products not sold by curves.
                alertDialogBuilder.setMessage("- Items: total de variantes distintas. \n\n- Curvas: total de curvas. Entre parentesis muestra el total de unidades correspondiente a dichas curvas. \n\n- Unidades: total de unidades correspodientes a los productos que no se venden por curvas.");
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(wizard.getString(R.string.txt_bonificacion_info_btn1), new NoOpDialogClickListener());
                AlertDialog dialog = alertDialogBuilder.create();
                dialog.show();
                TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                Typeface typeface = Typeface.createFromAsset(wizard.getAssets(), "fonts/coolvetica_rg.ttf");
                messageText.setTypeface(Typeface.DEFAULT);
                break;
            }
            default: {
                // Each of the three discount levels has its own permission string. Only "1" counts
                // as editable here, while the visibility code further down also tells "0" (hidden)
                // apart from other values (shown but locked).
                boolean permisos1 = wizard.usuario.getPermisos().p_pedidos_bonificacion.equals("1");

                boolean permisos2 = wizard.usuario.getPermisos().getBonificacion2().equals("1");

                boolean permisos3 = wizard.usuario.getPermisos().getBonificacion3().equals("1");

                // Without any of the three permissions the dialog is never built; only a long
                // Toast is shown.
                if (permisos1 || permisos2 || permisos3) {
                    // The summary text is split on "+", and each part is cut at its first "%".
                    // Example: "10%+5%+2%" gives "10", "5" and "2". A level is read only when its
                    // permission is "1", so the text must hold at least as many parts as the
                    // highest permitted level. Levels that are not permitted keep "0".
                    String[] bonificaciones = wizard.bonificacionView.getText().toString().trim().split("\\+");

                    String bonificacion = "0";

                    if (permisos1) {
                        bonificacion = bonificaciones[0].split("%")[0];
                    }
                    String bonificacion1 = "0";

                    if (permisos2) {
                        bonificacion1 = bonificaciones[1].split("%")[0];
                    }
                    String bonificacion2 = "0";

                    if (permisos3) {
                        bonificacion2 = bonificaciones[2].split("%")[0];
                    }
                    LayoutInflater liDialogConfirm = LayoutInflater.from(wizard);
                    // Inflated with a null parent because the view is handed to the AlertDialog
                    // through setView.
                    View v15 = liDialogConfirm.inflate(R.layout.dialog_ingresarbonificacion, null);

                    TextView descripcionXml = (TextView) v15.findViewById(R.id.descripcion);
                    // With an empty identifier the client line is hidden; otherwise it reads
                    // "(identifier) name".
                    if (wizard.cliente.getIdentificador().equals("")) {
                        descripcionXml.setVisibility(View.GONE);
                    } else {
                        descripcionXml.setText("(" + (wizard.cliente.getIdentificador().equals("") ? wizard.cliente.getCodigoInterno() : wizard.cliente.getIdentificador()) + ") " + wizard.cliente.getName());
                    }
                    AutoCompleteTextView bonifTxt = (AutoCompleteTextView) v15.findViewById(R.id.act_bonificacion);

                    AutoCompleteTextView discRecTxt = (AutoCompleteTextView) v15.findViewById(R.id.act_bonificacion1);

                    AutoCompleteTextView discExTxt = (AutoCompleteTextView) v15.findViewById(R.id.act_bonificacion2);

                    LinearLayout pctBonificacion = (LinearLayout) v15.findViewById(R.id.li_bonificacion);

                    LinearLayout pctBonificacion1 = (LinearLayout) v15.findViewById(R.id.li_bonificacion_1);

                    LinearLayout pctBonificacion2 = (LinearLayout) v15.findViewById(R.id.li_bonificacion_2);

                    // The filters are installed before setText, so the starting values also pass
                    // through PercentInputFilter, because TextView applies its input filters to
                    // text set from code.
                    bonifTxt.setFilters(new InputFilter[]{new PercentInputFilter()});
                    discRecTxt.setFilters(new InputFilter[]{new PercentInputFilter()});
                    discExTxt.setFilters(new InputFilter[]{new PercentInputFilter()});
                    bonifTxt.setText(bonificacion);
                    discRecTxt.setText(bonificacion1);
                    discExTxt.setText(bonificacion2);
                    // The wizard's index counters are reset to -1, and pendingText is built from
                    // the three starting values, before any watcher is attached. As a result the
                    // setText calls above fire no watcher, and the watchers start from a known
                    // state.
                    wizard.lastQuantityIndex = -1;
                    wizard.indexF = -1;
                    wizard.indexG = -1;
                    wizard.pendingText = HelperApp.buildBonusKey(bonifTxt, discRecTxt, discExTxt);
                    AutoCompleteTextView bonifTxt2 = bonifTxt;
                    // Each field gets a text watcher that receives all three fields and all three
                    // rows, so an edit in one can update the others. The focus listeners pair a
                    // field with a neighbour and carry the codes 0, 2 and 1.
                    bonifTxt2.addTextChangedListener(new DiscountTextWatcher2(wizard, bonifTxt2, discRecTxt, discExTxt, pctBonificacion, pctBonificacion1, pctBonificacion2));
                    bonifTxt2.setOnFocusChangeListener(new OrderFieldFocusListener(wizard, bonifTxt2, discRecTxt, 0));
                    bonifTxt2.setOnEditorActionListener(new DiscountEditorActionListener(wizard, bonifTxt2));
                    AutoCompleteTextView discRecTxt2 = discRecTxt;
                    discRecTxt2.addTextChangedListener(new PercentTextWatcher2(wizard, bonifTxt2, discRecTxt2, discExTxt, pctBonificacion, pctBonificacion1, pctBonificacion2));
                    discRecTxt2.setOnFocusChangeListener(new FocusSelectListener(wizard, discRecTxt2, discExTxt, 2));
                    discRecTxt2.setOnEditorActionListener(new KeyboardHideEditorListener(wizard, discRecTxt2));
                    AutoCompleteTextView discExTxt2 = discExTxt;
                    discExTxt2.addTextChangedListener(new DiscountTextWatcher(wizard, bonifTxt2, discRecTxt2, discExTxt2, pctBonificacion, pctBonificacion1, pctBonificacion2));
                    discExTxt2.setOnFocusChangeListener(new OrderFieldFocusListener(wizard, discExTxt2, bonifTxt2, 1));
                    discExTxt2.setOnEditorActionListener(new EditorActionHandler2(wizard, discExTxt2));
                    // Key and click listeners are attached last; all three fields use the
                    // OrderDropDownListener class, each with its own instance.
                    bonifTxt2.setOnKeyListener(new FieldKeyListener(wizard, bonifTxt2));
                    discRecTxt2.setOnKeyListener(new AutoCompleteKeyListener(wizard, discRecTxt2));
                    discExTxt2.setOnKeyListener(new BackspaceKeyListener7(wizard, discExTxt2));
                    bonifTxt2.setOnClickListener(new OrderDropDownListener(wizard, bonifTxt2));
                    discRecTxt2.setOnClickListener(new OrderDropDownListener(wizard, discRecTxt2));
                    discExTxt2.setOnClickListener(new OrderDropDownListener(wizard, discExTxt2));

                    // The positive "Ok" button and the negative "CANCELAR" button get separate
                    // listeners; the cancel listener is built with the wizard.
                    AlertDialog.Builder dialogConfirm = new AlertDialog.Builder(wizard);
                    dialogConfirm.setView(v15);

                    NoOpDialogListenerE2 noOpDialogListenerE2 = new NoOpDialogListenerE2();

                    CancelResetListener cancelResetListener = new CancelResetListener(wizard);
                    dialogConfirm.setPositiveButton("Ok", noOpDialogListenerE2);

                    dialogConfirm.setNegativeButton("CANCELAR", cancelResetListener);
                    // Kept in wizard.dialog, where any code holding the wizard can reach the open
                    // dialog.
                    wizard.dialog = dialogConfirm.create();

                    // The show listener gets the three fields and the three starting values. It
                    // must be set before show() to run for this showing.
                    BonificacionDialogShowListener dialogListener = new BonificacionDialogShowListener(wizard, bonifTxt2, discRecTxt2, discExTxt2, bonificacion, bonificacion1, bonificacion2);

                    wizard.dialog.setOnShowListener(dialogListener);
                    // The keyboard opens with the dialog. With setCancelable(false), back presses and
                    // outside touches do not close it.
                    wizard.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    wizard.dialog.setCancelable(false);
                    wizard.dialog.show();
                    TextView messageText = (TextView) wizard.dialog.findViewById(android.R.id.message);
                    Typeface typeface = Typeface.createFromAsset(wizard.getAssets(), "fonts/coolvetica_rg.ttf");
                    messageText.setTypeface(Typeface.DEFAULT);
                    // Suggestions are built only when the permitted list is non-empty. The
                    // client's own value comes first (getBonificacionDefecto when getBonifica is
                    // "-1"), then the current value, each added only if not already present, then
                    // the permitted items. Example: permitted "5,10", client "15" and current "0"
                    // give 15, 0, 5, 10.
                    if (!wizard.bonifPermText.equals("")) {
                        try {
                            ArrayList<String> lista_items = new ArrayList<String>();
                            List<String> items = Arrays.asList(wizard.bonifPermText.split(","));

                            if (wizard.cliente.getBonifica().equals("-1")) {
                                if (!items.contains(wizard.cliente.getBonificacionDefecto())) {
                                    lista_items.add(wizard.cliente.getBonificacionDefecto());
                                }
                            } else if (!items.contains(wizard.cliente.getBonifica())) {
                                lista_items.add(wizard.cliente.getBonifica());
                            }
                            if (!items.contains(bonificacion) && !lista_items.contains(bonificacion)) {
                                lista_items.add(bonificacion);
                            }
                            lista_items.addAll(items);

                            // The adapter lists the entries in the order built above. The field
                            // has suggestions only once setAdapter runs, so an exception before
                            // that leaves it without any.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(wizard, android.R.layout.simple_list_item_1, lista_items);

                            bonifTxt.setAdapter(adapter);

                            // Only the first entry equal to the starting value is used, and its
                            // index goes to setSelection; with no match, setSelection is not
                            // called.
                            for (int i = 0; i < lista_items.size(); i++) {
                                if (lista_items.get(i).equals(bonificacion)) {
                                    bonifTxt.setSelection(i);
                                    break;
                                }
                            }

                            bonifTxt.setOnItemSelectedListener(new AutoCompleteSelectionListener2(bonifTxt));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Same rules as the first field, using bonifPerm1Text and the second starting
                    // value. The client's value added first is the same one used for the first
                    // field.
                    if (!wizard.bonifPerm1Text.equals("")) {
                        try {
                            ArrayList<String> lista_items1 = new ArrayList<String>();
                            List<String> items1 = Arrays.asList(wizard.bonifPerm1Text.split(","));

                            if (wizard.cliente.getBonifica().equals("-1")) {
                                if (!items1.contains(wizard.cliente.getBonificacionDefecto())) {
                                    lista_items1.add(wizard.cliente.getBonificacionDefecto());
                                }
                            } else if (!items1.contains(wizard.cliente.getBonifica())) {
                                lista_items1.add(wizard.cliente.getBonifica());
                            }
                            if (!items1.contains(bonificacion1) && !lista_items1.contains(bonificacion1)) {
                                lista_items1.add(bonificacion1);
                            }
                            lista_items1.addAll(items1);

                            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(wizard, android.R.layout.simple_list_item_1, lista_items1);

                            discRecTxt.setAdapter(adapter1);

                            for (int i1 = 0; i1 < lista_items1.size(); i1++) {
                                if (lista_items1.get(i1).equals(bonificacion1)) {
                                    discRecTxt.setSelection(i1);
                                    break;
                                }
                            }

                            discRecTxt.setOnItemSelectedListener(new AutoCompleteSelectionListener3(discRecTxt));
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    // Same again for the third field, with bonifPerm2Text and the third starting
                    // value.
                    if (!wizard.bonifPerm2Text.equals("")) {
                        try {
                            ArrayList<String> lista_items2 = new ArrayList<String>();
                            List<String> items2 = Arrays.asList(wizard.bonifPerm2Text.split(","));

                            if (wizard.cliente.getBonifica().equals("-1")) {
                                if (!items2.contains(wizard.cliente.getBonificacionDefecto())) {
                                    lista_items2.add(wizard.cliente.getBonificacionDefecto());
                                }
                            } else if (!items2.contains(wizard.cliente.getBonifica())) {
                                lista_items2.add(wizard.cliente.getBonifica());
                            }
                            if (!items2.contains(bonificacion2) && !lista_items2.contains(bonificacion2)) {
                                lista_items2.add(bonificacion2);
                            }
                            lista_items2.addAll(items2);

                            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(wizard, android.R.layout.simple_list_item_1, lista_items2);

                            discExTxt.setAdapter(adapter2);

                            for (int i2 = 0; i2 < lista_items2.size(); i2++) {
                                if (lista_items2.get(i2).equals(bonificacion2)) {
                                    discExTxt.setSelection(i2);
                                    break;
                                }
                            }

                            discExTxt.setOnItemSelectedListener(new AutoCompleteSelectionListener4(discExTxt));
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                    // Row state per permission. "0" hides the row. "1" shows it editable; when
                    // bonificacionbackend is true the field stays enabled but unfocusable, and
                    // wizard.resetSoftInput() runs. Any other value shows the row with the field
                    // disabled, not clickable and not focusable.
                    if (wizard.usuario.getPermisos().p_pedidos_bonificacion.equals("0")) {
                        pctBonificacion.setVisibility(View.GONE);
                    } else if (wizard.usuario.getPermisos().p_pedidos_bonificacion.equals("1")) {
                        pctBonificacion.setVisibility(View.VISIBLE);
                        if (wizard.usuario.getPermisos().bonificacionbackend) {
                            bonifTxt2.setEnabled(true);
                            bonifTxt2.setFocusable(false);
                            wizard.resetSoftInput();
                        } else {
                            bonifTxt2.setEnabled(true);
                            bonifTxt2.setFocusable(true);
                        }
                    } else {
                        pctBonificacion.setVisibility(View.VISIBLE);
                        bonifTxt2.setEnabled(false);
                        bonifTxt2.setClickable(false);
                        bonifTxt2.setFocusable(false);
                    }
                    // Same three-way rule for the second level, using getBonificacion2().
                    if (wizard.usuario.getPermisos().getBonificacion2().equals("0")) {
                        pctBonificacion1.setVisibility(View.GONE);
                    } else if (wizard.usuario.getPermisos().getBonificacion2().equals("1")) {
                        pctBonificacion1.setVisibility(View.VISIBLE);
                        if (wizard.usuario.getPermisos().bonificacionbackend) {
                            discRecTxt2.setEnabled(true);
                            discRecTxt2.setFocusable(false);
                            wizard.resetSoftInput();
                        } else {
                            discRecTxt2.setEnabled(true);
                            discRecTxt2.setFocusable(true);
                        }
                    } else {
                        pctBonificacion1.setVisibility(View.VISIBLE);
                        discRecTxt2.setEnabled(false);
                        discRecTxt2.setClickable(false);
                        discRecTxt2.setFocusable(false);
                    }
                    // Same three-way rule for the third level, using getBonificacion3().
                    if (wizard.usuario.getPermisos().getBonificacion3().equals("0")) {
                        pctBonificacion2.setVisibility(View.GONE);
                    } else if (wizard.usuario.getPermisos().getBonificacion3().equals("1")) {
                        pctBonificacion2.setVisibility(View.VISIBLE);
                        if (wizard.usuario.getPermisos().bonificacionbackend) {
                            discExTxt2.setEnabled(true);
                            discExTxt2.setFocusable(false);
                            wizard.resetSoftInput();
                        } else {
                            discExTxt2.setEnabled(true);
                            discExTxt2.setFocusable(true);
                        }
                    } else {
                        pctBonificacion2.setVisibility(View.VISIBLE);
                        discExTxt2.setEnabled(false);
                        discExTxt2.setClickable(false);
                        discExTxt2.setFocusable(false);
                    }
                    // Runs after the per-level code and receives the same three permission values
                    // and the backend flag, so what it sets on the fields and rows overrides the
                    // settings above. prepareBonificationInputs then acts on the three fields.
                    HelperApp.configureBonificationViews(bonifTxt2, discRecTxt2, discExTxt2, pctBonificacion, pctBonificacion1, pctBonificacion2, wizard.usuario.getPermisos().p_pedidos_bonificacion, wizard.usuario.getPermisos().getBonificacion2(), wizard.usuario.getPermisos().getBonificacion3(), wizard.usuario.getPermisos().bonificacionbackend);
                    HelperApp.prepareBonificationInputs(bonifTxt2, discRecTxt2, discExTxt2);

                } else {
                    // Reached when none of the three permissions is "1"; the text tells the user
                    // they lack permission to change the bonificación.
                    Toast.makeText(wizard, "No posee los permisos para modificar la bonificaci\u00f3n", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
