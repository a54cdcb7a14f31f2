/*
 * Splits a stream of writes into ChunkBuffer records so that no record body passes the 8224-byte
 * limit. Each write checks the current chunk's room; when room runs short it finishes that chunk
 * and opens a new one with type 60. Shorts, ints and bytes move whole to the next chunk, while
 * byte ranges and strings are cut across chunks. flushedLength totals the bytes of finished
 * chunks, header bytes included.
 */
package io;

import binary.ByteSink;
import binary.DelayableByteSink;

public final class ChunkedWriter implements ByteSink {
    public final ByteSink sink;
    public ChunkBuffer chunk;
    public int flushedLength;

    /**
     * Flushes when the value would not fit, so a short or int is never split across two chunks.
     */
    public void ensureCapacity(int size) {
        if(this.chunk.remaining() < size) {
            this.flushChunk();
        }
    }

    public ChunkedWriter(DelayableByteSink sink, int type) {
        this.chunk = new ChunkBuffer(sink, type);
        this.sink = sink;
        this.flushedLength = 0;
    }

    @Override
    public void write(byte[] data) {
        this.ensureCapacity(data.length);
        this.chunk.write(data);
    }

    @Override
    public void write(byte[] data, int offset, int length) {
        int written = 0;

        while(true) {
            // Copies as many bytes as the current chunk still holds. For example, 10000 bytes into
            // a fresh chunk put 8224 here, then after a flush the last 1776.
            int available = Math.min(length - written, this.chunk.remaining() / 1);

            for(int j = 0; j < available; ++written) {
                this.chunk.writeByte(data[written + offset]);
                ++j;
            }

            if(written >= length) {
                return;
            }

            this.flushChunk();
        }
    }

    @Override
    public void writeByte(int value) {
        this.ensureCapacity(1);
        this.chunk.writeByte(value);
    }

    @Override
    public void writeInt(int value) {
        this.ensureCapacity(4);
        this.chunk.writeInt(value);
    }

    @Override
    public void writeShort(int value) {
        this.ensureCapacity(2);
        this.chunk.writeShort(value);
    }

    // After each chunk break the string goes on with a flag byte: 1 for two-byte chars, 0 for one-byte chars
    public void writeString(String text, boolean wide) {
        int length = text.length();
        int pos = 0;
        int available;
        int j;
        if(wide) {
            do {
                // Each char takes two bytes, so with 5 bytes left only 2 chars fit and one byte
                // stays unused before the flush.
                available = Math.min(length - pos, this.chunk.remaining() / 2);

                for(j = 0; j < available; ++pos) {
                    this.chunk.writeShort(text.charAt(pos));
                    ++j;
                }

                if(pos >= length) {
                    break;
                }

                this.flushChunk();
                // The flag opens the new chunk and goes through writeByte, so it counts against
                // that chunk's room.
                this.writeByte(1);
            } while(true);
        } else {
            do {
                available = Math.min(length - pos, this.chunk.remaining() / 1);

                for(j = 0; j < available; ++pos) {
                    this.chunk.writeByte(text.charAt(pos));
                    ++j;
                }

                if(pos >= length) {
                    break;
                }

                this.flushChunk();
                this.writeByte(0);
            } while(true);
        }

    }

    public void flushChunk() {
        this.chunk.finish();
        // The extra 4 covers the two-byte type and two-byte length around each body, so a 100-byte
        // body adds 104.
        this.flushedLength += this.chunk.count + 4;
        this.chunk = new ChunkBuffer(this.sink, 60);
    }

    static {
		/* Sink that discards everything written to it */
		NULL_SINK = new DelayableByteSink() {
			@Override
			public ByteSink createDelayedSink() { return this; }
			@Override
			public void write(byte[] b) { }
			@Override
			public void write(byte[] b, int ofs, int len) { }
			@Override
			public void writeByte(int value) { }
			@Override
			public void writeShort(int value) { }
			@Override
			public void writeInt(int value) { }
		};
	}

    public static final DelayableByteSink NULL_SINK;
}
