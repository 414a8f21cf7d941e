/*
 * Glide Transformation that returns the given resource unchanged, whatever the requested width and
 * height, and adds nothing to the disk cache key. One shared instance is exposed both as a
 * Transformation and, through a cast, as the concrete type.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

public final class IdentityTransform implements Transformation {
    public static final Transformation INSTANCE = new IdentityTransform();

    public static IdentityTransform getInstance() {
        return (IdentityTransform) INSTANCE;
    }

    @Override
    public Resource transform(Context context, Resource resource, int i, int i2) {
        return resource;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
