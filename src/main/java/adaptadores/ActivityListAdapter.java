/*
 * Shows a mixed list of model objects in one card layout and opens the options dialog that matches
 * each item's runtime type. onBindViewHolder picks a branch with instanceof. The branch fills a
 * few text slots, a type code, an avatar color, a state and an authorization status, and a shared
 * tail then paints the avatar, texts, card background and buttons from them. The listener classes
 * ItemClick, ItemLongClick and OptionButtonClick keep the adapter and the bound position, and call
 * back into showOptionsDialog or fetchActivityDetails. Edit, delete, remit and remission-detail
 * rights are read once from the user in the constructor and only shape the options offered for
 * ActividadApiModel rows.
 */
package adaptadores;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;

import dialogs.ActivityApiDialog;
import dialogs.ClienteDialog;
import dialogs.ClienteJsonDialog;
import dialogs.ComodatoOptionsDialog;
import dialogs.DevolucionesDialogFragment;
import dialogs.ExpenseOptionDialog;
import dialogs.MotivoNoCompraDialogFragment;
import dialogs.OptionsDialog;
import dialogs.OptionsDialog2;
import dialogs.OrderOptionsDialog;
import dialogs.PickingOptionsDialog;
import dialogs.ProgressWaitDialog;
import dialogs.RemisionesDialog;
import dialogs.RemitoEntregaDialog;
import dialogs.TareaOptionsDialogFragment;
import dialogs.WanderClienteDialog;

import viewholders.DetailCardHolder;

import drawables.AvatarDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import modelos.ActividadApiModel;
import modelos.ClienteJsonFormModel;
import modelos.ClienteModel;
import modelos.ClienteWanderModel;
import modelos.ComodatoModel;
import modelos.Currency;
import modelos.DevolucionesModel;
import modelos.EncuestaModel;
import modelos.ExpenseModel;
import modelos.GenericModel;
import modelos.MotivoNoCompraModel;
import modelos.PedidoModel;
import modelos.PickingModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ReciboModel;
import modelos.RemisionesModel;
import modelos.RemitoEntregaModel;
import modelos.TareasModel;
import modelos.UsuarioModel;

/**
 * Items are plain Objects and every method tells them apart with instanceof. A new model type
 * needs its own branch in onBindViewHolder and in showOptionsDialog. Without them it renders with
 * an empty title and opens no dialog.
 */
public final class ActivityListAdapter extends BaseListAdapter<Object, DetailCardHolder> {
    /**
     * Client configuration text looked up once through AppDatabase. onBindViewHolder only tests it
     * for substrings such as "opcion1" to decide whether box counts are added to the amount line.
     */
    public final String configValue;
    /**
     * Maps an item's empresa key to a display name. Binding cuts the name at its first " (", so
     * "Norte (7)" shows as "Norte", and a missing key shows nothing after "Empresa:".
     */
    public final HashMap<String, String> clientNames;
    /**
     * Used only for the cost-center description of ExpenseModel rows.
     */
    public final HelperApp helper;
    public final Context context;
    /**
     * When true, a plain tap on a row reports the item to ItemSelectListener, and the options
     * button is hidden and long press is not wired.
     */
    public final boolean selectMode;
    /**
     * These four permission flags are fixed at construction and only the ActividadApiModel branch
     * of showOptionsDialog reads them.
     */
    public final boolean allowDelete;
    public final boolean allowEdit;
    public final boolean allowRemit;
    public final boolean allowRemisionDetail;
    public final UsuarioModel user;
    /**
     * Default currency for the adapter, used only by the ReciboModel branch; the other branches
     * ask HelperApp for a currency by code.
     */
    public final Currency currency;
    /**
     * Latest detail request built by fetchActivityDetails, overwritten on every call. It is kept
     * on the adapter because the cancel, response and error listeners are all built from the
     * adapter.
     */
    public com.android.volley.toolbox.StringRequest request = null;
    /**
     * Avatar font size in pixels, recomputed in each onCreateViewHolder from the screen size.
     */
    public int iconSize;
    /**
     * Reassigned from the context on every bind, and used only by the select-mode click handler.
     */
    public ItemSelectListener listener;
    /**
     * state and status are scratch values written by the type branch of onBindViewHolder and read
     * by its tail. state picks the card background and status picks the authorization icon. Only
     * onCreateViewHolder resets them, so every type branch must assign both.
     */
    public String state;
    public String status;
    /**
     * accentColor and textColor are per-bind colors taken from an ActividadApiModel. They are
     * cleared at the start of every bind so that other item types fall back to the default colors.
     */
    public String accentColor = "";
    public String textColor = "";
    /**
     * Holds the first color list seen for each view id, so applyTextColor can restore the layout
     * color after a custom color was set on a recycled view. It is keyed by id only, so all
     * holders share one entry per id.
     */
    private final HashMap<Integer, android.content.res.ColorStateList> defaultTextColors = new HashMap<>();

    /**
     * Must be implemented by the context given to the adapter, because onBindViewHolder casts the
     * context to this interface on every bind, in select mode or not.
     */
    public interface ItemSelectListener {
        void onItemSelected(Object selectedObject);
    }

    /**
     * clientConfig is a key resolved through AppDatabase, not the configuration itself. The list
     * goes to BaseListAdapter, and the methods here read it back through the items field.
     */
    public ActivityListAdapter(List<Object> items, Context context, String clientConfig, HashMap<String, String> clientNames, UsuarioModel user, boolean selectMode) {
        super(items);
        this.helper = new HelperApp(context);
        this.context = context;
        this.configValue = AppDatabase.getInstance(context).getClienteConfig(clientConfig);
        this.clientNames = clientNames;
        this.user = user;
        this.selectMode = selectMode;
        // p_pedidos_editdelete needs at least two characters: the first is the edit flag and the
        // second the delete flag. For example "10" allows edit but not delete, and a shorter
        // string throws here.
        String editDeletePermission = user.getPermisos().p_pedidos_editdelete;
        this.allowEdit = editDeletePermission.substring(0, 1).equals("1");
        this.allowDelete = editDeletePermission.substring(1, 2).equals("1");
        this.allowRemit = user.getPermisos().isRemitir();
        this.allowRemisionDetail = user.getPermisos().isDetalleremision();
        this.currency = HelperApp.getCurrency(context);
    }

    /**
     * Loads one activity's details from the server. A progress dialog opens first, the URL prefix
     * comes from the SERVER row of the app master table, and the request goes on AppController's
     * Volley queue. item is cast to ActividadApiModel without a check. name, date and importe are
     * only passed on to ActividadResponseListener.
     */
    public static void fetchActivityDetails(final ActivityListAdapter adapter, Object item, final String name, final String date, final String importe) {
        final ActividadApiModel actividadModel = (ActividadApiModel) item;
        final ProgressWaitDialog progressWaitDialog = new ProgressWaitDialog(adapter.context, adapter.context.getString(R.string.obteniendo_informacion), true);
        progressWaitDialog.setIndeterminate(true);
        // The callback is set before show, so the dialog can be cancelled as soon as it appears.
        // The listener receives the adapter rather than the request, which is only created further
        // down.
        progressWaitDialog.cancelCallback = new CancelListener(adapter);
        progressWaitDialog.show();

        String authentication = HelperApp.getAuthorization(adapter.context);
        String server = "";
        try {
            AppDatabase db1 = AppDatabase.getInstance(adapter.context);
            // Column 3 of the first SERVER row is used as the URL prefix. With no row, server
            // stays empty and the URL begins at the path.
            Cursor cursorServer = db1.getAppMaster("SERVER");
            if (cursorServer != null && cursorServer.getCount() > 0) {
                cursorServer.moveToFirst();
                server = cursorServer.getString(3);
            }
            if (cursorServer != null) {
                cursorServer.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            server = "ocupado";
        }
        // The query carries the caller's authorization, MAC address and user id, plus the
        // activity's empresa, idweb, operacion and empresainterna. empresa is turned into text by
        // concatenating it with an empty string.
        String url = String.format("%s%s?authorization=%s&mac=%s&idusuario=%s&empresa=%s&idweb=%s&operacion=%s&empresainterna=%s", server, "/apph/get/misactividades/json", authentication, HelperApp.getMacAddress(), adapter.user.getIdUsuario(), actividadModel.getEmpresa() + "", actividadModel.getIdweb(), actividadModel.getOperacion(), actividadModel.getEmpresainterna());
        // The request is stored on the adapter before it is queued. The success listener and the
        // error listener both get the progress dialog.
        adapter.request = new com.android.volley.toolbox.StringRequest(url, new ActividadResponseListener(adapter, progressWaitDialog, actividadModel, name, importe, date), new VolleyErrorListener(adapter, progressWaitDialog));
        AppController.getInstance().addToRequestQueue(adapter.request);
    }

    /**
     * Chooses the dialog class and bundle key from the item's type, then builds the list of
     * options. For ActividadApiModel the list comes from estado, operacion and the permission
     * flags, and ActivityApiDialog is shown inside its own block. Every other type maps its enable
     * value to a fixed list. ItemClick and ItemLongClick both land here.
     */
    public static void showOptionsDialog(ActivityListAdapter adapter, Activity activity, Object item) {
        // Despite its name, this holds the item's enable value and not a number of options: "0" to
        // "2" give Detalle only, and "3" gives the editable set.
        String optionsCount;
        DialogFragment dialog = null;
        // The dialogs are platform DialogFragments, so they are shown through the activity's
        // android.app FragmentManager.
        FragmentManager manager = activity.getFragmentManager();
        Bundle bundle = new Bundle();
        // Each branch stores the item under a key specific to its dialog class, such as "motivo no
        // compra" or "comprobante padre", together with the enable value that selects the options.
        if (item instanceof ReciboModel) {
            dialog = new OptionsDialog();
            ReciboModel recibo = (ReciboModel) item;
            bundle.putParcelable("recibo", recibo);
            optionsCount = recibo.getEnable();
        } else if (item instanceof PresupuestoModel) {
            // OrderOptionsDialog serves both PresupuestoModel and PedidoModel; the ispedido flag
            // is false here and true in the PedidoModel branch.
            dialog = new OrderOptionsDialog();
            PresupuestoModel presupuesto = (PresupuestoModel) item;
            bundle.putParcelable("presupuesto", presupuesto);
            bundle.putBoolean("ispedido", false);
            optionsCount = presupuesto.getEnable();
        } else if (item instanceof PedidoModel) {
            dialog = new OrderOptionsDialog();
            PedidoModel pedido = (PedidoModel) item;
            bundle.putParcelable("pedido", pedido);
            bundle.putBoolean("ispedido", true);
            optionsCount = pedido.getEnable();
        } else if (item instanceof ExpenseModel) {
            dialog = new ExpenseOptionDialog();
            ExpenseModel expenseModel = (ExpenseModel) item;
            bundle.putParcelable("gasto", expenseModel);
            optionsCount = expenseModel.getEnable();
        } else if (item instanceof TareasModel) {
            dialog = new TareaOptionsDialogFragment();
            TareasModel tarea = (TareasModel) item;
            bundle.putParcelable("tarea", tarea);
            optionsCount = tarea.getEnable();
        } else if (item instanceof MotivoNoCompraModel) {
            dialog = new MotivoNoCompraDialogFragment();
            MotivoNoCompraModel motivo = (MotivoNoCompraModel) item;
            bundle.putParcelable("motivo no compra", motivo);
            optionsCount = motivo.getEnable();
        } else if (item instanceof DevolucionesModel) {
            dialog = new DevolucionesDialogFragment();
            DevolucionesModel devolucionesModel = (DevolucionesModel) item;
            bundle.putParcelable("devoluciones", devolucionesModel);
            optionsCount = devolucionesModel.getEnable();
        } else if (item instanceof EncuestaModel) {
            dialog = new OptionsDialog2();
            EncuestaModel encuesta = (EncuestaModel) item;
            bundle.putParcelable("encuesta", encuesta);
            // EncuestaModel has no enable value here. A non-empty id maps to "1" (Detalle only)
            // and an empty id maps to "3"; onBindViewHolder uses the same rule for the card state.
            optionsCount = !encuesta.id.equals("") ? "1" : "3";
        } else if (item instanceof ComodatoModel) {
            dialog = new ComodatoOptionsDialog();
            ComodatoModel comodato = (ComodatoModel) item;
            bundle.putParcelable("comprobante padre", comodato);
            optionsCount = comodato.getEnable();
        } else if (item instanceof ClienteModel) {
            dialog = new ClienteDialog();
            ClienteModel cliente = (ClienteModel) item;
            bundle.putParcelable("cliente", cliente);
            optionsCount = cliente.getEnable();
        } else if (item instanceof ClienteJsonFormModel) {
            dialog = new ClienteJsonDialog();
            bundle.putParcelable("clientefromjson", (ClienteJsonFormModel) item);
            // ClienteJsonFormModel, and PickingModel below, always get "3", matching the fixed
            // state "3" they receive in onBindViewHolder.
            optionsCount = "3";
        } else if (item instanceof RemitoEntregaModel) {
            dialog = new RemitoEntregaDialog();
            RemitoEntregaModel remitoEntrega = (RemitoEntregaModel) item;
            bundle.putParcelable("entrega remitos", remitoEntrega);
            optionsCount = remitoEntrega.getEnable();
        } else if (item instanceof RemisionesModel) {
            dialog = new RemisionesDialog();
            RemisionesModel remisiones = (RemisionesModel) item;
            bundle.putParcelable("remisiones", remisiones);
            optionsCount = remisiones.getEnable();
        } else if (item instanceof PickingModel) {
            dialog = new PickingOptionsDialog();
            bundle.putParcelable("picking", (PickingModel) item);
            optionsCount = "3";
        } else if (item instanceof ClienteWanderModel) {
            dialog = new WanderClienteDialog();
            ClienteWanderModel cliente = (ClienteWanderModel) item;
            bundle.putParcelable("clientewander", cliente);
            optionsCount = cliente.getEnable();
        } else {
            optionsCount = "";
        }

        // ActividadApiModel is handled apart from the enable mapping: its options come from estado
        // and its dialog is shown in this block. Because its optionsCount is empty and dialog is
        // null, the code after the block has no effect for it.
        if (item instanceof ActividadApiModel) {
            ActivityApiDialog apiDialog = new ActivityApiDialog();
            ActividadApiModel activity2 = (ActividadApiModel) item;
            // A fresh Bundle, since nothing put by the chain above applies to this type.
            bundle = new Bundle();
            List<String> options = new ArrayList<>();


            int status = activity2.getEstado();
            boolean allowDelete = adapter.allowDelete;
            boolean allowRemisionDetail = adapter.allowRemisionDetail;
            boolean allowRemit =  adapter.allowRemit;
            boolean allowEdit = adapter.allowEdit;

            // Estados 0, 2 and 3 offer the same permission-gated actions. They differ only in
            // Detalle, which 0 and 3 leave out for operacion 14 while 2 always has it, and in
            // Enviar, which only 3 adds. For example, estado 0 with edit and delete rights,
            // operacion 3, remitir "1" and no other flags gives Detalle, Editar, Remitir, Borrar.
            if(status==0){
                options  = new ArrayList<String>();
                if(activity2.getOperacion()!=14){
                    options.add("Detalle");
                }
                if(allowEdit){
                    options.add("Editar");
                }
                // Remitir needs the remit right, remitir "1", operacion 3 and a title without
                // "Eliminar". Detalle Remisiones below uses the same test with the
                // remission-detail right and detaRemi.
                if(allowRemit && activity2.getRemitir().equals("1") && activity2.getOperacion() == 3 && !activity2.getTitulo().contains("Eliminar")){
                    options.add("Remitir");
                }
                if(allowRemisionDetail && activity2.getDetaRemi().equals("1") && activity2.getOperacion() == 3 && !activity2.getTitulo().contains("Eliminar") ){
                    options.add("Detalle Remisiones");
                }
                if(allowDelete){
                    options.add("Borrar");
                }
                // Consultar entregas depends on detalleentregas being 1, Entregar Remito on
                // operacion 9, and Cobrar on a non-empty cobrar value. None of the three depends
                // on a permission flag.
                if(activity2.getDetalleentregas()==1){
                    options.add("Consultar entregas");
                }
                if(activity2.getOperacion()==9){
                    options.add("Entregar Remito");
                }
                if(!activity2.getCobrar().equals("")){
                    options.add("Cobrar");
                }
                bundle.putStringArray("opciones", options.toArray(new String[options.size()]));
            }else if(status==1){
                if(activity2.getOperacion()!=14) {
                    options = StringViewUtils.singletonList("Detalle");
                    bundle.putStringArray("opciones", options.toArray(new String[options.size()]));
                }
            }else if(status==2) {
                // Options are appended to this list after it is created, so
                // StringViewUtils.singletonList must return a list that accepts add.
                options = StringViewUtils.singletonList("Detalle");
                if(allowEdit){
                    options.add("Editar");
                }
                if(allowRemit && activity2.getRemitir().equals("1") && activity2.getOperacion() == 3 && !activity2.getTitulo().contains("Eliminar")){
                    options.add("Remitir");
                }
                if(allowRemisionDetail && activity2.getDetaRemi().equals("1") && activity2.getOperacion() == 3 && !activity2.getTitulo().contains("Eliminar") ){
                    options.add("Detalle Remisiones");
                }
                if(allowDelete){
                    options.add("Borrar");
                }
                if(activity2.getDetalleentregas()==1){
                    options.add("Consultar entregas");
                }
                if(activity2.getOperacion()==9){
                    options.add("Entregar Remito");
                }
                if(!activity2.getCobrar().equals("")){
                    options.add("Cobrar");
                }
                bundle.putStringArray("opciones", options.toArray(new String[options.size()]));
            }else if(status==3){
                options  = new ArrayList<String>();
                if(activity2.getOperacion()!=14) {
                    options.add("Detalle");
                }
                // Only estado 3 offers Enviar, and only when HelperApp.isOnline allows it at the
                // moment the dialog opens.
                if(HelperApp.isOnline(adapter.context,true) ){
                    options.add("Enviar");
                }
                if(allowEdit){
                    options.add("Editar");
                }

                if(allowRemit && activity2.getRemitir().equals("1") &&
                        activity2.getOperacion() == 3 && !activity2.getTitulo().contains("Eliminar")){
                    options.add("Remitir");
                }
                if(allowRemisionDetail && activity2.getDetaRemi().equals("1") && activity2.getOperacion() == 3 && !activity2.getTitulo().contains("Eliminar") ){
                    options.add("Detalle Remisiones");
                }
                if(allowDelete){
                    options.add("Borrar");
                }
                if(activity2.getDetalleentregas()==1){
                    options.add("Consultar entregas");
                }
                if(activity2.getOperacion()==9){
                    options.add("Entregar Remito");
                }
                if(!activity2.getCobrar().equals("")){
                    options.add("Cobrar");
                }
                bundle.putStringArray("opciones", options.toArray(new String[options.size()]));
            }else if (status == 4 || status == 5) {
                return;
            }

            // Any estado not handled above, and estado 1 with operacion 14, arrive here with an
            // empty list and show nothing.
            if(options.size() == 0){
                return;
            }

            // The model is stored as a Serializable under "actividad api", next to the "opciones"
            // array.
            bundle.putSerializable("actividad api", activity2);
            apiDialog.setArguments(bundle);
            apiDialog.show(manager, "Sample Fragment");
        }

        // Enable values other than "0" to "3", including an empty one, put no "opciones" key, yet
        // a non-null dialog is still shown below with the item alone.
        if (optionsCount.equals("0") || optionsCount.equals("1") || optionsCount.equals("2")) {
            bundle.putStringArray("opciones", "Detalle".split(","));
        } else if (optionsCount.equals("3")) {
            // The listed types get all four actions. PickingModel gets no Detalle. The other types
            // that have a dialog (ExpenseModel, DevolucionesModel and ComodatoModel) get no
            // Editar.
            if (item instanceof PedidoModel || item instanceof PresupuestoModel || item instanceof TareasModel || item instanceof MotivoNoCompraModel || item instanceof EncuestaModel || item instanceof ClienteModel || item instanceof RemitoEntregaModel || item instanceof RemisionesModel || item instanceof ClienteWanderModel || item instanceof ReciboModel  || item instanceof ClienteJsonFormModel) {
                bundle.putStringArray("opciones", "Enviar,Editar,Borrar,Detalle".split(","));
            } else if(item instanceof PickingModel) {
                bundle.putStringArray("opciones", "Enviar,Editar,Borrar".split(","));
            }
            else {
                bundle.putStringArray("opciones", "Enviar,Borrar,Detalle".split(","));
            }
        }

        // Every branch calls setArguments and show in the same way with the same tag. The chain
        // covers each dialog class created above, so a new dialog class needs its own entry here
        // or it is never shown.
        if (dialog != null) {
            if(dialog instanceof OrderOptionsDialog) {
                dialog = (OrderOptionsDialog) dialog;
                dialog.setArguments(bundle);
                dialog.show(manager, "Sample Fragment");
            }else if(dialog instanceof ExpenseOptionDialog){
                dialog = (ExpenseOptionDialog) dialog;
                dialog.setArguments(bundle);
                dialog.show(manager, "Sample Fragment");
            }
            else if(dialog instanceof OptionsDialog){
                dialog = (OptionsDialog) dialog;
                dialog.setArguments(bundle);
                dialog.show(manager, "Sample Fragment");
            }else if(dialog instanceof TareaOptionsDialogFragment){
                dialog = (TareaOptionsDialogFragment) dialog;
                dialog.setArguments(bundle);
                dialog.show(manager, "Sample Fragment");
            }else if(dialog instanceof MotivoNoCompraDialogFragment){
                dialog = (MotivoNoCompraDialogFragment) dialog;
                dialog.setArguments(bundle);
                dialog.show(manager, "Sample Fragment");
            }else if(dialog instanceof DevolucionesDialogFragment) {
                dialog = (DevolucionesDialogFragment) dialog;
                dialog.setArguments(bundle);
                dialog.show(manager, "Sample Fragment");
            }else if(dialog instanceof OptionsDialog2) {
                dialog = (OptionsDialog2) dialog;
                dialog.setArguments(bundle);
                dialog.show(manager, "Sample Fragment");
            }else if(dialog instanceof ComodatoOptionsDialog) {
                dialog = (ComodatoOptionsDialog) dialog;
                dialog.setArguments(bundle);
                dialog.show(manager, "Sample Fragment");
            }else if(dialog instanceof ClienteDialog) {
                dialog = (ClienteDialog) dialog;
                dialog.setArguments(bundle);
                dialog.show(manager, "Sample Fragment");
            }else if(dialog instanceof ClienteJsonDialog) {
                dialog = (ClienteJsonDialog) dialog;
                dialog.setArguments(bundle);
                dialog.show(manager, "Sample Fragment");
            }else if(dialog instanceof RemitoEntregaDialog) {
                dialog = (RemitoEntregaDialog) dialog;
                dialog.setArguments(bundle);
                dialog.show(manager, "Sample Fragment");
            }else if(dialog instanceof RemisionesDialog) {
                dialog = (RemisionesDialog) dialog;
                dialog.setArguments(bundle);
                dialog.show(manager, "Sample Fragment");
            }else if(dialog instanceof PickingOptionsDialog){
                dialog=(PickingOptionsDialog) dialog;
                dialog.setArguments(bundle);
                dialog.show(manager, "Sample Fragment");
            }else if(dialog instanceof WanderClienteDialog){
                dialog = (WanderClienteDialog) dialog;
                dialog.setArguments(bundle);
                dialog.show(manager, "Sample Fragment");
            }
        }
    }

    /**
     * Works in two phases. A type branch fills the title (strActivity), the main line (text), the
     * date block (text3), the amount line (text4), an HTML extra line (text5), a type code
     * (dateString), the avatar color, state and status. The common tail then applies all of them
     * to the recycled holder.
     */
    @Override
    public void onBindViewHolder(final @NonNull DetailCardHolder holder, int position) {
        // The default amount text is just the symbol of currency "1". Branches overwrite it,
        // except RemitoEntregaModel when its parsing fails and any type no branch matches.
        String text4 = HelperApp.getCurrency(context, "1").getSymbol();
        String text = "";
        String text3 = "";
        String text5 = "";
        String dateString = "";
        String strActivity = "";
        int colorNormal = Color.BLACK;
        // Cleared before the type branch because applyTextColor and the card background read these
        // fields. Without the reset, one activity's colors would carry into the next row bound.
        textColor = "";
        accentColor = "";
        // Holders are recycled, so these parts are hidden or shown again on every bind before a
        // branch decides what the row needs.
        holder.condicionLayout.setVisibility(GONE);
        holder.listaPrecioLayout.setVisibility(GONE);
        holder.fechaImporteLayout.setVisibility(VISIBLE);
        holder.importeText.setVisibility(GONE);
        holder.descriptionText.setVisibility(GONE);
        holder.itemView.findViewById(R.id.txtcliente).setVisibility(GONE);
        if (items.get(position) instanceof ActividadApiModel) {
            ActividadApiModel actividad = (ActividadApiModel) items.get(position);
            textColor = "";
            // colorletra and colorback are later passed to Color.parseColor, so a non-empty value
            // must be a color string that parseColor accepts, such as "#RRGGBB".
            if (!actividad.getColorletra().equals("")) {
                textColor = actividad.getColorletra();
            }
            accentColor = "";
            if (!actividad.getColorback().equals("")) {
                accentColor = actividad.getColorback();
            }
            strActivity = actividad.getTitulo();
            // The client part is added only when present, giving "client | nombre" or just
            // "nombre".
            text = (!actividad.getCliente().equals("") ? actividad.getCliente() + " | " : "") + actividad.getNombre();
            String fecha = "yyyy-MM-dd";
            String fecha1 = "yyyy-MM-dd";
            // A space in fecha means it carries a time. The parse pattern then becomes "yyyy-MM-dd
            // HH:mm" and an Hora part is appended. fechaentrega is handled the same way and only
            // appears when it is non-empty, and Empresa goes on its own line.
            if (actividad.getFecha().contains(" ")) {
                fecha = "yyyy-MM-dd HH:mm";
            }
            if (actividad.getFechaentrega().contains(" ")) {
                fecha1 = "yyyy-MM-dd HH:mm";
            }
            text3 = "Fecha: " + HelperApp.convertDate(actividad.getFecha(), fecha, "dd/MM/yyyy") + (actividad.getFecha().contains(" ")? " | Hora: " + HelperApp.convertDate(actividad.getFecha(), fecha, "HH:mm") : "")
                    + (actividad.getFechaentrega().equals("") ? "" : " Fecha Entrega: "
                    + HelperApp.convertDate(actividad.getFechaentrega(), fecha1, "dd/MM/yyyy") +
                    (actividad.getFechaentrega().contains(" ") ? " | Hora: " + HelperApp.convertDate(actividad.getFechaentrega(), fecha1, "HH:mm") : ""))
                    + "\nEmpresa: " + actividad.getEmpresanombre();
            // A zero importe drops both the symbol and the amount, so only the item and quantity
            // parts below can fill the line.
            if(actividad.getImporte() == 0){
                text4 = "";
            }else{
                // A non-zero amount gets the symbol of the activity's own moneda code instead of
                // the default currency.
                String importe = String.valueOf(actividad.getImporte());
                if (!importe.contains(",")) {
                    importe = HelperApp.formatAmount(context, Double.parseDouble(importe));
                }
                text4 = HelperApp.getCurrency(context, actividad.getMoneda()).getSymbol() + importe;
            }

            // Counts are formatted first and then compared as text: "0" hides a part and "1"
            // selects the singular. If formatQuantity returns "3" and "12", the amount gains " | 3
            // Items | Cantidad 12".
            String items = HelperApp.formatQuantity(context,String.valueOf(actividad.getItems()));
            String cantprod = HelperApp.formatQuantity(context, String.valueOf(actividad.getCantprod()));

            text4 += (items.equals("0") ? "" : " | " + items + (items.equals("1") ? " Item" : " Items")) + (cantprod.equals("0") ? "" : " | Cantidad " + cantprod);

            // The HTML description goes to descripcionText, a different view from descriptionText,
            // which shows the client line.
            if (actividad.getDescrip() != null && (actividad.getDescrip() != null && !actividad.getDescrip().equals(""))) {
                holder.descripcionText.setText(Html.fromHtml(actividad.getDescrip()));
                holder.descripcionText.setVisibility(VISIBLE);
                applyTextColor(holder.descripcionText);
            }else{
                holder.descripcionText.setVisibility(GONE);
            }

            // The numeric estado becomes text, so it picks the card background through the same
            // switch as the enable values of local items.
            state = actividad.getEstado() + "";

            // The internal state name appears on its own labelled card only when it is non-empty,
            // and it takes the activity's text color.
            if(!actividad.getEstadonom().equals("")){
                holder.estadoInternoLayout.setVisibility(VISIBLE);
                holder.estadoInternoCardText.setText(actividad.getEstadonom());
                applyTextColor(holder.estadoInternoText);
                applyTextColor(holder.estadoInternoCardText);
            }else{
                holder.estadoInternoLayout.setVisibility(GONE);
            }

            // estadoautoriza drives the authorization icon; a value of 0 keeps it hidden.
            status = actividad.getEstadoautoriza() + "";
            // The type code shown on the card is the operacion number as text. Operaciones not
            // listed here keep an empty code and a black avatar.
            switch (actividad.getOperacion()) {
                case 1: {
                    dateString = "1";
                    colorNormal = Color.BLUE;
                    break;
                }
                case 2: {
                    dateString = "2";
                    colorNormal = Color.GRAY;
                    break;
                }
                case 3: {
                    dateString = "3";
                    colorNormal = Color.BLACK;
                    break;
                }
                case 4: {
                    dateString = "4";
                    colorNormal = Color.CYAN;
                    break;
                }
                case 13: {
                    dateString = "13";
                    colorNormal = Color.BLACK;
                    break;
                }
                case 5: {
                    dateString = "5";
                    colorNormal = context.getResources().getColor(R.color.gris_claro3);
                    break;
                }
            }
        } else if (items.get(position) instanceof ReciboModel) {
            ReciboModel recibo = (ReciboModel) items.get(position);
            // The same lookup and cut at " (" repeats in every branch except PickingModel, which
            // shows its empresaInterna number instead.
            String razon = clientNames.get(recibo.getEmpresa());
            if (razon != null) {
                razon = razon.substring(0, razon.contains(" (") ? razon.indexOf(" (") : razon.length());
            } else {
                razon = "";
            }
            ClienteModel cliente = recibo.getCliente();
            // The title says Nuevo when nroRecibo is empty and Editar otherwise. An empty number
            // shows the "(XXXX-XXXXXXXX)" placeholder.
            strActivity = "Recibo " + (recibo.nroRecibo.isEmpty() ? "Nuevo" : "Editar") + " | " + (recibo.getNroRecibo() == null || recibo.getNroRecibo().equals("") ? "(XXXX-XXXXXXXX)" : recibo.getNroRecibo());
            // When identificador is empty, the client's idweb is shown in its place.
            text = (cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador()) + " | " + cliente.getName();
            // Receipt dates are stored as "dd-MM-yyyy HH:mm:ss", and the date and hour are cut
            // from the same value.
            text3 = "Fecha: " + HelperApp.convertDate(recibo.getFechaRecibo(), "dd-MM-yyyy HH:mm:ss", "dd/MM/yyyy") + " | Hora: "
                    + HelperApp.convertDate(recibo.getFechaRecibo(), "dd-MM-yyyy HH:mm:ss", "HH:mm") + " Empresa: " + razon;
            String importe = recibo.getImorteTotal().toString();
            if (!importe.contains(",")) {
                importe = HelperApp.formatAmount(context, Double.parseDouble(importe));
            }
            text4 = currency.getSymbol() + importe;
            // status "0" keeps the authorization icon hidden for receipts.
            state = recibo.getEnable();
            status = "0";
            colorNormal = Color.BLUE;
            dateString = "1";
        } else if (items.get(position) instanceof PresupuestoModel) {
            PresupuestoModel presupuesto = (PresupuestoModel) items.get(position);
            String razon = clientNames.get(presupuesto.getEmpresa());
            if (razon != null) {
                razon = razon.substring(0, razon.contains(" (") ? razon.indexOf(" (") : razon.length());
            } else {
                razon = "";
            }
            // The product list is only needed for the optional box count.
            ProductMinModel[] products = presupuesto.getProductMinModel();
            int totalItems = presupuesto.getTotalItems();

            String cajasString = "";
            // Boxes are added only when configValue contains "opcion1" or "rwsdemo"; the
            // PedidoModel, ComodatoModel and RemitoEntregaModel branches also accept "op1". A
            // count of "1" gives " | 1 caja", "4" gives " | 4 cajas", and "0" adds nothing.
            if (configValue.contains("opcion1") || configValue.contains("rwsdemo")) {
                cajasString = HelperApp.getBoxesText(context, products);
                if (!cajasString.equals("0")) {
                    cajasString = " | " + cajasString + (cajasString.equals("1") ? " caja" : " cajas");
                } else {
                    cajasString = "";
                }
            }
            ClienteModel cliente = presupuesto.getCliente();
            strActivity = "Presupuesto Nuevo | " + (presupuesto.getNroPresupuesto() == null || presupuesto.getNroPresupuesto().equals("") ? "(XXXX-XXXXXXXX)" : presupuesto.getNroPresupuesto());
            text = (cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador()) + " | " + cliente.getName();
            text3 = "Fecha: " + HelperApp.convertDate(presupuesto.getDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy") + " | Hora: "
                    + HelperApp.convertDate(presupuesto.getDate(), "dd-MM-yyyy HH:mm:ss", "HH:mm") + " Empresa: " + razon;
            String monto = HelperApp.formatAmount(context, Double.parseDouble(presupuesto.getTotalCost()));
            // Uses the currency of the client's moneda. For example, with one item and no boxes
            // the line reads symbol, amount, then " | 1 Item".
            text4 = HelperApp.getCurrency(context, cliente.getMoneda()).getSymbol() + monto + " | " + totalItems + (totalItems == 1 ? " Item" : " Items") + cajasString;
            state = presupuesto.getEnable();
            status = "0";
            colorNormal = Color.GRAY;
            dateString = "2";
        } else if (items.get(position) instanceof PedidoModel) {
            PedidoModel pedido = (PedidoModel) items.get(position);
            String razon = clientNames.get(pedido.getEmpresa());
            if (razon != null) {
                razon = razon.substring(0, razon.contains(" (") ? razon.indexOf(" (") : razon.length());
            } else {
                razon = "";
            }
            // Acopio orders get their own titles, so there are four titles in all: acopio or not,
            // crossed with new or edit.
            boolean isAcopio = pedido.isIsacopio();
            ProductMinModel[] products = pedido.getProductMinModel();
            int totalItems = pedido.getTotalitems();
            String cajasString = "";
            if (configValue.contains("opcion1") || configValue.contains("op1") || configValue.contains("rwsdemo")) {
                cajasString = HelperApp.getBoxesText(context, products);
                if (!cajasString.equals("0")) {
                    cajasString = " | " + cajasString + (cajasString.equals("1") ? " caja" : " cajas");
                } else {
                    cajasString = "";
                }
            }

            ClienteModel cliente = pedido.getCliente();
            // An order counts as new when nroPedido is empty or still holds the "(XXXX-XXXXXXXX)"
            // placeholder.
            strActivity = (isAcopio ? (pedido.nroPedido.isEmpty() || pedido.getNroPedido().equals("(XXXX-XXXXXXXX)") ? "Pedido Acopio Nuevo" : "Pedido Acopio Editar") : (pedido.nroPedido.isEmpty() || pedido.getNroPedido().equals("(XXXX-XXXXXXXX)") ? "Pedido Nuevo" : "Pedido Editar")) + " | " + (pedido.getNroPedido() == null || pedido.getNroPedido().equals("") ? "(XXXX-XXXXXXXX)" : pedido.getNroPedido());
            text = (cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador()) + " | " + cliente.getName();
            text3 = "Fecha: " + HelperApp.convertDate(pedido.getDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy") + " | Hora: "
                    + HelperApp.convertDate(pedido.getDate(), "dd-MM-yyyy HH:mm:ss", "HH:mm") + " Empresa: " + razon;
            String monto = HelperApp.formatAmount(context, Double.parseDouble(pedido.getTotalCost()));

            text4 = HelperApp.getCurrency(context, cliente.getMoneda()).getSymbol() + monto + " | " + totalItems + (totalItems == 1 ? " Item" : " Items") + cajasString;
            state = pedido.getEnable();
            // Orders take estadoautoriza as status, so their authorization icon can show, and
            // tapping it opens HelperApp.showPedido through OptionButtonClick.
            status = pedido.getEstadoautoriza();
            colorNormal = Color.BLACK;
            dateString = "3";
        } else if (items.get(position) instanceof ExpenseModel) {
            ExpenseModel gasto = (ExpenseModel) items.get(position);
            String razon = clientNames.get(gasto.getEmpresa());
            if (razon != null) {
                razon = razon.substring(0, razon.contains(" (") ? razon.indexOf(" (") : razon.length());
            } else {
                razon = "";
            }
            strActivity = "Gasto Nuevo | " + (gasto.getNroGasto() == null || gasto.getNroGasto().equals("") ? "(XXXX-XXXXXXXX)" : gasto.getNroGasto());
            // The cost-center description is resolved with the codigoempresa of the permissions of
            // the user attached to the expense.
            text = "Centro de Gastos: " + helper.getCentroGastoDescription(gasto.getCentroGastos(), gasto.getUsuario().getPermisos().codigoempresa);
            // Expense dates use slashes, "yyyy/MM/dd HH:mm", unlike the other types.
            text3 = "Fecha: " + HelperApp.convertDate(gasto.getFechaGasto(), "yyyy/MM/dd HH:mm", "dd/MM/yyyy") + " | Hora: "
                    + HelperApp.convertDate(gasto.getFechaGasto(), "yyyy/MM/dd HH:mm", "HH:mm") + " Empresa: " + razon;
            String monto = gasto.getMonto();
            if (!monto.contains(",")) {
                monto = HelperApp.formatAmount(context, Double.parseDouble(monto));
            }
            // Expenses always use the symbol of currency "1".
            text4 = HelperApp.getCurrency(context, "1").getSymbol() + monto;
            state = gasto.getEnable();
            status = "0";
            colorNormal = Color.CYAN;
            dateString = "4";
        } else if (items.get(position) instanceof TareasModel) {
            TareasModel tarea = (TareasModel) items.get(position);
            String razon = clientNames.get(tarea.getEmpresa());
            if (razon != null) {
                razon = razon.substring(0, razon.contains(" (") ? razon.indexOf(" (") : razon.length());
            } else {
                razon = "";
            }
            GenericModel cliente = tarea.clientemodel;
            strActivity = "Tarea nueva";
            text5 = tarea.getDescription();
            text = (cliente.getIdentificador().equals("0") || cliente.getIdentificador().equals("") ? "" : cliente.getIdentificador() + " | ") + cliente.getName();
            String fecha = "yyyy-MM-dd HH:mm:ss";
            try {
                // The pattern is guessed from the text. A first dash-separated part of four
                // characters means year first ("yyyy-MM-dd"), otherwise "dd-MM-yyyy". A time part
                // of eight characters, such as "14:30:00", adds seconds. A fecha without a space
                // throws at index 1 and keeps the default pattern.
                boolean date = (tarea.getFecha()).split("-")[0].length() == 4;
                boolean hora = (tarea.getFecha()).split(" ")[1].length() == 8;
                fecha = (date ? "yyyy-MM-dd" : "dd-MM-yyyy") + (hora ? " HH:mm:ss" : " HH:mm");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            text3 = "Fecha: " + HelperApp.convertDate(tarea.getFecha(), fecha, "dd/MM/yyyy") + " | Hora: "
                    + HelperApp.convertDate(tarea.getFecha(), fecha, "HH:mm") + " Empresa: " + razon;
            state = tarea.getEnable();
            // With dateString "5", the avatar letters for tasks are drawn in black instead of
            // white.
            colorNormal = context.getResources().getColor(R.color.gris_claro3);
            status = "0";
            text4 = "";
            dateString = "5";
        } else if (items.get(position) instanceof MotivoNoCompraModel) {
            MotivoNoCompraModel motivo = (MotivoNoCompraModel) items.get(position);
            String razon = clientNames.get(motivo.getEmpresa());
            if (razon != null) {
                razon = razon.substring(0, razon.contains(" (") ? razon.indexOf(" (") : razon.length());
            } else {
                razon = "";
            }
            GenericModel cliente = motivo.getClienteModel();
            strActivity = "Motivo no compra nuevo";
            text = (cliente.getIdentificador().equals("0") || cliente.getIdentificador().equals("") ? "" : cliente.getIdentificador() + " | ") + cliente.getName();
            String fecha = "yyyy-MM-dd HH:mm:ss";
            try {
                boolean date = (motivo.getDate()).split("-")[0].length() == 4;
                boolean hora = (motivo.getDate()).split(" ")[1].length() == 8;
                // When the year is not first, MotivoNoCompraModel and EncuestaModel use
                // "MM-dd-yyyy", whereas TareasModel uses "dd-MM-yyyy".
                fecha = (date ? "yyyy-MM-dd" : "MM-dd-yyyy") + (hora ? " HH:mm:ss" : " HH:mm");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // This date block has no "Fecha:" label and adds " hs" after the hour.
            text3 = HelperApp.convertDate(motivo.getDate(), fecha, "dd/MM/yyyy") + " | Hora: " + HelperApp.convertDate(motivo.getDate(), fecha,
                    "HH:mm") + " hs Empresa: " + razon;
            state = motivo.getEnable();
            status = "0";
            dateString = "6";
            text4 = "";
            colorNormal = Color.GREEN;
        } else if (items.get(position) instanceof DevolucionesModel) {
            DevolucionesModel devoluciones = (DevolucionesModel) items.get(position);
            String razon = clientNames.get(devoluciones.getEmpresa());
            if (razon != null) {
                razon = razon.substring(0, razon.contains(" (") ? razon.indexOf(" (") : razon.length());
            } else {
                razon = "";
            }
            ClienteModel cliente = devoluciones.getClienteModel();
            strActivity = "Devolución Nuevo | " + (devoluciones.getNumero() == null || devoluciones.getNumero().equals("") ? "(XXXX-XXXXXXXX)" : devoluciones.getNumero());
            text = (cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador()) + " | " + cliente.getName();
            text3 = "Fecha: " + HelperApp.convertDate(devoluciones.getDate(), "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy") + " | Hora: "
                    + HelperApp.convertDate(devoluciones.getDate(), "dd/MM/yyyy HH:mm:ss", "HH:mm") + " Empresa: " + razon;
            // Returns show the voucher tipo and tiponom on the amount line instead of an amount.
            text4 = devoluciones.getComprobante2Model().tipo + " | " + devoluciones.getComprobante2Model().tiponom;
            state = devoluciones.getEnable();
            status = "0";
            dateString = "7";
            colorNormal = Color.RED;
        } else if (items.get(position) instanceof EncuestaModel) {
            EncuestaModel encuesta = (EncuestaModel) items.get(position);
            String razon = clientNames.get(encuesta.getEmpresa());
            if (razon != null) {
                razon = razon.substring(0, razon.contains(" (") ? razon.indexOf(" (") : razon.length());
            } else {
                razon = "";
            }
            GenericModel cliente = encuesta.getClientemodel();
            strActivity = "Encuesta nueva";
            text = (cliente.getIdentificador().equals("0") || cliente.getIdentificador().equals("") ? "" : cliente.getIdentificador() + " | ") + cliente.getName();
            text5 = encuesta.getDesc();
            String fecha = "yyyy-MM-dd HH:mm:ss";
            try {
                boolean date = (encuesta.getFecha()).split("-")[0].length() == 4;
                boolean hora = (encuesta.getFecha()).split(" ")[1].length() == 8;
                fecha = (date ? "yyyy-MM-dd" : "MM-dd-yyyy") + (hora ? " HH:mm:ss" : " HH:mm");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            text3 = "Fecha: " + HelperApp.convertDate(encuesta.getFecha(), fecha, "dd/MM/yyyy") + " | Hora: " + HelperApp.convertDate(encuesta.getFecha(), fecha,
                    "HH:mm") + " Empresa: " + razon;
            // Same id rule as showOptionsDialog: a saved survey (non-empty id) gets state "1", and
            // an unsaved one gets state "3".
            state = encuesta.getId().equals("") ? "3" : "1";
            status = "0";
            text4 = "";
            colorNormal = context.getResources().getColor(R.color.orange);
            dateString = "8";
        } else if (items.get(position) instanceof ComodatoModel) {
            ComodatoModel comodato = (ComodatoModel) items.get(position);
            String razon = clientNames.get(comodato.getEmpresa());
            if (razon != null) {
                razon = razon.substring(0, razon.contains(" (") ? razon.indexOf(" (") : razon.length());
            } else {
                razon = "";
            }
            ProductMinModel[] products = comodato.getProductMinModel();
            // The item count is the length of the product array, not a stored total.
            int totalItems = products.length;
            String cantidad = HelperApp.getTotalQuantity(context, products);
            String cajasString = "";
            if (configValue.contains("opcion1") || configValue.contains("op1") || configValue.contains("rwsdemo")) {
                cajasString = HelperApp.getBoxesText(context, products);
                if (!cajasString.equals("0")) {
                    cajasString = " | " + cajasString + (cajasString.equals("1") ? " caja" : " cajas");
                } else {
                    cajasString = "";
                }
            }
            // Quantity follows the boxes, for example " | 2 cajas | Cantidad 7".
            cajasString += (cantidad.equals("0") ? "" : " | Cantidad " + HelperApp.formatQuantity(context, cantidad));
            ClienteModel cliente = comodato.getCliente();
            strActivity = "Comodato Nuevo | " + (comodato.getNumero() == null || comodato.getNumero().equals("") ? "(XXXX-XXXXXXXX)" : comodato.getNumero());
            // With neither identificador nor idweb set, text stays empty and the client line is
            // hidden.
            text = cliente.getIdentificador().equals("") && cliente.getIdweb().equals("")
                    ? "" : (cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador()) + " | " + cliente.getName();
            text3 = "Fecha: " + HelperApp.convertDate(comodato.getDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy") + " | Hora: "
                    + HelperApp.convertDate(comodato.getDate(), "dd-MM-yyyy HH:mm:ss", "HH:mm") + " Empresa: " + razon;
            text4 = totalItems + (totalItems == 1 ? " Item" : " Items") + cajasString;
            state = comodato.getEnable();
            // Loan status comes from estadoAutoriza, so these rows can show the authorization
            // icon.
            status = comodato.getEstadoAutoriza();
            colorNormal = Color.BLACK;
            dateString = "9";
        } else if (items.get(position) instanceof ClienteModel) {
            ClienteModel clienteModel = (ClienteModel) items.get(position);
            String razon = clientNames.get(clienteModel.getEmpresa());
            if (razon != null) {
                razon = razon.substring(0, razon.contains(" (") ? razon.indexOf(" (") : razon.length());
            } else {
                razon = "";
            }
            strActivity = "Cliente Nuevo | " + (clienteModel.getNumber() == null || clienteModel.getNumber().equals("") ? "(XXXX-XXXXXXXX)" : clienteModel.getNumber());
            text = clienteModel.getIdentificador().equals("") && clienteModel.getIdweb().equals("")
                    ? "" : (clienteModel.getIdentificador().equals("") ? clienteModel.getIdweb() : clienteModel.getIdentificador()) + " | " + clienteModel.getName();
            text3 = "Fecha: " + HelperApp.convertDate(clienteModel.getFechagestion(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy") + " | Hora: "
                    + HelperApp.convertDate(clienteModel.getFechagestion(), "dd-MM-yyyy HH:mm:ss", "HH:mm") + " Empresa: " + razon;
            state = clienteModel.getEnable();
            status = "0";
            dateString = "9";
            text4 = "";
            colorNormal = Color.BLACK;
        } else if (items.get(position) instanceof ClienteJsonFormModel) {
            ClienteJsonFormModel clienteModel = (ClienteJsonFormModel) items.get(position);
            String razon = clientNames.get(clienteModel.getEmpresa());
            if (razon != null) {
                razon = razon.substring(0, razon.contains(" (") ? razon.indexOf(" (") : razon.length());
            } else {
                razon = "";
            }
            strActivity = "Cliente Nuevo | " + (clienteModel.getNumero() == null || clienteModel.getNumero().equals("") ? "(XXXX-XXXXXXXX)" : clienteModel.getNumero());
            text3 = "Fecha: " + HelperApp.convertDate(clienteModel.getFecha(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy") + " | Hora: "
                    + HelperApp.convertDate(clienteModel.getFecha(), "dd-MM-yyyy HH:mm:ss", "HH:mm") + " Empresa: " + razon;
            // text is never set for this type, so the client line stays hidden, and the state is
            // fixed at "3".
            state = "3";
            status = "0";
            dateString = "10";
            text4 = "";
            colorNormal = Color.BLACK;
        } else if (items.get(position) instanceof ClienteWanderModel) {
            ClienteWanderModel clienteModel = (ClienteWanderModel) items.get(position);
            String razon = clientNames.get(clienteModel.getEmpresa());
            if (razon != null) {
                razon = razon.substring(0, razon.contains(" (") ? razon.indexOf(" (") : razon.length());
            } else {
                razon = "";
            }
            strActivity = "Cliente Nuevo | " + (clienteModel.getNumber() == null || clienteModel.getNumber().equals("") ? "(XXXX-XXXXXXXX)" : clienteModel.getNumber());
            // With no ids, a named client shows the "XXXXX | " placeholder, while an unnamed one
            // leaves the line empty.
            if (clienteModel.getIdentificador().equals("") && clienteModel.getIdWeb().equals("")) {
                text = clienteModel.getName().equals("") ? "" : "XXXXX | " + clienteModel.getName();
            } else {
                text = (clienteModel.getIdentificador().equals("") ? clienteModel.getIdWeb() : clienteModel.getIdentificador()) + " | " + clienteModel.getName();
            }
            text3 = "Fecha: " + HelperApp.convertDate(clienteModel.getFechaGestion(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy") + " | Hora: "
                    + HelperApp.convertDate(clienteModel.getFechaGestion(), "dd-MM-yyyy HH:mm:ss", "HH:mm") + " Empresa: " + razon;
            state = clienteModel.getEnable();
            status = "0";
            // dateString "13" here is the same code that ActividadApiModel rows with operacion 13
            // show.
            dateString = "13";
            text4 = "";
            colorNormal = Color.BLACK;
        } else if (items.get(position) instanceof RemitoEntregaModel) {
            RemitoEntregaModel remito = (RemitoEntregaModel) items.get(position);
            String razon = clientNames.get(remito.getEmpresa());
            if (razon != null) {
                razon = razon.substring(0, razon.contains(" (") ? razon.indexOf(" (") : razon.length());
            } else {
                razon = "";
            }
            ClienteModel cliente = remito.getClienteModel();
            strActivity = "Remito Entrega | " + (remito.getNro() == null || remito.getNro().equals("") ? "(XXXX-XXXXXXXX)" : remito.getNro());
            text = (cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador()) + " | " + cliente.getName();
            text3 = "Fecha: " + HelperApp.convertDate(remito.getFecha(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy") + " | Hora: "
                    + HelperApp.convertDate(remito.getFecha(), "yyyy-MM-dd HH:mm:ss", "HH:mm")
                    + " Empresa: " + razon;
            // Amount, item count, boxes and quantity are built together, so a failure at any step
            // drops all of them at once.
            try {
                String monto = HelperApp.formatAmount(context, Double.parseDouble(remito.importe));
                // Gson returns null for a null detalle, so products.length then throws and is
                // caught below.
                ProductMinModel[] products = new com.google.gson.Gson().fromJson(remito.detalle, ProductMinModel[].class);
                int totalItems = products.length;
                String cajasString = "";
                if (configValue.contains("opcion1") || configValue.contains("op1") || configValue.contains("rwsdemo")) {
                    cajasString = HelperApp.getBoxesText(context, products);
                    if (!cajasString.equals("0")) {
                        cajasString = " | " + cajasString + (cajasString.equals("1") ? " caja" : " cajas");
                    } else {
                        cajasString = "";
                    }
                }
                String cantidad = HelperApp.getTotalQuantity(context, products);
                cajasString += (cantidad.equals("0") ? "" : " | Cantidad " + HelperApp.formatQuantity(context,cantidad));
                text4 = HelperApp.getCurrency(context, cliente.getMoneda()).getSymbol() + monto + " | " + totalItems + (totalItems == 1 ? " Item" : " Items") + cajasString;
            } catch (Exception ex) {
                // an unreadable product list keeps the default amount text
            }
            state = remito.getEnable();
            status = "0";
            colorNormal = Color.RED;
            dateString = "11";
        } else if (items.get(position) instanceof RemisionesModel) {
            RemisionesModel remito = (RemisionesModel) items.get(position);
            String razon = clientNames.get(remito.getEmpresa());
            if (razon != null) {
                razon = razon.substring(0, razon.contains(" (") ? razon.indexOf(" (") : razon.length());
            } else {
                razon = "";
            }
            ClienteModel cliente = remito.getClienteModel();
            strActivity = "Remito Nuevo" + " | " + (remito.getNumero() == null || remito.getNumero().equals("") ? "(XXXX-XXXXXXXX)" : remito.getNumero());
            text = (cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador()) + " | " + cliente.getName();
            text3 = "Fecha: " + HelperApp.convertDate(remito.getDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy") + " | Hora: "
                    + HelperApp.convertDate(remito.getDate(), "yyyy-MM-dd HH:mm:ss", "HH:mm")
                    + " Empresa: " + razon;
            text4 = remito.getComprobante2Model().tipo + " | " + remito.getComprobante2Model().tiponom;
            state = remito.getEnable();
            status = "0";
            colorNormal = Color.RED;
            dateString = "12";
        }else if(items.get(position) instanceof PickingModel){
            PickingModel picking = (PickingModel) items.get(position);
            // Picking rows show the empresaInterna number as it is, without the clientNames
            // lookup, and the hour text without conversion.
            String empresaInterna = String.valueOf(picking.getEmpresaInterna());
            strActivity = "Picking Nuevo | " + (picking.getNumero() == null || picking.getNumero().equals("") ? "(XXXX-XXXXXXXX)" : picking.getNumero());
            text3 = "Fecha: " + HelperApp.convertDate(picking.getFechaFinalizacion(), "yyyy-MM-dd", "dd/MM/yyyy") + " | Hora: "
                    + picking.getHoraFinalizacion() + " \nEmpresa: "+ empresaInterna;
            state = "3";
            status = "0";
            dateString = "14";
            text4 = "";
            colorNormal = Color.BLACK;
        }

        try {
            // The avatar shows the first two characters of the title on colorNormal, for example
            // "Pe" for "Pedido Nuevo | …".
            AvatarDrawable.AvatarDrawableBuilder builder = new AvatarDrawable.AvatarDrawableBuilder();
            // Text is black only when dateString is "5" (a TareasModel or an activity with
            // operacion 5) and white otherwise.
            builder.textColor = dateString.equals("5") ? Color.BLACK : Color.WHITE;
            builder.typeface = Typeface.DEFAULT;
            builder.fontSize = iconSize;
            builder.bold = true;
            AvatarDrawable drawable = builder.build(colorNormal, strActivity.substring(0, 2));
            holder.image.setImageDrawable(drawable);
        } catch (Exception ex) {
            // titles shorter than two characters keep the current image
        }

        holder.titleText.setText(strActivity);
        // The identifier and web-id views both receive the type code, not an identifier.
        holder.identifierText.setText(dateString);
        holder.webIdText.setText(dateString);
        if (text.equals("")) {
            holder.descriptionText.setVisibility(GONE);
        } else {
            holder.descriptionText.setVisibility(VISIBLE);
            holder.descriptionText.setText(text);
            // descriptionText is colored directly rather than through applyTextColor: it starts
            // black and bold, and the activity's textColor replaces black when set.
            holder.descriptionText.setTextColor(context.getResources().getColor(R.color.black));
            holder.descriptionText.setTypeface(Typeface.DEFAULT_BOLD);
            if(!textColor.equals("")){
                holder.descriptionText.setTextColor(Color.parseColor(textColor));
            }
        }
        holder.fechaText.setText(text3);
        // importeCardText first gets text4; the text5 block below then replaces it or hides it.
        // OptionButtonClick later reads this view's text.
        holder.importeCardText.setText(text4);

        holder.clienteText.setTypeface(null, Typeface.NORMAL);
        applyTextColor(holder.titleText);
        applyTextColor(holder.identifierText);
        applyTextColor(holder.webIdText);
        applyTextColor(holder.fechaText);
        applyTextColor(holder.clienteText);

        // Only TareasModel and EncuestaModel set text5. Its HTML is shown on a single line at size
        // 12.
        if (text5.equals("")) {
            holder.importeCardText.setVisibility(GONE);
        } else {
            holder.importeCardText.setVisibility(VISIBLE);
            holder.importeCardText.setText(Html.fromHtml(text5));
            holder.importeCardText.setTextSize(12);
            holder.importeCardText.setSingleLine(true);
            applyTextColor(holder.importeCardText);

        }

        CardView card = holder.itemView.findViewById(R.id.cardView);

          // States "0" and "2" share one background and "4" and "5" another. "1" uses the
          // activity's accentColor when one was given. Any other value leaves whatever background
          // the recycled card had.
          switch (state){
             case "0":{
                 card.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                 break;
             }
            case "1":{
                if(!accentColor.equals("")){
                    card.setCardBackgroundColor(Color.parseColor(accentColor));
                }else{
                    card.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                }
                break;
            }
            case "2":{
                card.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                break;
            }
            case "3":{
                card.setCardBackgroundColor(Color.parseColor("#FF8A80"));
                break;
            }
            case "4":{
                card.setCardBackgroundColor(Color.parseColor("#e3e1e1"));
                break;
            }
            case "5":{
                card.setCardBackgroundColor(Color.parseColor("#e3e1e1"));
                break;
            }
        }

        // Empty or "0" hides the button. "1", "2" and "3" each pick an icon. Any other value keeps
        // the button visible with the image from its last use.
        if(status.equals("") || status.equals("0")) {
            holder.autorizacionButton.setVisibility(GONE);
        }else {
            holder.autorizacionButton.setVisibility(VISIBLE);
            switch (status){
                case "1":{
                    holder.autorizacionButton.setImageDrawable(context.getDrawable(R.mipmap.ic_reloj_arena));
                    break;
                }
                case "2":{
                    holder.autorizacionButton.setImageDrawable(context.getDrawable(R.mipmap.ic_check_verde));
                    break;
                }
                case "3":{
                    holder.autorizacionButton.setImageDrawable(context.getDrawable(R.mipmap.ic_cruz_roja));
                    break;
                }
            }
            // A tap on the icon opens the item's detail through OptionButtonClick.
            holder.autorizacionButton.setOnClickListener(new OptionButtonClick(position, this, holder));
        }

        // In select mode the row does not get a long-press handler, but one attached in an earlier
        // bind stays on a recycled view.
        if (selectMode) {
            holder.optionsButton.setVisibility(GONE);
        } else {
            // A long press opens the same options as the options button.
            holder.itemView.setOnLongClickListener(new ItemLongClick(position, this, holder));
            if(items.get(position) instanceof ActividadApiModel){
                ActividadApiModel actividadApiModel = (ActividadApiModel) items.get(position);
                // These cases mirror showOptionsDialog: estado 4 or 5, and estado 1 with operacion
                // 14, would open no dialog, so the button is hidden.
                if(actividadApiModel.getEstado() == 4 || actividadApiModel.getEstado() == 5){
                    holder.optionsButton.setVisibility(GONE);
                }else if(actividadApiModel.getEstado() == 1 && actividadApiModel.getOperacion() == 14){
                    holder.optionsButton.setVisibility(GONE);
                }else{
                    holder.optionsButton.setVisibility(VISIBLE);
                }
            }else {
                holder.optionsButton.setVisibility(VISIBLE);
            }
            holder.optionsButton.setOnClickListener(new ItemClick(position, this, holder));
        }

        if (text4.equals("")) {
            holder.importeText.setVisibility(GONE);
        } else {
            holder.importeText.setText(text4);
            holder.importeText.setVisibility(VISIBLE);
            applyTextColor(holder.importeText);
        }

        // Cast on every bind, so a context that does not implement ItemSelectListener throws even
        // outside select mode.
        listener = (ItemSelectListener) context;
        if (selectMode) {
            // The tag holds the item, so the click reports the object last bound to this view
            // rather than a captured position.
            holder.itemView.setTag(items.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity activity = (Activity) holder.itemView.getContext();
                    listener.onItemSelected(view.getTag());
                }
            });
        }
    }

    @Override
    public @NonNull
    DetailCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These reset the scratch fields that onBindViewHolder reads, but only when a new holder
        // is created.
        state = "";
        status = "0";
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            systemService.getDefaultDisplay().getMetrics(metrics);
            // Uses 3% of the longer screen side: 2400x1080 gives 2400*3/100 = 72 pixels.
            iconSize = (metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels) * 3 / 100;
        } catch (Exception ex) {
            // If the display metrics cannot be read, a fixed size of 45 is used.
            iconSize = 45;
        }
        // Every item type uses the single layout_client layout, and viewType is ignored.
        View v = UiHelpers.inflateLayoutAttach(parent, R.layout.layout_client, parent, false);
        return new DetailCardHolder(v);
    }

    /**
     * Applies textColor when an activity set one, and otherwise restores the default color cached
     * for the view's id.
     */
    private void applyTextColor(android.widget.TextView view) {
        // The first call for an id records the view's current colors. That call must happen before
        // any custom color is set through this method, or the cached default would be the custom
        // color.
        if (!defaultTextColors.containsKey(view.getId())) {
            defaultTextColors.put(view.getId(), view.getTextColors());
        }
        if (!textColor.equals("")) {
            view.setTextColor(Color.parseColor(textColor));
        } else {
            view.setTextColor(defaultTextColors.get(view.getId()));
        }
    }

    @Override
    public int getItemCount() {
        // Counts every item, including those of types no branch renders.
        return items.size();
    }
}
