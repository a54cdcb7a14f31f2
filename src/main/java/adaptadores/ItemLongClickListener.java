/*
 * Long-click listener for EncuestaAdapter rows: it reads the item position from the clicked view's
 * tag and opens the options for that position.
 */
package adaptadores;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {

    public final EncuestaAdapter adapter;

    public ItemLongClickListener(EncuestaAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View view) {
        // the view's tag holds the item position
        int position = (int) view.getTag();

        EncuestaAdapter.showOptions(adapter, position);

        // Returning false tells Android the long click was not consumed, so other handlers may
        // still react to it.
        return false;
    }
}
