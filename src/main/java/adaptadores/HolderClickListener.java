/*
 * Click listener that starts the adapter's stored intentWhatsapp from the adapter's context, so
 * both must be set before any click.
 */
package adaptadores;

import android.view.View;

public final class HolderClickListener implements View.OnClickListener {
    public final CatalogoProductoAdapter holder;

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.holder.contexto.startActivity(this.holder.intentWhatsapp);
    }

    public HolderClickListener(CatalogoProductoAdapter catalogoTableAdapter) {
        this.holder = catalogoTableAdapter;
    }
}
