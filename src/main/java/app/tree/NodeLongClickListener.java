/*
 * On a long click, toggles its node's expansion through the TreeController it was given: an
 * expanded node collapses, and any other node expands.
 */
package app.tree;

import android.view.View;

import modelos.TreeNode;

public final class NodeLongClickListener implements View.OnLongClickListener {

    public final TreeController tree;
    public final TreeNode node;

    @Override
    public final boolean onLongClick(View view) {
        TreeNode node = this.node;
        // Calling getClass() here fails fast with a NullPointerException when node or tree is
        // null.
        node.getClass();

        this.tree.getClass();

        if (node.isExpanded()) {
            this.tree.collapse(node);
        } else {
            this.tree.expand(node);
        }

        return false;
    }

    public NodeLongClickListener(TreeController tree, TreeNode node) {
        this.tree = tree;
        this.node = node;
    }

}
