/*
 * RecyclerView adapter that renders receipts as standard cards. Each card shows a number title,
 * the amount with the currency symbol, a tinted icon, the date and time, a background color picked
 * from the enable code and, optionally, the seller. Seller names are looked up on each bind
 * through AppDatabase, whose cursor's first column holds JSON with a "nombre" field; the cursor is
 * closed after use. Long presses on a card and taps on its options button go to
 * ReciboLongClickListener and ReciboClickListener, which receive the adapter, holder and position.
 */
package adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

import modelos.Currency;
import modelos.ReciboModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

import viewholders.BaseCardHolder;

public final class RecibosAdapter extends RecyclerView.Adapter {
    public final ArrayList recibos;
    public final Context context;
    public final boolean mostrarFecha;
    public final boolean mostrarHora;
    public final boolean mostrarUsuario;
    public final AppDatabase dbHelper;
    /**
     * Module color for "consultar recibo"; when it equals "" the icon is not tinted.
     */
    public String colorFilter = "";
    public final Currency moneda;

    public RecibosAdapter(List<ReciboModel> recibosList, Context context,
                             boolean mostrarFecha, boolean mostrarHora, boolean mostrarUsuario) {
        this.recibos = new ArrayList<>(recibosList);
        this.context = context;
        this.mostrarFecha = mostrarFecha;
        this.mostrarHora = mostrarHora;
        this.mostrarUsuario = mostrarUsuario;
        this.dbHelper = AppDatabase.getInstance(context);
        this.colorFilter = HelperApp.getModuleColor(context, "consultar recibo");
        this.moneda = HelperApp.getCurrency(context);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int flagpos) {
        final int position = flagpos;
        BaseCardHolder viewHolder = (BaseCardHolder) holder;
        String nroRecibo = ((ReciboModel) this.recibos.get(position)).nroRecibo;
        // A null receipt number shows the placeholder "(XXXX-XXXXXXXX)" in the title.
        String titulo = "RECIBO | ".concat(nroRecibo == null ? "(XXXX-XXXXXXXX)" : nroRecibo);
        viewHolder.titleText.setText(titulo);
        StringBuilder importeBuilder = new StringBuilder("Importe: ").append(this.moneda.getSymbol());
        String importe = StringViewUtils.appendRoundedAmount(this.context, ((ReciboModel) this.recibos.get(position)).imorteTotal, importeBuilder);
        viewHolder.numberText.setText(importe);
        Drawable drawable = ResourcesCompat.getDrawable(this.context.getResources(), R.mipmap.recibos, null);
        ImageView imageView = viewHolder.image;
        imageView.setImageDrawable(drawable);
        // The description line is hidden on every receipt card.
        viewHolder.descriptionText.setVisibility(View.GONE);
        if (!this.colorFilter.equals("")) {
            imageView.setColorFilter(Color.parseColor(this.colorFilter), PorterDuff.Mode.SRC_IN);
        }
        // fechaRecibo must be a date and a time separated by a space, the date in three '-' parts
        // and the time with at least hour and minute. For example, "a-b-c h:m:s" becomes "a/b/c"
        // and "h:m", and fewer parts throw ArrayIndexOutOfBoundsException.
        String[] horaFecha = ((ReciboModel) this.recibos.get(position)).fechaRecibo.split(" ");
        String[] fechaArray = horaFecha[0].split("-");
        String fecha = String.format("%s/%s/%s", new Object[]{fechaArray[0], fechaArray[1], fechaArray[2]});
        String[] horaMinutos = horaFecha[1].split(":");
        String time = String.format("%s:%s", new Object[]{horaMinutos[0], horaMinutos[1]});
        String fechaHora = "Fecha: " + fecha + " | Hora: " + time;
        viewHolder.dateText.setText(fechaHora);
        CardView cardView = (CardView) viewHolder.itemView.findViewById(R.id.cardView);
        String flags = ((ReciboModel) this.recibos.get(position)).getEnable();
        // Codes "0" and "2" share #FFFF8D, "1" uses #CCFF90 and "3" uses #FF8A80; other codes keep
        // the card's current color, and a null code throws.
        switch (flags) {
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
            default:
                break;
        }
        // A new listener is made on each bind so it carries the position being bound.
        viewHolder.itemView.setOnLongClickListener(new ReciboLongClickListener(this, viewHolder, position));
        if (this.mostrarUsuario) {
            UsuarioModel usuarioModel = ((ReciboModel) this.recibos.get(position)).usuario;
            // nombre starts as the user id and is kept as the shown name unless the lookup below
            // finds a JSON name.
            String nombre = usuarioModel.getIdUsuario();
            viewHolder.sellerLayout.setVisibility(View.VISIBLE);
            String vendedor = this.dbHelper.formatCodigo(this.context, usuarioModel.getRol(), usuarioModel.getIdUsuario(), usuarioModel.getPermisos().codigoempresa);
            Cursor cursor = this.dbHelper.queryVendorOrTranspor(nombre, 4, usuarioModel.getPermisos().codigoempresa);
            if (!(cursor == null || !cursor.moveToFirst())) {
                try {
                    // If the JSON cannot be parsed, the error is printed and the id stays as the
                    // name.
                    nombre = new JSONObject(cursor.getString(0)).getString("nombre");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Closed whether or not a row was found, since an empty cursor is still open.
            if (cursor != null) {
                cursor.close();
            }
            viewHolder.sellerIdText.setText(vendedor);
            viewHolder.sellerNameText.setText(" | " + nombre);
        }
        View optionsButton = viewHolder.optionsButton;
        // The options button is made visible on every bind.
        optionsButton.setVisibility(View.VISIBLE);
        optionsButton.setOnClickListener(new ReciboClickListener(this, viewHolder, position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseCardHolder(UiHelpers.inflateLayoutAttach(parent, R.layout.fragment_cardview_estandar, parent, false));
    }

    @Override
    public final int getItemCount() {
        return this.recibos.size();
    }

    /**
     * Returning the position makes each row its own view type, so a holder is only reused for the
     * same position.
     */
    @Override
    public final int getItemViewType(int position) {
        return position;
    }
}
