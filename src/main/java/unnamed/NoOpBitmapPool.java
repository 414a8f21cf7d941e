package unnamed;

import android.graphics.Bitmap;

/**
 * An {@link BitmapCache} implementation that does nothing and provides no resource pooling.
 */
public class NoOpBitmapPool implements BitmapCache {

  @Override
  public void trimMemory(int newLevel) {
    // Do nothing.
  }

  @Override
  public void clearMemory() {
    // Do nothing.
  }

  @Override
  public void put(Bitmap bitmap) {
    // The bitmap is recycled at once and must not be used after put.
    bitmap.recycle();
  }

  @Override
  public Bitmap get(int width, int height, Bitmap.Config config) {
    // Always allocates a new bitmap. getDirty also receives a fresh one.
    return Bitmap.createBitmap(width, height, config);
  }

  @Override
  public Bitmap getDirty(int width, int height, Bitmap.Config config) {
    return get(width, height, config);
  }
}
