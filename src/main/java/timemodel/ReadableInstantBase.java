package timemodel;

import org.joda.convert.ToString;

/**
 * Instant base class whose string form is fixed to the one of {@link AbstractInstant}.
 */
public abstract class ReadableInstantBase extends AbstractInstant {

    /**
     * Constructor for subclasses.
     */
    public ReadableInstantBase() {
        super();
    }

    /**
     * Gets this instant as a string, as formatted by the superclass.
     *
     * @return the instant as a formatted string
     */
    @ToString
    @Override
    public final String toString() {
        // Final, so every subclass keeps AbstractInstant's string form. @ToString marks it for
        // Joda-Convert.
        return super.toString();
    }

}
