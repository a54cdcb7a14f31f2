/*
 * Holds a title and an inner RecyclerView for one row, both found once at construction. The inner
 * list still needs its own adapter and layout manager before it shows items.
 */
package viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

/**
 * holder con un titulo y una lista anidada
 */
public final class NestedListHolder extends RecyclerView.ViewHolder {

    public final RecyclerView itemList;
    public final TextView titleText;

    public NestedListHolder(View view) {
        super(view);

        itemList = (RecyclerView) view.findViewById(R.id.recyclerView);
        titleText = (TextView) view.findViewById(R.id.titulo);
    }
}
