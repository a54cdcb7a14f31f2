/*
 * Shows a mixed list of document models as cards in a RecyclerView. onBindViewHolder checks each
 * item's runtime type and fills in a title, a numeric identifier, a client description and an
 * amount line, then draws a two-letter avatar. showFragment uses a parallel type check to open the
 * matching options dialog, with the model passed in a Bundle. onCreateViewHolder sets iconSize,
 * which bind later reads as the avatar font size. CommonUtils.sharedValue is static state shared
 * with other code: bind writes and clears promotions in it while computing quote and order totals,
 * and showFragment writes task models into it.
 */
package adaptadores;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartevik.glisergo.R;

import config.CommonUtils;

import dialogs.ClienteJsonDialog;
import dialogs.ComodatoOptionsDialog;
import dialogs.DevolucionesDialogFragment;
import dialogs.MotivoNoCompraDialogFragment;
import dialogs.OptionsDialog;
import dialogs.OptionsDialog2;
import dialogs.OrderOptionsDialog;
import dialogs.PickingOptionsDialog;
import dialogs.RemisionesDialog;
import dialogs.RemitoEntregaDialog;
import dialogs.TareaOptionsDialogFragment;

import drawables.AvatarDrawable;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.List;

import modelos.ClienteJsonFormModel;
import modelos.ClienteModel;
import modelos.ComodatoModel;
import modelos.ComprobantePadreModel;
import modelos.DevolucionesModel;
import modelos.EncuestaModel;
import modelos.MotivoNoCompraModel;
import modelos.PedidoModel;
import modelos.PickingModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.ReciboModel;
import modelos.RemisionesModel;
import modelos.RemitoEntregaModel;
import modelos.TareasModel;

import viewholders.DetailCardHolder;

/**
 * The items list is held by BaseListAdapter and holds models of unrelated classes, so every method
 * here dispatches on instanceof rather than on a view type.
 */
public final class DocumentListAdapter extends BaseListAdapter {
    /**
     * Used for resource lookups, currency symbols, amount formatting and the window service when
     * sizing icons.
     */
    public final Context context;
    /**
     * Written each time onCreateViewHolder runs and read by onBindViewHolder as the avatar font
     * size, so it keeps the value from the most recent holder creation; it falls back to 45 when
     * reading the display fails.
     */
    public int iconSize;
    /**
     * Client configuration text read once in the constructor; substring checks against it decide
     * whether box counts are appended to amount lines.
     */
    public final String settingValue;

    /**
     * Picks a dialog class from the item's runtime type, testing types in this order so the first
     * match wins, and stores the model as a Parcelable under a key specific to that type. Every
     * dialog also receives the "opciones" array. An item of any other type leaves dialogFragment
     * null and nothing is shown.
     */
    public final void showFragment(DetailCardHolder holder, int position) {
        // The holder's context must be an Activity, otherwise this cast throws; the framework
        // FragmentManager is used, matching the android.app DialogFragment type of every dialog
        // built here.
        FragmentManager fragmentManager = ((Activity) holder.itemView.getContext()).getFragmentManager();
        DialogFragment dialogFragment;
        // The same two options are passed to every dialog type, whatever the document.
        String[] opcionesDialog = new String[]{"Borrar", "Continuar"};
        Bundle args = new Bundle();
        if (this.items.get(position) instanceof ReciboModel) {
            dialogFragment = new OptionsDialog();
            args.putParcelable("recibo", (ReciboModel) this.items.get(position));
        } else if (this.items.get(position) instanceof PresupuestoModel) {
            dialogFragment = new OrderOptionsDialog();
            args.putParcelable("presupuesto", (PresupuestoModel) this.items.get(position));
            // Quotes and orders share OrderOptionsDialog; this flag together with the differing
            // key tells the dialog which kind it received.
            args.putBoolean("ispedido", false);
        } else if (this.items.get(position) instanceof PedidoModel) {
            dialogFragment = new OrderOptionsDialog();
            args.putParcelable("pedido", (PedidoModel) this.items.get(position));
            args.putBoolean("ispedido", true);
        } else if (this.items.get(position) instanceof TareasModel) {
            dialogFragment = new TareaOptionsDialogFragment();
            // the task dialog reads its model from the shared value instead of the arguments
            CommonUtils.sharedValue = this.items.get(position);
        } else if (this.items.get(position) instanceof DevolucionesModel) {
            dialogFragment = new DevolucionesDialogFragment();
            args.putParcelable("devoluciones", (DevolucionesModel) this.items.get(position));
        } else if (this.items.get(position) instanceof MotivoNoCompraModel) {
            dialogFragment = new MotivoNoCompraDialogFragment();
            args.putParcelable("motivo no compra", (MotivoNoCompraModel) this.items.get(position));
        } else if (this.items.get(position) instanceof EncuestaModel) {
            dialogFragment = new OptionsDialog2();
            args.putParcelable("encuesta", (EncuestaModel) this.items.get(position));
        } else if (this.items.get(position) instanceof RemitoEntregaModel) {
            dialogFragment = new RemitoEntregaDialog();
            args.putParcelable("entrega remitos", (RemitoEntregaModel) this.items.get(position));
        } else if (this.items.get(position) instanceof ComodatoModel) {
            dialogFragment = new ComodatoOptionsDialog();
            // Comodato items are stored under this key, not under one named after the comodato
            // type.
            args.putParcelable("comprobante padre", (ComodatoModel) this.items.get(position));
        } else if (this.items.get(position) instanceof ClienteJsonFormModel) {
            dialogFragment = new ClienteJsonDialog();
            args.putParcelable("clientefromjson", (ClienteJsonFormModel) this.items.get(position));
        } else if (this.items.get(position) instanceof RemisionesModel) {
            dialogFragment = new RemisionesDialog();
            args.putParcelable("remisiones", (RemisionesModel) this.items.get(position));
        } else if (this.items.get(position) instanceof PickingModel) {
            dialogFragment = new PickingOptionsDialog();
            args.putParcelable("picking", (PickingModel) this.items.get(position));
        } else {
           // The args Bundle is still filled below even in this case, but it is never used.
           dialogFragment = null;
        }
        // Added after the type chain so that every dialog gets it regardless of branch.
        args.putStringArray("opciones", opcionesDialog);
        // Each branch does the same setArguments and show under one shared tag. A new dialog type
        // has to be added both to the chain above and to this one, or it is created but never
        // shown.
        if (dialogFragment != null) {
            if (dialogFragment instanceof OrderOptionsDialog) {
                OrderOptionsDialog dialog = (OrderOptionsDialog) dialogFragment;
                dialog.setArguments(args);
                dialog.show(fragmentManager, "Sample Fragment");
            } else if (dialogFragment instanceof OptionsDialog) {
                OptionsDialog dialog = (OptionsDialog) dialogFragment;
                dialog.setArguments(args);
                dialog.show(fragmentManager, "Sample Fragment");
            } else if (dialogFragment instanceof TareaOptionsDialogFragment) {
                TareaOptionsDialogFragment dialog = (TareaOptionsDialogFragment) dialogFragment;
                dialog.setArguments(args);
                dialog.show(fragmentManager, "Sample Fragment");
            } else if (dialogFragment instanceof DevolucionesDialogFragment) {
                DevolucionesDialogFragment dialog = (DevolucionesDialogFragment) dialogFragment;
                dialog.setArguments(args);
                dialog.show(fragmentManager, "Sample Fragment");
            } else if (dialogFragment instanceof MotivoNoCompraDialogFragment) {
                MotivoNoCompraDialogFragment dialog = (MotivoNoCompraDialogFragment) dialogFragment;
                dialog.setArguments(args);
                dialog.show(fragmentManager, "Sample Fragment");
            } else if (dialogFragment instanceof OptionsDialog2) {
                OptionsDialog2 dialog = (OptionsDialog2) dialogFragment;
                dialog.setArguments(args);
                dialog.show(fragmentManager, "Sample Fragment");
            } else if (dialogFragment instanceof ComodatoOptionsDialog) {
                ComodatoOptionsDialog dialog = (ComodatoOptionsDialog) dialogFragment;
                dialog.setArguments(args);
                dialog.show(fragmentManager, "Sample Fragment");
            } else if (dialogFragment instanceof ClienteJsonDialog) {
                ClienteJsonDialog dialog = (ClienteJsonDialog) dialogFragment;
                dialog.setArguments(args);
                dialog.show(fragmentManager, "Sample Fragment");
            } else if (dialogFragment instanceof RemisionesDialog) {
                RemisionesDialog dialog = (RemisionesDialog) dialogFragment;
                dialog.setArguments(args);
                dialog.show(fragmentManager, "Sample Fragment");
            } else if (dialogFragment instanceof RemitoEntregaDialog) {
                RemitoEntregaDialog dialog = (RemitoEntregaDialog) dialogFragment;
                dialog.setArguments(args);
                dialog.show(fragmentManager, "Sample Fragment");
            } else if (dialogFragment instanceof PickingOptionsDialog) {
                PickingOptionsDialog dialog = (PickingOptionsDialog) dialogFragment;
                dialog.setArguments(args);
                dialog.show(fragmentManager, "Sample Fragment");
            }
        }
    }

    /**
     * The configuration for the given mandante is read once here, so later changes to it only take
     * effect when a new adapter is built.
     */
    public DocumentListAdapter(Context context, String mandante, List items) {
        super(items);
        this.context = context;
        AppDatabase db = AppDatabase.getInstance(context);
        this.settingValue = db.getClienteConfig(mandante);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        String titulo;
        String descripcion;
        String importe = "";
        String identificador;
        DetailCardHolder holder2 = (DetailCardHolder) holder;
        // Symbol for currency "1"; it only appears on cards whose item matches none of the known
        // types.
        String simbolo = HelperApp.getCurrency(this.context, "1").getSymbol();
        // Only the date/amount row is forced visible; the price-list and condition rows are always
        // hidden on this card.
        holder2.listaPrecioLayout.setVisibility(View.GONE);
        holder2.condicionLayout.setVisibility(View.GONE);
        holder2.fechaImporteLayout.setVisibility(View.VISIBLE);
        holder2.importeText.setVisibility(View.GONE);
        int importeIcon;
        if (items.get(position) instanceof ReciboModel) {
            identificador = "1";
            titulo = "RECIBO";
            // Despite its name, this value is the avatar background color passed to
            // AvatarDrawable, not an icon resource.
            importeIcon = Color.BLUE;
            ReciboModel model = (ReciboModel) this.items.get(position);
            ClienteModel clienteModel = model.cliente;
            String id;
            // An empty identificador falls back to idweb, so a client with identificador "" and
            // idweb "A7" is shown as "Cliente: A7 | name". getIdentificador must not return null,
            // since equals is called on it.
            if (clienteModel.getIdentificador().equals("")) {
                id = clienteModel.getIdweb();
            } else {
                id = clienteModel.getIdentificador();
            }
            descripcion = "Cliente: " + id + " | " + clienteModel.getName();
            // Receipts always show a "$" prefix and no item count, whatever the client's currency.
            importe = "$" + HelperApp.formatAmount(this.context, model.imorteTotal);
        } else if (this.items.get(position) instanceof PickingModel) {
            // Picking cards show their own title as the description and no amount; they share
            // identifier "3" with orders.
            descripcion = ((PickingModel) this.items.get(position)).getTitulo();
            identificador = "3";
            titulo = "PICKING";
            importeIcon = Color.BLACK;
        } else if (this.items.get(position) instanceof PresupuestoModel) {
            identificador = "2";
            titulo = "PRESUPUESTO";
            importeIcon = Color.GRAY;
            PresupuestoModel model3 = (PresupuestoModel) this.items.get(position);
            String numerosBox = "";
            String numerosBox2;
            // The box suffix needs the configuration to contain "opcion1" or "rwsdemo" (quotes do
            // not check "op1"). getBoxesText is only called when that holds, because of
            // short-circuit evaluation. A result of "0" adds nothing, "1" adds " | 1 caja" and "4"
            // adds " | 4 cajas".
            if ((this.settingValue.contains("opcion1") || this.settingValue.contains("rwsdemo"))
                    && !(numerosBox2 = HelperApp.getBoxesText(this.context, model3.productMinModel)).equals("0")) {
                StringBuilder cajasBuilder = new StringBuilder().append(" | ").append(numerosBox2);
                String identificador2;
                if (numerosBox2.equals("1")) {
                    identificador2 = " caja";
                } else {
                    identificador2 = " cajas";
                }
                numerosBox = cajasBuilder.append(identificador2).toString();
            }
            // promotions stay in the shared value only while the totals are calculated
            if (!model3.getPromociones().equals("")) {
                // When promociones is empty the shared value is left as it was; otherwise the JSON
                // must parse as a list of ProductModel or Gson throws out of the bind.
                CommonUtils.sharedValue = new Gson().fromJson(model3.getPromociones(), new TypeToken<ArrayList<ProductModel>>() {
                }.getType());
            }
            ClienteModel clienteModel2 = model3.cliente;
            String id2;
            if (clienteModel2.getIdentificador().equals("")) {
                id2 = clienteModel2.getIdweb();
            } else {
                id2 = clienteModel2.getIdentificador();
            }
            descripcion = "Cliente: " + id2 + " | " + clienteModel2.getName();
            // The product array is copied into a modifiable ArrayList, which is the type
            // calculateTotals takes.
            ArrayList<ProductMinModel> lista = new ArrayList<>(Arrays.asList(model3.productMinModel));
            String moneda = clienteModel2.getMoneda();
            String simbolo2 = HelperApp.getCurrency(this.context, moneda).getSymbol();
            // The two false flags and the client-currency symbol are passed straight to
            // HelperApp.calculateTotals, which returns its figures in a string-keyed Dictionary.
            Dictionary<String, Object> dic = HelperApp.calculateTotals(this.context, lista, model3.getBonificacionesRecargo(), false, false, simbolo2);
            String importeAB2;
            // KEY_IVA_TYPE must be present, or equals throws; when it is "IVA_2" the card shows
            // KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P, otherwise KEY_TOTAL, and either value must be a
            // Double for the cast.
            if (dic.get("KEY_IVA_TYPE").equals("IVA_2")) {
                importeAB2 = HelperApp.formatAmount(this.context, ((Double) dic.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue());
            } else {
                importeAB2 = HelperApp.formatAmount(this.context, ((Double) dic.get("KEY_TOTAL")).doubleValue());
            }
            // Builds symbol + amount + " | " + item count, for example a total with 3 lines
            // becomes "<symbol><amount> | 3 Items", followed by any box suffix; totalitems of 1
            // gives the singular " Item".
            importe = HelperApp.getCurrency(this.context, clienteModel2.getMoneda()).getSymbol() + importeAB2 + " | " + model3.totalitems;
            String itemsLabel = model3.totalitems == 1 ? " Item" : " Items";
            importe = importe + itemsLabel + numerosBox;
            // Cleared after the totals are computed so that the next bind does not see this
            // quote's promotions.
            CommonUtils.sharedValue = null;
        } else if (this.items.get(position) instanceof PedidoModel) {
            identificador = "3";
            titulo = "PEDIDO";
            importeIcon = Color.BLACK;
            PedidoModel model4 = (PedidoModel) this.items.get(position);
            String numerosBox3 = "";
            String numerosBox4;
            // Unlike quotes, orders also accept "op1" in the configuration to enable the box
            // suffix.
            if ((this.settingValue.contains("opcion1") || this.settingValue.contains("op1") || this.settingValue.contains("rwsdemo"))
                    && !(numerosBox4 = HelperApp.getBoxesText(this.context, model4.productMinModel)).equals("0")) {
                StringBuilder cajasBuilder = new StringBuilder().append(" | ").append(numerosBox4);
                String identificador3;
                if (numerosBox4.equals("1")) {
                    identificador3 = " caja";
                } else {
                    identificador3 = " cajas";
                }
                numerosBox3 = cajasBuilder.append(identificador3).toString();
            }
            if (!model4.getPromociones().equals("")) {
                CommonUtils.sharedValue = new Gson().fromJson(model4.getPromociones(), new TypeToken<ArrayList<ProductModel>>() {
                }.getType());
            }
            ClienteModel clienteModel3 = model4.cliente;
            // Acopio orders change only the title; the avatar still takes its first two letters,
            // "PE".
            if (model4.isIsacopio()) {
                titulo = "PEDIDO ACOPIO";
            }
            String id3;
            if (clienteModel3.getIdentificador().equals("")) {
                id3 = clienteModel3.getIdweb();
            } else {
                id3 = clienteModel3.getIdentificador();
            }
            descripcion = "Cliente: " + id3 + " | " + clienteModel3.getName();
            ArrayList<ProductMinModel> lista2 = new ArrayList<>(Arrays.asList(model4.productMinModel));
            String moneda2 = clienteModel3.getMoneda();
            String simbolo3 = HelperApp.getCurrency(this.context, moneda2).getSymbol();

            // Orders supply their discount/surcharge value through getBoniRec, where quotes use
            // getBonificacionesRecargo; the rest of the calculation matches the quote branch.
            Dictionary<String, Object> dic = HelperApp.calculateTotals(this.context, lista2, model4.getBoniRec(), false, false, simbolo3);
            String importeAB3;
            if (dic.get("KEY_IVA_TYPE").equals("IVA_2")) {
                importeAB3 = HelperApp.formatAmount(this.context, ((Double) dic.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue());
            } else {
                importeAB3 = HelperApp.formatAmount(this.context, ((Double) dic.get("KEY_TOTAL")).doubleValue());
            }
            importe = HelperApp.getCurrency(this.context, clienteModel3.getMoneda()).getSymbol() + importeAB3 + " | " + model4.totalitems;
            String itemsLabel = model4.totalitems == 1 ? " Item" : " Items";
            importe = importe + itemsLabel + numerosBox3;
            CommonUtils.sharedValue = null;
        } else if (this.items.get(position) instanceof TareasModel) {
            // Identifier "4" is the only one that gets black avatar text, drawn on the gris_claro3
            // background set below.
            TareasModel model5 = (TareasModel) this.items.get(position);
            identificador = "4";
            titulo = "TAREA " + model5.getNumero();
            descripcion = "Cliente: " + model5.getIdCliente() + " | " + model5.getNombreCliente();
            // The stored date must follow "yyyy-MM-dd HH:mm:ss" and is shown as "dd/MM/yyyy"; the
            // amount line here carries the date and state instead of money.
            importe = "Fecha: " + HelperApp.convertDate(model5.getFecha(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy") + " | Estado: " + model5.getEstado();
            importeIcon = this.context.getResources().getColor(R.color.gris_claro3);
        } else if (this.items.get(position) instanceof DevolucionesModel) {
            DevolucionesModel model6 = (DevolucionesModel) this.items.get(position);
            // The return's products are parsed from JSON on every bind; length counts product
            // entries, not units, so two entries of 10 units each show "2 Items".
            ProductMinModel[] productMinModel = new Gson().fromJson(model6.getComprobante2Model().json, ProductMinModel[].class);
            int length = productMinModel.length;
            String identificador4 = "5";
            String numerosBox5 = "";
            String numerosBox6;
            if ((this.settingValue.contains("opcion1") || this.settingValue.contains("op1") || this.settingValue.contains("rwsdemo"))
                    && !(numerosBox6 = HelperApp.getBoxesText(this.context, productMinModel)).equals("0")) {
                StringBuilder cajasBuilder = new StringBuilder().append(" | ").append(numerosBox6);
                String identificador5;
                if (numerosBox6.equals("1")) {
                    identificador5 = " caja";
                } else {
                    identificador5 = " cajas";
                }
                numerosBox5 = cajasBuilder.append(identificador5).toString();
            }
            ClienteModel clienteModel4 = model6.getClienteModel();
            String itemsLabel = length == 1 ? " Item" : " Items";
            // The description uses the same identificador/idweb fallback as the other client
            // cards, written inline.
            descripcion = "Cliente: " + (clienteModel4.getIdentificador().equals("") ? clienteModel4.getIdweb() : clienteModel4.getIdentificador()) + " | " + clienteModel4.getName();
            importe = length + itemsLabel + numerosBox5;
            identificador = identificador4;
            // The title starts with "DE", which becomes the avatar text.
            titulo = "DEVOLUCI\u00d3N";
            importeIcon = Color.BLACK;
        } else if (this.items.get(position) instanceof MotivoNoCompraModel) {
            // No-purchase and survey cards show only the client line, and importe stays empty.
            MotivoNoCompraModel motivoNoCompraModel = (MotivoNoCompraModel) this.items.get(position);
            ClienteModel clientemodel = motivoNoCompraModel.clientemodel;
            identificador = "6";
            titulo = "NO COMPRA";
            importeIcon = Color.BLACK;
            descripcion = "Cliente: " + (clientemodel.getIdentificador().equals("") ? clientemodel.getIdweb() : clientemodel.getIdentificador()) + " | " + clientemodel.getName();
        } else if (this.items.get(position) instanceof EncuestaModel) {
            EncuestaModel model7 = (EncuestaModel) this.items.get(position);
            ClienteModel clientemodel2 = model7.clientemodel;
            identificador = "7";
            titulo = "ENCUESTA";
            importeIcon = Color.BLACK;
            descripcion = "Cliente: " + (clientemodel2.getIdentificador().equals("") ? clientemodel2.getIdweb() : clientemodel2.getIdentificador()) + " | " + clientemodel2.getName();
        } else if (this.items.get(position) instanceof RemitoEntregaModel) {
            RemitoEntregaModel model8 = (RemitoEntregaModel) this.items.get(position);
            ClienteModel clienteRemito = model8.getClienteModel();
            identificador = "8";
            titulo = "REMITO";
            importeIcon = Color.BLACK;
            descripcion = "Cliente: " + (clienteRemito.getIdentificador().equals("") ? clienteRemito.getIdweb() : clienteRemito.getIdentificador()) + " | " + clienteRemito.getName();
            // A delivery note shows the formulario text of its nested comprobante as the amount
            // line; it shares identifier "8" with comodato.
            importe = model8.getRemisionesModel().getComprobante2Model().formulario;
        } else if (this.items.get(position) instanceof ComodatoModel) {
            // ComodatoModel is used through ComprobantePadreModel, so the totals below rely only
            // on that type's getters. Unlike quotes and orders, it does not use calculateTotals.
            ComprobantePadreModel model9 = (ComodatoModel) this.items.get(position);
            identificador = "8";
            titulo = "COMODATO";
            importeIcon = Color.BLACK;
            String numerosBox7 = "";
            ProductMinModel[] productMinModels = model9.getProductMinModel();
            int size = productMinModels.length;
            String numerosBox8;
            if ((this.settingValue.contains("opcion1") || this.settingValue.contains("op1") || this.settingValue.contains("rwsdemo"))
                    && !(numerosBox8 = HelperApp.getBoxesText(this.context, productMinModels)).equals("0")) {
                StringBuilder cajasBuilder = new StringBuilder().append(" | ").append(numerosBox8);
                String identificador5;
                if (numerosBox8.equals("1")) {
                    identificador5 = " caja";
                } else {
                    identificador5 = " cajas";
                }
                numerosBox7 = cajasBuilder.append(identificador5).toString();
            }
            ClienteModel clienteModel5 = model9.getCliente();
            String id5;
            if (clienteModel5.getIdentificador().equals("")) {
                id5 = clienteModel5.getIdweb();
            } else {
                id5 = clienteModel5.getIdentificador();
            }
            descripcion = "Cliente: " + id5 + " | " + clienteModel5.getName();
            // Accumulators for the comodato total: net price, VAT, discounts and internal taxes,
            // each multiplied by quantity.
            double netoTotal = 0.0;
            double total = 0.0;
            double descuentoTotal = 0.0;
            double impInternosTotal = 0.0;
            boolean usaIva2 = false;
            // Besides summing, the loop writes setIvaImporte and setDescuentos back onto each
            // product, so binding changes the models in the list.
            for (ProductMinModel productMinModel2 : productMinModels) {
                // Once any product has iva2 different from -1 the flag stays true for the rest of
                // the loop; each product is priced with getIva2 only when its own iva2 is set,
                // and with getIva otherwise.
                if (productMinModel2.getIva2() != -1.0d) {
                    usaIva2 = true;
                }
                // products with a full discount are left out of the totals
                if (productMinModel2.getDto() != 100.0d) {
                    if (productMinModel2.getDto1() != 100.0d) {
                        if (productMinModel2.getDto2() != 100.0d) {
                            if (productMinModel2.getDto3() != 100.0d) {
                                if (productMinModel2.getDto4() != 100.0d) {
                                    // Quantity, list price and desprea are stored as strings and
                                    // must be numeric, or parseDouble throws out of the bind.
                                    double cantidad = Double.parseDouble(productMinModel2.getNumber());
                                    Context context3 = this.context;
                                    double preciolista = Double.parseDouble(productMinModel2.getPreciolista());
                                    double dto = productMinModel2.getDto();
                                    double dto1 = productMinModel2.getDto1();
                                    double dto2 = productMinModel2.getDto2();
                                    double dto3 = productMinModel2.getDto3();
                                    double dto4 = productMinModel2.getDto4();
                                    double desprea = Double.parseDouble(productMinModel2.getDesprea());
                                    double pnc = 0.0;
                                    // Of the array HelperApp.applyDiscounts returns, element 0 is
                                    // subtracted to get the net unit price and element 1 to get
                                    // the displayed final price.
                                    double[] descuentos = HelperApp.applyDiscounts(context3, preciolista, dto, dto1, dto2, dto3, dto4, desprea, 0.0);
                                    double preciolista2 = preciolista - descuentos[0];
                                    // pnc and the two later factors are 0.0, so every bonificacion
                                    // here is 0; for example, preciolista2 = 100 gives
                                    // precioBonificado = 100 and bonificacion2 = bonificacion3 =
                                    // 0.
                                    double bonificacion1 = preciolista2 * pnc;
                                    double precioBonificado = preciolista2 - bonificacion1;
                                    double bonificacion2 = precioBonificado * 0.0;
                                    double bonificacion3 = (precioBonificado - bonificacion2) * 0.0;
                                    if (productMinModel2.getApboni().equals("0")) {
                                        bonificacion1 = 0.0;
                                        bonificacion2 = 0.0;
                                        bonificacion3 = 0.0;
                                    }
                                    // Unit VAT is the net price after bonificaciones times the
                                    // rate over 100; a net of 100 at rate 21 gives 21.
                                    double productoIva = 0.0;
                                    if (productMinModel2.getIva2() != -1.0d) {
                                        productoIva = (preciolista2 - bonificacion1 - bonificacion2 - bonificacion3) * productMinModel2.getIva2() / 100.0d;
                                    } else {
                                        productoIva = (preciolista2 - bonificacion1 - bonificacion2 - bonificacion3) * productMinModel2.getIva() / 100.0d;
                                    }
                                    // The per-unit VAT is stored on the product as text.
                                    productMinModel2.setIvaImporte(String.valueOf(productoIva));
                                    // Continuing the example, a unit VAT of 21 with quantity 3
                                    // adds 63.
                                    total += productoIva * cantidad;
                                    // Internal taxes are a per-unit amount multiplied by quantity,
                                    // with no percentage applied.
                                    impInternosTotal = impInternosTotal + (productMinModel2.getImpinternos() * cantidad);
                                    // The net is added before bonificaciones are removed; they are
                                    // subtracted as descuentoTotal at the end.
                                    netoTotal = netoTotal + (preciolista2 * cantidad);
                                    descuentoTotal = descuentoTotal + (cantidad * (bonificacion1 + bonificacion2 + bonificacion3));
                                    String descuentoFormato = "";
                                    // The displayed unit price always uses "$" and applies
                                    // discount element 1, not element 0 as the totals do.
                                    String precioFinal = "$" + HelperApp.formatAmount(this.context, preciolista - descuentos[1]);
                                    // Each nonzero discount is appended as a percentage. The first
                                    // nonzero one, in the order dto to dto4, is preceded by " | "
                                    // and later ones by "+". For example, dto = 10, dto1 = 0, dto2
                                    // = 5 gives " | " + 10 + "%" followed by "+" + 5 + "%", each
                                    // number passed through formatAmount.
                                    if (productMinModel2.getDto() == 0.0d) {
                                        descuentoFormato = "";
                                    } else {
                                        descuentoFormato = " | " + HelperApp.formatAmount(this.context, productMinModel2.getDto()) + "%";
                                    }
                                    String descuento1Formato = "";
                                    if (productMinModel2.getDto1() == 0.0d) {
                                        descuento1Formato = "";
                                    } else {
                                        String separador1;
                                        // The " | " separator applies only when every earlier
                                        // discount is zero; the same test widens for dto2, dto3
                                        // and dto4 below.
                                        if (productMinModel2.getDto() == 0.0d) {
                                            separador1 = " | ";
                                        } else {
                                            separador1 = "+";
                                        }
                                        descuento1Formato = separador1 + HelperApp.formatAmount(this.context, productMinModel2.getDto1()) + "%";
                                    }
                                    String descuento2Formato = "";
                                    if (productMinModel2.getDto2() == 0.0d) {
                                        descuento2Formato = "";
                                    } else {
                                        String separador2;
                                        if (productMinModel2.getDto() == 0.0d && productMinModel2.getDto1() == 0.0d) {
                                            separador2 = " | ";
                                        } else {
                                            separador2 = "+";
                                        }
                                        descuento2Formato = separador2 + HelperApp.formatAmount(this.context, productMinModel2.getDto2()) + "%";
                                    }
                                    String descuento3Formato = "";
                                    if (productMinModel2.getDto3() == 0.0d) {
                                        descuento3Formato = "";
                                    } else {
                                        String separador3;
                                        if (productMinModel2.getDto() == 0.0d && productMinModel2.getDto1() == 0.0d && productMinModel2.getDto2() == 0.0d) {
                                            separador3 = " | ";
                                        } else {
                                            separador3 = "+";
                                        }
                                        descuento3Formato = separador3 + HelperApp.formatAmount(this.context, productMinModel2.getDto3()) + "%";
                                    }
                                    String descuento4Formato = "";
                                    if (productMinModel2.getDto4() == 0.0d) {
                                        descuento4Formato = "";
                                    } else {
                                        String separador4;
                                        if (productMinModel2.getDto() == 0.0d && productMinModel2.getDto1() == 0.0d && productMinModel2.getDto2() == 0.0d && productMinModel2.getDto3() == 0.0d) {
                                            separador4 = " | ";
                                        } else {
                                            separador4 = "+";
                                        }
                                        descuento4Formato = separador4 + HelperApp.formatAmount(this.context, productMinModel2.getDto4()) + "%";
                                    }
                                    // The full label, the final price followed by the discount
                                    // chain, is stored on the product for other screens to read.
                                    productMinModel2.setDescuentos(precioFinal + descuentoFormato + descuento1Formato + descuento2Formato + descuento3Formato + descuento4Formato);
                                }
                            }
                        }
                    }
                }
            }
            // Total = net − discounts + internal taxes, plus VAT only when no product set iva2.
            // With a net of 300, no discount, internal taxes of 6 and VAT of 63 this is 369, or
            // 306 once any product uses iva2.
            double importeFinal = (netoTotal - descuentoTotal) + impInternosTotal;
            if (!usaIva2) {
                importeFinal += total;
            }
            String importeFormato = HelperApp.formatAmount(this.context, importeFinal);
            // size counts every product, including those left out of the totals by a 100%
            // discount, and the amount always carries "$".
            String importeItems = "$" + importeFormato + " | " + size;
            if (size == 1) {
                importeItems = importeItems + " Item";
            } else {
                importeItems = importeItems + " Items";
            }
            importe = importeItems + numerosBox7;
        } else if (this.items.get(position) instanceof ClienteJsonFormModel) {
            // Client-form cards have no description or amount; only the "CL" avatar and title
            // identify them.
            identificador = "9";
            titulo = "CLIENTE";
            importeIcon = Color.BLACK;
            descripcion = "";
        } else if (this.items.get(position) instanceof RemisionesModel) {
            RemisionesModel model10 = (RemisionesModel) this.items.get(position);
            // Shares the "REMITO" title, and so the "RE" avatar, with delivery notes, but uses
            // identifier "10".
            identificador = "10";
            titulo = "REMITO";
            importeIcon = Color.BLACK;
            String importeFormato2 = "";
            // The item count comes from jsonTodos, which must parse as a product array for length
            // to be read.
            ProductMinModel[] productMinModels2 = new Gson().fromJson(model10.getComprobante2Model().jsonTodos, ProductMinModel[].class);
            int size2 = productMinModels2.length;
            String importeFormato3;
            if ((this.settingValue.contains("opcion1") || this.settingValue.contains("op1") || this.settingValue.contains("rwsdemo"))
                    && !(importeFormato3 = HelperApp.getBoxesText(this.context, productMinModels2)).equals("0")) {
                StringBuilder cajasBuilder = new StringBuilder().append(" | ").append(importeFormato3);
                String identificador6;
                if (importeFormato3.equals("1")) {
                    identificador6 = " caja";
                } else {
                    identificador6 = " cajas";
                }
                importeFormato2 = cajasBuilder.append(identificador6).toString();
            }
            ClienteModel clienteNuevo = model10.getClienteModel();
            if (clienteNuevo.getIdentificador().equals("")) {
                descripcion = "Cliente: " + clienteNuevo.getIdweb() + " | " + clienteNuevo.getName();
            } else {
                descripcion = "Cliente: " + clienteNuevo.getIdentificador() + " | " + clienteNuevo.getName();
            }
            // Shows only the line count, for example "1 Item" or "5 Items", followed by any box
            // suffix.
            if (size2 == 1) {
                importe = size2 + " Item";
            } else {
                importe = size2 + " Items";
            }
            importe = importe + importeFormato2;
        } else {
            // Unknown item types get an empty title, which makes the avatar step below fail, and
            // the default currency symbol as the amount.
            identificador = "";
            titulo = "";
            importeIcon = Color.BLACK;
            descripcion = "";
            importe = simbolo;
        }
        try {
            // The avatar shows the first two characters of the title: "RECIBO" gives "RE" and
            // "TAREA 12" gives "TA"; the text is bold and its size comes from iconSize.
            final AvatarDrawable.AvatarDrawableBuilder builder = new AvatarDrawable.AvatarDrawableBuilder();
            if (identificador.equals("4")) {
                builder.textColor = Color.BLACK;
            } else {
                builder.textColor = Color.WHITE;
            }
            builder.typeface = Typeface.DEFAULT;
            builder.fontSize = iconSize;
            builder.bold = true;
            holder2.image.setImageDrawable(builder.build(importeIcon, titulo.substring(0, 2)));
        } catch (Exception ex) {
            // titles shorter than two characters leave the icon unchanged
        }
        holder2.titleText.setText(titulo);
        // The identifier is written to both identifierText and webIdText.
        holder2.identifierText.setText(identificador);
        holder2.webIdText.setText(identificador);
        holder2.descriptionText.setText(descripcion);
        // Reset on every bind so that a recycled holder always shows a black, bold description.
        holder2.descriptionText.setTextColor(this.context.getResources().getColor(R.color.black));
        holder2.descriptionText.setTypeface(Typeface.DEFAULT_BOLD);
        // Date and client rows stay hidden, since this card puts the client into the description.
        holder2.fechaText.setVisibility(View.GONE);
        holder2.clienteText.setVisibility(View.GONE);
        holder2.importeCardText.setText(importe);
        // Both listeners get this adapter, the holder and the position at bind time; after items
        // are inserted or removed, rows must be re-bound for that index to point at the right
        // item.
        holder2.itemView.setOnLongClickListener(new DelegatingLongClickListener(this, holder2, position));
        holder2.optionsButton.setVisibility(View.VISIBLE);
        holder2.optionsButton.setOnClickListener(new ItemClickListener(this, holder2, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // Reading the display can throw, for example if the context gives no window service;
            // the catch then uses the fixed size 45.
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // the icon size follows the longer side of the screen
            if (width < height) {
                width = height;
            }
            // Integer math gives 3% of the longer side: 1920 pixels gives 57 (57.6 truncated),
            // while the tablet rule below, width × 3 / 120, gives 48.
            this.iconSize = width * 3 / 100;
            if (this.context.getResources().getBoolean(R.bool.isTablet)) {
                this.iconSize = (width * 3) / 120;
            }
        } catch (Exception ex) {
            this.iconSize = 45;
        }
        // Every item type uses the same layout_client card and DetailCardHolder, which
        // onBindViewHolder casts to without checking.
        return new DetailCardHolder(UiHelpers.inflateLayoutAttach(parent, R.layout.layout_client, parent, false));
    }

    @Override
    public int getItemCount() {
        // One row per model, with no headers or extra rows.
        return this.items.size();
    }
}
