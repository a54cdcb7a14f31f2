/*
 * RecyclerView view holder that adds nothing to the base holder beyond wrapping the given view.
 */
package adaptadores;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SimpleViewHolder extends RecyclerView.ViewHolder {
    public SimpleViewHolder(View holderView) {
        super(holderView);
    }
}
