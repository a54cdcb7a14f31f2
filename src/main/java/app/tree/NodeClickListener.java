package app.tree;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import treenode.ListAdapter;
import treepicker.TreeDialog;

public final class NodeClickListener implements View.OnClickListener {

    public final TreeController tree;
    public final ListAdapter node;

    @Override
    public final void onClick(View view) {
        ListAdapter node = this.node;

        // Only nodes shown inside a picker dialog have a selector; every click clears the dialog's
        // earlier selection first.
        if (node.selector != null) {
            ListAdapter.NodeSelector selector = node.selector;
            ((TreeDialog) selector).selectedPath = new ArrayList<>();
            ((TreeDialog) selector).tempList = new ArrayList<>();

            // A leaf was picked: hand its path from the root to the dialog and close it.
            if (Collections.unmodifiableList(node.children).size() == 0) {
                ArrayList<String> pathList = new ArrayList<>();
                TreeDialog.fillPath(((TreeDialog) selector).rootItems, node, pathList);

                // Reversed so the path reads from the root down to the picked leaf.
                Collections.reverse(pathList);
                ((TreeDialog) selector).selectedPath = pathList;

                ((TreeDialog) selector).onConfirm();
                ((TreeDialog) selector).dismiss();
            }

        } else {
            this.tree.getClass();
        }

        this.tree.getClass();

        // Toggle: an expanded node collapses, any other expands; this runs even after a leaf
        // closed the dialog.
        if (node.expanded) {
            this.tree.collapse(node);

        } else {
            this.tree.expand(node);
        }
    }

    public NodeClickListener(TreeController tree, ListAdapter node) {
        this.tree = tree;
        this.node = node;
    }

}
