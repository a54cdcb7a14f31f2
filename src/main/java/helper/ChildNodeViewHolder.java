/*
 * Builds the view for one tree node. It inflates the child layout, pads it, tints the node's icon
 * with a hex color and shows the node's text. The constructor only stores the padding, color and
 * collapsible flag. createNodeView must run before toggle, because toggle uses the icon view and
 * the item that createNodeView sets.
 */
package helper;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gartevik.glisergo.R;

import modelos.TreeNode;

public final class ChildNodeViewHolder extends TreeNode.BaseNodeViewHolder<ChildNodeViewHolder.NodeValue> {
	public NodeValue item;
	public ImageView icon;
	public TextView label;
	public int leftPadding;
	public String color;
	public final boolean collapsible;

	public static final class NodeValue {
		public final int iconRes;
		public final String text;
		public NodeValue(int iconRes, String text) {
			this.iconRes = iconRes;
			this.text = text;
		}
	}

	@Override
	public View createNodeView(Object nodeValue) {
		NodeValue value = (NodeValue)nodeValue;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		this.item = value;
		View view = inflater.inflate(R.layout.child, null, false);
		// A zero padding passed to the constructor means the left padding comes from the dimension
		// resource instead.
		if (this.leftPadding == 0) {
			this.leftPadding = pxToDp(R.dimen.treeview_left_padding);
		}
		view.setPadding(this.leftPadding, pxToDp(R.dimen.treeview_top_padding), pxToDp(R.dimen.treeview_right_padding), pxToDp(R.dimen.treeview_bottom_padding));
		this.icon = view.findViewById(R.id.image);
		ImageView estrella = view.findViewById(R.id.imageEstrella);
		this.label = view.findViewById(R.id.text);

		this.icon.setImageResource(value.iconRes);
		// Adds a leading # when it is missing, so "FF0000" becomes "#FF0000", the form
		// Color.parseColor accepts; the stored field is changed too.
		if (!this.color.contains("#")) {
			this.color = "#" + this.color;
		}
		this.icon.setColorFilter(Color.parseColor(this.color));
		this.label.setText(value.text);

		return view;
	}

	public ChildNodeViewHolder(int leftPadding, FragmentActivity activity, String color, boolean collapsible) {
		super(activity);
		this.collapsible = collapsible;
		this.leftPadding = leftPadding;
		this.color = color;
	}

	@Override
	public void toggle(boolean active) {
		if (this.collapsible) {
			// Only collapsible nodes swap icons: an arrow while active, and the node's own icon
			// otherwise.
			this.icon.setImageResource(active ? R.drawable.ic_arrow_drop_up : this.item.iconRes);
		}
	}

	/**
	 * Returns the resource dimension in pixels, already scaled for the screen density. The result
	 * is used as pixel padding.
	 */
	public int pxToDp(int dimension) {
		return (int) this.context.getResources().getDimension(dimension);
	}
}
