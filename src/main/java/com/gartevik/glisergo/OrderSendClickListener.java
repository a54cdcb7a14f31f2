/*
 * Dialog confirm handler on MisActividades that reopens a saved order (PedidoModel) or budget
 * (PresupuestoModel) for sending or editing. It first calls AppDatabase.deletePending with the
 * stored user fields and switches company when companyCode differs from the current one. It then
 * copies any saved promotions into CommonUtils.sharedValue and stores a report row holding the
 * model as JSON. Finally it starts Promociones or a wizard page and finishes MisActividades.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.Gson;

import config.CommonUtils;

import helper.AppDatabase;
import helper.HelperApp;

import java.lang.reflect.Type;

import modelos.GenericModel;
import modelos.PedidoModel;
import modelos.PresupuestoModel;

public final class OrderSendClickListener implements DialogInterface.OnClickListener {

    public final MisActividades activity;
    public final String userName;
    public final String userKey;
    public final String serverUrl;
    public final String companyCode;
    /**
     * onClick treats any model that is not a PedidoModel as a PresupuestoModel, so the model must
     * be one of these two types.
     */
    public final Object model;

    public OrderSendClickListener(MisActividades activity, String userName, String userKey, String serverUrl, String companyCode, GenericModel model) {
        this.activity = activity;
        this.userName = userName;
        this.userKey = userKey;
        this.serverUrl = serverUrl;
        this.companyCode = companyCode;
        this.model = model;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MisActividades context = activity;
        int tipo;
        Intent intent;
        GenericModel c;
        AppDatabase.getInstance(context.getBaseContext()).deletePending(userName, "", userKey, serverUrl, true);
        String empresaSeleccionada = String.valueOf(companyCode);
        if (!empresaSeleccionada.equals(context.usuario.getPermisos().codigoempresa)) {
            int indiceEmpresa = context.indexOfEmpresa(companyCode);
            // 999 means the company was not found
            if (indiceEmpresa != 999) {
                context.onEmpresaSeleccionada(indiceEmpresa);
            }
        }
        // Promociones is the default target, and the searchQuery and sortOrder set from here on
        // are the values later written by insertReporte.
        intent = new Intent(context, Promociones.class);
        context.searchQuery = ".promociones";
        if (model instanceof PedidoModel) {
            tipo = 0;
            intent.putExtra("tipo", tipo);
            context.getApplicationContext();
            new Gson().toJson(model);
            ((PedidoModel) model).cliente.getIdentificador().equals("");
            c = ((PedidoModel) model).cliente;
            String tipoReporte = "";
            // sortOrder holds the report type: "isacopio" or "pedido" for orders, and
            // "presupuesto" for budgets.
            if (((PedidoModel) model).isIsacopio()) {
                tipoReporte = "isacopio";
            } else {
                tipoReporte = "pedido";
            }
            context.sortOrder = tipoReporte;
            String promociones = ((PedidoModel) model).getPromociones();
            // An empty promotions string skips parsing and leaves CommonUtils.sharedValue
            // unchanged.
            if (!promociones.equals("")) {
                Type productList = new MisActividadesProductListType(context).getType();
                CommonUtils.sharedValue = new Gson().fromJson(promociones, productList);
            }
        } else {
            tipo = 1;
            intent.putExtra("tipo", tipo);
            c = ((PresupuestoModel) model).cliente;
            context.sortOrder = "presupuesto";
            String promociones = ((PresupuestoModel) model).getPromociones();
            if (!promociones.equals("")) {
                // The token carries ArrayList<ProductModel>, so Gson builds ProductModel elements
                // instead of generic maps.
                Type productList = new BudgetProductListTypeToken(OrderSendClickListener.this).getType();
                CommonUtils.sharedValue = new Gson().fromJson(promociones, productList);
            }
        }
        // When getVisualizacion returns "2", a new intent for the model's wizard page replaces the
        // Promociones one, and the "tipo" extra put earlier does not carry over.
        String opcion = HelperApp.getVisualizacion(context, context.usuario.getPermisos().p_pedidos_visualizacion, context.getResources().getConfiguration());
        if (opcion.equals("2")) {
            if (model instanceof PedidoModel) {
                intent = new Intent(context, Wizard_order_2_pro_p1.class);
                context.searchQuery = ".wizard_order_2_pro_p1";
            } else {
                intent = new Intent(context, Wizard_presupuesto_2_pro_p1.class);
                context.searchQuery = ".wizard_presupuesto_2_pro_p1";
            }
        }
        Context applicationContext = context.getApplicationContext();
        // The report row uses the final searchQuery, so it names the wizard page whenever that
        // branch replaced the intent.
        AppDatabase.getInstance(applicationContext).insertReporte(context.sortOrder, new Gson().toJson(model), context.searchQuery, c.getIdentificador(), context.usuario.getIdUsuario(), context.usuario.getPermisos().codigoempresa);
        intent.putExtra("cliente", c);
        intent.putExtra("usuario", context.usuario);
        if (model instanceof PedidoModel) {
            // mode is "Enviar" when nroPedido is null, empty or the literal "(XXXX-XXXXXXXX)", and
            // "Editar" otherwise; for example, "0001-00000042" gives "Editar".
            intent.putExtra("mode", ((PedidoModel) model).nroPedido == null || ((PedidoModel) model).nroPedido.equals("") || ((PedidoModel) model).nroPedido.equals("(XXXX-XXXXXXXX)") ? "Enviar" : "Editar");
            intent.putExtra("isacopio", ((PedidoModel) model).isIsacopio() );
            intent.putExtra("idInterno", ((PedidoModel) model).idinterno );
        } else {
            // Budgets always send isacopio as false and apply the same mode rule to
            // nroPresupuesto.
            intent.putExtra("isacopio", false);
            intent.putExtra("mode", ((PresupuestoModel) model).nroPresupuesto == null || ((PresupuestoModel) model).nroPresupuesto.equals("") || ((PresupuestoModel) model).nroPresupuesto.equals("(XXXX-XXXXXXXX)") ? "Enviar" : "Editar");
            intent.putExtra("idInterno", ((PresupuestoModel) model).idinterno );
        }
        context.startActivity(intent);
        // MisActividades finishes right after the launch, so back navigation from the new screen
        // does not return to it.
        context.finish();
    }
}
