/*
 * Tree node view holder whose child nodes are placed in a supplied LinearLayout. createNodeView
 * returns null, so the holder supplies only the container and no view for the node itself.
 */
package helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import modelos.TreeNode;

public final class LinearLayoutViewHolder extends TreeNode.BaseNodeViewHolder {
    public final LinearLayout container;

    @Override
    public final ViewGroup getNodeItemsView() {
        return container;
    }

    @Override
    public final View createNodeView(Object value) {
        return null;
    }

    public LinearLayoutViewHolder(Context context, LinearLayout container) {
        super(context);
        this.container = container;
    }
}
