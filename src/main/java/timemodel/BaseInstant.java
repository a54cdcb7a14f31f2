package timemodel;

import java.io.Serializable;

import org.joda.time.Chronology;
import org.joda.time.chrono.ISOChronology;

/**
 * Abstract base class implementation of a readable instant that stores
 * the time as a <code>long</code>.
 */
public abstract class BaseInstant extends ReadableInstantBase implements Serializable {

    /** Serialization version */
    private static final long serialVersionUID = -6728882245981L;

    /** The chronology to use */
    private volatile Chronology iChronology;
    /** The millis from 1970-01-01T00:00:00Z */
    private volatile long iMillis;

    /**
     * Constructor initialising the instant to the current time.
     */
    public BaseInstant() {
        this(System.currentTimeMillis(), ISOChronology.getInstance());
    }

    /**
     * Constructor accepting millisecond instant and a chronology, intended
     * for use by subclasses.
     *
     * @param instant  the UTC instant
     * @param chronology  the chronology
     */
    public BaseInstant(long instant, Chronology chronology) {
        super();
        iChronology = chronology;
        iMillis = instant;
        // the extreme instants use the UTC form of the chronology
        if (iMillis == Long.MIN_VALUE || iMillis == Long.MAX_VALUE) {
            // A null chronology is accepted except at the two extreme instants, where withUTC is
            // called on it.
            iChronology = iChronology.withUTC();
        }
    }

    /**
     * Gets the millisecond instant.
     *
     * @return the millisecond instant
     */
    @Override
    public final long getMillis() {
        return iMillis;
    }

    /**
     * Sets the millisecond instant.
     *
     * @param instant  the updated millisecond instant
     */
    public void setMillis(long instant) {
        // Changes millis only, so an extreme value set here keeps the current chronology. Millis
        // feed equals and hashCode, so changing them alters hashing of stored instances.
        iMillis = instant;
    }

    /**
     * Gets the chronology of the instant.
     *
     * @return the chronology
     */
    @Override
    public final Chronology getChronology() {
        return iChronology;
    }

}
