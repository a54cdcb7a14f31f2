/*
 * On a tap, runs the node's own click listener if one is set, then toggles the node through the
 * TreeViewManager. An expanded node is collapsed and a collapsed node is expanded.
 */
package helper;

import android.view.View;

import modelos.TreeNode;

public final class NodeClickListener implements View.OnClickListener {
    public final TreeViewManager manager;
    public final TreeNode node;

    @Override
    public final void onClick(View view) {
        TreeNode node = this.node;
        TreeViewManager manager = this.manager;

        // The collapse or expand below runs whether or not a click listener is set.
        if ((node.getClickListener())!= null) {
            node.getClickListener().onClick();
        } else {
            manager.getClass();
        }
        manager.getClass();
        // isExpanded is read after the node's listener has run, so a listener that changes the
        // flag also changes the direction of the toggle.
        if (node.isExpanded()) {
            manager.collapseNode(node);
        } else {
            manager.expandNode(node);
        }
    }

    public NodeClickListener(TreeViewManager manager, TreeNode node) {
        this.manager = manager;
        this.node = node;
    }
}
