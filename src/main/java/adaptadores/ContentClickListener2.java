/*
 * Forwards a click on a product item's content view to the owning ProductAdapter3's listener
 * through onClickContent, passing the clicked view unchanged.
 */
package adaptadores;

import android.view.View;

public final class ContentClickListener2 implements View.OnClickListener {
    public final ProductAdapter3 owner;

    public ContentClickListener2(ProductAdapter3 productAdapter3) {
        this.owner = productAdapter3;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.owner.listener.onClickContent(view);
    }
}
