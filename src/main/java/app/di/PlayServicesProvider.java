/*
 * Hands the application context, not the caller's, to BaseProvider together with 18, and declares
 * a public static instance field.
 */
package app.di;

import android.content.Context;
import android.content.pm.PackageManager;

import g1.BaseProvider;

public final class PlayServicesProvider extends BaseProvider {
    public static PlayServicesProvider instance;

    public PlayServicesProvider(Context context) throws PackageManager.NameNotFoundException {
        super(context.getApplicationContext(), 18);
    }
}
