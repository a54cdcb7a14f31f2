/*
 * Frames one record as a two-byte type, a two-byte length and a body, and remaining() caps the
 * body at 8224 bytes. When the sink is a DelayableByteSink, the body goes straight to that sink
 * and finish() writes the length afterwards through the delayed sink. Otherwise the body collects
 * in a local buffer, and finish() writes the length and then the buffer. Callers write while
 * checking remaining(), then call finish() once.
 */
package io;

import binary.ByteArraySink;
import binary.ByteSink;
import binary.DelayableByteSink;

public final class ChunkBuffer implements ByteSink {
    public final ByteSink sink;
    public final ByteSink target;
    public ByteSink output;
    public final byte[] buffer;
    /**
     * Body bytes written so far. Every write adds its size, and finish() sends this count as the
     * record length.
     */
    public int count;

    public ChunkBuffer(ByteSink sink, int type) {
        this.sink = sink;
        sink.writeShort(type);
        if(sink instanceof DelayableByteSink) {
            this.target = ((DelayableByteSink)sink).createDelayedSink();
            this.buffer = null;
            this.output = sink;
        } else {
            this.target = sink;
            this.buffer = new byte[8224];
            this.output = new ByteArraySink(this.buffer, 0, 8224);
        }

    }

    public int remaining() {
        if(this.output == null) {
            throw new IllegalStateException("Record already terminated");
        } else {
            return 8224 - this.count;
        }
    }

    public void finish() {
        if(this.output == null) {
            throw new IllegalStateException("Record already terminated");
        } else {
            this.target.writeShort(this.count);
            if(this.buffer != null) {
                this.sink.write(this.buffer, 0, this.count);
                this.output = null;
            } else {
                this.output = null;
            }

        }
    }

    @Override
    public void write(byte[] data) {
        this.output.write(data);
        this.count += data.length;
    }

    @Override
    public void write(byte[] data, int offset, int length) {
        this.output.write(data, offset, length);
        this.count += length;
    }

    @Override
    public void writeByte(int value) {
        this.output.writeByte(value);
        ++this.count;
    }

    @Override
    public void writeInt(int value) {
        this.output.writeInt(value);
        this.count += 4;
    }

    @Override
    public void writeShort(int value) {
        this.output.writeShort(value);
        this.count += 2;
    }
}
