package app.async;

import android.media.MediaRoute2Info;

import java.util.function.Function;

// Convierte cada MediaRoute2Info mediante MediaRouteHelper.convertRoute
public final class MediaRouteMapper implements Function {
    @Override
    public final Object apply(Object obj) {
        // Input must be a MediaRoute2Info; other types throw ClassCastException.
        return MediaRouteHelper.convertRoute((MediaRoute2Info) obj);
    }
}
