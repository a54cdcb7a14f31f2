/*
 * Adapter for spinner rows that shows each row's text with an icon on its left, loaded from the
 * matching entry's value resource id. The icon size and padding are given in dp and converted to
 * pixels using the display density.
 */
package helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gartevik.glisergo.R;

public final class DrawableArrayAdapter extends ArrayAdapter<SpinnerItem> {
    public final Context context;
    public final int iconSize;
    public final SpinnerItem[] items;


    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View view2 = super.getView(i, view, viewGroup);
        TextView textView = view2.findViewById(android.R.id.text1);
        textView.setTextSize(17.0f);
        // Converts iconSize from dp to pixels, rounding to the nearest pixel: 24 at density 2.0
        // gives (int)(48 + 0.5) = 48.
        int applyDimension = (int) (((float) iconSize) * this.context.getResources().getDisplayMetrics().density + 0.5f);
        textView.setCompoundDrawablePadding((int) ((this.context.getResources().getDisplayMetrics().density * 10.0f) + 0.5f));
        // Position i indexes the items array, not the adapter's objects, so items must have an
        // entry for every position shown.
        Drawable drawable = this.context.getResources().getDrawable(this.items[i].value);
        // setCompoundDrawables draws with the bounds already set, so they must be set before the
        // call or the icon has no size.
        drawable.setBounds(0, 0, applyDimension, applyDimension);
        textView.setCompoundDrawables(drawable, null, null, null);
        return view2;
    }

    public DrawableArrayAdapter(Context context, SpinnerItem[] objects, int iconSize, Context resourceContext, SpinnerItem[] items) {
        super(context, R.layout.textview_item, android.R.id.text1, objects);
        this.iconSize=iconSize;
        this.context = resourceContext;
        this.items = items;
    }
}
