/*
 * Expands and collapses a tree of TreeNode objects. getViewHolder creates each node's view holder
 * on first use as a TextNodeViewHolder and links it back to this manager. expandNode rebuilds a
 * node's child container from scratch and sets click and long-click listeners on each child view.
 * collapseNode only hides the container, so the child views remain until the next expand.
 */
package helper;

import adaptadores.TextNodeViewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import modelos.TreeNode;

public final class TreeViewManager {
    public final TreeNode rootNode;
    public final Context context;

    public TreeViewManager(FragmentActivity activity, TreeNode treeNode) {
        this.rootNode = treeNode;
        this.context = activity;
    }

    public final void collapseNode(TreeNode treeNode) {
        // The children's own expanded flags are left as they are, so expanding this node again
        // reopens them.
        treeNode.setExpanded(false);
        TreeNode.BaseNodeViewHolder viewHolder = getViewHolder(treeNode);
        viewHolder.getNodeItemsView().setVisibility(View.GONE);
        viewHolder.toggle(false);
    }

    public final void expandNode(TreeNode treeNode) {
        treeNode.setExpanded(true);
        TreeNode.BaseNodeViewHolder viewHolder = getViewHolder(treeNode);
        // Clearing the old views first keeps repeated expands from adding each child a second
        // time.
        viewHolder.getNodeItemsView().removeAllViews();
        viewHolder.toggle(true);
        for (TreeNode next : treeNode.getChildren()) {
            ViewGroup container = viewHolder.getNodeItemsView();
            View view = getViewHolder(next).getView();
            container.addView(view);
            view.setOnClickListener(new NodeClickListener(this,next));
            view.setOnLongClickListener(new NodeLongClickListener(this,next));
            // Children that are expanded are expanded recursively, so a whole open subtree is restored
            // at once.
            if (next.isExpanded()) {
                expandNode(next);
            }
        }
        viewHolder.getNodeItemsView().setVisibility(View.VISIBLE);
    }

    public final TreeNode.BaseNodeViewHolder getViewHolder(TreeNode treeNode) {
        TreeNode.BaseNodeViewHolder holder = treeNode.getViewHolder();
        if (holder == null) {
            try {
                // A holder set on the node beforehand is kept. Otherwise a TextNodeViewHolder is
                // created whatever the node, and any reflection failure is rethrown as a
                // RuntimeException.
                holder = TextNodeViewHolder.class.getConstructor(Context.class).newInstance(this.context);
                treeNode.setViewHolder(holder);
            } catch (Exception e2) {
                throw new RuntimeException("Could not instantiate class " + TextNodeViewHolder.class);
            }
        }
        // A holder that was set elsewhere without a tree view is linked to this manager here, and
        // an existing link is left unchanged.
        if (holder.getTreeView() == null) {
            holder.setTreeView(this);
        }
        return holder;
    }
}
