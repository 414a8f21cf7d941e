// Stand-in for glide's bitmap pool contract in the five-method form that NoOpBitmapPool implements.
package unnamed;

import android.graphics.Bitmap;

public interface BitmapCache {
    void trimMemory(int level);

    void clearMemory();

    void put(Bitmap bitmap);

    Bitmap get(int width, int height, Bitmap.Config config);

    Bitmap getDirty(int width, int height, Bitmap.Config config);
}
