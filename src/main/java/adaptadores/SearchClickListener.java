/*
 * On a tap, hands the text currently in the holder's idText to the parent EmpresaAdapter's
 * listener through onResult. The text is read at click time, not when the listener is created.
 */
package adaptadores;

import android.view.View;

import viewholders.ClientCardHolder;

public final class SearchClickListener implements View.OnClickListener {
    public final ClientCardHolder holder;
    public final EmpresaAdapter parent;

    public SearchClickListener(EmpresaAdapter empresaAdapter, ClientCardHolder clientCardHolder) {
        this.parent = empresaAdapter;
        this.holder = clientCardHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.parent.listener.onResult(this.holder.idText.getText().toString());
    }
}
