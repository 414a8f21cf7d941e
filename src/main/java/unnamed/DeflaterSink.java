/*
 * Compresses one message buffer in place. The caller's bytes pass through DeflatingSink into a
 * staging buffer that persists across calls. The staged output is cut by four bytes when it ends
 * with the suffix from ColorConstants.getDefaultColor(), or padded with a zero byte otherwise, and
 * then written back into the caller's buffer.
 */
package unnamed;

import java.io.Closeable;
import java.util.zip.Deflater;

public final class DeflaterSink implements Closeable, AutoCloseable {
    public final Buffer buffer;
    public final Deflater deflater;
    public final DeflatingSink deflaterSink;
    public final boolean nowrap;

    public DeflaterSink(boolean noWrap) {
        this.nowrap = noWrap;
        this.buffer = new Buffer();

        // Level -1 is the default compression level; true selects raw deflate without zlib header
        // or checksum, whatever nowrap holds.
        this.deflater = new Deflater(-1, true);
        this.deflaterSink = new DeflatingSink(buffer, this.deflater);
    }

    public final void write(Buffer buffer) {
        // The staging buffer must be empty on entry, so each call has to hand all staged bytes
        // back.
        if (!(this.buffer.size() == 0L)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Resetting clears the compressor's history, so each message compresses independently.
        if (this.nowrap) {
            this.deflater.reset();
        }
        this.deflaterSink.write(buffer, buffer.size());
        this.deflaterSink.flush();
        if (endsWith(this.buffer, ColorConstants.getDefaultColor())) {
            // drop the trailing four bytes of the empty deflate block
            long size = this.buffer.size() - 4;
            Buffer.UnsafeCursor cursor = Buffer.openCursor(this.buffer, null, 1, null);
            try {
                cursor.resize(size);
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    CloseUtil.closeFinally(cursor, e);
                }
            }
            CloseUtil.closeFinally(cursor, null);
        } else {
            this.buffer.writeByte(0);
        }
        Buffer deflated = this.buffer;
        buffer.write(deflated, deflated.size());
    }

    @Override
    public void close() {
        this.deflaterSink.close();
    }

    public final boolean endsWith(Buffer source, ByteString suffix) {
        return source.rangeEquals(source.size() - (long) suffix.size(), suffix);
    }
}
