// Stand-in for Firebase Crashlytics' BreadcrumbSource (com.google.firebase:firebase-crashlytics,
// served by no public registry; named here as the app's shrunken code names it).
package crashreporting;

import breadcrumbs.BreadcrumbHandler;

public interface BreadcrumbSource {
    void registerHandler(BreadcrumbHandler breadcrumbHandler);
}
