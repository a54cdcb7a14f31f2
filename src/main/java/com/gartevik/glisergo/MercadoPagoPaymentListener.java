/*
 * Starts payment of the pending MercadoPago card entry selected by pagoPendienteIndex. For point
 * entries, the account's credentials are read from the local database and passed with the amount
 * and a company description to the MercadoPago app. Other entries go to generarPagoMercadoPago
 * with "1". When no database row matches the account, nothing is launched.
 */
package com.gartevik.glisergo;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import helper.AppDatabase;

public final class MercadoPagoPaymentListener implements DialogInterface.OnClickListener {
    public final ClienteGeneracionReciboActivity activity;

    public MercadoPagoPaymentListener(ClienteGeneracionReciboActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The pending index must be valid for mercadoPagoTarjetas. The same entry is read again
        // for its account and amount.
        if (activity.mercadoPagoTarjetas.get(activity.pagoPendienteIndex).isPoint()) {
            AppDatabase appDb = AppDatabase.getInstance(activity);
            Cursor cursor = appDb.getMercadoPago(activity.mercadoPagoTarjetas.get(activity.pagoPendienteIndex).getCuenta(), activity.usuario);
            if (cursor != null && cursor.moveToFirst()) {
                //Validar si existe la aplicación MP
                Intent instalaMPIntent = new Intent();
                instalaMPIntent.setAction("com.mercadopago.PAYMENT_ACTION");

                Bundle parametros = new Bundle();
                // Columns 5 and 6 of the returned row supply the client id and the secret.
                parametros.putString("client_id", cursor.getString(5));
                parametros.putString("client_secret", cursor.getString(6));
                parametros.putDouble("amount", activity.mercadoPagoTarjetas.get(activity.pagoPendienteIndex).getImporte());
                // The description shows the user's default company alias.
                String leyenda = "Empresa: " + activity.usuario.getPermisos().aliasempresadefault;
                parametros.putString("description", leyenda);
                parametros.putBoolean("is_kiosk", true);
                // The app is launched only if some activity handles the action, and its result
                // arrives with request code 888. Otherwise the MercadoPago app's store page opens,
                // falling back to the web page when no market app is installed.
                if (activity.getPackageManager().queryIntentActivities(instalaMPIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                    instalaMPIntent.putExtras(parametros);
                    activity.startActivityForResult(instalaMPIntent, 888);
                } else {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mercadopago.wallet")));
                    } catch (ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.mercadopago.wallet")));
                    }
                }
            }
            // The cursor is closed whether or not a row was found, so it is released on both
            // paths.
            if (cursor != null) {
                cursor.close();
            }
        } else {
            // Non-point entries skip the database and the external app entirely.
            activity.generarPagoMercadoPago("1");
        }
    }
}
