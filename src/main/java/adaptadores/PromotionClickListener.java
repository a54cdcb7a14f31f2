/*
 * Opens a promotion on click: the clicked view's tag must hold a PromocionModel, which HelperApp
 * shows using the owning adapter's context.
 */
package adaptadores;

import android.view.View;

import helper.HelperApp;

import modelos.PromocionModel;

public final class PromotionClickListener implements View.OnClickListener{

    public final PromocionAdapter adapter;

    public PromotionClickListener(PromocionAdapter adapter){

        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {

        PromocionModel modelo = (PromocionModel) v.getTag();
        HelperApp.showPromocion(adapter.context, modelo);
    }
}
