/*
 * Click listener that passes its stored Context to HelperApp.performContextAction on each tap,
 * ignoring the clicked view.
 */
package helper;

import android.content.Context;
import android.view.View;

public final class ContextActionClickListener implements View.OnClickListener {
    public final Context context;

    public ContextActionClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        HelperApp.performContextAction(context);
    }
}
