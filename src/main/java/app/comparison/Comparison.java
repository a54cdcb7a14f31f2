package app.comparison;

/**
 * Tests v1 against v2, reading both as the named dataType.
 */
public abstract class Comparison {
    public abstract boolean compare(String v1, String dataType, String v2);
}
