/*
 * RecyclerView holder that only wraps the given item view and has no fields or binding of its own.
 */
package adaptadores;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }
}
