/*
 * Opens the module information screen for one menu button and closes the notice dialog that held
 * the link. The query string carries the authorization token, the device MAC value and the
 * button's action. HtmlDetalle receives the endpoint, a PDF file name built from the title, and
 * the current user as extras.
 */
package adaptadores;

import android.content.Intent;
import android.view.View;

import com.gartevik.glisergo.HtmlDetalle;

import helper.HelperApp;

import modelos.BotonMenuPrincipalModel;

import androidx.appcompat.app.AlertDialog;

public final class MenuInfoClickListener implements View.OnClickListener {
    public final MenuAdapter adapter;
    public final BotonMenuPrincipalModel model;
    public final AlertDialog dialog;

    @Override
    public final void onClick(final View view) {
        final MenuAdapter adapter = this.adapter;
        final String token = HelperApp.getAuthorization(adapter.context);
        final String mac = HelperApp.getMacAddress();
        final BotonMenuPrincipalModel model = this.model;
        final StringBuilder sb = new StringBuilder();
        sb.append("?authorization="); sb.append(token);
        sb.append("&mac="); sb.append(mac);
        sb.append("&accion="); sb.append(model.getAcc());

        final Intent intent = new Intent(adapter.context, HtmlDetalle.class);
        intent.putExtra("id", "");
        // Example: a title Ventas gives Modulo_Ventas.pdf.
        intent.putExtra("filename", "Modulo_" + model.getTit() + ".pdf");
        intent.putExtra("endpoint", "get/info/modulo");
        intent.putExtra("titulo", "GlisegGo - Información");
        intent.putExtra("params", sb.toString());
        intent.putExtra("filtros", "");
        intent.putExtra("usuario", adapter.user);
        adapter.context.startActivity(intent);
        // Dismissing after startActivity closes the notice so it is not left behind the new
        // screen.
        this.dialog.dismiss();
    }

    public MenuInfoClickListener(final MenuAdapter adapter, final BotonMenuPrincipalModel model, final AlertDialog dialog) {
        this.adapter = adapter;
        this.model = model;
        this.dialog = dialog;
    }
}
