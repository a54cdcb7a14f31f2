package helper;

import android.view.View;

import modelos.TreeNode;

/**
 * Long-press handler for a tree node. When a long click listener is set, its onLongClick()
 * result is returned and no collapse or expand happens.
 */
public final class NodeLongClickListener implements View.OnLongClickListener {
    public final TreeViewManager manager;
    public final TreeNode node;

    @Override
    public final boolean onLongClick(View view) {
        TreeNode node = this.node;
        TreeViewManager manager = this.manager;

        if ((node.getLongClickListener())!= null) {
            return node.getLongClickListener().onLongClick();
        }
        manager.getClass();
        if (node.isExpanded()) {
            manager.collapseNode(node);
        } else {
            manager.expandNode(node);
        }
        // Returning true consumes the long press, so the view does not also deliver a click
        // on release.
        return true;
    }

    public NodeLongClickListener(TreeViewManager manager, TreeNode node) {
        this.manager = manager;
        this.node = node;
    }
}
