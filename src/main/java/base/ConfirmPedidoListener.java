/*
 * Keeps the arguments captured when a confirmation dialog is built and, on click, passes them
 * unchanged to BaseActivity.abrirPantallaSegunOpcion. The only added argument is false in the
 * fourth position. ReciboPaymentListener passes true there, which is what tells these two ways of
 * calling it apart.
 */
package base;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.UsuarioModel;

public final class ConfirmPedidoListener implements DialogInterface.OnClickListener {
    public final int code;
    public final String json;
    public final String empresa;
    public final ClienteModel cliente;
    public final boolean flag;
    public final int opcion;
    public final AppCompatActivity activity;
    public final UsuarioModel usuario;
    /**
     * Typed as Object even though the constructor takes a PedidoModel. The reference is only
     * handed on.
     */
    public final Object pedido;

    public ConfirmPedidoListener(int code, String json, String empresa, ClienteModel clienteModel, boolean flag, int opcion, AppCompatActivity activity, UsuarioModel usuarioModel, PedidoModel pedidoModel) {
        this.code = code;
        this.json = json;
        this.empresa = empresa;
        this.cliente = clienteModel;
        this.flag = flag;
        this.opcion = opcion;
        this.activity = activity;
        this.usuario = usuarioModel;
        this.pedido = pedidoModel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        int code = this.code;
        String json = this.json;
        String empresa = this.empresa;
        ClienteModel clienteModel = this.cliente;
        boolean confirm = this.flag;
        int tipo = this.opcion;
        AppCompatActivity activity = this.activity;
        UsuarioModel usuarioModel = this.usuario;

        // The fixed false sits between empresa and the client, the same place where
        // ReciboPaymentListener passes true.
        BaseActivity.abrirPantallaSegunOpcion(code, json, empresa, false, clienteModel, confirm, tipo, activity, usuarioModel, this.pedido);
    }
}
