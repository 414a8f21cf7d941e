// Stand-in for glide's internal ParcelFileDescriptor decoder that BitmapDecoder wraps; it hands on to glide's public Downsampler.
package unnamed;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.Downsampler;

import java.io.IOException;

public class BitmapFileDecoder {
    public final Downsampler downsampler;

    public BitmapFileDecoder(Downsampler downsampler) {
        this.downsampler = downsampler;
    }

    public Resource<Bitmap> decode(ParcelFileDescriptor source, int width, int height, Options options) throws IOException {
        return downsampler.decode(source, width, height, options);
    }

    public boolean canDecode(ParcelFileDescriptor source) {
        return downsampler.handles(source);
    }
}
