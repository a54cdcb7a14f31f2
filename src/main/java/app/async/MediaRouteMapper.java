/*
 * Turns each MediaRoute2Info, received as an untyped Object, into a MediaRouteDescriptor via
 * MediaRouter2Utils.
 */
package app.async;

import android.media.MediaRoute2Info;

import androidx.mediarouter.media.MediaRouter2Utils;

import java.util.function.Function;

// Convierte cada MediaRoute2Info mediante MediaRouter2Utils.toMediaRouteDescriptor
public final class MediaRouteMapper implements Function {
    @Override
    public final Object apply(Object route) {
        // An argument of any other type throws ClassCastException before the conversion runs.
        return MediaRouter2Utils.toMediaRouteDescriptor((MediaRoute2Info) route);
    }
}
