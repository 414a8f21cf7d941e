/*
 * Decodes an InputStream into a Bitmap resource by passing it to a Downsampler. The stream is
 * wrapped in a pooled buffered stream (unless it already is one), then an
 * ExceptionPassthroughInputStream, then a MarkEnforcingInputStream. BitmapCallback holds the first
 * two wrappers so the Downsampler can adjust the buffer after reading bounds, and so a read error
 * surfaces after decoding. The wrappers are released whether decode returns or throws.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ExceptionPassthroughInputStream;
import com.bumptech.glide.util.MarkEnforcingInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream图片解码为bitmap
 */
public class StreamBitmapDecoder implements ResourceDecoder<InputStream, Bitmap> {
  public final Downsampler downsampler;
  public final ArrayPool byteArrayPool;

  public StreamBitmapDecoder(Downsampler downsampler, ArrayPool byteArrayPool) {
    this.downsampler = downsampler;
    this.byteArrayPool = byteArrayPool;
  }

  @Override
  public boolean handles(InputStream source, Options options) {
    // Delegates to the Downsampler's own check on the stream; the options are not used.
    return canDecode(source, options);
  }

  @Override
  public Resource<Bitmap> decode(InputStream source, int width, int height,
      Options options) throws IOException {
    return decodeStream(source, width, height, options);
  }

  public boolean canDecode(InputStream source, Options options) {
    return downsampler.handles(source);
  }

  /**
   * Decodes a stream into a bitmap resource with the requested width and height.
   *
   * @param is InputStream to read
   * @param requestedWidth  Requested width
   * @param requestedHeight Requested height
   * @param options         Options
   * @throws IOException
   */
  public Resource<Bitmap> decodeStream(InputStream is, int requestedWidth,
      int requestedHeight, Options options)
          throws IOException {
    //必要时包装为缓冲流
    final RecyclableBufferedInputStream bufferedStream;
    // Only a buffered stream built here is released back to the array pool; one passed in by the
    // caller remains the caller's to release.
    final boolean ownsBufferedStream;
    if (is instanceof RecyclableBufferedInputStream) {
      bufferedStream = (RecyclableBufferedInputStream) is;
      ownsBufferedStream = false;
    } else {
      bufferedStream = new RecyclableBufferedInputStream(is, byteArrayPool);
      ownsBufferedStream = true;
    }

    // Obtained from a pool, so it is released in the finally block whatever decode does.
    final ExceptionPassthroughInputStream exceptionCatchingStream = ExceptionPassthroughInputStream.obtain(bufferedStream);
    final MarkEnforcingInputStream reader = new MarkEnforcingInputStream(exceptionCatchingStream);
    final BitmapCallback callbacks = new BitmapCallback(bufferedStream, exceptionCatchingStream);
    try {
      //调用 downsampler 进行解码
      return downsampler.decode(reader, requestedWidth, requestedHeight, options, callbacks);
    } finally {
      exceptionCatchingStream.release();
      if (ownsBufferedStream) {
        bufferedStream.release();
      }
    }
  }

  public static class BitmapCallback implements Downsampler.DecodeCallbacks {

    public final RecyclableBufferedInputStream stream;
    public final ExceptionPassthroughInputStream exceptionStream;

    public BitmapCallback(RecyclableBufferedInputStream stream, ExceptionPassthroughInputStream exceptionStream) {
      this.stream = stream;
      this.exceptionStream = exceptionStream;
    }

    @Override
    public void onObtainBounds() {
      // Called once the image bounds are known, so the buffered stream can fix its mark limit
      // before the full decode.
      stream.fixMarkLimit();
    }

    @Override
    public void onDecodeComplete(BitmapPool bitmapPool, Bitmap downsampled)
        throws IOException {
      IOException e = exceptionStream.getException();
      // A recorded read error means the decoded bitmap cannot be trusted, so it goes back to the
      // pool for reuse before the error is thrown.
      if (e != null) {
        if (downsampled != null) {
          bitmapPool.put(downsampled);
        }
        throw e;
      }
    }
  }
}
