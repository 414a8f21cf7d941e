/*
 * Lets an image decoder built on Glide's ResourceDecoder read images from a ParcelFileDescriptor
 * by handing the real work to a BitmapFileDecoder. The generic handles and decode entry points
 * cast their source and pass it to typed methods. handlesDescriptor combines a device-dependent
 * size gate with the delegate's own check, and decodeDescriptor forwards straight to the delegate.
 * Under the library's contract handles is asked before decode, so a descriptor refused by the size
 * gate never reaches decoding.
 */
package unnamed;

import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

public final class BitmapDecoder implements ResourceDecoder {

    /**
     * Shared delegate that both the acceptance check and the decoding go through; this class adds
     * no decoding of its own.
     */
    public final BitmapFileDecoder fileDecoder;

    public BitmapDecoder(BitmapFileDecoder bitmapFileDecoder) {
        this.fileDecoder = bitmapFileDecoder;
    }

    @Override // unnamed.ResourceDecoder
    public final boolean handles(Object parcelFileDescriptor, Options options) {
        // The cast throws ClassCastException for any source that is not a ParcelFileDescriptor, so
        // this decoder must only be registered for that source type.
        return handlesDescriptor((ParcelFileDescriptor) parcelFileDescriptor, options);
    }

    @Override // unnamed.ResourceDecoder
    public final Resource decode(Object parcelFileDescriptor, int i, int i2, Options options) throws IOException {
        return decodeDescriptor((ParcelFileDescriptor) parcelFileDescriptor, i, i2, options);
    }

    public final Resource decodeDescriptor(ParcelFileDescriptor parcelFileDescriptor, int i, int i2, Options options) throws IOException {
        return this.fileDecoder.decode(parcelFileDescriptor, i, i2, options);
    }

    public final boolean handlesDescriptor(ParcelFileDescriptor parcelFileDescriptor, Options options) {
        // The size gate runs first and short-circuits, so the delegate's canDecode is never
        // consulted for a descriptor that is refused on size.
        return isSizeSupported(parcelFileDescriptor) && this.fileDecoder.canDecode(parcelFileDescriptor);
    }

    // On Huawei and Honor devices only descriptors up to 512 MB are accepted
    public final boolean isSizeSupported(ParcelFileDescriptor parcelFileDescriptor) {
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER)) {
            // getStatSize returns -1 for a descriptor that is not a regular file, and -1 passes
            // this test; a file of exactly 536870912 bytes also passes, since only strictly larger
            // ones are refused.
            if (parcelFileDescriptor.getStatSize() > 536870912) {
                return false;
            }
        }
        return true;
    }
}
