/*
 * Dialog button handler that opens the CuentasMercadoPago screen from a cobro section fragment,
 * passing under the "usuario" extra the value the fragment's usuario field holds at click time.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;

public final class MercadoPagoClickListener implements DialogInterface.OnClickListener {
    public MercadoPagoClickListener(CobroPagerAdapter.CobroSectionFragment fragment) {
        this.fragment = fragment;
    }

    public final CobroPagerAdapter.CobroSectionFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent cuentasweb = new Intent(fragment.getContext(), CuentasMercadoPago.class);
        cuentasweb.putExtra("usuario", fragment.usuario);
        fragment.startActivity(cuentasweb);
    }
}
