// Stand-in for Apache POI's DelayableLittleEndianOutput (org.apache.poi.util; named here as the app's
// shrunken code names it): a sink that can reserve room now for a value written later.
package binary;

public interface DelayableByteSink extends ByteSink {
    /** A sink over the bytes reserved at the current position. */
    ByteSink createDelayedSink();
}
