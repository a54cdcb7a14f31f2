/*
 * Binds each Comprobante2Model to a standard card showing form and number, client, company, state,
 * amount and item count, optional seller, internal company name, identifier, icon and date. The
 * context passed in doubles as the listener, so it must implement ComprobanteListener. Each bind
 * queries the local SQLite database for the internal company name. It also tags the card and its
 * options button with the model, so the listener objects built with only this adapter can reach
 * the bound item from the clicked view.
 */
package adaptadores;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import modelos.Comprobante2Model;
import modelos.ProductMinModel;

import viewholders.AuthorizationCardHolder;

@SuppressWarnings("ALL")
public final class ComprobanteAdapter extends BaseListAdapter<Comprobante2Model, RecyclerView.ViewHolder> {

    public interface ComprobanteListener {
        void onComprobanteSelected(Comprobante2Model model);

        void onComprobanteAction(Comprobante2Model model);
    }

    public final Context context;
    public final ComprobanteListener listener;
    public final boolean showSeller;

    public String colorHex = "";

    public ComprobanteAdapter(List<Comprobante2Model> comprobantes, Context context, String tabla, boolean mostrarVendedor) {
        super(comprobantes);

        this.context = context;
        // Casting here means a context that does not implement ComprobanteListener fails with
        // ClassCastException at construction, not on the first click.
        this.listener = (ComprobanteListener) context;

        AppDatabase db = AppDatabase.getInstance(context);
        db.getClienteConfig(tabla);
        // Decided once for the whole list; binding fills the seller row only when it is true.
        showSeller = mostrarVendedor;

        AppDatabase.getInstance(context);
        // Colour looked up under the "cargar devoluciones" key; an empty string means the icon
        // keeps its black tint.
        colorHex = HelperApp.getModuleColor(context, "cargar devoluciones");
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AuthorizationCardHolder cardHolder = (AuthorizationCardHolder) holder;

        Context context = this.context;

        TextView subtitleTextView = cardHolder.numberText;

        cardHolder.descriptionText.setVisibility(View.GONE);
        ProductMinModel[] productos = new Gson().fromJson(items.get(position).jsonTodos, ProductMinModel[].class);

        String titulo = items.get(position).formulario + " | " + items.get(position).nro;
        // The client line ends with "<clienteid> | <clientenombre>"; what comes before it is the
        // builder that setTextReturnBuilder returns after putting the title on titleText.
        String client = UiHelpers.setTextReturnBuilder(cardHolder.titleText, titulo)
                .append(items.get(position).clienteid)
                .append(" | ")
                .append(items.get(position).clientenombre)
                .toString();

        cardHolder.clientText.setText(client);
        cardHolder.clientText.setVisibility(View.VISIBLE);

        String empresa = "Empresa: | " + items.get(position).empresanombre;

        cardHolder.companyText.setText(empresa);
        cardHolder.companyText.setVisibility(View.VISIBLE);

        String estadoNombre = items.get(position).estadonom;

        // An empty state name hides the row instead of showing a bare "Estado: " label.
        if (!estadoNombre.equals("")) {
            cardHolder.stateText.setVisibility(View.VISIBLE);
            cardHolder.stateText.setText("Estado: " + estadoNombre);
        } else {
            cardHolder.stateText.setVisibility(View.GONE);
        }

        try {
            // The item count is a double, so the label is singular only for exactly 1.0; any
            // exception while formatting hides the subtitle line.
            double itemss = items.get(position).items;

            subtitleTextView.setText(HelperApp.getCurrency(context, "1").getSymbol() + HelperApp.formatAmount(context, items.get(position).importe) + " | " +
                    (itemss == 1.0 ? "Item: " : "Items: ") + HelperApp.formatNumber(context, String.valueOf(itemss)));
        } catch (Exception e) {
            e.printStackTrace();
            subtitleTextView.setVisibility(View.GONE);
        }

        // When showSeller is false, the seller views are not touched here.
        if (showSeller) {
            cardHolder.sellerLayout.setVisibility(View.VISIBLE);

            cardHolder.sellerIdText.setText(items.get(position).vendedorid);
            cardHolder.sellerNameText.setText(" | " + items.get(position).vendedorname);
        }

        AppDatabase dbHelper = AppDatabase.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String empresaInterna = items.get(position).empresainterna;
        // Looks up the internal company's name by its id on every bind; with no matching row the
        // name stays empty, and the cursor is closed either way.
        Cursor cursorEmpresa = db.rawQuery("SELECT nombre FROM empresasinternas WHERE Id=?", new String[]{empresaInterna});
        String emintNombre = "";

        if (cursorEmpresa != null && cursorEmpresa.moveToFirst()) {
            emintNombre = cursorEmpresa.getString(0);
        }
        if (cursorEmpresa != null) {
            cursorEmpresa.close();
        }

        // The name is appended to whatever the seller name view already shows, so with a seller it
        // reads " | <vendedorname> | <nombre>".
        if (!emintNombre.equals("")) {
            cardHolder.sellerNameText.setText(cardHolder.sellerNameText.getText().toString() + " | " + emintNombre);
        }

        String values = items.get(position).id + "-" + items.get(position).fecha;
        // Identifier is "<id>-<fecha>", using the raw, unformatted date.
        cardHolder.identifierText.setText(values);

        Resources resources = context.getResources();
        Drawable drawable = resources.getDrawable(R.mipmap.ic_devoluciones_registrar, null);
        drawable.setTint(Color.BLACK);
        cardHolder.image.setImageDrawable(drawable);

        // A module colour replaces the black tint through SRC_IN; Color.parseColor throws
        // IllegalArgumentException if colorHex is not a valid colour string.
        if (!colorHex.equals("")) {
            cardHolder.image.setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.SRC_IN);
        }


        // Reorder the year-month-day part as day/month/year and keep hours:minutes
        String fecha = "";
        String hora = "";
        // A date part without exactly three '-' pieces is shown as stored, and a time part after
        // the space needs at least hours and minutes around a ':'.
        String[] con3 = items.get(position).fecha.split(" ");
        String[] con = con3[0].split("-");

        if (con.length == 3) {
            fecha = con[2] + "/" + con[1] + "/" + con[0];
        } else {
            fecha = con3[0];
        }

        if (con3.length == 2) {
            String[] parseadas = con3[1].split(":");
            hora = parseadas[0] + ":" + parseadas[1];
        }

        String hora2 = items.get(position).hora;

        // The separate hora field is only a fallback, used when fecha carried no time of its own.
        if (!hora2.equals("") && hora.equals(""))
            hora = hora2;

        // Gives "Fecha: dd/MM/yyyy | Hora: HH:mm hs", or only "Fecha: dd/MM/yyyy" when neither
        // source has a time.
        fecha = "Fecha: " + fecha + (!hora.equals("") ? " | Hora: " + hora + " hs" : "");

        cardHolder.dateText3.setText(fecha);

        CardView cardView = cardHolder.itemView.findViewById(R.id.cardView);
        cardHolder.itemView.setTag(position);

        // Tagging with the model ties the card to its comprobante for the click and long-click
        // listeners, which are created with only the adapter.
        cardHolder.itemView.setTag(items.get(position));
        cardHolder.itemView.setOnLongClickListener(new ComprobanteLongClickListener2(this));

        cardHolder.itemView.setOnClickListener(new ComprobanteClickListener(this));

        View optionsButton = cardHolder.optionsButton;
        // The options button gets the same model tag for its own listener.
        optionsButton.setTag(items.get(position));

        optionsButton.setVisibility(View.VISIBLE);
        optionsButton.setOnClickListener(new Comprobante2ClickListener(this));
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
