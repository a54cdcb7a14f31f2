// Stand-in for a shrunken library's chunk buffer (named here as the app's shrunken code names it):
// a queue of pending items, optionally fed from a ChunkSource.
package buffers;

import java.util.ArrayDeque;

public class ChunkBuffer extends ArrayDeque<Object> {
    public final ChunkSource source;

    public ChunkBuffer(ChunkSource source) {
        this.source = source;
    }

    public ChunkBuffer(ChunkSource source, int capacity) {
        super(capacity);
        this.source = source;
    }
}
