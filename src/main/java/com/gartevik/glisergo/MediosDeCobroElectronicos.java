package com.gartevik.glisergo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import base.BaseActivity;

/**
 * Entry screen for electronic payment accounts: Mercado Pago opens its accounts, Todo Pago the
 * electronic collection methods.
 */
public class MediosDeCobroElectronicos extends BaseActivity {

    public final static int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (!this.getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        View btnMercadoPago = findViewById(R.id.btn_mercado_pago);
        View btnTodoPago = findViewById(R.id.btn_todo_pago);

        mostrarBotonesPago();

        btnMercadoPago.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(MediosDeCobroElectronicos.this,
                        CuentasMercadoPago.class);

                // Forwards the inherited usuario under the same "usuario" key.
                intent.putExtra("usuario", MediosDeCobroElectronicos.this.usuario);
                startActivity(intent);
            }
        });

        btnTodoPago.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Todo Pago has no accounts screen of its own: its data is entered with the other
                // electronic collection methods (MedioCobroE, which offers Mercado Pago and Todo
                // Pago as the user's permissions allow).
                Intent intent = new Intent(MediosDeCobroElectronicos.this, MedioCobroE.class);
                intent.putExtra("usuario", MediosDeCobroElectronicos.this.usuario);
                startActivity(intent);
            }
        });
    }

    /** Shows the buttons of the payment providers offered on this screen. */
    public void mostrarBotonesPago() {
        findViewById(R.id.btn_mercado_pago).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_todo_pago).setVisibility(View.VISIBLE);
    }
}
