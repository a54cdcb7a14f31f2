// Stand-in for AndroidX MediaRouter's MediaRouter2Utils (androidx.mediarouter, served only by
// Google's Maven repository, not Maven Central): converts a framework route to a descriptor.
package androidx.mediarouter.media;

import android.media.MediaRoute2Info;

public final class MediaRouter2Utils {
    private MediaRouter2Utils() {
    }

    /** Null for a null route. */
    public static MediaRouteDescriptor toMediaRouteDescriptor(MediaRoute2Info routeInfo) {
        if (routeInfo == null) {
            return null;
        }
        CharSequence name = routeInfo.getName();
        return new MediaRouteDescriptor(routeInfo.getId(), name == null ? null : name.toString());
    }
}
