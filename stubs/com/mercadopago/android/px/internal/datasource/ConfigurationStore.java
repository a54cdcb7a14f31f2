// Stand-in for the MercadoPago checkout SDK's ConfigurationStore (com.mercadopago.android.px, served
// by no public registry): the payment settings, kept in shared preferences as JSON.
package com.mercadopago.android.px.internal.datasource;

import android.content.SharedPreferences;

import com.mercadopago.android.px.internal.util.JsonUtil;

import gd.PreferencesStore;

public class ConfigurationStore implements PreferencesStore {
    public final SharedPreferences sharedPreferences;
    public final JsonUtil jsonUtil;

    public ConfigurationStore(SharedPreferences sharedPreferences, JsonUtil jsonUtil) {
        this.sharedPreferences = sharedPreferences;
        this.jsonUtil = jsonUtil;
    }
}
