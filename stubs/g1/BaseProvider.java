// Stand-in for the base of the MercadoPago checkout SDK's dependency providers (served by no public
// registry; named here as the app's shrunken code names it): holds what a provider was built on.
package g1;

import android.content.Context;
import android.content.pm.PackageManager;

public class BaseProvider {
    public final int kind;
    /** The context (or other object) the provider works on. */
    public final Object target;

    public BaseProvider(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public BaseProvider(Context context, int kind) throws PackageManager.NameNotFoundException {
        this(kind, context);
    }
}
