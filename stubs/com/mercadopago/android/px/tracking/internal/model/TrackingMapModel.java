// Stand-in for the MercadoPago checkout SDK's tracking model TrackingMapModel (com.mercadopago.android.px,
// served by no public registry): a tracking payload, turned into a map of its fields.
package com.mercadopago.android.px.tracking.internal.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class TrackingMapModel implements Serializable {
    private static final Gson GSON = new Gson();

    public Map<String, Object> toMap() {
        Map<String, Object> map = GSON.fromJson(GSON.toJson(this), new TypeToken<Map<String, Object>>() {
        }.getType());
        return map != null ? map : new HashMap<>();
    }
}
