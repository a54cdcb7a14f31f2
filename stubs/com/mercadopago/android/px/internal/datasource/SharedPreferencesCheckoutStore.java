// Stand-in for the MercadoPago checkout SDK's checkout store over shared preferences
// (com.mercadopago.android.px, served by no public registry).
package com.mercadopago.android.px.internal.datasource;

import android.content.SharedPreferences;

import com.mercadopago.android.px.internal.util.JsonUtil;

import gd.CheckoutStore;

public class SharedPreferencesCheckoutStore implements CheckoutStore {
    public final SharedPreferences sharedPreferences;
    public final JsonUtil jsonUtil;

    public SharedPreferencesCheckoutStore(SharedPreferences sharedPreferences, JsonUtil jsonUtil) {
        this.sharedPreferences = sharedPreferences;
        this.jsonUtil = jsonUtil;
    }
}
