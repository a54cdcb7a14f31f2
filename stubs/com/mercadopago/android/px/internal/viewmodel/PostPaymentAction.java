// Stand-in for the MercadoPago checkout SDK's PostPaymentAction (view model) (com.mercadopago.android.px, served by no public
// registry): what to do after a payment, handed to a controller.
package com.mercadopago.android.px.internal.viewmodel;

public class PostPaymentAction {
    public final int action;

    public PostPaymentAction(int action) {
        this.action = action;
    }

    public interface ActionController {
        void recoverFromOneTap();

        void recoverFromReviewAndConfirm(PostPaymentAction postPaymentAction);

        void onChangePaymentMethod();
    }
}
