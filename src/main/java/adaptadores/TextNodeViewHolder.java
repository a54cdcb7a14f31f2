/*
 * Tree node view holder that renders any node value as a plain TextView showing String.valueOf of
 * that value, so a null value appears as "null". Toggling a node open or closed changes nothing in
 * its view.
 */
package adaptadores;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import modelos.TreeNode;

public final class TextNodeViewHolder extends TreeNode.BaseNodeViewHolder<Object> {
    public TextNodeViewHolder(Context context) {
        super(context);
    }

    @Override
    public final View createNodeView(Object value) {
        TextView tv = new TextView(this.context);
        tv.setText(String.valueOf(value));
        return tv;
    }

    @Override
    public final void toggle(boolean opened) {
    }
}
