// Stand-in for the MercadoPago checkout SDK's JsonUtil (com.mercadopago.android.px, served by no
// public registry): one shared Gson for the SDK's stores.
package com.mercadopago.android.px.internal.util;

import com.google.gson.Gson;

public final class JsonUtil {
    private static final JsonUtil INSTANCE = new JsonUtil();

    private final Gson gson = new Gson();

    private JsonUtil() {
    }

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
