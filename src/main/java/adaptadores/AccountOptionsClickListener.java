/*
 * Opens a popup menu anchored to the options button of the tapped account row and hands its item
 * clicks to an AccountMenuListener, built from the adapter's activity and user, the AppDatabase
 * instance and the account this listener was created for.
 */
package adaptadores;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;

import com.gartevik.glisergo.R;

import helper.AppDatabase;
import modelos.MPCuentaModel;
import modelos.UsuarioModel;

// Muestra el menu de opciones de la cuenta de MercadoPago seleccionada
public final class AccountOptionsClickListener implements View.OnClickListener {
    public final MpAccountAdapter adapter;
    public final MpAccountAdapter.AccountHolder holder;
    public final MPCuentaModel account;

    public AccountOptionsClickListener(MpAccountAdapter adapter, MpAccountAdapter.AccountHolder holder, MPCuentaModel account) {
        this.adapter = adapter;
        this.holder = holder;
        this.account = account;
    }

    @Override
    public final void onClick(View view) {
        ImageView optionsButton = this.holder.optionsButton;
        MpAccountAdapter adaptador = this.adapter;
        AppCompatActivity activity = adaptador.activity;
        UsuarioModel user = adaptador.user;
        PopupMenu popup = new PopupMenu(activity, optionsButton);
        popup.getMenuInflater().inflate(R.menu.menu_opciones_mercadopago, popup.getMenu());
        // The database is looked up on each click with the activity as context, rather than held
        // by the listener.
        AppDatabase db = AppDatabase.getInstance(activity);
        popup.setOnMenuItemClickListener(new AccountMenuListener(activity, db, this.account, user));
        popup.show();
    }
}
