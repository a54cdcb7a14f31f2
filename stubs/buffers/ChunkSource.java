// Stand-in for the source that feeds a shrunken library's chunk buffer (named here as the app's
// shrunken code names it): started once the buffer is wired to it.
package buffers;

public interface ChunkSource {
    void start();
}
