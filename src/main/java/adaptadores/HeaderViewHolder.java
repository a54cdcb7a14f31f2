/*
 * Plain holder for sticky header views that adds nothing to RecyclerView.ViewHolder.
 */
package adaptadores;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {
    public HeaderViewHolder(View view) {
        super(view);
    }
}
