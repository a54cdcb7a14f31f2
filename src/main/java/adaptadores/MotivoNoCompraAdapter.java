/*
 * Shows "no compra" records, meaning visits without a purchase, as standard cards. Each card has
 * an id title, the reason name, an optional seller line, a tinted icon, a date and time line and a
 * background chosen from the state code. The constructor requires the context to implement
 * MotivoHost and reads the module tint color once. When showUser is set, each bind looks up the
 * vendor's display name in the local database. Long-click and options listeners get this adapter,
 * the holder and the position.
 */
package adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.List;

import modelos.MotivoNoCompraModel;
import modelos.UsuarioModel;
import viewholders.AuthorizationCardHolder;

import org.json.JSONException;
import org.json.JSONObject;

public final class MotivoNoCompraAdapter extends BaseListAdapter<MotivoNoCompraModel, AuthorizationCardHolder> {

    public final Context context;
    /**
     * Hex tint for the icon. The empty default keeps the plain black tint, and any other value
     * must be accepted by Color.parseColor.
     */
    public String colorHex = "";
    public final AppDatabase dbHelper;
    public final boolean showUser;
    public final MotivoHost host;

    public MotivoNoCompraAdapter(List<MotivoNoCompraModel> list, Context context, String cliente, boolean showUser) {
        super(list);
        this.context = context;
        // The cast throws ClassCastException at construction if the context does not implement
        // MotivoHost.
        this.host = (MotivoHost) context;

        AppDatabase conf_client = AppDatabase.getInstance(context);
        conf_client.getClienteConfig(cliente);
        this.showUser = showUser;

        dbHelper = AppDatabase.getInstance(context);
        this.colorHex = HelperApp.getModuleColor(context, "consultar motivo no compra");
    }

    @NonNull
    @Override
    public AuthorizationCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = UiHelpers.inflateLayoutAttach(parent, R.layout.fragment_cardview_estandar2, parent, false);
        return new AuthorizationCardHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AuthorizationCardHolder holder, final int position) {
        holder.descriptionText.setVisibility(View.GONE);
        // A null id shows a placeholder so the title is never "null".
        String id = items.get(position).getId() != null ? items.get(position).getId() : "(XXXX-XXXXXXXX)";
        String prefix = "No Compra | ";
        String title = prefix + id;
        holder.titleText.setText(title);

        holder.numberText.setVisibility(View.GONE);
        holder.stateText.setVisibility(View.VISIBLE);
        holder.stateText.setText("Motivo: " + items.get(position).getMotivoNombre());

        // With showUser set, the seller line shows the user's identifier and a name that starts as
        // the user's mail.
        if (showUser) {
            UsuarioModel usuariomodel = items.get(position).usuariomodel;
            String vendor = usuariomodel.getMail();

            holder.sellerLayout.setVisibility(View.VISIBLE);

            String empresa = usuariomodel.getPermisos().codigoempresa;
            // The lookup passes the mail, the value 4 and the company code. When a row is found,
            // its first column is parsed as JSON and its "nombre" field replaces the mail. If no
            // row is found or the JSON is invalid, the mail stays as the displayed name.
            Cursor cursor5 = dbHelper.queryVendorOrTranspor(vendor, 4, empresa);

            if (cursor5 != null && cursor5.moveToFirst()) {
                try {
                    vendor = new JSONObject(cursor5.getString(0)).getString("nombre");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (cursor5 != null) {
                cursor5.close();
            }

            holder.sellerIdText.setText(usuariomodel.getIdentificador());
            holder.sellerNameText.setText(" | " + vendor);
        }

        // Unlike the title, the identifier uses the raw id, so a null id shows here as the text
        // "null".
        String identifier = items.get(position).getId() + "-" + items.get(position).getDate();

        holder.identifierText.setText(identifier);

        // The icon is first tinted black. When a module color exists, the SRC_IN color filter then
        // draws the icon in that color instead.
        Drawable indicadorBack = context.getResources().getDrawable(R.mipmap.ic_motivo_no_compra, null);
        indicadorBack.setTint(0xFF000000); //BLACK COLOR
        holder.image.setImageDrawable(indicadorBack);
        if(!colorHex.equals("")){
            holder.image.setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.SRC_IN);
        }

        // The date is expected as year-month-day, a space, then hours:minutes:seconds. It is shown
        // as day/month/year and hours:minutes. A value with no space or too few parts throws
        // ArrayIndexOutOfBoundsException.
        String datetime = items.get(position).getDate();
        String [] fecha_hora = datetime.split(" ");
        String [] datePart = fecha_hora[0].split("-");
        String date =  datePart[2]+"/"+datePart[1]+"/"+datePart[0];
        String [] timePart = fecha_hora[1].split(":");
        String time =  timePart[0]+":"+timePart[1];
        String fecha =  date;
        String hora =  time;
        String fechaHora = UiHelpers.concatFive("Fecha: ", fecha, " | Hora: ", hora, " hs");

        holder.dateText3.setText(fechaHora);

        CardView cview = holder.itemView.findViewById(R.id.cardView);

        // Estado "0" and "2" share one background, "1" and "3" each have their own, and other
        // codes leave the card color unchanged.
        switch (items.get(position).getEstado()) {
            case "0":
                cview.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                break;
            case "1":
                cview.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                break;
            case "2":
                cview.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                break;
            case "3":
                cview.setCardBackgroundColor(Color.parseColor("#FF8A80"));
                break;

            default:
                break;
        }

        // The long click and the options button each get a new listener on every bind, so they
        // always carry the current position.
        holder.itemView.setOnLongClickListener(new MotivoLongClickListener(this, holder, position));

        holder.optionsButton.setVisibility(View.VISIBLE);
        holder.optionsButton.setOnClickListener(new MotivoNoCompraClickListener(this, holder, position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Empty marker interface. It carries no methods and only constrains what the constructor
     * accepts as context.
     */
    public static interface MotivoHost {}
}
