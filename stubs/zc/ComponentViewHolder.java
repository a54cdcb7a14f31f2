// Stand-in for the MercadoPago checkout SDK's view holder contract (served by no public registry;
// named here as the app's shrunken code names it): inflates a component's layout and finds its views.
package zc;

import android.view.View;
import android.view.ViewGroup;

public interface ComponentViewHolder {
    View inflate(ViewGroup parent, boolean attachToRoot);

    void initializeViews();

    View getView();
}
