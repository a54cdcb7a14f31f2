package filters;

/**
 * One group of the active filters that a list shows: its label (key) and what is selected in it
 * (values), e.g. ("Empresas", the selected company names).
 */
public class FilterGroup<K, V> {
    public final K key;
    public final V values;

    public FilterGroup(K key, V values) {
        this.key = key;
        this.values = values;
    }
}
