package app.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Iterator;

import adaptadores.TextNodeViewHolder;

import modelos.TreeNode;

public final class TreeController {

    public final Context context;
    public boolean initialized;

    public TreeController(Context context, TreeNode node) {
        this.context = context;
    }

    public final void collapse(TreeNode node) {
        node.setExpanded(false);
        TreeNode.BaseNodeViewHolder holder = this.holderFor(node);
        // Collapsing hides the child container but keeps its views.
        holder.getNodeItemsView().setVisibility(View.GONE);
        holder.toggle(false);
    }

    public final void expand(TreeNode node) {
        node.setExpanded(true);
        TreeNode.BaseNodeViewHolder holder = this.holderFor(node);
        // Children are rebuilt on every expand, so the container never holds views from an earlier
        // expand twice.
        holder.getNodeItemsView().removeAllViews();
        holder.toggle(true);
        Iterator<TreeNode> iterator = Collections.unmodifiableList(node.getChildren()).iterator();

        while (iterator.hasNext()) {
            TreeNode child = iterator.next();
            ViewGroup container = holder.getNodeItemsView();
            TreeNode.BaseNodeViewHolder childHolder = this.holderFor(child);
            View childView = childHolder.getView();
            container.addView(childView);
            childView.setOnClickListener(new NodeClickListener(this, child));
            childView.setOnLongClickListener(new NodeLongClickListener(this, child));

            // Children still marked expanded are expanded recursively, restoring their open state;
            // recursion depth follows tree depth.
            if (!child.isExpanded()) {
                continue;
            }
            this.expand(child);
        }

        // Shown only after all children are added.
        holder.getNodeItemsView().setVisibility(View.VISIBLE);
    }

    /**
     * The first call creates a TextNodeViewHolder holder by reflection and caches it on the node;
     * later calls reuse it. Any reflection failure becomes a RuntimeException.
     */
    public final TreeNode.BaseNodeViewHolder holderFor(TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        if (holder == null) {
            try {
                Context ctx = this.context;
                final Object instance = TextNodeViewHolder.class.getConstructor(Context.class).newInstance(ctx);
                holder = (TreeNode.BaseNodeViewHolder) instance;
                // setViewHolder also points the holder back at its node.
                node.setViewHolder(holder);
            } catch (Exception e) {
                throw new RuntimeException("Could not instantiate class " + TextNodeViewHolder.class);
            }
        }

        return holder;
    }

}
