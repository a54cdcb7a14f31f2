/*
 * Forwards a click to EncuestaAdapter.showOptions with the adapter and the clicked view's tag,
 * which must already hold an Integer or the cast fails.
 */
package adaptadores;

import android.view.View;

public final class CantidadClickListener implements View.OnClickListener {
    public final EncuestaAdapter adapter;

    public CantidadClickListener(EncuestaAdapter encuestaAdapter) {
        this.adapter = encuestaAdapter;
    }

    @Override
    public final void onClick(View view) {
        EncuestaAdapter.showOptions(this.adapter, (Integer) view.getTag());
    }
}
