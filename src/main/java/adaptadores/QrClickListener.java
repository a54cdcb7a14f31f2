/*
 * Opens the VerQrMercadoPago screen for one QR entry, passing the QR image URL and the user. The
 * heading detalle2 is an HTML-style string: the user's default company name in bold, a line break,
 * then the account description, local name and QR name separated by " | ". The detalle and
 * acces_token extras are sent empty.
 */
package adaptadores;

import android.content.Intent;
import android.view.View;

import com.gartevik.glisergo.VerQrMercadoPago;

import modelos.MPQrModel;

public final class QrClickListener implements View.OnClickListener {
    public final QrAdapter adapter;
    public final MPQrModel qrInfo;

    public QrClickListener(QrAdapter qrAdapter, MPQrModel qrModel) {
        this.adapter = qrAdapter;
        this.qrInfo = qrModel;
    }

    @Override
    public final void onClick(View view) {
        QrAdapter qrAdapter = this.adapter;
        String nombre = qrAdapter.usuario.getPermisos().empresanamedefault;
        String cuenta = qrAdapter.cuenta.getDescripcion();
        String local = qrAdapter.local.getLocal();
        // Example: company E, account C, local L and QR Q give "<b>E</b><br>C | L | Q".
        String detalle2 = "<b>" + nombre + "</b><br>" + cuenta + " | " + local + " | " + this.qrInfo.getName();
        Intent intent = new Intent(qrAdapter.activity, VerQrMercadoPago.class);
        intent.putExtra("urlImagen", this.qrInfo.getImg());
        intent.putExtra("detalle", "");
        intent.putExtra("detalle2", detalle2);
        intent.putExtra("acces_token", "");
        intent.putExtra("usuario", qrAdapter.usuario);
        qrAdapter.activity.startActivity(intent);
    }
}
