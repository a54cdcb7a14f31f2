// Stand-in for OkHttp's Util.immutableList (com.squareup.okhttp.internal.Util; named here as the
// app's shrunken code names it): an unmodifiable copy of an array as a list.
package util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Lists {
    private Lists() {
    }

    public static <T> List<T> toList(T[] elements) {
        return Collections.unmodifiableList(Arrays.asList(elements.clone()));
    }
}
