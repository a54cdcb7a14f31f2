package timemodel;

import org.joda.convert.ToString;
import org.joda.time.Chronology;
import org.joda.time.ReadableInstant;
import org.joda.time.format.ISODateTimeFormat;

/**
 * AbstractInstant provides a base implementation of comparison, equality,
 * hashing and string output for the {@link ReadableInstant} interface.
 */
public abstract class AbstractInstant implements ReadableInstant {

    /**
     * Constructor for subclasses to call.
     */
    public AbstractInstant() {
        super();
    }

    /**
     * Compares the epoch millis of this instant with those of the specified instant.
     *
     * @param readableInstant an readable instant to check against
     * @return negative value if this is less, 0 if equal, or positive value if greater
     * @throws NullPointerException if the object is null
     */
    @Override
    public final int compareTo(ReadableInstant readableInstant) {
        // Only millis are compared and chronology is ignored, so this can return 0 where equals
        // returns false.
        if (this == readableInstant) {
            return 0;
        }
        // Null throws at getMillis.
        ReadableInstant other = readableInstant;
        long otherMillis = other.getMillis();
        long thisMillis = this.getMillis();
        // Explicit comparisons avoid the overflow that subtraction would cause, e.g.
        // Long.MAX_VALUE minus -1.
        return (thisMillis == otherMillis ? 0 : (thisMillis < otherMillis ? -1 : 1));
    }

    /**
     * Checks if this object is equal to the object ({@link Object#equals}) specified,
     * taking into account the chronology and epoch millis.
     *
     * @param instant  the other object.
     * @return boolean
     */
    @Override
    public final boolean equals(Object instant) {
        if (this == instant) {
            return true;
        }
        if (instant instanceof ReadableInstant == false) {
            return false;
        }
        ReadableInstant other = (ReadableInstant) instant;
        // Equality needs the same millis and equal chronologies. Two null chronologies count as
        // equal.
        if (getMillis() == other.getMillis()) {
            Chronology chronology = getChronology();
            Chronology otherChronology = other.getChronology();
            return (chronology == otherChronology ||
                    (chronology != null && otherChronology != null &&
                    chronology.equals(otherChronology)));
        }
        return false;
    }

    /**
     * Gets the hash code compatible with the equals method.
     *
     * @return the hash code, which is the millis and chronology hashcode
     */
    @Override
    public final int hashCode() {
        long instantMillis = getMillis();
        // Folds 64 bits into 32. For example, millis 4294967297 (2^32+1) gives 1 ^ 1, which is 0.
        int hash = (int) (instantMillis ^ (instantMillis >>> 32));
        // Unlike equals, this needs a non-null chronology.
        hash += getChronology().hashCode();
        return hash;
    }

    /**
     * Formats this instant with the shared formatter.
     *
     * @return the formatted instant
     */
    @ToString
    @Override
    public String toString() {
        return ISODateTimeFormat.dateTime().print(this);
    }

}
