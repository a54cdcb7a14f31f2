/*
 * Handles clicks for several unrelated screens in one listener. The integer kind, fixed at
 * construction, picks the action, and target is cast to whatever type that action needs. Kinds 0
 * to 10 cover decrementing a quantity, switching a search hint, opening a due-date picker, simple
 * navigation and dismissals, the budget wizard's bonus and discount dialog, a credentials prompt
 * and the image-download error report. Any other kind pages a preview fragment back. Most of the
 * work is in kind 7: it parses the current percentages from a summary text, builds three filtered
 * fields with dropdowns, and sets their state from the user's permissions.
 */
package adaptadores;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevik.glisergo.CargaRapidaActivity;
import com.gartevik.glisergo.ClienteEreciboMediopagoCheque;
import com.gartevik.glisergo.ClienteEreciboMediopagoMPTarjeta;
import com.gartevik.glisergo.ClienteEreciboMediopagoTransferencias;
import com.gartevik.glisergo.DialogActionListener;
import com.gartevik.glisergo.ImageDownloadActivity;
import com.gartevik.glisergo.PreviewActivity;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Wizard_presupuesto_3_det;
import com.gartevik.glisergo.DropDownOpenListener;
import com.gartevik.glisergo.Presupuesto3CancelListener;
import com.gartevik.glisergo.BonificacionOkListener;
import com.gartevik.glisergo.BonificacionTextWatcher;
import com.gartevik.glisergo.BonificacionShowListener;
import com.gartevik.glisergo.DoneKeyListener;
import com.gartevik.glisergo.AutoCompleteSelectionListener;
import com.gartevik.glisergo.ImageGalleryFragment;
import com.gartevik.glisergo.ItemSelectedTextSetter;
import com.gartevik.glisergo.ItemSelectedTextFiller;
import com.gartevik.glisergo.OrderFieldFocusListener;
import com.gartevik.glisergo.FocusSelectListener;
import com.gartevik.glisergo.PercentTextWatcher;
import com.gartevik.glisergo.PresupuestoDiscountEditorListener;
import com.gartevik.glisergo.PercentageTextWatcher;
import com.gartevik.glisergo.AutoCompleteEditorActionListener;
import com.gartevik.glisergo.PresupuestoBackspaceKeyListener;
import com.gartevik.glisergo.Presupuesto3DecimalBackspaceKeyListener;
import com.gartevik.glisergo.PresupuestoBackspaceListener;
import com.gartevik.glisergo.DropDownOpenClickListener;
import com.gartevik.glisergo.DropDownClickListener3;

import helper.HelperApp;
import helper.PercentInputFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import modelos.Media;

import dialogs.InfoDialog;
import dialogs.DownloadProgressDialog;
import dialogs.ServerConfigDialog;

import ui.PreviewFragment;

/**
 * Despacha los clics de varias pantallas segun el tipo indicado.
 */
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * The object the chosen case acts on. Its runtime type must be exactly what the case for kind
     * casts to.
     */
    public final Object target;
    /**
     * Selects the switch branch in onClick. Values 0 to 10 have their own cases, and any other
     * value is treated as a PreviewFragment page-back.
     */
    public final int kind;

    /**
     * Nothing checks here that target fits kind. A mismatched pair only fails with
     * ClassCastException when the view is first clicked.
     */
    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            // Decrements the quantity by one and writes it back through String.valueOf(double).
            // For example, "3" becomes "2.0", "1" becomes "0", and "0.5" gives -0.5, which matches
            // neither branch, so the field is left unchanged. Text that is not numeric makes
            // parseDouble throw NumberFormatException.
            case (0): {
                CurvaAdapter.CurvaViewHolder holder = (CurvaAdapter.CurvaViewHolder) target;
                String valorActual = holder.cantidad.getText().toString();
                // Empty text, or text whose first character is '.', is not parsed at all and is
                // reset to "0".
                if (!valorActual.isEmpty() && (valorActual.charAt(0) != '.')) {
                    double valor = Double.parseDouble(valorActual) - 1;
                    if (valor > 0) {
                        holder.cantidad.setText(String.valueOf(valor));
                    } else {
                        if (valor == 0.0) {
                            holder.cantidad.setText("0");
                        }
                    }
                } else {
                    holder.cantidad.setText("0");
                }
                break;
            }
            // The hint follows the label in txt_codigo. "CANTIDAD" switches the field to quantity
            // entry, and any other label switches it to code search. Selecting all the text lets
            // the next keystroke replace the old value.
            case (1): {
                CargaRapidaActivity activity = (CargaRapidaActivity) target;
                if (StringViewUtils.textEquals(activity.txt_codigo, "CANTIDAD")) {
                    activity.codigoLayout.setHint("Ingresar cantidad");
                } else {
                    activity.codigoLayout.setHint("Buscar por Código");
                }
                activity.codigo_edittext.selectAll();
                break;
            }
            case (2): {
                ClienteEreciboMediopagoCheque activity = (ClienteEreciboMediopagoCheque) target;
                // paymentDays is parsed as an int and negated before it is passed as the offset,
                // so "30" is passed as -30. A value that is not an integer throws
                // NumberFormatException before any dialog opens.
                activity.showDateDialog("edit_dia_vto", Integer.parseInt(activity.paymentDays) * -1);
                break;
            }
            // Kinds 3 to 6 only delegate to a single method of the target, such as moving to the
            // receipt screen, returning home or dismissing the gallery.
            case (3): {
                ClienteEreciboMediopagoMPTarjeta activity = (ClienteEreciboMediopagoMPTarjeta) target;
                activity.goToReceipt();
                break;
            }
            case (4): {
                ClienteEreciboMediopagoTransferencias activity = (ClienteEreciboMediopagoTransferencias) target;
                activity.openReceiptScreen();
                break;
            }
            case (5): {
                PreviewActivity activity = (PreviewActivity) target;
                activity.returnToHome();
                break;
            }
            case (6): {
                ImageGalleryFragment fragment = (ImageGalleryFragment) target;
                fragment.dismiss();
                break;
            }
            case (7): {
                Wizard_presupuesto_3_det activity = (Wizard_presupuesto_3_det) target;
                // Each permission counts as granted only when its value is exactly "1". Field 1
                // follows descuento2 and field 2 follows descuento3.
                boolean isBonificationAllowed = activity.user.getPermisos().p_pedidos_bonificacion.equals("1");
                boolean isDiscount1Allowed = activity.user.getPermisos().descuento2.equals("1");
                boolean isDiscount2Allowed = activity.user.getPermisos().descuento3.equals("1");
                // If none of the three permissions is granted, the user gets a toast and no dialog
                // is built.
                if (!isBonificationAllowed && !isDiscount1Allowed && !isDiscount2Allowed) {
                    Toast.makeText(activity, "No posee los permisos para modificar la bonificación", Toast.LENGTH_LONG).show();
                } else {
                    // Expects the summary in a form like "5%+2%+1%". Splitting on '+' and then
                    // keeping the text before '%' gives "5", "2" and "1". A part is read only when
                    // its permission is granted. If the summary has fewer '+'-separated parts than
                    // the highest granted index, the lookup throws ArrayIndexOutOfBoundsException.
                    String costSummary = activity.costSummaryView.getText().toString().trim();
                    String[] splitBonificationAndDiscounts = costSummary.split("\\+");
                    // A field whose permission is not granted starts at "0".
                    String permanentBonification = "0", permanentDiscount1 = "0", permanentDiscount2 = "0";
                    if (isBonificationAllowed) {
                        permanentBonification = splitBonificationAndDiscounts[0].split("%")[0];
                    }
                    if (isDiscount1Allowed) {
                        permanentDiscount1 = splitBonificationAndDiscounts[1].split("%")[0];
                    }
                    if (isDiscount2Allowed) {
                        permanentDiscount2 = splitBonificationAndDiscounts[2].split("%")[0];
                    }
                    final AutoCompleteTextView autoCompleteBonification;
                    final AutoCompleteTextView autoCompleteBonification1;
                    final AutoCompleteTextView autoCompleteBonification2;
                    LinearLayout layoutBonification, layoutBonification1, layoutBonification2;
                    LayoutInflater inflater;
                    inflater = LayoutInflater.from(activity);
                    final View inflatedLayout = inflater.inflate(R.layout.dialog_ingresarbonificacion, null);
                    TextView textViewDescription = inflatedLayout.findViewById(R.id.descripcion);
                    // With an empty identificador the description line is hidden. Otherwise it
                    // reads "(identificador) name".
                    if (activity.client.getIdentificador().equals("")) {
                        textViewDescription.setVisibility(View.GONE);
                    } else {
                        textViewDescription.setText("(" + (activity.client.getIdentificador().equals("") ? activity.client.getCodigoInterno() : activity.client.getIdentificador()) + ") " + activity.client.getName());
                    }
                    // The three fields and their rows pair up in order: act_bonificacion with
                    // li_bonificacion, act_bonificacion1 with li_bonificacion_1, and
                    // act_bonificacion2 with li_bonificacion_2.
                    autoCompleteBonification = inflatedLayout.findViewById(R.id.act_bonificacion);
                    autoCompleteBonification1 = inflatedLayout.findViewById(R.id.act_bonificacion1);
                    autoCompleteBonification2 = inflatedLayout.findViewById(R.id.act_bonificacion2);
                    layoutBonification = inflatedLayout.findViewById(R.id.li_bonificacion);
                    layoutBonification1 = inflatedLayout.findViewById(R.id.li_bonificacion_1);
                    layoutBonification2 = inflatedLayout.findViewById(R.id.li_bonificacion_2);
                    // The filters are installed before setText, so the prefilled values also go
                    // through PercentInputFilter, since TextView applies its input filters to text
                    // passed to setText.
                    autoCompleteBonification.setFilters(new InputFilter[]{new PercentInputFilter()});
                    autoCompleteBonification1.setFilters(new InputFilter[]{new PercentInputFilter()});
                    autoCompleteBonification2.setFilters(new InputFilter[]{new PercentInputFilter()});
                    autoCompleteBonification.setText(permanentBonification);
                    autoCompleteBonification1.setText(permanentDiscount1);
                    autoCompleteBonification2.setText(permanentDiscount2);
                    // The selection indexes are reset to -1 and lastFilter is rebuilt from the
                    // prefilled values before any watcher is attached. Because of this order, the
                    // setText calls above do not trigger any of the watchers.
                    activity.bonificationIndex = -1;
                    activity.discount1Index = -1;
                    activity.discount2Index = -1;
                    activity.lastFilter = HelperApp.buildBonusKey(autoCompleteBonification, autoCompleteBonification1, autoCompleteBonification2);
                    // Each field gets its own TextWatcher, focus, editor-action, key and click
                    // listeners. Every TextWatcher receives all three fields and all three rows,
                    // so an edit in one field can affect the others. The focus listeners link
                    // field 0 with field 1, field 1 with field 2, and field 2 with field 0, using
                    // codes 0, 2 and 1.
                    TextWatcher oldTextWatcher = new BonificacionTextWatcher(activity, autoCompleteBonification, autoCompleteBonification1, autoCompleteBonification2, layoutBonification, layoutBonification1, layoutBonification2);
                    autoCompleteBonification.addTextChangedListener(oldTextWatcher);

                    autoCompleteBonification.setOnFocusChangeListener(new FocusSelectListener(activity, autoCompleteBonification, autoCompleteBonification1, 0));
                    autoCompleteBonification.setOnEditorActionListener(new DoneKeyListener(activity, autoCompleteBonification));

                    TextWatcher newTextWatcher1 = new PercentTextWatcher(activity, autoCompleteBonification, autoCompleteBonification1, autoCompleteBonification2, layoutBonification, layoutBonification1, layoutBonification2);
                    autoCompleteBonification1.addTextChangedListener(newTextWatcher1);
                    autoCompleteBonification1.setOnFocusChangeListener(new OrderFieldFocusListener(activity, autoCompleteBonification1, autoCompleteBonification2, 2));
                    autoCompleteBonification1.setOnEditorActionListener(new PresupuestoDiscountEditorListener(activity, autoCompleteBonification1));

                    TextWatcher newTextWatcher2 = new PercentageTextWatcher(activity, autoCompleteBonification, autoCompleteBonification1, autoCompleteBonification2, layoutBonification, layoutBonification1, layoutBonification2);
                    autoCompleteBonification2.addTextChangedListener(newTextWatcher2);
                    autoCompleteBonification2.setOnFocusChangeListener(new FocusSelectListener(activity, autoCompleteBonification2, autoCompleteBonification, 1));
                    autoCompleteBonification2.setOnEditorActionListener(new AutoCompleteEditorActionListener(activity, autoCompleteBonification2));
                    autoCompleteBonification.setOnKeyListener(new PresupuestoBackspaceKeyListener(activity, autoCompleteBonification));
                    autoCompleteBonification1.setOnKeyListener(new Presupuesto3DecimalBackspaceKeyListener(activity, autoCompleteBonification1));
                    autoCompleteBonification2.setOnKeyListener(new PresupuestoBackspaceListener(activity, autoCompleteBonification2));
                    autoCompleteBonification.setOnClickListener(new DropDownOpenClickListener(activity, autoCompleteBonification));
                    autoCompleteBonification1.setOnClickListener(new DropDownClickListener3(activity, autoCompleteBonification1));
                    autoCompleteBonification2.setOnClickListener(new DropDownOpenListener(activity, autoCompleteBonification2));

                    // The dialog is created and stored in activity.dialog before its show listener
                    // is set. The show listener receives the three fields and their starting
                    // values.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setView(inflatedLayout);
                    alertDialogBuilder.setPositiveButton("Ok", new BonificacionOkListener())
                            .setNegativeButton("CANCELAR",
                                    new Presupuesto3CancelListener(activity));
                    activity.dialog = alertDialogBuilder.create();

                    activity.dialog.setOnShowListener(new BonificacionShowListener(activity, autoCompleteBonification, autoCompleteBonification1, autoCompleteBonification2, permanentBonification, permanentDiscount1, permanentDiscount2));
                    // The soft keyboard is requested whenever the dialog window shows. Because the
                    // dialog is not cancelable, the back key and outside touches do not dismiss
                    // it.
                    activity.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    activity.dialog.setCancelable(false);
                    activity.dialog.show();
                    // The message view is looked up only after show(), because an AlertDialog's
                    // content views are installed when it is first shown.
                    TextView textView = (TextView) activity.dialog.findViewById(android.R.id.message);
                    Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");
                    textView.setTypeface(Typeface.DEFAULT);

                    // The first dropdown is built from the comma list in
                    // activity.permanentDiscount and only when that list is non-empty. The
                    // client's value comes first if the list lacks it: getBonificacionDefecto()
                    // when getBonifica() is "-1", otherwise getBonifica(). Next comes the current
                    // field value if it is in neither, then the list itself. For example, list
                    // "5,10", bonifica "-1", default "3" and current "7" give ["3","7","5","10"].
                    if (!activity.permanentDiscount.equals("")) {
                        try {
                            ArrayList<String> descuentos = new ArrayList<>();
                            List<String> descuentosSplited = Arrays.asList(activity.permanentDiscount.split(","));
                            if (activity.client.getBonifica().equals("-1")) {
                                if (!descuentosSplited.contains(activity.client.getBonificacionDefecto())) {
                                    descuentos.add(activity.client.getBonificacionDefecto());
                                }
                            } else {
                                if (!descuentosSplited.contains(activity.client.getBonifica())) {
                                    descuentos.add(activity.client.getBonifica());
                                }
                            }
                            // The current value is checked against both the parsed list and the
                            // entries already added, so it is never duplicated when it equals the
                            // client's value.
                            if (!descuentosSplited.contains(permanentBonification) && !descuentos.contains(permanentBonification)) {
                                descuentos.add(permanentBonification);
                            }
                            descuentos.addAll(descuentosSplited);
                            ArrayAdapter<String> bonificacionesAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, descuentos);
                            autoCompleteBonification.setAdapter(bonificacionesAdapter);
                            for (int i = 0; i < descuentos.size(); i++) {
                                if (descuentos.get(i).equals(permanentBonification)) {
                                    autoCompleteBonification.setSelection(i);
                                    break;
                                }
                            }
                            autoCompleteBonification.setOnItemSelectedListener(new AutoCompleteSelectionListener(autoCompleteBonification));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Builds the dropdown for field 1 from activity.permanentDiscount1 in the same
                    // order, with permanentDiscount1 as the current value and
                    // ItemSelectedTextSetter as its item listener.
                    if (!activity.permanentDiscount1.equals("")) {
                        try {
                            ArrayList<String> descuentos = new ArrayList<>();
                            List<String> descuentosSplited = Arrays.asList(activity.permanentDiscount1.split(","));
                            if (activity.client.getBonifica().equals("-1")) {
                                if (!descuentosSplited.contains(activity.client.getBonificacionDefecto())) {
                                    descuentos.add(activity.client.getBonificacionDefecto());
                                }
                            } else {
                                if (!descuentosSplited.contains(activity.client.getBonifica())) {
                                    descuentos.add(activity.client.getBonifica());
                                }
                            }
                            if (!descuentosSplited.contains(permanentDiscount1) && !descuentos.contains(permanentDiscount1)) {
                                descuentos.add(permanentDiscount1);
                            }
                            descuentos.addAll(descuentosSplited);
                            ArrayAdapter<String> bonificacionesAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, descuentos);
                            autoCompleteBonification1.setAdapter(bonificacionesAdapter);
                            for (int i = 0; i < descuentos.size(); i++) {
                                if (descuentos.get(i).equals(permanentDiscount1)) {
                                    autoCompleteBonification1.setSelection(i);
                                    break;
                                }
                            }
                            autoCompleteBonification1.setOnItemSelectedListener(new ItemSelectedTextSetter(autoCompleteBonification1));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Builds the dropdown for field 2 from activity.permanentDiscount2 in the same
                    // order, with permanentDiscount2 as the current value and
                    // ItemSelectedTextFiller as its item listener.
                    if (!activity.permanentDiscount2.equals("")) {
                        try {
                            ArrayList<String> descuentos = new ArrayList<>();
                            List<String> descuentosSplited = Arrays.asList(activity.permanentDiscount2.split(","));
                            if (activity.client.getBonifica().equals("-1")) {
                                if (!descuentosSplited.contains(activity.client.getBonificacionDefecto())) {
                                    descuentos.add(activity.client.getBonificacionDefecto());
                                }
                            } else {
                                if (!descuentosSplited.contains(activity.client.getBonifica())) {
                                    descuentos.add(activity.client.getBonifica());
                                }
                            }
                            if (!descuentosSplited.contains(permanentDiscount2) && !descuentos.contains(permanentDiscount2)) {
                                descuentos.add(permanentDiscount2);
                            }
                            descuentos.addAll(descuentosSplited);
                            ArrayAdapter<String> bonificacionesAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, descuentos);
                            autoCompleteBonification2.setAdapter(bonificacionesAdapter);
                            for (int i = 0; i < descuentos.size(); i++) {
                                if (descuentos.get(i).equals(permanentDiscount2)) {
                                    autoCompleteBonification2.setSelection(i);
                                    break;
                                }
                            }
                            autoCompleteBonification2.setOnItemSelectedListener(new ItemSelectedTextFiller(autoCompleteBonification2));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Permission "0" hides the row. "1" shows it and leaves it editable unless
                    // bonificacionbackend is set, in which case the field is disabled and
                    // setAdjustResizeMode is called. Any other value shows the row with the field
                    // disabled and not clickable.
                    if (activity.user.getPermisos().p_pedidos_bonificacion.equals("0")) {
                        layoutBonification.setVisibility(View.GONE);
                    } else {
                        if (activity.user.getPermisos().p_pedidos_bonificacion.equals("1")) {

                            layoutBonification.setVisibility(View.VISIBLE);
                            if (activity.user.getPermisos().bonificacionbackend) {
                                autoCompleteBonification.setEnabled(false);
                                autoCompleteBonification.setFocusable(false);
                                activity.setAdjustResizeMode();
                            } else {
                                autoCompleteBonification.setEnabled(true);
                                autoCompleteBonification.setFocusable(true);
                            }
                        } else {
                            // Only this branch clears clickable. With "1" and bonificacionbackend
                            // set, the field is disabled and unfocusable but stays clickable.
                            layoutBonification.setVisibility(View.VISIBLE);
                            autoCompleteBonification.setEnabled(false);
                            autoCompleteBonification.setClickable(false);
                            autoCompleteBonification.setFocusable(false);
                        }
                    }

                    // Applies the same visibility rules to field 1 and its row, using descuento2.
                    if (activity.user.getPermisos().descuento2.equals("0")) {
                        layoutBonification1.setVisibility(View.GONE);
                    } else {
                        if (activity.user.getPermisos().descuento2.equals("1")) {

                            layoutBonification1.setVisibility(View.VISIBLE);
                            if (activity.user.getPermisos().bonificacionbackend) {
                                autoCompleteBonification1.setEnabled(false);
                                autoCompleteBonification1.setFocusable(false);
                                activity.setAdjustResizeMode();
                            } else {
                                autoCompleteBonification1.setEnabled(true);
                                autoCompleteBonification1.setFocusable(true);
                            }
                        } else {
                            layoutBonification1.setVisibility(View.VISIBLE);
                            autoCompleteBonification1.setEnabled(false);
                            autoCompleteBonification1.setClickable(false);
                            autoCompleteBonification1.setFocusable(false);
                        }
                    }

                    // Applies the same visibility rules to field 2 and its row, using descuento3.
                    if (activity.user.getPermisos().descuento3.equals("0")) {
                        layoutBonification2.setVisibility(View.GONE);
                    } else {
                        if (activity.user.getPermisos().descuento3.equals("1")) {

                            layoutBonification2.setVisibility(View.VISIBLE);
                            if (activity.user.getPermisos().bonificacionbackend) {
                                autoCompleteBonification2.setEnabled(false);
                                autoCompleteBonification2.setFocusable(false);
                                activity.setAdjustResizeMode();
                            } else {
                                autoCompleteBonification2.setEnabled(true);
                                autoCompleteBonification2.setFocusable(true);
                            }
                        } else {
                            layoutBonification2.setVisibility(View.VISIBLE);
                            autoCompleteBonification2.setEnabled(false);
                            autoCompleteBonification2.setClickable(false);
                            autoCompleteBonification2.setFocusable(false);
                        }
                    }
                    // This call receives the same permission values and runs after the explicit
                    // rules above, so any view state it sets takes precedence over them.
                    HelperApp.configureBonificationViews(autoCompleteBonification, autoCompleteBonification1, autoCompleteBonification2, layoutBonification, layoutBonification1, layoutBonification2, activity.user.getPermisos().p_pedidos_bonificacion, activity.user.getPermisos().descuento2, activity.user.getPermisos().descuento3, activity.user.getPermisos().bonificacionbackend);
                    // Runs last, after the adapters, listeners and enabled states are all in
                    // place.
                    HelperApp.prepareBonificationInputs(autoCompleteBonification, autoCompleteBonification1, autoCompleteBonification2);
                }
                break;
            }
            case (8): {
                // Opens a credentials prompt using the ServerConfigDialog's context. CONFIRMAR
                // hands that dialog and both EditTexts to DialogActionListener with code 1, and
                // CANCELAR uses DialogActionListener2 with code 10.
                ServerConfigDialog dialog = (ServerConfigDialog) target;
                LayoutInflater inflater = LayoutInflater.from(dialog.context);
                final View inflatedLayout = inflater.inflate(R.layout.layout_credenciales, null);
                EditText etUsuario = inflatedLayout.findViewById(R.id.etUsuario);
                EditText etPass = inflatedLayout.findViewById(R.id.etPass);
                androidx.appcompat.app.AlertDialog mAlertDialog;
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(dialog.context);
                builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                builder.setView(inflatedLayout);
                builder.setTitle("Datos de acceso");
                builder.setMessage("Igrese su usuario y contraseña");
                builder.setPositiveButton("CONFIRMAR", new DialogActionListener(1, dialog, etUsuario, etPass));
                builder.setNegativeButton("CANCELAR", new DialogActionListener2(10));
                mAlertDialog = builder.create();
                mAlertDialog.show();
                // As in kind 7, the message view is fetched after show() so that it exists. Here
                // setMessage was called, so it holds the prompt text.
                TextView textView = (TextView) mAlertDialog.findViewById(android.R.id.message);
                Typeface.createFromAsset(dialog.context.getAssets(), "fonts/coolvetica_rg.ttf");
                textView.setTypeface(Typeface.DEFAULT);
                break;
            }
            case (9): {
                InfoDialog dialog = (InfoDialog) target;
                dialog.dismiss();
                break;
            }
            // Dismisses the progress dialog, then reads the result from the downloader's target,
            // which must be an ImageDownloadActivity.
            case (10): {
                DownloadProgressDialog dialog = (DownloadProgressDialog) target;
                dialog.dismiss();
                ImageDownloadActivity activity = (ImageDownloadActivity) dialog.imageDownloader.target;
                ArrayList<String> erroresDescarga = new ArrayList<>();
                // Every media item whose isImage() is false adds one error line containing its
                // URL.
                for (Media m : activity.downloadedMedia) {
                    if (!m.isImage()) {
                        erroresDescarga.add("Error al descargar la imagen: " + m.getUrl());
                    }
                }
                // When any errors were found, they are listed in errorList and the activity stays
                // open. With no errors, including an empty downloadedMedia, the activity finishes.
                if (erroresDescarga.size() > 0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, erroresDescarga);
                    activity.errorList.setAdapter(adapter);
                } else {
                    activity.finish();
                }
                break;
            }
            // Reached by any kind outside 0 to 10. It shows the page one index below the current
            // one; the index is not bounded here, so on page 0 it passes -1 to showPage.
            default: {
                PreviewFragment fragment = (PreviewFragment) target;
                fragment.showPage(fragment.page.getIndex() - 1);
                break;
            }
        }
    }
}
