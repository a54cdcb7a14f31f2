/*
 * Lists the Mercado Pago locales of an account. Each row holds a nested list of QR records that is
 * loaded from the local SQLite table mpqr. Every bind creates a fresh QrAdapter and runs a query
 * filtered by the user's company code and the locale id. The user's permissions decide whether the
 * create-QR control is shown. The activity is shared with the nested adapter and is also used to
 * open the database.
 */
package adaptadores;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

import modelos.MPCuentaModel;
import modelos.MPLocalModel;
import modelos.MPQrModel;
import modelos.UsuarioModel;

public final class MercadoPagoLocalAdapter extends RecyclerView.Adapter<MercadoPagoLocalAdapter.LocalHolder> {

    public final AppCompatActivity activity;
    public final UsuarioModel usuario;
    public final MPCuentaModel cuenta;
    public final List<MPLocalModel> locales;

    /**
     * Caches the row views: the locale name, the nested QR list and its toggle, the create-QR
     * control and the associated-QRs label.
     */
    public static final class LocalHolder extends RecyclerView.ViewHolder {

        public final TextView nombre;
        public final RecyclerView recyclerQrs;
        public final TextView verQrs;
        public final TextView crearQr;
        public final TextView qrsAsociados;

        public LocalHolder(View itemView) {
            super(itemView);

            nombre = itemView.findViewById(R.id.tvNombreLocal);
            recyclerQrs = itemView.findViewById(R.id.recyclerView);
            verQrs = itemView.findViewById(R.id.tvVerQRs);
            crearQr = itemView.findViewById(R.id.tvCrearQr);
            qrsAsociados = itemView.findViewById(R.id.tvQrsAsociados);
        }
    }

    public MercadoPagoLocalAdapter(ArrayList<MPLocalModel> initialItems, MPCuentaModel cuenta, AppCompatActivity context, UsuarioModel usuarioModel) {
        this.locales = initialItems;
        this.usuario = usuarioModel;
        this.activity = context;
        this.cuenta = cuenta;
    }

    @NonNull @Override
    public LocalHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = UiHelpers.inflateLayoutAttach(viewGroup, R.layout.item_mercadopago_locales, viewGroup, false);
        return new LocalHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LocalHolder localHolder, int i) {
        MPLocalModel ml = locales.get(i);
        localHolder.nombre.setText(ml.getLocal());

        // The toggle listener gets the whole holder, so it can act on this row's nested list and
        // labels.
        localHolder.verQrs.setOnClickListener(new ToggleQrClickListener(localHolder));

        // Without the "mercado pago" permission the create control is hidden. Its click listener
        // is still attached below, but a view with GONE visibility receives no clicks.
        if(HelperApp.hasPermission("mercado pago", this.usuario)) {
            localHolder.crearQr.setVisibility(View.VISIBLE);
        }else{
            localHolder.crearQr.setVisibility(View.GONE);
        }

        localHolder.crearQr.setOnClickListener(new MercadoPagoQrClickListener(this, ml));

        // This empty list is handed to the nested adapter first and filled from the cursor
        // afterwards, which is why notifyDataSetChanged is called once reading ends.
        ArrayList<MPQrModel> qrs = new ArrayList<>();

        QrAdapter qrAdapter = new QrAdapter(qrs, activity, this.usuario,this.cuenta, ml);

        LinearLayoutManager llm = new LinearLayoutManager(localHolder.recyclerQrs.getContext());

        localHolder.recyclerQrs.setLayoutManager(llm);
        localHolder.recyclerQrs.setAdapter(qrAdapter);

        SQLiteOpenHelper adminDB = AppDatabase.getInstance(activity);
        SQLiteDatabase db = adminDB.getReadableDatabase();

        String codigoEmpresa = usuario.getPermisos().codigoempresa;

        String idlocal = ml.getId();

        // Both filters are bound as arguments rather than joined into the SQL text. The query runs
        // on every bind, so scrolling back to a row reloads its QRs.
        String sql = "SELECT * FROM mpqr WHERE empresa=? AND idlocal=?";

        String [] args = {codigoEmpresa, idlocal};

        Cursor c = db.rawQuery(sql, args);

        // Columns are read by index 0 to 6 into MPQrModel, so the order of the table's columns
        // must match the model constructor's parameter order. No matching rows leaves the nested
        // list empty.
        if (c != null && c.moveToFirst()) {
            do {
                qrs.add(new MPQrModel(c.getString(0), c.getString(1), c.getString(2),
                        c.getString(3), c.getString(4), c.getString(5), c.getString(6)));
            } while (c.moveToNext());
        }
        // The cursor is closed here once its rows are copied; the readable database itself stays
        // open.
        if (c != null) {
            c.close();
        }
        qrAdapter.notifyDataSetChanged();
    }

    @Override public int getItemCount() { return locales.size(); }
}
