// Stand-in for the MercadoPago checkout SDK's ReviewAndConfirmActivity (com.mercadopago.android.px,
// served by no public registry): the review screen of a checkout; no checkout runs in this build.
package com.mercadopago.android.px.internal.features.review_and_confirm;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

public class ReviewAndConfirmActivity extends AppCompatActivity {
    /** The presenter driving this screen. */
    public Object presenter;

    /** Raises the scroll container while its content can still scroll further down. */
    public void onContentScrolled(View content, ViewGroup scrollContainer) {
        boolean moreBelow = content.getBottom() > scrollContainer.getHeight() + scrollContainer.getScrollY();
        scrollContainer.setElevation(moreBelow ? 4f : 0f);
    }
}
