package timemodel;

import org.joda.time.Chronology;
import org.joda.time.DateTimeField;
import org.joda.time.DateTimeFieldType;
import org.joda.time.ReadablePartial;

/**
 * AbstractPartial provides a base implementation of comparison, equality,
 * hashing and field type lookup for a partial datetime, date or time.
 */
public abstract class AbstractPartial
        implements ReadablePartial {

    /** Serialization version. */
    private static final long serialVersionUID = 276453175381783L;

    /**
     * Gets the field with the specified index.
     *
     * @param index  the index of the field
     * @param chrono  the chronology to use
     * @return the field
     */
    public abstract DateTimeField getField(int index, Chronology chrono);

    /**
     * Compares this partial with the specified partial object.
     * Both partials must contain the same field types in the same order;
     * the field values are then compared in order.
     *
     * @return the result of comparing the two sets of fields
     * @throws ClassCastException if the field types do not match
     */
    @Override
    public int compareTo(ReadablePartial partial) {
        if (this == partial) {
            return 0;
        }
        
        // Sizes are checked first, so the type loop can index both partials.
        if (this.size() != partial.size()) {
            throw new ClassCastException("ReadablePartial objects must have matching field types");
        }
        int i, len = size();
        for (i = 0; i < len; i++) {
            // Field types are compared by reference, index by index.
            if (getFieldType(i) != partial.getFieldType(i)) {
                throw new ClassCastException("ReadablePartial objects must have matching field types");
            }
        }
        
        len = size();
        // The first differing index decides the result, so more significant fields must come
        // first. For example, [2020, 1] against [2019, 12] gives 1.
        for (i = 0; i < len; i++) {
            if (getValue(i) > partial.getValue(i)) {
                return 1;
            } else if (getValue(i) < partial.getValue(i)) {
                return -1;
            }
        }
        // Chronology is ignored here. A result of 0 does not imply equalsPartial is true.
        return 0;
    }

    /**
     * Compares this partial with another partial for equality.
     * This compares the values and types of the fields and the chronologies.
     *
     * @param compareTo a partial object to check against
     * @return true if all the field values and chronology are equal
     */
    public final boolean equalsPartial(Object compareTo) {
        if(compareTo == this) {
            return true;
        }

        if(!(compareTo instanceof ReadablePartial)) {
            return false;
        }

        ReadablePartial obj = (ReadablePartial)compareTo;
        if(size() != obj.size())
            return false;

        int len = size();
        for(int i = 0; i < len; i++) {
            // Value and type are both checked at every index, so equal values under different
            // types differ.
            if(getValue(i) != obj.getValue(i) || getFieldType(i) != obj.getFieldType(i))
                return false;
        }

        Chronology chronology_this = getChronology(), chronology_compared = obj.getChronology();
        // Two null chronologies count as equal.
        return chronology_this == chronology_compared
                || (chronology_this != null && chronology_compared != null && chronology_this.equals(chronology_compared));
    }

    /**
     * Gets a hash code for the partial from its field values, field types
     * and chronology.
     *
     * @return a hash code
     */
    public final int computeHash() {
        int len = size();
        // The result depends on field order. For one field with value 5 and type hash h: 23*157+5
        // = 3616, then 23*3616+h = 83168+h. Overflow wraps silently.
        int hash = 157;
        for (int i = 0; i < len; i++) {
            hash = (23 * hash + getValue(i));
            hash = (23 * hash + getFieldType(i).hashCode());
        }
        // A null chronology throws here, although equalsPartial accepts it.
        return hash + getChronology().hashCode();
    }

    /**
     * Gets the field type at the specified index.
     *
     * @param index  the index to retrieve
     * @return the field at the specified index
     */
    @Override
    public final DateTimeFieldType getFieldType(int index) {
        // Derived on every call from getField with this partial's own chronology.
        return getField(index, getChronology()).getType();
    }

    /**
     * Gets a hash code for this partial, as computed by {@link #computeHash()}.
     *
     * @return a suitable hash code
     */
    @Override
    public int hashCode() {
        // Uses the same values, types and chronology that equalsPartial compares.
        return computeHash();
    }
}
