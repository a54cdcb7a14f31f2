package com.gartevik.glisergo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the parameters of the product preview catalog request: either a literal "*" (all products)
 * or the string form of the selected product list.
 */
public final class ProductPreviewRequest extends com.android.volley.toolbox.StringRequest {
    public final ProductosPreviewCatalogo catalogo;
    public final List productIds;

    public ProductPreviewRequest(ProductosPreviewCatalogo catalogo, String url,
                          ListResponseListener responseListener,
                          PreviewCatalogoErrorListener errorListener, ArrayList productIds) {
        super(url, responseListener, errorListener);
        this.catalogo = catalogo;
        this.productIds = productIds;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // allProducts is read each time the parameters are built, not when the request is created.
        if (catalogo.allProducts) {
            params.put("productos", "*");
        } else {
            // The list is sent in Java collection text form: ids 12 and 34 become "[12, 34]", and
            // an empty list becomes "[]".
            params.put("productos", this.productIds.toString());
        }
        return params;
    }
}
