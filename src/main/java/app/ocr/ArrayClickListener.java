package app.ocr;

import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

/**
 * Each click passes 2, the activity and the same items array to ActivityCompat.requestPermissions.
 */
public final class ArrayClickListener implements View.OnClickListener {

    public final Activity activity;
    public final String[] items;

    public ArrayClickListener(Activity activity, String [] items){this.activity = activity; this.items = items;}
    @Override
    public void onClick(View v) {
        ActivityCompat.requestPermissions(activity, items, 2);
    }
}
