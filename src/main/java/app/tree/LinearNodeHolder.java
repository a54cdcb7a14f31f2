/*
 * Tree node view holder that builds no view of its own (createNodeView returns null) and reports
 * the LinearLayout passed to its constructor as the container for child node views.
 */
package app.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import modelos.TreeNode;

public final class LinearNodeHolder extends TreeNode.BaseNodeViewHolder {

    public final LinearLayout container;

    public LinearNodeHolder(Context context, LinearLayout container) {
        super(context);
        this.container = container;
    }

    @Override
    public final View createNodeView(Object value) {
        return null;
    }

    @Override
    public final ViewGroup getNodeItemsView() {
        return this.container;
    }

}
