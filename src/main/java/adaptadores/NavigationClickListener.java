package adaptadores;

import android.app.Activity;
import android.view.View;

/**
 * The toolbar's back arrow: goes through the screen's own back handling (its onBackPressed).
 * option tells the screens apart where a caller needs it.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final int option;
    public final Activity activity;

    public NavigationClickListener(int option, Activity activity) {
        this.option = option;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
