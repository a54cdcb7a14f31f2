// Stand-in for the MercadoPago checkout SDK's MPTextView (com.mercadopago.android.px, served by no
// public registry): the SDK's text view (its font handling is left out; it shows text as a TextView).
package com.mercadopago.android.px.internal.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MPTextView extends AppCompatTextView {
    public MPTextView(Context context) {
        super(context);
    }

    public MPTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
