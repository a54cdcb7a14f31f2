// Stand-in for Firebase Crashlytics' BreadcrumbHandler (com.google.firebase:firebase-crashlytics,
// served by no public registry; named here as the app's shrunken code names it): takes one
// breadcrumb message.
package breadcrumbs;

public interface BreadcrumbHandler {
    void handleBreadcrumb(String breadcrumb);
}
