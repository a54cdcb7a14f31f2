/*
 * RecyclerView holder that only wraps the item view and caches no child views.
 */
package adaptadores;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
