package app.comparison;

/**
 * Tests columnValue against conditionValue, reading both as the named dataType.
 */
public abstract class Comparison {
    public abstract boolean compare(String columnValue, String dataType, String conditionValue);
}
