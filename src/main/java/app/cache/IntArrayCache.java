/*
 * Keeps one lazily created shared map from int ids to int arrays and returns the first element of
 * the array stored for an id, or 0 if none is stored.
 */
package app.cache;

import android.util.SparseArray;

public final class IntArrayCache {

    public static volatile IntArrayCache instance;
    public final SparseArray<int[]> entries =  new SparseArray<>();

    public static IntArrayCache getInstance() {

        // Double-checked locking: the outer test skips the lock once the volatile field is set,
        // and the inner one stops racing threads from each creating an instance.
        if (IntArrayCache.instance == null) {
            synchronized (IntArrayCache.class) {
                if (IntArrayCache.instance == null) {
                    IntArrayCache.instance = new IntArrayCache();
                }
            }
        }
        return IntArrayCache.instance;
    }

    public final int getFirstElement(final int id) {

        SparseArray<int[]> sparse = entries;
        int[] array = null;

        if (sparse != null) {
            synchronized (sparse) {
                if ((array = sparse.get(id)) == null) {
                    // Keep the id as a key even though no array is stored for it.
                    sparse.put(id, null);
                }
            }
        }

        // An empty stored array would make array[0] throw.
        return (array != null) ?
            array[0]: 0;
    }
}
