/*
 * Accepts an element only when it is a non-null MediaRouteDescriptor.
 */
package app.async;

import androidx.mediarouter.media.MediaRouteDescriptor;

import java.util.function.Predicate;

// Descarta los elementos nulos
public final class NonNullPredicate implements Predicate {
    @Override
    public final boolean test(Object descriptor) {
        // A null passes the cast and yields false; any other type throws ClassCastException.
        return ((MediaRouteDescriptor) descriptor) != null;
    }
}
