package app.tree;

import android.view.View;

import modelos.TreeNode;

public final class NodeClickListener implements View.OnClickListener {

    public final TreeController tree;
    public final TreeNode node;

    @Override
    public final void onClick(View view) {
        TreeNode node = this.node;

        // A node with its own click listener (a picker dialog's node, say) tells it first; the
        // toggle below runs either way.
        if (node.getClickListener() != null) {
            node.getClickListener().onClick();
        }

        this.tree.getClass();

        // Toggle: an expanded node collapses, any other expands; this runs even after a leaf
        // closed a picker dialog.
        if (node.isExpanded()) {
            this.tree.collapse(node);

        } else {
            this.tree.expand(node);
        }
    }

    public NodeClickListener(TreeController tree, TreeNode node) {
        this.tree = tree;
        this.node = node;
    }

}
