/*
 * Binds each DevolucionesModel to a standard card: return number, seller, amount with item count
 * and an optional box count, state, date, and a background colour chosen by state code. The
 * context must implement the empty DevolucionesListener interface. The client configuration read
 * at construction decides whether box counts appear. Seller names come from a database lookup
 * during each bind. The long-click and options listeners receive the holder and position directly
 * rather than a view tag.
 */
package adaptadores;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.List;

import modelos.DevolucionesModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

import viewholders.AuthorizationCardHolder;

@SuppressWarnings("ALL")
public final class DevolucionesAdapter extends BaseListAdapter<DevolucionesModel, RecyclerView.ViewHolder> {

    /**
     * Has no methods; the constructor cast only needs the context to implement it.
     */
    public interface DevolucionesListener {

    }

    public final AppDatabase dbHelper;

    public final Context context;
    public final DevolucionesListener listener;
    public final boolean showSeller;

    public String colorHex = "";
    /**
     * Read once at construction; binding checks it for the substrings "opcion1" or "rwsdemo" to
     * add a box count.
     */
    public final String configuration;

    public DevolucionesAdapter(List<DevolucionesModel> models, Context context, String config, boolean sellerCodeExists) {
        super(models);
        this.context = context;
        this.listener = (DevolucionesListener) context;

        configuration = AppDatabase.getInstance(context).getClienteConfig(config);
        showSeller = sellerCodeExists;

        dbHelper = AppDatabase.getInstance(context);
        colorHex = HelperApp.getModuleColor(context, "consultar devoluciones");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AuthorizationCardHolder cardHolder = (AuthorizationCardHolder) holder;
        TextView subtitleTextView = cardHolder.numberText;


        cardHolder.descriptionText.setVisibility(View.GONE);

        // A null number shows the placeholder "(XXXX-XXXXXXXX)" instead.
        String titulo = "Devolución | " + (items.get(position).getNumero() == null ? "(XXXX-XXXXXXXX)" : items.get(position).getNumero());

        cardHolder.titleText.setText(titulo);


        cardHolder.stateText.setVisibility(View.VISIBLE);
        UiHelpers.appendToView(
                new StringBuilder("Comp.: ")
                        .append(items.get(position).getComprobante2Model().formulario)
                        .append(" | "),
                items.get(position).getComprobante2Model().nro,
                cardHolder.stateText
        );

        if (showSeller) {
            UsuarioModel usuarioModel = items.get(position).getUsuarioModel();
            // The user's mail is the seller name shown when the lookup finds no row or its JSON
            // has no "nombre".
            String sellerNameTitle = usuarioModel.getMail();

            cardHolder.sellerLayout.setVisibility(View.VISIBLE);

            // Queries by mail with the user's company code; the first column of the first row is
            // read as a JSON object.
            Cursor cursor = dbHelper.queryVendorOrTranspor(sellerNameTitle, 4,
                    usuarioModel.getPermisos().codigoempresa);



            if (cursor != null && cursor.moveToFirst()) {
                try {
                    sellerNameTitle = new JSONObject(cursor.getString(0)).getString("nombre");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            if (cursor != null) {
                cursor.close();
            }

            cardHolder.sellerIdText.setText(usuarioModel.getIdentificador());
            cardHolder.sellerNameText.setText(" | " + sellerNameTitle);
        }


        String texto2 = items.get(position).getId() + "-" + items.get(position).getDate();

        // Kept as a string so that a value which does not parse as a double can still be shown
        // through formatNumber below.
        String importe = "" + items.get(position).getComprobante2Model().importe;

        ProductMinModel[] productos = new Gson().fromJson(items.get(position).getComprobante2Model().json, ProductMinModel[].class);

        String texto3 = " ";

        // The item count is the number of products in the comprobante's JSON, not a stored count.
        int tamanioarray = productos.length;

        String texto4 = "";

        Context context = this.context;

        if (configuration.contains("opcion1") || configuration.contains("rwsdemo")) {
            texto4 = HelperApp.getBoxesText(context, productos);

            // getBoxesText returning "0" drops the suffix; "1" gives " | 1 caja", and "3" gives "
            // | 3 cajas".
            if (!texto4.equals("0")) {
                texto4 = " | " + texto4 + (texto4.equals("1") ? " caja" : " cajas");
            } else {
                texto4 = "";
            }
        }

        // For importe 1500.5 with two products the subtitle is the symbol + formatAmount(1500.5) +
        // " | Items: 2" plus any box suffix; if parsing or formatting throws, the raw string goes
        // through formatNumber instead.
        try {

            texto3 = HelperApp.getCurrency(context, "1").getSymbol() + HelperApp.formatAmount(context, Double.parseDouble(importe)) + " | "
                    + (tamanioarray == 1 ? "Item: " : "Items: ") +
                    tamanioarray + texto4;

        } catch (Exception e) {
            texto3 = HelperApp.getCurrency(context, "1").getSymbol() + HelperApp.formatNumber(context, importe) + " | "
                    + (tamanioarray == 1 ? "Item: " : "Items: ") +
                    tamanioarray + texto4;

        }

        subtitleTextView.setText(texto3);

        cardHolder.identifierText.setText(texto2);

        Resources resources = context.getResources();
        Drawable drawable = resources.getDrawable(R.mipmap.ic_devoluciones_registrar, null);
        drawable.setTint(Color.BLACK);
        cardHolder.image.setImageDrawable(drawable);

        if (!colorHex.equals("")) {
            cardHolder.image.setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.SRC_IN);
        }

        cardHolder.stateText.setVisibility(View.VISIBLE);
        cardHolder.stateText.setText("Estado: " + items.get(position).getEstadoNombre());

        String texto9 = "";
        // Requires a full "yyyy-MM-dd HH:mm" style date: without three '-' pieces and a ':' time
        // part, the indexing below throws ArrayIndexOutOfBoundsException.
        String[] con3 = items.get(position).getDate().split(" ");
        String[] con = con3[0].split("-");
        texto9 = con[2] + "/" + con[1] + "/" + con[0];
        String[] parseadas = con3[1].split(":");
        texto9 = UiHelpers.concatFive(
                "Fecha: ",
                texto9,
                " | Hora: ",
                parseadas[0] + ":" + parseadas[1],
                " hs");

        cardHolder.dateText3.setText(texto9);


        CardView cardView = cardHolder.itemView.findViewById(R.id.cardView);

        // States "0" and "2" share yellow, "1" is green and "3" is red; any other code leaves the
        // card background untouched.
        switch (items.get(position).getEstado()) {
            case "0":
                cardView.setCardBackgroundColor(Color.parseColor("#FFFF8D")); // amarillo
                break;
            case "1":
                cardView.setCardBackgroundColor(Color.parseColor("#CCFF90")); // verde
                break;

            case "2":
                cardView.setCardBackgroundColor(Color.parseColor("#FFFF8D")); // amarillo
                break;
            case "3":
                cardView.setCardBackgroundColor(Color.parseColor("#FF8A80")); // rojo
                break;
        }


        // Listeners capture the bind-time holder and position instead of reading a tag.
        cardHolder.itemView.setOnLongClickListener(new DevolucionLongClickListener(this, cardHolder, position));

        View optionsButton = cardHolder.optionsButton;
        optionsButton.setVisibility(View.VISIBLE);

        optionsButton.setOnClickListener(new DevolucionClickListener(this, cardHolder, position));
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista = UiHelpers.inflateLayoutAttach(parent, R.layout.fragment_cardview_estandar2, parent, false);
        return new AuthorizationCardHolder(vista);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
