/*
 * Handles the popup menu for one Mercado Pago account row, using the user and account passed to
 * the constructor. Both the edit and the delete choices first check connectivity and show a toast
 * when offline. Edit opens CrearCuentaMercadoPago with the user and account as extras. Delete asks
 * for confirmation, shows a progress dialog and queues a Volley GET request to the server's
 * token-removal endpoint. The response and error listeners both receive that progress dialog; the
 * success listener also receives the account and database helper.
 */
package adaptadores;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.StringRequest;
import com.gartevik.glisergo.CrearCuentaMercadoPago;
import com.gartevik.glisergo.R;

import dialogs.ProgressWaitDialog;
import helper.AccountDeleteErrorListener;
import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;
import helper.MpAccountDeleteListener;

import modelos.MPCuentaModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final AppDatabase dbHelper;
    public final MPCuentaModel account;
    public final AppCompatActivity activity;
    public final UsuarioModel user;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Menu ids other than edit and delete fall through with no action, but the click is still
        // reported as consumed.
        int switchCase = item.getItemId();
        Context context = this.activity;
        if (switchCase != R.id.action_editar) {
            if (switchCase == R.id.action_eliminar) {
                if (!HelperApp.isOnline(context, true)) {
                    Toast.makeText(context, "Necesitas estar On-Line para realizar esta operación", Toast.LENGTH_SHORT).show();
                } else {
                    // Nothing is sent until the user presses the positive button; the negative
                    // button's empty handler only lets the dialog close.
                    AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("Se eliminará la cuenta de mercado pago").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AppDatabase appDatabase = AccountMenuListener.this.dbHelper;
                            MPCuentaModel myItem = AccountMenuListener.this.account;
                            appDatabase.getClass();
                            ProgressWaitDialog mProgressDialog = new ProgressWaitDialog(AccountMenuListener.this.activity, "Eliminando la cuenta de Mercado Pago...", true);
                            mProgressDialog.show();
                            AppDatabase.getInstance(activity);
                            String token = HelperApp.getAuthorization(activity);
                            String ip = "";
                            try {
                                AppDatabase db2 = AppDatabase.getInstance(activity);
                                // The server base address is column index 3 of the first row of
                                // the "SERVER" master entry; if no row exists, ip stays empty and
                                // the URL begins with the path alone.
                                Cursor rs = db2.getAppMaster("SERVER");
                                if (rs != null && rs.getCount() > 0) {
                                    rs.moveToFirst();
                                    ip = rs.getString(3);
                                }
                                if (rs != null) {
                                    rs.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any failure while reading the master table replaces the base
                                // address with the literal "ocupado", so the request is still
                                // built and queued.
                                ip = "ocupado";
                            }
                            String mac = HelperApp.getMacAddress();
                            String idUsuario = user.getIdUsuario();
                            String codigoempresa = user.getPermisos().codigoempresa;
                            try {
                                JSONObject data = new JSONObject();
                                data.put("idusuario", idUsuario);
                                data.put("empresa", codigoempresa);
                                data.put("id", myItem.getId());
                                // The URL is the base address, the endpoint path and three query
                                // parameters; data is the JSON object's text, holding idusuario,
                                // empresa and the account id.
                                String url = String.format("%s%s?authorization=%s&mac=%s&data=%s", ip, "/apph/mercadopago/eliminartoken", token, mac, data);
                                StringRequest stringRequest = new StringRequest(
                                        url,
                                        new MpAccountDeleteListener(appDatabase, mProgressDialog, myItem, activity),
                                        new AccountDeleteErrorListener(mProgressDialog, activity)
                                );
                                AppController.getInstance().addToRequestQueue(stringRequest);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();
                }
            }
        } else if (!HelperApp.isOnline(context, true)) {
            Toast.makeText(context, "Necesitas estar On-Line para realizar esta operación", Toast.LENGTH_SHORT).show();
        } else {
            // The extras keys "usuario" and "mercado pago" are what the opened screen must read to
            // get the user and the account.
            Intent intent = new Intent(context, CrearCuentaMercadoPago.class);
            intent.putExtra("usuario", this.user);
            intent.putExtra("mercado pago", this.account);
            context.startActivity(intent);
        }
        // Every menu item is reported as handled, including unknown ids and offline attempts.
        return true;
    }

    public AccountMenuListener(AppCompatActivity activity, AppDatabase dbHelper, MPCuentaModel account, UsuarioModel user) {
        this.activity = activity;
        this.dbHelper = dbHelper;
        this.account = account;
        this.user = user;
    }
}
