/*
 * Shows orders awaiting authorization as cards in a RecyclerView and builds the actions offered on
 * them. onCreateViewHolder sizes the avatar text from the screen. onBindViewHolder fills each card
 * from its AutorizacionConsultaModel, colors it by order state, shows an authorization icon and
 * attaches click listeners that receive this adapter, the holder and the position. Two static
 * helpers take the adapter explicitly: requestAuthorization fetches authorization data over Volley
 * behind a progress dialog, and showOptionsDialog opens the options dialog with a list filtered by
 * authorization state and user permissions. The status, authStatus and iconSize fields carry
 * values between these steps.
 */
package adaptadores;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import dialogs.OrderOptionsDialog;
import dialogs.ProgressWaitDialog;

import drawables.AvatarDrawable;

import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

import modelos.AutorizacionConsultaModel;
import modelos.PedidoModel;

import viewholders.DetailCardHolder;

public final class OrderAdapter extends BaseListAdapter {
    /**
     * Most recent request built by requestAuthorization; it is stored here before being queued.
     */
    public com.android.volley.toolbox.StringRequest request;
    public final Context context;
    /**
     * Order and authorization states of the most recently bound row; reset to "" and "0" whenever
     * a holder is created.
     */
    public String status;
    public String authStatus;
    /**
     * Avatar font size in pixels, computed in onCreateViewHolder and read by every bind.
     */
    public int iconSize;

    public final String userId;
    /**
     * These two flags gate the "Remitir" and "Detalle Remisiones" options in showOptionsDialog.
     */
    public final boolean canRemit;
    /**
     * When true, showOptionsDialog adds the state-specific authorization actions for orders owned
     * by a user other than userId; when false those actions are never added.
     */
    public final boolean restrictToOwner;
    public final boolean canViewRemissions;

    public OrderAdapter(final List items, final Context context, final String empresa,
                        final boolean restrictToOwner, final String userId, final boolean canRemit,
                        final boolean canViewRemissions) {
        super(items);
        this.context = context;
        AppDatabase.getInstance(context).getClienteConfig(empresa);
        this.restrictToOwner = restrictToOwner;
        this.userId = userId;
        this.canRemit = canRemit;
        this.canViewRemissions = canViewRemissions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        status = "";
        authStatus = "0";

        try {
            final DisplayMetrics dm = new DisplayMetrics();
            final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            int fixedWidth = dm.widthPixels;
            int fixedHeight = dm.heightPixels;

            // Uses the longer screen side so the size does not depend on orientation; for example,
            // 1080x2340 gives 2340*3/100 = 70 px.
            if (fixedWidth <= fixedHeight)
                fixedWidth = fixedHeight;

            iconSize = (fixedWidth *3)/100;
        } catch (final Exception x) {
            // Fallback when the display metrics cannot be read.
            iconSize = 45;
        }
        // Inflar el layout del item del RecyclerView
        final View view = UiHelpers.inflateLayoutAttach(parent, R.layout.layout_client, parent, false);
        return new DetailCardHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static void requestAuthorization(final OrderAdapter adapter, final Activity activity, final String token,
                                            final AutorizacionConsultaModel pedido, final DetailCardHolder holder,
                                            final boolean showClientData) {
        final Context context = adapter.context;

        final ProgressWaitDialog loading = new ProgressWaitDialog(context, context.getString(R.string.obteniendo_informacion), true);
        loading.setIndeterminate(true);

        // Funcionalidad que se realizará al presionar en el botón cancelar del Progress Loading
        loading.cancelCallback = new CancelCallback(adapter);
        loading.show(); // Mostar progress loading

        final String data = HelperApp.getAuthorization(context);

        String servidor;

        try {
            final AppDatabase instance = AppDatabase.getInstance(context);
            // The server base URL is column 3 of the first "SERVER" row in the local app-master
            // table.
            final Cursor microServer = instance.getAppMaster("SERVER");

            if (microServer != null && microServer.getCount() > 0) {
                microServer.moveToFirst();

                servidor = microServer.getString(3);
            } else {
                // With no row, the URL starts with the path alone.
                servidor = "";
            }
            if (microServer != null)
                microServer.close();
        } catch (final Exception ex) {
            ex.printStackTrace();
            // Any database error leaves this literal as the URL prefix.
            servidor = "ocupado";
        }

        // The query carries the authorization string, the device MAC, the token as idusuario, the
        // order's internal company and the order id.
        String url = String.format("%s%s?authorization=%s&mac=%s&idusuario=%s&empresa=%s&id=%s",
                servidor, "/apph/consultar/autorizaciones/json", data, HelperApp.getMacAddress(), token,
                      ""+pedido.getEmpresainterna(), pedido.getIdPedido());

        Log.e("endpoint", servidor + "/apph/consultar/autorizaciones/json");

        // The adapter is shared with the cancel callback and both listeners, and the request is
        // kept in adapter.request before it is queued.
        adapter.request = new com.android.volley.toolbox.StringRequest(url, new PedidoResponseListener(adapter, loading,
                                  pedido, showClientData, holder, activity), new VolleyErrorListener2(adapter, loading));

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(adapter.request);
    }

    public static void showOptionsDialog(final OrderAdapter adapter, final Activity activity,
                                         final PedidoModel pedido, final AutorizacionConsultaModel pedidoVenta) {
        final FragmentManager fm = activity.getFragmentManager();
        // Creo bundle y le paso el modelo del pedido
        final Bundle bundle = new Bundle();
        // The options dialog receives the PedidoModel, not the AutorizacionConsultaModel, plus the
        // ispedido flag and the option labels built below.
        bundle.putParcelable("pedido", pedido);
        bundle.putBoolean("ispedido", true);

        String visibility = pedido.getEstadoautoriza();
        boolean restrict = false;

        // Si el usuario de la autorización no es el mismo que el loggeado, entonces debo restringir
        if (adapter.restrictToOwner && !pedido.getUser().equals(adapter.userId))
            restrict = true;

        final ArrayList optionsList = new ArrayList();
        // Authorization actions depend on estadoautoriza: "1" offers authorize and reject, "2"
        // offers reject and approval detail, and "3" offers authorize and rejection detail. Other
        // values, or restrict being false, add none. For example, state "2" with restrict gives
        // Rechazar Pedido, Detalle Aprobación, Ver detalle del pedido and Notificar al Vendedor,
        // then any optional entries.
        if (visibility.equals("1") && restrict) {
            optionsList.add("Autorizar Pedido");
            optionsList.add("Rechazar Pedido");
        } else if (visibility.equals("2") && restrict) {
            optionsList.add("Rechazar Pedido");
            optionsList.add("Detalle Aprobación");
        } else if (visibility.equals("3") && restrict) {
            optionsList.add("Autorizar Pedido");
            optionsList.add("Detalle Rechazo");
        }

        // These two entries are added for every order.
        optionsList.add("Ver detalle del pedido");
        optionsList.add("Notificar al Vendedor");

        if (pedidoVenta.getEditar().equals("1"))
            optionsList.add("Editar");

        // Remitting and remission detail each need both the order's flag set to "1" and the
        // matching adapter permission.
        if (pedido.getRemitir().equals("1") && adapter.canRemit)
            optionsList.add("Remitir");

        if (pedido.getDataRemi().equals("1") && adapter.canViewRemissions)
            optionsList.add("Detalle Remisiones");


        // Labels are passed in insertion order, so the dialog gets them exactly as ordered above.
        final String[] opcionesDialog = (String[]) optionsList.toArray(new String[optionsList.size()]);
        bundle.putStringArray("opciones", opcionesDialog);

        final OrderOptionsDialog myDiag = new OrderOptionsDialog();
        myDiag.setArguments(bundle);

        myDiag.show(fm, "Sample Fragment");
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Context context = this.context;
        HelperApp.getCurrency(context, "1");
        final DetailCardHolder detailCardHolder = (DetailCardHolder) holder;
        detailCardHolder.listaPrecioLayout.setVisibility(View.GONE);
        detailCardHolder.condicionLayout.setVisibility(View.GONE);

        // Mostrar importe
        detailCardHolder.fechaImporteLayout.setVisibility(View.VISIBLE);
        // The amount is shown through importeCardText instead.
        detailCardHolder.importeText.setVisibility(View.GONE);

        final String titleText;
        String priceText;
        final String clientText;
        final String dateText;

        // Items must be AutorizacionConsultaModel instances; the list is raw, so a wrong element
        // fails at this cast.
        final AutorizacionConsultaModel pedido = (AutorizacionConsultaModel) items.get(position);

        // Client Information
        titleText = "PEDIDO | " + pedido.getNumero();
        // Client code and name are joined with " | ". The price below parses importe with
        // Double.parseDouble, so non-numeric text throws out of this bind. The date shows as
        // dd/MM/yy HH:mm followed by "hs".
        clientText = pedido.getCliente()+" | "+pedido.getClientenombre();
        // Set currency
        priceText = HelperApp.getCurrency(context, pedido.getMoneda()).getSymbol()+HelperApp.formatAmount(context, Double.parseDouble(pedido.getImporte()));
        // The day part and the time part both read the date as "yyyy-MM-dd HH:mm:ss".
        dateText = HelperApp.convertDate(pedido.getFecha(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yy")+" "+
                   HelperApp.convertDate(pedido.getFecha(), "yyyy-MM-dd HH:mm:ss", "HH:mm")+" hs";
        // Overwrites the shared fields, and the switches below read them, so on each bind they
        // reflect this row.
        status = pedido.getEstadoPedido();
        authStatus = pedido.getEstadoautoriza();

        // Avatar with the first two characters of the title
        final Typeface tf = Typeface.DEFAULT;
        try {
            final AvatarDrawable.AvatarDrawableBuilder builder = new AvatarDrawable.AvatarDrawableBuilder();
            builder.textColor = Color.WHITE;
            builder.typeface = tf;
            builder.fontSize = iconSize;
            builder.bold = true;
            // The title always starts with "PEDIDO", so the avatar text is "PE"; if building
            // fails, the image keeps its previous drawable.
            final AvatarDrawable drawable = builder.build(Color.BLACK, titleText.substring(0, 2));
            detailCardHolder.image.setImageDrawable(drawable);
        } catch (Exception ignored) {
        }

        detailCardHolder.titleText.setText(titleText);
        detailCardHolder.identifierText.setText("3");
        detailCardHolder.webIdText.setText("3");
        final TextView clienteText = detailCardHolder.descriptionText;
        clienteText.setText(clientText);
        clienteText.setTextColor(context.getResources().getColor(R.color.black));
        clienteText.setTypeface(Typeface.DEFAULT_BOLD);
        detailCardHolder.fechaText.setText(dateText);
        detailCardHolder.importeCardText.setText(priceText);
        detailCardHolder.clienteText.setTypeface(null, Typeface.NORMAL);

        // Pintar el cardview según el estado
        final CardView cardView = (CardView) detailCardHolder.itemView.findViewById(R.id.cardView);

        // States "0" and "2" share a color; any other value leaves the card's color unchanged, so
        // a recycled card keeps its previous one.
        switch (status) {
            case "0":
                cardView.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                break;
            case "1":
                cardView.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                break;
            case "2":
                cardView.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                break;
            case "3":
                cardView.setCardBackgroundColor(Color.parseColor("#FF8A80"));
                break;
        }

        // Pintar icono según el estado de la autorización
        if (authStatus.equals("") || authStatus.equals("0")) {
            // An empty or "0" authorization state hides the button, and no click listener is
            // attached.
            detailCardHolder.autorizacionButton.setVisibility(View.GONE);
        } else {
            // Cargo y le asigno la imagen deseada
            final ImageButton img = detailCardHolder.autorizacionButton;
            img.setVisibility(View.VISIBLE);

            // Values other than "1" to "3" keep whatever icon the recycled button already had.
            switch (authStatus) {
                case "1":
                    // Requiere autorizacion
                    img.setImageDrawable(context.getDrawable(R.mipmap.ic_reloj_arena));
                    break;
                case "2":
                    // Aprobado
                    img.setImageDrawable(context.getDrawable(R.mipmap.ic_check_verde));
                    break;
                case "3":
                    // Rechazado
                    img.setImageDrawable(context.getDrawable(R.mipmap.ic_cruz_roja));
                    break;
            }

            // Escucho por si presiona en la autorización
            detailCardHolder.autorizacionButton.setOnClickListener(new TareaActionClickListener(this, detailCardHolder, position));
        }

        // Al mantener presionado el item
        detailCardHolder.itemView.setOnLongClickListener(new TareaActionLongClickListener(this, detailCardHolder, position));

        // Options button
        final View btnEdit = detailCardHolder.optionsButton;
        btnEdit.setVisibility(View.VISIBLE);
        // Listeners are recreated on each bind so that they hold the current position and holder.
        btnEdit.setOnClickListener(new ComprobanteClickListener2(this, detailCardHolder, position));

        // Company name
        if (pedido.getEmpresanombre() != null) {
            // A null or empty company name hides the company row.
            if (pedido.getEmpresanombre().equals(""))
                detailCardHolder.empresaLayout.setVisibility(View.GONE);
            else {
                detailCardHolder.empresaLayout.setVisibility(View.VISIBLE);
                detailCardHolder.empresaText.setText(pedido.getEmpresanombre());
            }
        } else
            detailCardHolder.empresaLayout.setVisibility(View.GONE);
    }
}
