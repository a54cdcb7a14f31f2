/*
 * Vertical layout for one tree node, with a full-width header on top and a themed items container
 * below it for child views, hidden until shown.
 */
package app.tree;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gartevik.glisergo.R;

public final class NodeView extends LinearLayout {

    public RelativeLayout header;
    public LinearLayout items;

    public NodeView(Context context, int themeResId) {
        super(context);
        // The header sits above the items.
        this.setOrientation(LinearLayout.VERTICAL);
        this.header = new RelativeLayout(getContext());
        this.header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.header.setId(R.id.node_header);

        // The items container is built from a themed context and uses themeResId as its default
        // style, so the theme's attributes apply to it.
        Context ctx = new ContextThemeWrapper(this.getContext(), themeResId);
        items = new LinearLayout(ctx, null, themeResId);
        this.items.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.items.setId(R.id.node_items);
        this.items.setOrientation(LinearLayout.VERTICAL);
        this.items.setVisibility(View.GONE);

        this.addView(this.header);
        this.addView(this.items);
    }

    /**
     * Returns the header layout, not the items container.
     */
    public ViewGroup getNodeContainer() {
        return this.header;
    }

}
