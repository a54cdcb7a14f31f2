/*
 * Shows invoice-like records as cards in a RecyclerView and lets the user select them for a host
 * screen. The host context acts as SelectionCallback. toggleSelection reads the host's discounts
 * and chosen company, updates the record's seleccionado flag and the card colour, and reports the
 * change back. Selection is held to one empresainterna at a time and is blocked while a general
 * discount exists. sharePdf asks the server for a share file through Volley and keeps the request
 * in the shared request field so the wait dialog can cancel it. PdfResponseListener and
 * PdfErrorListener handle the replies.
 */
package adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.gartevik.glisergo.R;

import dialogs.DialogCancelListener;
import dialogs.ProgressWaitDialog;
import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.DescuentoModel;
import modelos.UsuarioModel;
import viewholders.InvoiceCardHolder;

public final class ComprobanteAdapter2 extends RecyclerView.Adapter {
    public final Context context;
    /**
     * Holds a shallow copy of the constructor's list. Binding and toggleSelection change the
     * seleccionado flag of its elements, and those elements are the same objects the caller holds.
     */
    public final ArrayList<ComprobanteModel> items;
    public final boolean readOnly;
    /**
     * This is the constructor's context cast to SelectionCallback, so any context passed in must
     * implement that interface.
     */
    public final SelectionCallback listener;
    public boolean anySelected;
    public final UsuarioModel usuario;
    public final ClienteModel cliente;
    /**
     * Holds the latest share request. sharePdf overwrites it on each call, and the wait dialog's
     * cancel callback cancels whatever it holds when the callback fires.
     */
    public StringRequest request;
    public final String filterKey;
    /**
     * When this equals "1", onBindViewHolder hides the options image and attaches no menu
     * listener.
     */
    public final String hideButtonFlag;
    /**
     * Only controls the green background during binding; toggleSelection colours the card whether
     * or not this is set.
     */
    public final boolean highlightSelected;

    /**
     * Defines what the host context must provide: it owns the discounts, the chosen company and
     * the set of selected records.
     */
    public interface SelectionCallback {
        void setComprobanteSelected(boolean comprobante_selected,
                                    ComprobanteModel comprobante);

        ArrayList<DescuentoModel> getDescuentos();

        String getEmpresaSeleccionada();

        void setEmpresaInterna(String empresainterna);
    }

    public ComprobanteAdapter2(
            Context ctx,
            ArrayList<ComprobanteModel> list,
            boolean readOnly,
            UsuarioModel usuario,
            ClienteModel cliente,
            String filterKey,
            boolean highlightSelected,
            String hideButtonFlag) {

        this.request = null;
        this.items = new ArrayList<ComprobanteModel>(list);
        this.readOnly = readOnly;
        this.context = ctx;
        this.anySelected = false;
        this.listener = (SelectionCallback) ctx;
        this.usuario = usuario;
        this.cliente = cliente;
        this.filterKey = filterKey;
        this.highlightSelected = highlightSelected;
        this.hideButtonFlag = hideButtonFlag;
    }

    public static void toggleSelection(ComprobanteAdapter2 adapter,
                                       CardView card,
                                       int pos,
                                       boolean isChecked) {
        Context ctx = adapter.context;
        ArrayList<ComprobanteModel> list = adapter.items;
        SelectionCallback callback = adapter.listener;

        // Unchecking a record that has its own discount is refused. The box is set back to
        // checked, and neither the model nor the colour changes.
        if (!isChecked) {
            ArrayList<DescuentoModel> descuentoModels = callback.getDescuentos();
            boolean hasDiscount = HelperApp.hasComprobanteDiscount(
                    list.get(pos).nro, descuentoModels);

            if (hasDiscount) {
                HelperApp.createMessageDialog(ctx, "Este comprobante tiene descuento "
                        + "asociado. " + "Primero elimine el descuento para poder " + "deseleccionar",
                        "Entendido", "").show();
                ((CheckBox) card.findViewById(R.id.checkBox)).setChecked(true);
                return;
            }
        }
        // While a general discount exists, no selection change is allowed; the else branch reverts
        // the box.
        if (!HelperApp.hasDescuentoGeneral(callback.getDescuentos())) {
            boolean hasSelection = !callback.getEmpresaSeleccionada().equals("");
            boolean empresaMatches = callback.getEmpresaSeleccionada().equals(list.get(pos).empresainterna);
            // Selecting is allowed when no company is chosen yet or when the record's
            // empresainterna equals the chosen one. For example, with no company chosen, checking
            // a record of company A selects it and makes A the chosen company. With A chosen,
            // checking a record of B falls to the else branch.
            if (isChecked && !hasSelection || isChecked && empresaMatches) {
                list.get(pos).seleccionado = true;
                card.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                callback.setEmpresaInterna(list.get(pos).empresainterna);
                callback.setComprobanteSelected(true, list.get(pos));
            } else {
                list.get(pos).seleccionado = false;
                card.setCardBackgroundColor(Color.WHITE);
                callback.setComprobanteSelected(false, list.get(pos));

                // Checking a record from a different company unchecks the box again and shows the
                // mismatch warning.
                if (isChecked && hasSelection && !empresaMatches) {
                    ((CheckBox) card.findViewById(R.id.checkBox)).setChecked(false);
                    HelperApp helper = new HelperApp(ctx);
                    helper.showEmpresaMismatchWarning();
                } else if (!isChecked && hasSelection && empresaMatches) {
                    callback.setEmpresaInterna(list.get(pos).empresainterna);
                }
            }
            // After any change, if no record is left selected, the chosen company is reset to
            // empty so that a record from any company can be picked next.
            boolean someSelected = false;
            for (ComprobanteModel m : list) {
                if (m.seleccionado) {
                    someSelected = true;
                    break;
                }
            }
            if (someSelected == false) {
                callback.setEmpresaInterna("");
            }
        } else {
            HelperApp.createMessageDialog(ctx, "Existe un descuento general. " +
                            "Primero elimine el descuento " + "general para poder seleccionar o " + "deseleccionar",
                    "Entendido", "").show();
            ((CheckBox) card.findViewById(R.id.checkBox)).setChecked(!isChecked);
        }
    }

    public void sharePdf(final ComprobanteModel comprobante,
                         final UsuarioModel usuario,
                         final Context ctx,
                         final String todosOUno,
                         final ClienteModel cliente, boolean enviarSocios) {
        final ProgressWaitDialog waitDialog = new ProgressWaitDialog(ctx, ctx.getString(R.string.obteniendo_informacion), true);
        waitDialog.setIndeterminate(true);
        // Cancelling the wait dialog cancels the request held in the request field at that moment.
        waitDialog.cancelCallback = new DialogCancelListener() {
            @Override
            public final void onCancel() {
                if (request != null) {
                    request.cancel();
                }
            }
        };
        waitDialog.show();
        String apiKey = HelperApp.getAuthorization(ctx);

        String serverUrl;

        try {
            // The server base URL comes from column index 3 of the first SERVER row in the app
            // master table. When there is no row, the URL is empty and the endpoint is just the
            // path.
            AppDatabase db = AppDatabase.getInstance(ctx);
            Cursor serverCursor = db.getAppMaster("SERVER");

            try {
                if (serverCursor != null && serverCursor.getCount() > 0) {
                    serverCursor.moveToFirst();
                    serverUrl = serverCursor.getString(3);
                } else {
                    serverUrl = "";
                }
            } finally {
                if (serverCursor != null) {
                    serverCursor.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            serverUrl = "ocupado";
        }

        String endpoint = serverUrl + "/apph/comprobantes/pdf/compartir";
        String params = String.format("?authorization=%s&mac=%s&idusuario=%s&empresa=%s&idcomp=%s&numero=%s&todos=%s&empresacomp=%s&empresainterna=%s", new Object[]{apiKey, HelperApp.getMacAddress(), usuario.getIdUsuario(), usuario.getPermisos().codigoempresa + "", comprobante.getIdentificador(), comprobante.nro, todosOUno, comprobante.getEmpresa(), comprobante.empresainterna});
        endpoint = endpoint + params;
        String firstPart = "No se encuentra";
        String suffix = todosOUno.equals("1") ? "n los comprobantes." : " el comprobante";
        String message = firstPart + suffix;
        // Logs only the base endpoint, without the query string.
        Log.e("comprobantes", "endpoint=" + serverUrl + "/apph/comprobantes/pdf/compartir");

        // The response listener receives the wait dialog, the not-found message, the client and
        // enviarSocios. The error listener gets only the wait dialog and the context.
        this.request = new StringRequest(endpoint, new PdfResponseListener(ctx,
                waitDialog, message, cliente, enviarSocios), new PdfErrorListener(waitDialog, ctx));
        AppController.getInstance()
                .addToRequestQueue(this.request);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InvoiceCardHolder cardHolder = (InvoiceCardHolder) holder;
        ComprobanteModel comprobante = this.items.get(position);

        String amount = comprobante.moneda;
        // Shows the outstanding amount, which is importe minus importeParcial, with the currency
        // symbol for moneda. For example, 1000 and 250 display as 750 in formatted form.
        cardHolder.importeText.setText("Importe: " + HelperApp.getCurrency(this.context, amount).getSymbol() + HelperApp.formatAmount(this.context, comprobante.importe.doubleValue() - comprobante.importeParcial.doubleValue()));

        // Joins the date and the due date with " | ", with hyphens replaced by slashes.
        String formattedInfo = String.format("Fecha: %s", comprobante.fecha.replace("-", "/"));
        formattedInfo = formattedInfo + " | ";
        formattedInfo = StringViewUtils.appendFormattedArgs("Vto:%s", new Object[]{comprobante.fechaVencimieto.toString().replace("-", "/")}, new StringBuilder(formattedInfo));
        cardHolder.fechaText.setText(formattedInfo);

        // The due date and the condition are written to their own views, but both views are
        // hidden.
        String condition = String.format("Vto:%s", comprobante.fechaVencimieto.toString().replace("-", "/"));
        cardHolder.vencimientoText.setText(condition);
        cardHolder.vencimientoText.setVisibility(View.GONE);

        String conditionStr = comprobante.condicion != null ? comprobante.condicion : "";
        condition = String.format("Condici\u00f3n: %s", conditionStr);
        cardHolder.condicionText.setText(condition);
        cardHolder.condicionText.setVisibility(View.GONE);

        boolean isSelected = comprobante.seleccionado;
        cardHolder.selectionBox.setChecked(isSelected);

        // The title is formulario followed by nro, with a null nro shown as empty.
        String companyName = comprobante.nro != null ? comprobante.nro : "";
        condition = String.format("%s | %s", comprobante.formulario, companyName);
        cardHolder.titleText2.setText(condition);

        String empresa = "Empresa: " + comprobante.empresas;
        cardHolder.empresaText.setText(empresa);

        CardView cardView = cardHolder.comprobanteCard;
        ImageView importanteImage = (ImageView) cardView.findViewById(R.id.card_image_importante);
        ImageView cardImage = (ImageView) cardView.findViewById(R.id.card_image);

        // The information view is only made visible here, and only when the text is non-empty.
        if (!comprobante.informacion.equals("")) {
            cardHolder.informacionText.setVisibility(View.VISIBLE);
            cardHolder.informacionText.setText(comprobante.informacion);
        }

        // Read-only lists hide the check box and attach no check, click or long-click listeners.
        if (this.readOnly) {
            cardHolder.selectionBox.setVisibility(View.GONE);
        } else {
            // Stores the position as the tag on both the box and the card so the listeners can
            // read it.
            cardHolder.selectionBox.setTag(Integer.valueOf(position));
            cardHolder.selectionBox.setOnCheckedChangeListener(new FacturaCheckListener(this, cardHolder));
            cardView.setOnLongClickListener(new NoOpLongClickListenerAlt());
            cardView.setTag(Integer.valueOf(position));
            cardView.setOnClickListener(new ComprobanteClickListener3(this));
        }

        if (this.hideButtonFlag.equals("1")) {
            cardHolder.optionsImage.setVisibility(View.GONE);
        } else {
            cardHolder.optionsImage.setOnClickListener(new ComprobanteMenuListener(this, cardHolder, comprobante));
        }

        // The priority icon may be absent from the layout. When present, prioridad "1" shows it,
        // and other values hide it while keeping its space.
        if (importanteImage != null) {
            if (comprobante.prioridad.equals("1")) {
                importanteImage.setVisibility(View.VISIBLE);
            } else {
                importanteImage.setVisibility(View.INVISIBLE);
            }
        }

        // tipo "1" shows the plus image; any other tipo shows the minus image.
        if (comprobante.tipo.equals("1")) {
            cardImage.setImageResource(R.mipmap.mas);
        } else {
            cardImage.setImageResource(R.mipmap.menos);
        }

        if (comprobante.seleccionado && this.highlightSelected) {
            cardView.setCardBackgroundColor(Color.parseColor("#CCFF90"));
        } else {
            cardView.setCardBackgroundColor(Color.WHITE);
        }

        // Each discount label is shown when its flag is false and hidden when its flag is true.
        if (comprobante.aplicaDtoGeneral) {
            cardHolder.dtoGeneralText.setVisibility(View.GONE);
        } else {
            cardHolder.dtoGeneralText.setVisibility(View.VISIBLE);
        }

        if (comprobante.aplicaDtoIndividual) {
            cardHolder.dtoIndividualText.setVisibility(View.GONE);
        } else {
            cardHolder.dtoIndividualText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = UiHelpers.inflateLayoutAttach(parent, R.layout.fragment_cardview_comprobante, parent, false);
        return new InvoiceCardHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
