package collections;

import java.util.HashMap;

/**
 * An {@link collections.IterableMap} that also keeps a <code>HashMap</code> from each key to
 * its node, so that looking up a key does not walk the list.
 *
 * @param <K> The type of the map key
 * @param <V> The type of the value associated with the key
 */
public final class IndexedIterableMap<K, V> extends IterableMap<K, V> {
    /**
     * Holds exactly the keys of the linked list. Every insertion and removal must update both, or
     * findEntry and the list disagree.
     */
    public final HashMap<K, IterableMap.Node<K, V>> index = new HashMap<>();


    /**
     * @param key the key to remove
     * @return the removed value, or <code>null</code> if the map did not contain the key
     */
    @Override
    public V remove(K key) {
        // super.remove locates the node through the overridden findEntry, so the index entry must
        // still be present at that point. It is dropped only afterwards.
        V removed = super.remove(key);
        index.remove(key);
        return removed;
    }

    /**
     * Appends the key with the value unless the key is already present.
     *
     * @param key   the key to add
     * @param value the value to bind to the key
     * @return the value already bound to the key, or <code>null</code> if the entry was added
     */
    public V putIfAbsent(K key, V value) {
        // Lookups go through the HashMap, so keys rely on hashCode as well as equals. A key
        // already present is never linked twice.
        IterableMap.Node<K, V> entry = findEntry(key);
        if (entry != null)
            return entry.value;

        entry = new IterableMap.Node<>(key, value);
        index.put(key, entry);
        size++;
        if (tail == null)
            head = tail = entry;
        else {
            tail.next = entry;
            entry.previous = tail;
            tail = entry;
        }
        return null;
    }

    /**
     * @param key the key to look up
     * @return the node bound to the key, or <code>null</code> if there is none
     */
    @Override
    public IterableMap.Node<K, V> findEntry(K key) {
        return index.get(key);
    }
}
