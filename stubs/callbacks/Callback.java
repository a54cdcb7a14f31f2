// Stand-in for the result callback of a Google Play services API call (named here as the app's
// shrunken code names it): told the call's result.
package callbacks;

import com.google.android.gms.common.api.Result;

public interface Callback {
    void onResult(Result result);
}
