/*
 * Shows orders as cards and opens an options dialog for each one. The constructor reads client
 * configuration flags and module accent colors, and fixes several display switches;
 * onBindViewHolder then fills each card from its PedidoModel with amount and item count,
 * traceability state, seller, date, a background color chosen by enable state and, in the
 * non-standard layout, an authorization button. Binding attaches click and long-click listeners
 * that carry the adapter, holder, position and traceability status, and showOptionsDialog turns
 * that status plus the order's enable state into the option list handed to the dialog.
 */
package adaptadores;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import dialogs.OrderOptionsDialog;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

import modelos.PedidoModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

public final class OrderListAdapter extends BaseListAdapter<PedidoModel, RecyclerView.ViewHolder> {

    /**
     * The context must implement OnContentClickListener because it is cast to it here; the flags
     * string read for trackingStatus later decides whether box counts appear on the cards.
     */
    public OrderListAdapter(List<PedidoModel> list, Context context, boolean canRemit, boolean hasRemisiones, String trackingStatus, boolean canGeolocate) {
        super(list);
        this.context = context;
        this.showSimpleMenu = false;
        this.listener = (OnContentClickListener) context;

        // Get client configuration flags
        AppDatabase database = AppDatabase.getInstance(context);
        this.featureFlags = database.getClienteConfig(trackingStatus);

        // Edit, delete, traceability permission, simple menu, layout choice and list name are
        // fixed here rather than taken from the parameters.
        this.canEdit = false;
        this.canDelete = false;
        this.canRemit = canRemit;
        this.hasRemisiones = hasRemisiones;
        this.canGeolocate = canGeolocate;
        this.hasTraceabilityPermission = false;
        this.isStandardLayout = true;
        this.database = AppDatabase.getInstance(context);
        this.listName = "";

        // Color is ALWAYS REASIGNED !!
        this.accentColor = HelperApp.getModuleColor(context, "consultar pedido");
        // A null or empty list skips this check, which looks only at the first order.
        if (list != null && list.size() > 0 && list.get(0).isIsacopio()) {
            this.accentColor = HelperApp.getModuleColor(context, "consultar pedido acopio");
        }
        this.accentColor = HelperApp.getModuleColor(context, "trazabilidad");
    }

    // Callback for clicks on the order content
    public interface OnContentClickListener {
        void onClickContent(View view);
    }

    public final Context context;
    public final boolean showSimpleMenu;
    public final OnContentClickListener listener;
    public final AppDatabase database;
    public final boolean isStandardLayout;
    public final boolean hasTraceabilityPermission;
    /**
     * Searched by substring for "opcion1" or "rwsdemo" when binding.
     */
    public final String featureFlags;
    public final boolean canGeolocate;
    public final String listName;
    public final boolean hasRemisiones;
    public final boolean canRemit;
    public final boolean canDelete;
    public final boolean canEdit;
    /**
     * Hex color string given to Color.parseColor when tinting the order icon; an empty value means
     * no accent tint.
     */
    public String accentColor = "";

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // isStandardLayout is true from the constructor, so fragment_cardview_estandar2 is
        // inflated.
        View view = UiHelpers.inflateLayoutAttach(parent, isStandardLayout ? R.layout.fragment_cardview_estandar2 : R.layout.fragment_cardview_estandar, parent, false);
        return new viewholders.AuthorizationCardHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        viewholders.AuthorizationCardHolder orderHolder = (viewholders.AuthorizationCardHolder) holder;

        String trackingStatus;
        int totalItems = 0;
        String itemPrice = "";
        String itemsPrefix = "Items: ";

        boolean isAcopio = items.get(position).isIsacopio();
        // A null product array throws here; the array length is the item count shown on the card.
        ProductMinModel[] orderItems = items.get(position).productMinModel;
        totalItems = orderItems.length;

        // Calculate boxes if feature flag is enabled
        if (featureFlags.contains("opcion1") || featureFlags.contains("rwsdemo")) {
            String cajas = HelperApp.getBoxesText(context, orderItems);
            // "0" boxes adds nothing; "1" picks the singular label " caja", any other count "
            // cajas", both placed after the count and the " | " separator.
            if (!cajas.equals("0")) {
                String cajasLabel = cajas.equals("1") ? " caja" : " cajas";
                itemPrice = UiHelpers.newBuilderConcat(" | ", cajas).append(cajasLabel).toString();
            }
        }

        View descriptionView = orderHolder.descriptionText;
        TextView numberTextView = orderHolder.numberText;
        descriptionView.setVisibility(View.GONE);

        String orderType = isAcopio ? "PEDIDO ACOPIO" : "PEDIDO";
        // A missing order number shows the placeholder in the title.
        String orderNumber = items.get(position).nroPedido != null ? items.get(position).nroPedido : "(XXXX-XXXXXXXX)";
        String orderTitle = orderType + " | " + orderNumber;
        orderHolder.titleText.setText(orderTitle);

        // The try parses totalCost as a double and formats it with formatAmount; if that or the
        // currency lookup throws, the catch formats the raw text with formatNumber instead.
        // Collection orders show no amount, only the item count such as "Items: 3"; other orders
        // prefix currency symbol, amount and " | ".
        try {
            String orderInfo;
            if (isAcopio) {
                orderInfo = "";
            } else {
                // Currency symbol of the client
                String moneda = HelperApp.getCurrency(context, items.get(position).cliente.getMoneda()).getSymbol();
                orderInfo = moneda + HelperApp.formatAmount(context, Double.parseDouble(items.get(position).totalCost)) + " | ";
            }

            // One item gives "Item: 1"; any other count, zero included, uses "Items: ".
            String itemsText = totalItems == 1 ? "Item: " : itemsPrefix;
            numberTextView.setText(orderInfo + itemsText + totalItems + itemPrice);
        } catch (Exception e) {
            // Fallback formatting the raw total text
            String orderInfo = "";
            if (!isAcopio) {
                String moneda = HelperApp.getCurrency(context, items.get(position).cliente.getMoneda()).getSymbol();
                orderInfo = moneda + HelperApp.formatNumber(context, items.get(position).totalCost) + " | ";
            }
            String itemsText = totalItems == 1 ? "Item: " : itemsPrefix;
            numberTextView.setText(orderInfo + itemsText + totalItems + itemPrice);
        }

        // Traceability status
        trackingStatus = items.get(position).getTrazabilidad();
        TextView stateText = orderHolder.stateText;
        // The client line is shown only together with a non-empty status and is built as "Cliente:
        // ", then appendClient's text with the " | " separator, then the client's name.
        if (trackingStatus != null && !trackingStatus.equals("")) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText("Estado: " + trackingStatus.toUpperCase());

            TextView clientText = orderHolder.clientText;
            clientText.setVisibility(View.VISIBLE);
            StringBuilder clientInfo = new StringBuilder("Cliente: ");
            UiHelpers.appendClient(items.get(position).cliente, clientInfo, " | ");
            clientInfo.append(items.get(position).cliente.getName());
            clientText.setText(clientInfo.toString());
        } else {
            stateText.setVisibility(View.GONE);
        }

        // Price list display (non-standard layout)
        if (!isStandardLayout) {
            // The list row is shown only when the adapter's list name is non-null and differs from
            // the client's price list.
            String currentListName = listName;
            String clientListName = items.get(position).cliente.getListapre();
            if (currentListName != null && !currentListName.equals(clientListName)) {
                orderHolder.priceListLayout.setVisibility(View.VISIBLE);
                orderHolder.priceListText.setText(currentListName);
                orderHolder.priceListLabel.setText("Lista: ");
            }
        }

        // Seller display
        if (canGeolocate) {
            UsuarioModel usuario = items.get(position).usuario;
            String vendorInfo = usuario.getMail();
            orderHolder.sellerLayout.setVisibility(View.VISIBLE);

            // The seller's e-mail and company code select a vendor row with the argument 4; its
            // first column is parsed as JSON and its "nombre" replaces the e-mail, while no row or
            // unparsable JSON keeps the e-mail.
            String empresaCodigo = usuario.getPermisos().codigoempresa;
            Cursor cursor = database.queryVendorOrTranspor(vendorInfo, 4, empresaCodigo);

            String vendorName = vendorInfo;
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    JSONObject jsonObject = new JSONObject(cursor.getString(0));
                    vendorName = jsonObject.getString("nombre");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Closed whether or not a row was read, so each bind releases its cursor.
            if (cursor != null) {
                cursor.close();
            }

            orderHolder.sellerIdText.setText(usuario.getIdentificador());
            orderHolder.sellerNameText.setText(" | " + vendorName);
        }

        // Set order number and date
        String identifier = items.get(position).nroPedido + "-" + items.get(position).date;
        orderHolder.identifierText.setText(identifier);

        // Order icon
        Resources res = context.getResources();
        Drawable icon = res.getDrawable(R.mipmap.pedidos, null);
        ImageView productImage = orderHolder.image;
        productImage.setImageDrawable(icon);

        // The accent tint applies only to orders without a custom color; orders with one get the
        // gray tint further down instead.
        if (!accentColor.equals("") && items.get(position).getColor().equals("")) {
            int colorDrawable = Color.parseColor(accentColor);
            productImage.setColorFilter(colorDrawable, PorterDuff.Mode.SRC_IN);
        }

        // Format date and time
        String[] dateTimeParts = items.get(position).date.split(" ");
        String[] dateParts = dateTimeParts[0].split("-");
        String formattedDate = dateParts[2] + "/" + dateParts[1] + "/" + dateParts[0];

        String[] timeParts = dateTimeParts[1].split(":");
        String formattedTime = timeParts[0] + ":" + timeParts[1];

        String dateTimeText = "Fecha: " + formattedDate + " | Hora: " + formattedTime;
        orderHolder.dateText3.setText(dateTimeText);

        // Set card background color based on state
        CardView cardView = holder.itemView.findViewById(R.id.cardView);

        // An enable value outside "0" to "3" sets no background here and leaves the card's current
        // color in place.
        if (items.get(position).getColor().equals("")) {
            // Color by enable state
            String enableState = items.get(position).getEnable();

            switch (enableState) {
                case "0":
                    // Yellow
                    cardView.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                    break;
                case "1":
                    // Green
                    cardView.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                    break;
                case "2":
                    // Yellow
                    cardView.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                    break;
                case "3":
                    // Red
                    cardView.setCardBackgroundColor(Color.parseColor("#FF8A80"));
                    break;
            }
        } else {
            // Custom color from order data
            cardView.setCardBackgroundColor(Color.parseColor(items.get(position).getColor()));
            productImage.setColorFilter(context.getResources().getColor(R.color.gris), PorterDuff.Mode.SRC_IN);
        }

        // Order authorization button (non-standard layout)
        if (!isStandardLayout) {
            ImageButton buttonView = orderHolder.authButton;
            String authState = items.get(position).getEstadoautoriza();

            // The button appears for any non-empty state other than "0"; states "1", "2" and "3"
            // map through drawableRes to hourglass, green check and red cross, and any other value
            // keeps the button's current image.
            if (!authState.equals("") && !authState.equals("0")) {
                buttonView.setVisibility(View.VISIBLE);
                int drawableRes = -1;

                switch (authState) {
                    case "1":
                        drawableRes = 0;
                        break;
                    case "2":
                        drawableRes = 1;
                        break;
                    case "3":
                        drawableRes = 2;
                        break;
                }

                switch (drawableRes) {
                    case 0:
                        buttonView.setImageDrawable(context.getDrawable(R.mipmap.ic_reloj_arena));
                        break;
                    case 1:
                        buttonView.setImageDrawable(context.getDrawable(R.mipmap.ic_check_verde));
                        break;
                    case 2:
                        buttonView.setImageDrawable(context.getDrawable(R.mipmap.ic_cruz_roja));
                        break;
                }

                // The listener receives the position and holder of this bind.
                buttonView.setOnClickListener(new OrderItemClickListener(this, position, orderHolder));
            } else {
                buttonView.setVisibility(View.GONE);
            }
        }

        // Long-click and options listeners capture the position and traceability status from this
        // bind.
        orderHolder.itemView.setOnLongClickListener(new LongClickListener(this, orderHolder, position, trackingStatus));

        // Simple menu mode
        if (showSimpleMenu) {
            // The content view is tagged with the whole order model before its click listener is
            // set.
            Object tag = items.get(position);
            View contentLayout = orderHolder.contentLayout;
            contentLayout.setTag(tag);
            contentLayout.setOnClickListener(new ContentClickListener3(this));
        }

        // Options button
        View optionsButton = orderHolder.optionsButton;
        optionsButton.setVisibility(View.VISIBLE);
        optionsButton.setOnClickListener(new RowClickListener(this, orderHolder, position, trackingStatus));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    // Shows the options dialog for an order
    public static void showOptionsDialog(OrderListAdapter adapter, viewholders.AuthorizationCardHolder holder, int position, String trackingStatus) {
        Activity activity = (Activity) holder.itemView.getContext();
        FragmentManager fragmentManager = activity.getFragmentManager();

        OrderOptionsDialog dialog = new OrderOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ispedido", true);
        bundle.putBoolean("trazabilidad", false);
        bundle.putBoolean("haspermisotrazabilidad", adapter.hasTraceabilityPermission);
        bundle.putString("id", adapter.items.get(position).id);
        bundle.putString("fecha", adapter.items.get(position).date);
        bundle.putParcelable("pedido", adapter.items.get(position));

        ArrayList<String> options = new ArrayList<>();
        boolean showSimpleMenu = adapter.showSimpleMenu;
        boolean hasRemisiones = adapter.hasRemisiones;

        // In simple-menu mode the list is "Detalle" plus "Detalle Remisiones" when the adapter has
        // remissions; enable state and status are not consulted.
        if (showSimpleMenu) {
            // Simple menu mode
            options.add("Detalle");
            if (hasRemisiones) {
                options.add("Detalle Remisiones");
            }
            String[] optionArray = options.toArray(new String[options.size()]);
            bundle.putStringArray("opciones", optionArray);
            dialog.setArguments(bundle);
            dialog.show(fragmentManager, "Sample Fragment");
        } else {
            // Full menu mode
            String enableState = adapter.items.get(position).getEnable();
            // typeIndex stays -1 for enable values outside "0" to "3"; no case below matches it,
            // so no dialog is shown.
            int typeIndex = -1;

            switch (enableState) {
                case "0":
                    typeIndex = 0;
                    break;
                case "1":
                    typeIndex = 1;
                    break;
                case "2":
                    typeIndex = 2;
                    break;
                case "3":
                    typeIndex = 3;
                    break;
            }

            boolean canRemit = adapter.canRemit;
            boolean canDelete = adapter.canDelete;
            boolean canEdit = adapter.canEdit;
            boolean canGeolocate = adapter.canGeolocate;

            // States "0" and "2" build the same lists, "1" has no Editar, Borrar or Remitir, and
            // "3" puts "Enviar" first. Example: state "0" with canEdit and canDelete false and an
            // empty status gives just Detalle.
            switch (typeIndex) {
                case 0:
                    options = StringViewUtils.singletonList("Detalle");
                    if (canEdit) {
                        options.add("Editar");
                    }
                    if (canDelete) {
                        options.add("Borrar");
                    }

                    // A non-empty status discards the list built above and starts the traceability
                    // list; with canGeolocate true, remitir "1", canRemit true and dataRemi "0" it
                    // becomes Detalle de Trazabilidad, Ver detalle del pedido, Geolocalizar
                    // Pedido, Notificar al Cliente, Remitir.
                    if (trackingStatus != null && !trackingStatus.equals("")) {
                        bundle.putBoolean("trazabilidad", true);
                        options = new ArrayList<>();
                        options.add("Detalle de Trazabilidad");
                        options.add("Ver detalle del pedido");

                        if (canGeolocate) {
                            options.add("Geolocalizar Pedido");
                        }
                        options.add("Notificar al Cliente");

                        // Remitir needs both the order flag "1" and the adapter's canRemit;
                        // Detalle Remisiones pairs dataRemi "1" with hasRemisiones in the same
                        // way.
                        if (adapter.items.get(position).getRemitir().equals("1") && canRemit) {
                            options.add("Remitir");
                        }
                        if (adapter.items.get(position).getDataRemi().equals("1") && hasRemisiones) {
                            options.add("Detalle Remisiones");
                        }
                        String[] optionArray = options.toArray(new String[options.size()]);
                        bundle.putStringArray("opciones", optionArray);
                    } else {
                        String[] optionArray = options.toArray(new String[options.size()]);
                        bundle.putStringArray("opciones", optionArray);
                    }

                    // Arguments are set before show so the dialog has them when it is created.
                    dialog.setArguments(bundle);
                    dialog.show(fragmentManager, "Sample Fragment");
                    break;

                case 1:
                    options = StringViewUtils.singletonList("Detalle");

                    // For state "1" the traceability list never includes Remitir.
                    if (trackingStatus != null && !trackingStatus.equals("")) {
                        bundle.putBoolean("trazabilidad", true);
                        options = new ArrayList<>();
                        options.add("Detalle de Trazabilidad");
                        options.add("Ver detalle del pedido");

                        if (canGeolocate) {
                            options.add("Geolocalizar Pedido");
                        }
                        options.add("Notificar al Cliente");

                        if (adapter.items.get(position).getDataRemi().equals("1") && hasRemisiones) {
                            options.add("Detalle Remisiones");
                        }
                        String[] optionArray = options.toArray(new String[options.size()]);
                        bundle.putStringArray("opciones", optionArray);
                    } else {
                        String[] optionArray = options.toArray(new String[options.size()]);
                        bundle.putStringArray("opciones", optionArray);
                    }

                    dialog.setArguments(bundle);
                    dialog.show(fragmentManager, "Sample Fragment");
                    break;

                case 2:
                    options = StringViewUtils.singletonList("Detalle");
                    if (canEdit) {
                        options.add("Editar");
                    }
                    if (canDelete) {
                        options.add("Borrar");
                    }

                    if (trackingStatus != null && !trackingStatus.equals("")) {
                        bundle.putBoolean("trazabilidad", true);
                        options = new ArrayList<>();
                        options.add("Detalle de Trazabilidad");
                        options.add("Ver detalle del pedido");

                        if (canGeolocate) {
                            options.add("Geolocalizar Pedido");
                        }
                        options.add("Notificar al Cliente");

                        if (adapter.items.get(position).getRemitir().equals("1") && canRemit) {
                            options.add("Remitir");
                        }
                        if (adapter.items.get(position).getDataRemi().equals("1") && hasRemisiones) {
                            options.add("Detalle Remisiones");
                        }
                        String[] optionArray = options.toArray(new String[options.size()]);
                        bundle.putStringArray("opciones", optionArray);
                    } else {
                        String[] optionArray = options.toArray(new String[options.size()]);
                        bundle.putStringArray("opciones", optionArray);
                    }

                    dialog.setArguments(bundle);
                    dialog.show(fragmentManager, "Sample Fragment");
                    break;

                case 3:
                    // A fresh list lets "Enviar" come before "Detalle"; with a non-empty status it
                    // is replaced like the other states, so Enviar is dropped.
                    options = new ArrayList<>();
                    options.add("Enviar");
                    options.add("Detalle");
                    if (canEdit) {
                        options.add("Editar");
                    }
                    if (canDelete) {
                        options.add("Borrar");
                    }

                    if (trackingStatus != null && !trackingStatus.equals("")) {
                        bundle.putBoolean("trazabilidad", true);
                        options = new ArrayList<>();
                        options.add("Detalle de Trazabilidad");
                        options.add("Ver detalle del pedido");

                        if (canGeolocate) {
                            options.add("Geolocalizar Pedido");
                        }
                        options.add("Notificar al Cliente");

                        if (adapter.items.get(position).getRemitir().equals("1") && canRemit) {
                            options.add("Remitir");
                        }
                        if (adapter.items.get(position).getDataRemi().equals("1") && hasRemisiones) {
                            options.add("Detalle Remisiones");
                        }
                        String[] optionArray = options.toArray(new String[options.size()]);
                        bundle.putStringArray("opciones", optionArray);
                    } else {
                        String[] optionArray = options.toArray(new String[options.size()]);
                        bundle.putStringArray("opciones", optionArray);
                    }

                    dialog.setArguments(bundle);
                    dialog.show(fragmentManager, "Sample Fragment");
                    break;
            }
        }
    }
}
