/*
 * Opens an options menu for one invoice card, anchored to the card's options image. When the
 * adapter's filterKey is "1", three invoice actions are made visible. The chosen item either hands
 * the comprobante to the adapter's sharePdf, along with the adapter's usuario, context and
 * cliente, or opens a detail view. That view is an external link when the comprobante has one, or
 * else the HtmlDetalle activity aimed at a server endpoint, with query parameters built from the
 * user and the comprobante.
 */
package adaptadores;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.gartevik.glisergo.HtmlDetalle;
import com.gartevik.glisergo.R;

import helper.HelperApp;

import modelos.ComprobanteModel;
import modelos.UsuarioModel;

import viewholders.InvoiceCardHolder;

public final class ComprobanteMenuListener implements View.OnClickListener {
    public final InvoiceCardHolder holder;
    public final ComprobanteModel comprobante;
    public final ComprobanteAdapter2 adapter;

    public ComprobanteMenuListener(ComprobanteAdapter2 adapter, InvoiceCardHolder invoiceCardHolder, ComprobanteModel comprobanteModel) {
        this.adapter = adapter;
        holder = invoiceCardHolder;
        comprobante = comprobanteModel;
    }

    @Override  // android.view.View.OnClickListener
    public final void onClick(View view) {
        ComprobanteAdapter2 comprobanteAdapter = adapter;
        // holder, comprobante and adapter are fixed at construction, so the menu always acts on
        // the card this listener was created for.
        PopupMenu popup = new PopupMenu(comprobanteAdapter.context, holder.optionsImage);

        popup.getMenuInflater().inflate(R.menu.menu_opciones_comprobantes, popup.getMenu());

        // Only a filterKey of exactly "1" shows these items; for any other key they keep the
        // visibility set in the menu resource.
        if(adapter.filterKey.equals("1")) {
            popup.getMenu().findItem(R.id.action_factura).setVisible(true);
            popup.getMenu().findItem(R.id.action_descargar_factura).setVisible(true);
            popup.getMenu().findItem(R.id.action_factura_todas).setVisible(true);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                // Item ids not listed below match no case and do nothing, yet the click is still
                // reported as handled.
                switch (item.getItemId()) {
                    // action_factura and action_descargar_factura make the same call except for
                    // the final flag, false here and true for the download; action_factura_todas
                    // passes "1" instead of "0" as the fourth argument.
                    case R.id.action_factura:
                        ComprobanteAdapter2 comprobanteAdapter = adapter;
                        comprobanteAdapter.sharePdf(comprobante, comprobanteAdapter.usuario, comprobanteAdapter.context, "0", comprobanteAdapter.cliente, false);
                        break;
                    case R.id.action_factura_todas:
                        ComprobanteAdapter2 comprobanteAdapter2 = adapter;
                        comprobanteAdapter2.sharePdf(comprobante, comprobanteAdapter2.usuario, comprobanteAdapter2.context, "1", comprobanteAdapter2.cliente, false);
                        break;
                    case R.id.action_descargar_factura:
                        ComprobanteAdapter2 comprobanteAdapter3 = adapter;
                        comprobanteAdapter3.sharePdf(comprobante, comprobanteAdapter3.usuario, comprobanteAdapter3.context, "0", comprobanteAdapter3.cliente, true);
                        break;
                    case R.id.action_detalle:
                        // An empty link means the detail is shown through HtmlDetalle; any other
                        // value is opened as a URI with the system's VIEW action.
                        if (comprobante.link.equals("")) {
                            ComprobanteModel comprobanteModel = comprobante;
                            ComprobanteAdapter2 comprobanteAdapter5 = adapter;
                            UsuarioModel usuario = comprobanteAdapter5.usuario;
                            Context context = comprobanteAdapter5.context;
                            // The query string carries, in this order, the authorization, device
                            // MAC, user id, company code, the comprobante number and its
                            // identificador, each inserted through %s as it stands.
                            String params = String.format("?authorization=%s&mac=%s&id=%s&empresa=%s&numero_comprobante=%s&id_rws=%s",
                                    HelperApp.getAuthorization(context),
                                    HelperApp.getMacAddress(),
                                    usuario.getIdUsuario(),
                                    usuario.getPermisos().codigoempresa,
                                    comprobanteModel.nro,comprobanteModel.getIdentificador()
                            );
                            // HtmlDetalle receives the endpoint, the query params, an output file
                            // name, a title and the user; id is passed as an empty string.
                            Intent intent = new Intent(context, HtmlDetalle.class);
                            intent.putExtra("id", "");
                            intent.putExtra("filename", "detalle_comprobante.pdf");
                            intent.putExtra("endpoint", "get/comprobante/detalle");
                            intent.putExtra("titulo", "Detalle comprobante");
                            intent.putExtra("params", params);
                            intent.putExtra("usuario", usuario);
                            context.startActivity(intent);
                        } else {
                            adapter.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(comprobante.link)));
                        }
                        break;
                }
                // Returning true tells PopupMenu that the click was consumed, for every item.
                return true;
            }
        });

        popup.show();
    }
}
