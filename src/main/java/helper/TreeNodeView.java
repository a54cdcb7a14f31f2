/*
 * Vertical view for one tree node: a full-width header RelativeLayout above a full-width items
 * container that starts hidden. getNodeContainer returns the header, not the items container.
 */
package helper;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gartevik.glisergo.R;

public final class TreeNodeView extends LinearLayout {

    public RelativeLayout headerView;
    public LinearLayout itemsContainer;

    /**
     * The id argument serves both as the theme for the container's context and as its default
     * style attribute.
     */
    public TreeNodeView(Context context, int id) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL); // Set the orientation of the LinearLayout container

        this.headerView = new RelativeLayout(getContext());
        this.headerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The header and items get fixed resource ids so callers can find them with findViewById;
        // every node reuses the same two ids.
        this.headerView.setId(R.id.node_header);

        this.itemsContainer = new LinearLayout(new ContextThemeWrapper(getContext(), id), null, id);
        this.itemsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.itemsContainer.setId(R.id.node_items);
        this.itemsContainer.setOrientation(LinearLayout.VERTICAL); // Set the orientation of the LinearLayout container
        // Items start GONE, so a new node shows only its header until the container's visibility
        // is changed.
        this.itemsContainer.setVisibility(GONE);

        this.addView(this.headerView);
        this.addView(this.itemsContainer);
    }

    public ViewGroup getNodeContainer() {
        return headerView;
    }
}
