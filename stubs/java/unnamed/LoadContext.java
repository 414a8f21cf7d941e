// Stand-in for glide's internal DecodeHelper: what one load offers its data generators.
package unnamed;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataRewinder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;
import java.util.List;

public interface LoadContext<T> {
    List<Key> getCacheKeys();

    Key getSignature();

    DiskCache getDiskCache();

    List<ModelLoader<File, ?>> getModelLoaders(File file);

    /** The load data of every model loader for this load's model. */
    List<ModelLoader.LoadData<?>> getModelLoaders();

    int getWidth();

    int getHeight();

    Options getOptions();

    boolean hasLoadPath(Class<?> dataClass);

    Priority getPriority();

    DiskCacheStrategy getDiskCacheStrategy();

    boolean isResourceCacheable(Class<?> dataClass);

    <X> DataRewinder<X> getRewinder(X data);

    <X> TypeHandler<X> getSourceEncoder(X data);
}
