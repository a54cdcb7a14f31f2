/*
 * Reports the survey at the position stored in the clicked view's tag to the adapter listener's
 * onEncuestaSelected.
 */
package adaptadores;

import android.view.View;

public final class ItemSelectClickListener implements View.OnClickListener {
    public final EncuestaAdapter2 owner;

    @Override
    public final void onClick(View view) {
        this.owner.listener.onEncuestaSelected(owner.items.get((Integer) view.getTag()));
    }

    public ItemSelectClickListener(EncuestaAdapter2 owner) { this.owner = owner; }
}
