/*
 * Opens the Mercado Pago card payment screen from a collection section. It needs a connection,
 * then checks the database for any Mercado Pago account of the user. With an account, it
 * recomputes the total and passes the section's payment lists and receipt fields to
 * ClienteEreciboMediopagoMPTarjeta. Without one, it shows the no-account dialog when the user has
 * the "mercado pago" permission, and a toast otherwise.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import helper.AppDatabase;
import helper.HelperApp;

public final class MercadoPagoTarjetaClickListener implements View.OnClickListener {
  public final CobroPagerAdapter.CobroSectionFragment cobroHolder;

  public MercadoPagoTarjetaClickListener(CobroPagerAdapter.CobroSectionFragment cobroHolder) {
    this.cobroHolder = cobroHolder;
  }

  @Override
  public void onClick(View view) {
    CobroPagerAdapter.CobroSectionFragment seccion = cobroHolder;
    // When offline, nothing is read from the database and only the final toast appears.
    if (HelperApp.isOnline(seccion.getContext(), true)) {
      Cursor cuentasMercadoPago =
          AppDatabase.getInstance(seccion.getContext()).getMercadoPagoAccounts(seccion.usuario);
      // One row is enough, because moveToFirst returns true only when the cursor has at least one
      // row. A null cursor counts as having no account.
      boolean tieneCuentas = cuentasMercadoPago != null && cuentasMercadoPago.moveToFirst();
      // The cursor is closed right after the check, because only whether a row exists is used.
      if (cuentasMercadoPago != null) {
        cuentasMercadoPago.close();
      }
      if (tieneCuentas) {
        // The total is recomputed on every click, so recibo_total matches the current
        // comprobantes.
        seccion.totalACobrar = HelperApp.calculateTotal(seccion.comprobantes, false, true);
        Intent intent =
            new Intent(seccion.getContext(), ClienteEreciboMediopagoMPTarjeta.class);
        // Cheques, electronic cheques, withholdings, transfers and Mercado Pago entries come from
        // static CobroPagerAdapter fields, which every section shares. The other extras come from
        // this section.
        intent.putParcelableArrayListExtra("cheques", CobroPagerAdapter.cheques);
        intent.putParcelableArrayListExtra(
            "cheques electronicos", CobroPagerAdapter.chequesElectronicos);
        intent.putParcelableArrayListExtra("retenciones", CobroPagerAdapter.retenciones);
        intent.putParcelableArrayListExtra("transferencias", CobroPagerAdapter.transferencias);
        intent.putParcelableArrayListExtra("comprobantes", seccion.comprobantes);
        intent.putParcelableArrayListExtra("descuentos", seccion.descuentos);
        intent.putExtra("efectivo", seccion.efectivo);
        intent.putExtra("comentariointerno", seccion.comentarioInterno);
        intent.putExtra("observaciones", seccion.observaciones);
        intent.putExtra("mercadopago tarjeta", CobroPagerAdapter.mercadoPagoTarjetas);
        intent.putExtra("mercadopago qr", CobroPagerAdapter.mercadoPagoQrs);
        intent.putExtra("usuario", seccion.usuario);
        intent.putExtra("cliente", seccion.cliente);
        intent.putExtra("from", seccion.mpFrom);
        intent.putExtra("recibo", seccion.recibo);
        intent.putExtra("recibo_total", seccion.totalACobrar);
        intent.putExtra("recibo_parcial", seccion.totalIngresado);
        intent.putExtra("home", seccion.home);
        seccion.startActivity(intent);
      } else if (HelperApp.hasPermission("mercado pago", seccion.usuario)) {
        // A user with the permission but no account gets a dialog instead of the disabled-option
        // toast.
        CobroPagerAdapter.CobroSectionFragment.showNoAccountDialog(seccion);
      } else {
        Toast.makeText(
                seccion.getContext(),
                "Esta opción no esta habilitada, contáctese con administración",
                Toast.LENGTH_SHORT)
            .show();
      }
    } else {
      Toast.makeText(
              seccion.getContext(),
              "Necesitas estas On-Line para realizar esta operación",
              Toast.LENGTH_SHORT)
          .show();
    }
  }
}
