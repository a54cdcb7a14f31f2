package modelos;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.gartevik.glisergo.R;

import helper.TreeNodeView;
import helper.TreeViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the favourites tree: its value, its children, whether it is expanded, the holder
 * that draws it and what a tap or a long press on it does. TreeViewManager lays the tree out.
 */
public class TreeNode {

    /** A tap on the node. */
    public interface TreeNodeClickListener {
        void onClick();
    }

    /** A long press on the node; true when it was handled. */
    public interface TreeNodeLongClickListener {
        boolean onLongClick();
    }

    private final Object value;
    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<>();
    private boolean expanded;
    private BaseNodeViewHolder viewHolder;
    private TreeNodeClickListener clickListener;
    private TreeNodeLongClickListener longClickListener;

    /** The invisible root, whose children form the first level. */
    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode(Object value) {
        this.value = value;
    }

    public TreeNode addChild(TreeNode child) {
        child.parent = this;
        children.add(child);
        return this;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public TreeNode getParent() {
        return parent;
    }

    public Object getValue() {
        return value;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public BaseNodeViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setViewHolder(BaseNodeViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        if (viewHolder != null) viewHolder.node = this;
    }

    public TreeNodeClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(TreeNodeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public TreeNodeLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public void setLongClickListener(TreeNodeLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Draws one node: createNodeView makes its own row, and getView wraps it in a TreeNodeView
     * whose items container holds the children's views while the node is expanded.
     */
    public abstract static class BaseNodeViewHolder<E> {
        protected final Context context;
        protected TreeNode node;
        protected TreeViewManager treeView;
        private View view;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public View getView() {
            if (view == null) {
                TreeNodeView nodeView = new TreeNodeView(context, 0);
                nodeView.getNodeContainer().addView(createNodeView(node.getValue()));
                view = nodeView;
            }
            return view;
        }

        /** Where the children's views go. */
        public ViewGroup getNodeItemsView() {
            return (ViewGroup) getView().findViewById(R.id.node_items);
        }

        public TreeViewManager getTreeView() {
            return treeView;
        }

        public void setTreeView(TreeViewManager treeView) {
            this.treeView = treeView;
        }

        public abstract View createNodeView(Object value);

        /** Told when the node is expanded (true) or collapsed. */
        public void toggle(boolean active) {
        }
    }
}
