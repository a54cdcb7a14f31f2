/*
 * Volley string request for the product list. Its getParams supplies productos as "*" when the
 * preview's allProducts flag is set, and otherwise as the items list's toString text.
 */
package com.gartevik.glisergo;

import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Solicitud de lista de productos al servidor
 */
public final class ProductosRequest extends StringRequest {

    public final ProductosPreview preview;
    public final List items;

    public ProductosRequest(ProductosPreview preview, String url, EmailResponseHandler emailResponseHandler, ProductosLoadErrorListener productosLoadErrorListener, ArrayList items) {
        super(url, emailResponseHandler, productosLoadErrorListener);
        this.preview = preview;
        this.items = items;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        // allProducts is read when Volley asks for the parameters, not when the request is built.
        if (preview.allProducts) {
            map.put("productos", "*");
        } else
            map.put("productos", this.items.toString());
        return map;
    }
}
