// Stand-in for a shrunken library's buffer size constants (named here as the app's shrunken code
// names it).
package sizing;

public final class BufferSizes {
    /** Bytes read at a time. */
    public static final int DEFAULT = 4096;

    private BufferSizes() {
    }
}
