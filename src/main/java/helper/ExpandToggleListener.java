/*
 * Click handler that flips an ExpandableLayout between expanded and collapsed and swaps the arrow
 * icon to match, loading the drawable through the HelperApp's context.
 */
package helper;

import android.view.View;
import android.widget.ImageView;

import com.gartevik.glisergo.R;

import net.cachapa.expandablelayout.ExpandableLayout;

public final class ExpandToggleListener implements View.OnClickListener {
    public final HelperApp app;
    public final ExpandableLayout expandLayout;
    public final ImageView arrowView;

    public ExpandToggleListener(HelperApp app, ExpandableLayout expandLayout, ImageView arrowView) {
        this.app = app;
        this.expandLayout = expandLayout;
        this.arrowView = arrowView;
    }

    @Override
    public void onClick(View v) {
        // The layout's current state picks the direction: expanded collapses and shows the down
        // arrow, collapsed expands and shows the up arrow, keeping icon and state in step.
        if (expandLayout.isExpanded()) {
            expandLayout.setExpanded(false);
            arrowView.setImageDrawable(app.context.getDrawable(R.drawable.baseline_arrow_drop_down_black_18dp));
        } else {
            expandLayout.setExpanded(true);
            arrowView.setImageDrawable(app.context.getDrawable(R.drawable.baseline_arrow_drop_up_black_18dp));
        }
    }
}
