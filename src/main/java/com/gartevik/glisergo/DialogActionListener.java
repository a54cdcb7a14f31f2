/*
 * Handles clicks for two unrelated dialogs, chosen by mode. Target, firstArg and secondArg are
 * cast to different types in each branch, so the constructor arguments must match the mode. Mode 0
 * serves a PedidoPreview: it deletes the order's pending record, saves the order as a draft,
 * reopens it in an order editor activity and closes the preview. Any other mode treats target as a
 * ServerConfigDialog and the two args as mail and password inputs. It checks them against the
 * locally stored users and either enables the limit input for an admin or shows an error alert.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import config.CommonUtils;

import dialogs.ServerConfigDialog;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.HashMap;

import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.UsuarioModel;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Picks the branch in onClick: 0 runs the order-preview flow, and any other value runs the
     * server-config credential check.
     */
    public final int mode;
    public final Object target;
    public final Object firstArg;
    public final Object secondArg;

    public DialogActionListener(int mode, Object target, Object firstArg, Object secondArg) {
        this.mode = mode;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                PedidoPreview pedidoPreview = (PedidoPreview) this.target;
                String pendingId = (String) this.firstArg;
                String pendingState = (String) this.secondArg;
                // The record type key passed to deletePending is "PED", or "isacopio" when the
                // order carries the isacopio flag.
                AppDatabase inst = AppDatabase.getInstance(pedidoPreview.getBaseContext());
                String tipo = "PED";
                if (pedidoPreview.pedido.isIsacopio()) {
                    tipo = "isacopio";
                }
                inst.deletePending(pendingId, "", tipo, pendingState, true);
                // Promociones is the default editor, opened with tipo 0; it is swapped below for
                // Wizard_order_2_pro_p1 when the user's visualization setting resolves to "2".
                Intent intent = new Intent(pedidoPreview, Promociones.class);
                intent.putExtra("tipo", 0);
                PedidoModel pedidoModel = pedidoPreview.pedido;
                ClienteModel clienteModel = pedidoModel.cliente;
                String promotionsJson = pedidoModel.getPromociones();
                // An empty promotions string leaves CommonUtils.sharedValue as it was; a non-empty
                // one is parsed as a JSON list of ProductMinModel.
                if (!promotionsJson.equals("")) {
                    CommonUtils.sharedValue = new Gson().fromJson(promotionsJson, new com.google.gson.reflect.TypeToken<ArrayList<modelos.ProductMinModel>>() {}.getType());
                }
                pedidoPreview.getApplicationContext();
                String pedidoJson = new Gson().toJson(pedidoPreview.pedido);
                // Falls back to the web id when the identifier is an empty string; for example,
                // identifier "" with idweb "77" yields "77".
                String clientId = clienteModel.getIdentificador().equals("") ? clienteModel.getIdweb() : clienteModel.getIdentificador();
                String codigoempresa = pedidoPreview.usuario.getPermisos().codigoempresa;
                // The draft kind follows the same isacopio flag as the delete above: "pedido" or
                // "isacopio".
                new HelperApp<>(pedidoPreview).saveDraft(!pedidoPreview.pedido.isIsacopio() ? "pedido" : "isacopio", pedidoPreview.pedido, ".wizard_order_2_pro", clientId, pedidoPreview.usuario.getIdentificador(), codigoempresa);
                if ("2".equals(HelperApp.getVisualizacion(pedidoPreview, pedidoPreview.usuario.getPermisos().p_pedidos_visualizacion, pedidoPreview.getResources().getConfiguration()))) {
                    intent = new Intent(pedidoPreview, Wizard_order_2_pro_p1.class);
                }
                intent.putExtra("cliente", clienteModel);
                intent.putExtra("usuario", pedidoPreview.usuario);
                String nroPedido = pedidoPreview.pedido.nroPedido;
                // An order with a null or empty number opens in "Enviar" mode, and any numbered
                // order opens in "Editar".
                intent.putExtra("mode", (nroPedido == null || nroPedido.equals("")) ? "Enviar" : "Editar");
                pedidoPreview.startActivity(intent);
                // Finishing after startActivity takes the preview off the back stack, so going
                // back from the editor skips it.
                pedidoPreview.finish();
                return;
            default:
                ServerConfigDialog serverConfigDialog = (ServerConfigDialog) this.target;
                EditText mailInput = (EditText) this.firstArg;
                EditText passwordInput = (EditText) this.secondArg;
                Context context = serverConfigDialog.context;
                String mail = mailInput.getText().toString();
                String password = passwordInput.getText().toString();
                AppDatabase instance = AppDatabase.getInstance(context);
                // Authentication here reads only the local "usuarios" table.
                ArrayList<UsuarioModel> listFromCursor = UsuarioModel.listFromCursor(instance.getTableRows("usuarios"), 1);
                UsuarioModel authenticatedUser = null;
                UsuarioModel wrongPasswordUser = null;
                // The first user whose mail and password both match is kept, and the loop stops. A
                // mail match with a wrong password is stored in wrongPasswordUser, and a later one
                // overwrites it. An empty mail never matches.
                for (int i2 = 0; i2 < listFromCursor.size(); i2++) {
                    if (!mail.isEmpty() && listFromCursor.get(i2).getMail().equals(mail)) {
                        if (listFromCursor.get(i2).getPassword().equals(password)) {
                            authenticatedUser = listFromCursor.get(i2);
                            break;
                        }
                        wrongPasswordUser = listFromCursor.get(i2);
                    }
                }
                // Key 0 holds the authenticated user and key 1 the wrong-password user; only key 0
                // is read below.
                HashMap hashMap = new HashMap<>();
                hashMap.put(0, authenticatedUser);
                hashMap.put(1, wrongPasswordUser);
                // The role check ignores case, so "Admin" or "ADMIN" also unlocks the limit field.
                if (hashMap.get(0) != null && ((UsuarioModel) hashMap.get(0)).getRol().toLowerCase().equals("admin")) {
                    serverConfigDialog.limitInput.setEnabled(true);
                    return;
                }
                // Every other outcome gets this same alert and leaves the limit input unchanged:
                // no match, a wrong password, or a matched non-admin.
                AlertDialog.Builder builder = new AlertDialog.Builder(serverConfigDialog.context);
                builder.setIcon(R.mipmap.ic_warning_black_24dp);
                builder.setTitle("Error de autenticación");
                builder.setMessage("Su usuario no está habilitado para cambiar esta configuración");
                builder.setPositiveButton("De acuerdo", new adaptadores.DialogActionListener(10));
                Dialog dialog = builder.create();
                dialog.show();
                TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                Typeface.createFromAsset(serverConfigDialog.context.getAssets(), "fonts/coolvetica_rg.ttf");
                textView.setTypeface(Typeface.DEFAULT);
                return;
        }
    }
}
