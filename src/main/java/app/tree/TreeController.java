package app.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Iterator;

import treenode.ListAdapter;
import views.TextViewAdapter;

public final class TreeController {

    public final Context context;
    public boolean initialized;
    public int defaultDuration = 0;

    public TreeController(Context context, ListAdapter node) {
        this.context = context;
    }

    public final void collapse(ListAdapter node) {
        node.expanded = false;
        ListAdapter.BaseListAdapter holder = this.holderFor(node);
        // 8 is View.GONE: collapsing hides the child container but keeps its views.
        holder.getContainer().setVisibility(8);
        holder.onSelected(false);
    }

    public final void expand(ListAdapter node) {
        node.expanded = true;
        ListAdapter.BaseListAdapter holder = this.holderFor(node);
        // Children are rebuilt on every expand, so the container never holds views from an earlier
        // expand twice.
        holder.getContainer().removeAllViews();
        holder.onSelected(true);
        Iterator<ListAdapter> iterator = Collections.unmodifiableList(node.children).iterator();

        while (iterator.hasNext()) {
            ListAdapter child = iterator.next();
            ViewGroup container = holder.getContainer();
            ListAdapter.BaseListAdapter childHolder = this.holderFor(child);
            View childView = childHolder.getView();
            container.addView(childView);
            childView.setOnClickListener(new NodeClickListener(this, child));
            childView.setOnLongClickListener(new NodeLongClickListener(this, child));

            // Children still marked expanded are expanded recursively, restoring their open state;
            // recursion depth follows tree depth.
            if (!child.expanded) {
                continue;
            }
            this.expand(child);
        }

        // 0 is View.VISIBLE, set only after all children are added.
        holder.getContainer().setVisibility(0);
    }

    /**
     * The first call creates a TextViewAdapter holder by reflection and caches it on the node;
     * later calls reuse it. Any reflection failure becomes a RuntimeException.
     */
    public final ListAdapter.BaseListAdapter holderFor(ListAdapter node) {
        ListAdapter.BaseListAdapter holder = node.holder;
        if (holder == null) {
            try {
                Context ctx = this.context;
                final Object instance = TextViewAdapter.class.getConstructor(Context.class).newInstance(ctx);
                holder = (ListAdapter.BaseListAdapter) instance;
                node.holder = (ListAdapter.BaseListAdapter) instance;
                if (holder != null) {
                    holder.node = node;
                }
            } catch (Exception e) {
                throw new RuntimeException("Could not instantiate class " + TextViewAdapter.class);
            }
        }

        // A non-positive duration falls back to defaultDuration, which is 0 unless changed.
        if (holder.duration <= 0) {
            holder.duration = defaultDuration;
        }

        if (holder.controller == null) {
            holder.controller = this;
        }

        return holder;
    }

}
