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
    public final Object pedido;

    /**
     * Parameter order differs from ReciboPaymentListener's constructor, so check call sites when
     * swapping one for the other.
     */
    public ConfirmPedidoListener(int code2, String str, String empresa2, ClienteModel clienteModel, boolean flag2, int opcion2, AppCompatActivity activity2, UsuarioModel usuarioModel, PedidoModel pedidoModel) {
        this.code = code2;
        this.json = str;
        this.empresa = empresa2;
        this.cliente = clienteModel;
        this.flag = flag2;
        this.opcion = opcion2;
        this.activity = activity2;
        this.usuario = usuarioModel;
        this.pedido = pedidoModel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        int code = this.code;
        String str = this.json;
        String str2 = this.empresa;
        ClienteModel clienteModel = this.cliente;
        boolean confirm = this.flag;
        int tipo = this.opcion;
        AppCompatActivity activity2 = this.activity;
        UsuarioModel usuarioModel = this.usuario;

        BaseActivity.abrirPantallaSegunOpcion(code, str, str2, false, clienteModel, confirm, tipo, activity2, usuarioModel, this.pedido);
    }
}
