/*
 * Runs a list of ImageHeaderParser objects in order over one image source and returns the first
 * int result other than -1, or the first ImageType other than UNKNOWN. Each public entry point
 * wraps its source in a g or h callback, and d or h calls that callback once per parser, stopping
 * at the first answer. Stream sources are marked once and reset after every parser, so each parser
 * reads from the same start. File descriptor sources instead get a fresh BufferedMarkStream per
 * parser, which is released afterwards. A null source, or an empty parser list, gives -1 or
 * UNKNOWN without reading anything.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import unnamed.BufferedMarkStream;
import unnamed.f9;
import unnamed.z4;

public abstract class a {
    /**
     * Adapts one parser call to an int result; d treats -1 as "no answer" and moves on to the next
     * parser.
     */
    @FunctionalInterface
    public interface g {

        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Builds a new FileInputStream on the rewinder's descriptor for every parser tried, so no mark
     * or reset is needed between parsers; the finally block runs even when the parser throws, and
     * that exception then ends the search.
     */
    public static int a(final List list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final z4 options) throws IOException {
        return d(list, new g() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                // Starts as null so the finally block can tell whether the constructor on the next
                // line threw before a stream existed.
                BufferedMarkStream inputStream2 = null;
                try {
                    inputStream2 = new BufferedMarkStream(new FileInputStream(parcelFileDescriptorRewinder.a().getFileDescriptor()), options);
                    int c = imageHeaderParser.c(inputStream2, options);
                    return c;
                } finally {
                    if (inputStream2 != null) {
                        inputStream2.release();
                    }
                    parcelFileDescriptorRewinder.a();
                }
            }
        });
    }

    public static int b(final List list, final InputStream inputStream, final z4 options) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        // A stream without mark support is wrapped so that the mark and reset calls below work; a
        // stream that has mark support is used as is.
        InputStream memoryCache = !inputStream.markSupported() ? new BufferedMarkStream(inputStream, options) : inputStream;
        // Mark the start so every parser can reset the stream to it
        memoryCache.mark(5242880);
        InputStream memoryCache2 = memoryCache;
        return d(list, new g() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    int c = imageHeaderParser.c(memoryCache2, options);
                    return c;
                } finally {
                    // Returns the stream to the mark after every parser, including one that
                    // throws; by the InputStream contract, reset may fail if more than the
                    // 5242880-byte mark limit was read since the mark.
                    memoryCache2.reset();
                }
            }
        });
    }

    /**
     * A null buffer gives -1 before any parser runs; otherwise the same buffer object goes to
     * every parser, and f9.d is applied to it after each one, whether the parser returns or
     * throws.
     */
    public static int c(List list, final ByteBuffer byteBuffer, final z4 options) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return d(list, new g() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    int d = imageHeaderParser.d(byteBuffer, options);
                    return d;
                } finally {
                    f9.d(byteBuffer);
                }
            }
        });
    }

    /**
     * Example: for parsers [P1, P2, P3] where P1 gives -1 and P2 gives 6, it returns 6 and never
     * calls P3; an IOException from any call propagates at once.
     */
    public static int d(List list, g parserOrientationCallback) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int orientation = parserOrientationCallback.a((ImageHeaderParser) list.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Same role as g for ImageType results, with UNKNOWN as "no answer".
     */
    @FunctionalInterface
    public interface h {

        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Same per-parser fresh-stream scheme as a, but the parser's type lookup receives only the
     * stream, not options.
     */
    public static ImageHeaderParser.ImageType e(List list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final z4 options) throws IOException {
        return h(list, new h() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                BufferedMarkStream inputStream2 = null;
                try {
                    inputStream2 = new BufferedMarkStream(new FileInputStream(parcelFileDescriptorRewinder.a().getFileDescriptor()), options);
                    ImageHeaderParser.ImageType b = imageHeaderParser.b(inputStream2);
                    return b;
                } finally {
                    if (inputStream2 != null) {
                        inputStream2.release();
                    }
                    parcelFileDescriptorRewinder.a();
                }
            }
        });
    }

    /**
     * A null stream gives UNKNOWN; otherwise the stream is marked once, and every parser is reset
     * back to that mark, exactly as in b.
     */
    public static ImageHeaderParser.ImageType f(List list, final InputStream inputStream, final z4 options) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        InputStream memoryCache = !inputStream.markSupported() ? new BufferedMarkStream(inputStream, options) : inputStream;
        // Mark the start so every parser can reset the stream to it
        memoryCache.mark(5242880);
        InputStream memoryCache2 = memoryCache;
        return h(list, new h() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    ImageHeaderParser.ImageType b = imageHeaderParser.b(memoryCache2);
                    return b;
                } finally {
                    memoryCache2.reset();
                }
            }
        });
    }

    /**
     * Unlike the other entry points, this takes no options; f9.d still runs on the buffer after
     * each parser.
     */
    public static ImageHeaderParser.ImageType g(List list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return h(list, new h() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    ImageHeaderParser.ImageType a = imageHeaderParser.a(byteBuffer);
                    return a;
                } finally {
                    f9.d(byteBuffer);
                }
            }
        });
    }

    /**
     * Returns the first non-UNKNOWN type in list order, or UNKNOWN if every parser, or the empty
     * list, yields none.
     */
    public static ImageHeaderParser.ImageType h(List list, h parserTypeCallback) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = parserTypeCallback.a((ImageHeaderParser) list.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
