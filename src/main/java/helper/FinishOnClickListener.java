/*
 * Click listener that finishes the given BTDeviceList activity when its view is tapped.
 */
package helper;

import android.view.View;

public final class FinishOnClickListener implements View.OnClickListener {
    public final BTDeviceList list;

    public FinishOnClickListener(BTDeviceList list) {
        this.list = list;
    }

    @Override
    public final void onClick(View view) {
        this.list.finish();
    }
}
