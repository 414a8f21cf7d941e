// Stand-in for okio's DeflaterSink: deflates what is written to it into a Buffer.
package unnamed;

import java.io.Closeable;
import java.util.zip.Deflater;

public class DeflatingSink implements Closeable {
    public final Buffer sink;
    public final Deflater deflater;
    private final byte[] chunk = new byte[8192];

    public DeflatingSink(Buffer sink, Deflater deflater) {
        this.sink = sink;
        this.deflater = deflater;
    }

    public void write(Buffer source, long byteCount) {
        deflater.setInput(source.readByteArray(byteCount));
        while (!deflater.needsInput()) {
            drain(Deflater.NO_FLUSH);
        }
    }

    public void flush() {
        // A sync flush is done once the deflater leaves room in the chunk.
        while (drain(Deflater.SYNC_FLUSH) == chunk.length) {
        }
    }

    @Override
    public void close() {
        deflater.finish();
        while (!deflater.finished()) {
            drain(Deflater.NO_FLUSH);
        }
        deflater.end();
    }

    private int drain(int flush) {
        int count = deflater.deflate(chunk, 0, chunk.length, flush);
        sink.write(chunk, 0, count);
        return count;
    }
}
