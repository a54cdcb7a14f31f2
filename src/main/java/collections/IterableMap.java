package collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The {@link collections.IterableMap} keeps its entries in insertion order as a doubly linked
 * list of {@link IterableMap.Node}s. Every iterator obtained through {@link #iterator()
 * iterator()} is registered as a {@link RemovalListener}, so entries can be removed while
 * iterating.
 *
 * @param <K> The type of the map key
 * @param <V> The type of the value associated with the key
 */
public class IterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    /**
     * Weak keys let an abandoned iterator be collected without unregistering; the Boolean value
     * carries nothing. Every iterator() call adds one entry.
     */
    public final WeakHashMap<RemovalListener<K, V>, Boolean> listeners = new WeakHashMap<>();
    /**
     * Must equal the number of linked nodes. IndexedIterableMap updates it directly.
     */
    public int size;
    public Node<K, V> head, tail;


    public IterableMap() {
        size = 0;
    }


    /**
     * @param key the key to look up
     * @return the node bound to the key, or <code>null</code> if there is none
     */
    public Node<K, V> findEntry(K key) {
        // Walk the list from the head until the key is found
        for (Node<K, V> node = head; node != null; node = node.next)
            if (node.key.equals(key))
                return node;
        // Keys must be non-null, since each node's key receives equals.
        return null;
    }

    /**
     * @param key the key to remove
     * @return the removed value, or <code>null</code> if the map did not contain the key
     */
    public V remove(K key) {
        // Subclasses may replace the lookup, as IndexedIterableMap does with its hash index.
        Node<K, V> entry = findEntry(key);
        if (entry == null)
            return null;

        // Decrease the entries number
        size--;

        // Let the live iterators move off the node before it is unlinked
        if (!listeners.isEmpty())
            for (RemovalListener<K, V> listener : listeners.keySet())
                listener.onRemoved(entry);

        // Listeners have already run, so iterators read the node's links before they are cleared
        // here. Removing the head makes its successor the new head.
        Node<K, V> previous = entry.previous;
        if (previous != null) {
            previous.next = entry.next;
        } else head = entry.next;
        Node<K, V> next = entry.next;
        if (next != null) {
            next.previous = previous;
        } else {
            // The removed node was the last one
            tail = previous;
        }
        // Disconnect the entry node
        entry.next = entry.previous = null;

        return entry.value;
    }

    /**
     * Compares the specified object with this map for equality. Two maps are equal when they
     * have the same size and their entries are equal in iteration order.
     *
     * @param other Object to be compared for equality with this map
     * @return true if the specified object is equal to this map
     */
    @Override
    public final boolean equals(Object other) {
        // Order matters: [a=1, b=2] and [b=2, a=1] are unequal. Both walks register iterators with
        // their maps.
        if (other == this)
            return true;
        if (!(other instanceof IterableMap))
            return false;
        IterableMap<?, ?> map = (IterableMap<?, ?>) other;
        if (size != map.size)
            return false;

        Iterator<Map.Entry<K, V>> it = iterator();
        Iterator<?> supportIt = map.iterator();

        while (it.hasNext() && supportIt.hasNext()) {
            Map.Entry<K, V> entry = it.next();
            Object supportEntry = supportIt.next();
            if (entry == null ? supportEntry != null : !entry.equals(supportEntry))
                return false;
        }
        return !(it.hasNext() || supportIt.hasNext());
    }

    /**
     * Returns the hash code value for this map, the sum of the hash codes of its entries.
     *
     * @return the hash code value for this map
     */
    @Override
    public final int hashCode() {
        // The sum ignores order and wraps on int overflow. Maps differing only in order get the
        // same hash, which equals allows.
        int h = 0;
        Iterator<Map.Entry<K, V>> it = iterator();
        while (it.hasNext())
            h += it.next().hashCode();
        return h;
    }

    /**
     * {@inheritDoc}
     *
     * @return an iterator traversing the map from the first inserted entry to the last one
     */
    @Override
    public final Iterator<Map.Entry<K, V>> iterator() {
        // DescendingIterator follows next links, so this walks from head to tail, first inserted
        // first. In an empty map head and tail are null, so hasNext is false at once. Registration
        // lets remove() during iteration move this iterator off the removed node.
        final DescendingIterator<K, V> i = new DescendingIterator<>(head, tail);
        listeners.put(i, false);
        return i;
    }

    /**
     * Returns the map's entries in "[k1=v1, k2=v2]" format.
     *
     * @return the map's entries from first to last
     */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("[");
        Iterator<?> it = iterator();
        while (it.hasNext()) {
            builder.append(it.next().toString());
            if (it.hasNext())
                builder.append(", ");
        }
        return builder.append("]").toString();
    }

    /**
     * A {@link IterableMap.Node} is a key-value pair (defined by {@link Map.Entry}) linked to
     * its neighbours in the list.
     *
     * @param <K> The type of the node key
     * @param <V> The type of the value associated with the key
     */
    public static final class Node<K, V> implements Map.Entry<K, V> {
        /**
         * Key and value are fixed and setValue throws, so replacing a value means removing and
         * adding again. equals and hashCode require both to be non-null.
         */
        public final K key;
        public final V value;
        public Node<K, V> next, previous;


        public Node(K key, V value) {
            this.key = key;
            this.value = value;
        }


        /**
         * Compares the specified object with this entry for equality.
         *
         * @param other the object to be compared for equality with this entry
         * @return {@code true} if the specified object is equal to this map entry.
         */
        @Override
        public final boolean equals(Object other) {
            if (other == this)
                return true;
            // Only another Node can be equal, so a different Map.Entry with the same key and value
            // is not.
            if (!(other instanceof Node))
                return false;

            Node<?, ?> entry = (Node<?, ?>) other;
            return key.equals(entry.key) && value.equals(entry.value);
        }

        /**
         * Returns the immutable key of this entry.
         *
         * @return the key of this map entry
         */
        @Override
        public final K getKey() {
            return key;
        }

        /**
         * Returns the value of this entry.
         *
         * @return the value of the relative map's entry
         */
        @Override
        public final V getValue() {
            return value;
        }

        /**
         * Returns the hash code value for this map entry, the exclusive OR of the hash codes
         * of its key and value.
         *
         * @return the hash code value for this map entry
         */
        @Override
        public final int hashCode() {
            // Example: a key hash of 6 and a value hash of 3 give 6 ^ 3 = 5.
            return key.hashCode() ^ value.hashCode();
        }

        /**
         * An immutable pair cannot be modified.
         *
         * @param v the new value to associate to the key
         * @return never returns
         */
        @Override
        public final V setValue(V v) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public final String toString() {
            return key + "=" + value;
        }
    }

    /**
     * Notified before a {@link IterableMap.Node} is unlinked from the map's list, so an
     * iterator pointing at that node can move to another one.
     *
     * @param <K> The type of the key in the node
     * @param <V> The type of the value associated with the key
     */
    public interface RemovalListener<K, V> {
        void onRemoved(Node<K, V> node);
    }

    /**
     * Iterates the nodes from the head, reading the map's current list at each step. When the
     * current node is removed, it steps back to the previous node.
     */
    public final class ListenerIterator implements Iterator<Node<K, V>>, RemovalListener<K, V> {
        /**
         * Reads the map's head and links live, so nodes appended during iteration are still
         * reached.
         */
        public boolean beforeStart = true;
        public Node<K, V> current;


        @Override
        public final void onRemoved(Node<K, V> entry) {
            // Called before unlinking, so current.previous is still valid. Stepping back makes the
            // following next() return the node after the removed one. With no previous node it
            // returns to the start, and next() yields the new head.
            if (entry == current)
                beforeStart = (current = current.previous) == null;
        }

        /**
         * @return <code>true</code> if the iteration has more elements
         */
        @Override
        public final boolean hasNext() {
            if (beforeStart) {
                return head != null;
            } else return current != null && current.next != null;
        }

        /**
         * @return the next element in the iteration at the time of calling
         */
        @Override
        public final Node<K, V> next() {
            if (beforeStart) {
                beforeStart = false;
                return current = head;
            } else return current = current != null ? current.next : null;
        }
    }

    /**
     * Walks the nodes following their <code>next</code> links, from the first given node up to
     * the second one.
     *
     * @param <K> The type of the key in the map
     * @param <V> The type of the value associated with the key
     */
    public static final class DescendingIterator<K, V> extends BaseIterator<K, V> {
        /**
         * @param head the node to start from
         * @param tail the node to stop at
         */
        public DescendingIterator(Node<K, V> head, Node<K, V> tail) {
            super(head, tail);
        }

        /**
         * @param node the node to iterate from
         * @return the node following the given one
         */
        @Override
        public final Node<K, V> previousOf(Node<K, V> node) {
            // The cursor advances along next links, towards the tail.
            return node.next;
        }

        /**
         * @param node the node to iterate from
         * @return the node preceding the given one
         */
        @Override
        public final Node<K, V> nextOf(Node<K, V> node) {
            // A removed stop node moves back along previous links, towards the cursor.
            return node.previous;
        }
    }

    /**
     * Walks the nodes following their <code>previous</code> links, from the first given node up
     * to the second one.
     *
     * @param <K> The type of the key in the map
     * @param <V> The type of the value associated with the key
     */
    public static final class AscendingIterator<K, V> extends BaseIterator<K, V> {
        /**
         * @param head the node to start from
         * @param tail the node to stop at
         */
        public AscendingIterator(Node<K, V> head, Node<K, V> tail) {
            // Walks previous links, so to go from last to first pass the tail as the first
            // argument and the head as the second.
            super(head, tail);
        }

        /**
         * @param node the node to iterate from
         * @return the node preceding the given one
         */
        @Override
        public final Node<K, V> previousOf(Node<K, V> node) {
            return node.previous;
        }

        /**
         * @param node the node to iterate from
         * @return the node following the given one
         */
        @Override
        public final Node<K, V> nextOf(Node<K, V> node) {
            return node.next;
        }
    }

    /**
     * Base iterator walking from a start node to a stop node. {@link #previousOf(Node)} moves
     * the cursor forward, {@link #nextOf(Node)} moves the stop node back when it is removed.
     *
     * @param <K> The type of the key in the map
     * @param <V> The type of the value associated with the key
     */
    public static abstract class BaseIterator<K, V> implements Iterator<Map.Entry<K, V>>, RemovalListener<K, V> {
        /**
         * cursor is the node next() returns next, and stop is the last node to return. stop must
         * be reachable from cursor through previousOf.
         */
        public Node<K, V> cursor, stop;


        public BaseIterator(Node<K, V> cursor, Node<K, V> stop) {
            this.stop = stop;
            this.cursor = cursor;
        }


        /**
         * @param node the node to iterate from
         * @return the node the cursor moves to after the given one
         */
        public abstract Node<K, V> previousOf(Node<K, V> node);

        /**
         * @param node the node to iterate from
         * @return the node the stop moves to when the given one is removed
         */
        public abstract Node<K, V> nextOf(Node<K, V> node);

        @Override
        public final void onRemoved(Node<K, V> node) {
            // Removing the only node left ends the iteration.
            if (stop == node && node == cursor)
                //noinspection AssignmentToNull
                stop = cursor = null;

            // If the stop node goes, the node before it becomes the stop, or null when there is
            // none.
            if (node == stop)
                stop = nextOf(stop);
            // A removed cursor moves one step on, unless it was the last node to return.
            if (node == cursor)
                cursor = cursor == stop || stop == null ? null : previousOf(cursor);
        }

        /**
         * @return <code>true</code> if the iteration has more elements
         */
        @Override
        public final boolean hasNext() {
            return cursor != null;
        }

        /**
         * @return the next element in the iteration at the time of calling
         */
        @Override
        public final Map.Entry<K, V> next() {
            Node<K, V> entry = cursor;
            // Returning the stop node ends the walk. hasNext must be checked before each call.
            cursor = cursor == stop || stop == null ? null : previousOf(cursor);
            return entry;
        }
    }
}
