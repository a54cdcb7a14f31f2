/*
 * Holds one sticky header row, whose text onBindHeaderViewHolder sets directly.
 */
package adaptadores;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {
    public HeaderViewHolder(View view) {
        super(view);
    }
}
