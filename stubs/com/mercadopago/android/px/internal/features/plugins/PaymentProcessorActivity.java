// Stand-in for the MercadoPago checkout SDK's PaymentProcessorActivity (com.mercadopago.android.px,
// served by no public registry): the screen that runs a payment processor and returns its result.
// This stand-in processes nothing.
package com.mercadopago.android.px.internal.features.plugins;

import androidx.appcompat.app.AppCompatActivity;

public class PaymentProcessorActivity extends AppCompatActivity {
}
