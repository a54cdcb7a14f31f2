/*
 * Long-pressing a client card passes the text of the card's idText view to the owning
 * EmpresaAdapter's listener through copyText. Returning true consumes the press.
 */
package adaptadores;

import android.view.View;

import viewholders.ClientCardHolder;

public final class CopyLongClickListener implements View.OnLongClickListener {

    public final ClientCardHolder holder;
    public final EmpresaAdapter owner;

    public CopyLongClickListener(EmpresaAdapter empresaAdapter, ClientCardHolder clientCardHolder) {
        this.owner = empresaAdapter;
        this.holder = clientCardHolder;
    }

    @Override
    public boolean onLongClick(View v) {
        owner.listener.copyText(holder.idText.getText().toString());
        return true;
    }
}
