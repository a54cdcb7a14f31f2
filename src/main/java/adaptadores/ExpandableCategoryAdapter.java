/*
 * ArrayAdapter for a list of filter groups. Each row shows the group key as a clickable header and
 * the group's values as small text lines inside an ExpandableLayout, which the header opens and
 * closes. Two maps keyed by row position tie each header to the layout last bound at that position
 * and to that layout's expanded state. getView fills both maps, and the header's click handler
 * reads and flips them.
 */
package adaptadores;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevik.glisergo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import filters.FilterGroup;
import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Expandable adapter
 *
 */
public final class ExpandableCategoryAdapter extends ArrayAdapter<FilterGroup<String,List<String>>> {

    public final ArrayList<FilterGroup<String, List<String>>> items;
    /**
     * Holds the layout most recently bound at each position; a recycled row view adds or
     * overwrites the entry for its new position.
     */
    public final HashMap<Integer, ExpandableLayout> expandableLayouts;
    /**
     * Expanded flag per position, read and inverted by a header click. The unboxing in the click
     * handler needs an entry for the position, which getView stores before returning the row.
     */
    public final HashMap<Integer, Boolean> expandedStates;
    public final Context context;

    public ExpandableCategoryAdapter(Context context, ArrayList<FilterGroup<String, List<String>>> items) {
        super(context, 0, items);
        this.items = items;
        this.context = context;

        expandableLayouts = new HashMap<>();
        expandedStates = new HashMap<>();

    }

    @Override
    public final View getView(final int position, View itemView, ViewGroup parent) {
        Context context = this.context;

        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(
                    R.layout.items_popuplist,
                    parent,
                    false
            );
        }

        FilterGroup<String, List<String>> item = this.items.get(position);

        TextView categoria = itemView.findViewById(R.id.categoria);
        // The position goes in the tag so the click handler can pick the right map entries.
        categoria.setTag(position);

        ExpandableLayout expLayout = itemView.findViewById(R.id.expandable_layout);

        expandableLayouts.put(position, expLayout);

        categoria.setText(item.key);
        categoria.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                int pos = (Integer)view.getTag();
                boolean prevState = expandedStates.get(pos);
                if (prevState) {
                    expandableLayouts.get(pos).setExpanded(false);
                } else {
                    expandableLayouts.get(pos).setExpanded(true);
                }
                expandedStates.put(pos, !prevState);
            }
        });

        LinearLayout layout = itemView.findViewById(R.id.layout);
        // Clears the sub-item views left by an earlier bind of this recycled row before adding the
        // current group's values.
        layout.removeAllViews();

        for (String subitem : item.values) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    .1f
            );

            TextView textView = new TextView(context);
            textView.setText(subitem);
            textView.setTextSize(12);
            textView.setLayoutParams(layoutParams);
            textView.setTypeface(null, Typeface.NORMAL);
            layout.addView(textView);
        }

        // Every bind records the layout's actual state, so the next click toggles it.
        expandedStates.put(position, expLayout.isExpanded());
        return itemView;
    }
}
