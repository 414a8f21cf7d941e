/*
 * Loads data for a request from its model loaders and, when the disk cache strategy allows, writes
 * that data to the disk cache so decoding continues from the cached copy. startNext tries loaders
 * in order and starts the first suitable fetch. The fetch callback either passes data straight on,
 * or stores it in dataToCache and asks the callback to reschedule. The next startNext writes that
 * data and, once the write is confirmed, delegates to a DataCacheGenerator that reads it back. The
 * volatile fields are shared between startNext and the fetch callbacks.
 */
package unnamed;

import android.util.Log;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.DataRewinder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.util.LogTime;
import unnamed.ModelLoader;

import java.io.IOException;
import java.util.Collections;
import java.util.Objects;

public class SourceGenerator implements DataFetcherGenerator, DataFetcherGenerator.FetcherReadyCallback {
  public final LoadContext<?> registry;
  public final FetcherReadyCallback callback;

  /**
   * Index of the next loader to try; it only grows, so each loader is tried at most once by this
   * generator.
   */
  public volatile int loadDataIndex;
  public volatile DataCacheGenerator dataCacheGenerator;
  public volatile ModelLoader.LoadData<?> loadData;

  public volatile DataCacheKey cacheKey;
  public volatile Object dataToCache;


  public SourceGenerator(LoadContext<?> decodeContext, FetcherReadyCallback cb) {
    this.registry = decodeContext;
    this.callback = cb;
  }

  @Override
  public boolean startNext() {
    if (dataToCache != null) {//dataToCache示意数据回调
      Object data = dataToCache;
      dataToCache = null;
      try {
        if (!cacheData(data)) {
          // A false result means the write was not confirmed and the data has already gone to the
          // callback, so loading counts as started and no new fetch begins.
          return true;
        }
      } catch (IOException e) {
        // Write failures are ignored; loading continues below.
      }
    }

    // After a confirmed write, the cached copy is read back through this generator before any
    // further source loader is tried.
    if (dataCacheGenerator != null && dataCacheGenerator.startNext()) {
      return true;
    }
    dataCacheGenerator = null;

    // Clearing loadData makes callbacks from an earlier fetch fail isCurrentRequest.
    loadData = null;
    boolean started = false;
    while (!started && hasNextLoader()) {
      loadData = registry.getModelLoaders().get(loadDataIndex++);
      // A loader qualifies when its data source is data-cacheable under the strategy or its data
      // class is resource-cacheable. Other loaders are skipped, and false is returned once none
      // remain.
      if (loadData != null
          && (registry.getDiskCacheStrategy().isDataCacheable(loadData.fetcher.getDataSource())
          || registry.isResourceCacheable(loadData.fetcher.getDataClass()))) {
        started = true;
        //DataFetcher对应的实现对数据源进行读取
        startFetch(loadData);
      }
    }
    return started;
  }

  public final boolean cacheData(Object dataToCache) throws IOException {
    long startTime = LogTime.getLogTime();
    boolean isLoadingFromSourceData = false;
    try {
      DataRewinder<Object> rewinder = registry.getRewinder(dataToCache);
      Object data = rewinder.rewindAndGet();
      TypeHandler<Object> encoder = registry.getSourceEncoder(data);
      DataCacheWriter<Object> writer =
          new DataCacheWriter<>(encoder, data, registry.getOptions());
      DataCacheKey newOriginalKey = new DataCacheKey(loadData.sourceKey, registry.getSignature());
      //diskCache.put()缓存数据
      DiskCache diskCache = registry.getDiskCache();
      diskCache.put(newOriginalKey, writer);
      if (Log.isLoggable("SourceGenerator", Log.VERBOSE)) {
        // The values are built but no message is written
        newOriginalKey.toString();
        Objects.toString(dataToCache);
        Objects.toString(encoder);
        LogTime.getElapsedMillis(startTime);
      }
      //使用diskCache.get(key)判断是否缓存成功
      if (diskCache.get(newOriginalKey) != null) {
        cacheKey = newOriginalKey;
        dataCacheGenerator =
            new DataCacheGenerator(Collections.singletonList(loadData.sourceKey), registry, this);
        return true;
      } else {
        if (Log.isLoggable("SourceGenerator", Log.DEBUG)) {
          Objects.toString(cacheKey);
          Objects.toString(dataToCache);
        }
        // Ownership of the fetched data passes to the callback, so the finally block must not
        // clean up the fetcher.
        isLoadingFromSourceData = true;
        callback.onDataFetcherReady(loadData.sourceKey,
            rewinder.rewindAndGet(),
            loadData.fetcher,
            loadData.fetcher.getDataSource(),
            loadData.sourceKey);
        return false;
      }
    } finally {
      // Cleanup also runs when the encoder lookup or the cache put throws, because the flag is
      // still false then.
      if (!isLoadingFromSourceData) {
        loadData.fetcher.cleanup();
      }
    }
  }

  public final void startFetch(ModelLoader.LoadData<?> loadData) {
    this.loadData.fetcher.loadData(registry.getPriority(), new DataFetcher.DataCallback<Object>() {
      @Override
      public void onDataReady(Object data) {
        if (isCurrentRequest(loadData)) {
          SourceGenerator.this.onDataReady(loadData, data);
        }
      }

      @Override
      public void onLoadFailed(Exception e) {
        if (isCurrentRequest(loadData)) {
          SourceGenerator.this.onLoadFailed(loadData, e);
        }
      }
    });
  }

  @Override
  public void cancel() {
    // Reading the volatile field once means another thread clearing it cannot cause a null between
    // the check and the cancel call.
    ModelLoader.LoadData<?> local = loadData;
    if (local != null) {
      local.fetcher.cancel();
    }
  }

  public final boolean hasNextLoader() {
    return loadDataIndex < registry.getModelLoaders().size();
  }

  @Override
  public void onDataFetcherReady(Key sourceKey, Object data, DataFetcher<?> fetcher,
      DataSource dataSource, Key attemptedKey) {
    // Reports the data source of the original fetcher instead of the one passed in
    callback.onDataFetcherReady(sourceKey, data, fetcher, loadData.fetcher.getDataSource(), sourceKey);
  }

  @Override
  public void onDataFetcherFailed(Key sourceKey, Exception e, DataFetcher<?> fetcher,
      DataSource dataSource) {
    callback.onDataFetcherFailed(sourceKey, e, fetcher, loadData.fetcher.getDataSource());
  }

  @Override
  public void reschedule() {
    // The nested DataCacheGenerator must not ask for a reschedule; if it does, this throws.
    throw new UnsupportedOperationException();
  }

  public boolean isCurrentRequest(ModelLoader.LoadData<?> toCheck) {
    ModelLoader.LoadData<?> current = loadData;
    // Compares by identity, so callbacks belonging to a replaced or cleared LoadData are dropped.
    return current != null && current == toCheck;
  }

  public void onDataReady(ModelLoader.LoadData<?> loadData, Object data) {
    DiskCacheStrategy diskCacheStrategy = registry.getDiskCacheStrategy();
    // Cacheable data is held back in dataToCache until the next startNext writes it.
    if (data != null && diskCacheStrategy.isDataCacheable(loadData.fetcher.getDataSource())) {
      // Cached on the next startNext() after rescheduling
      this.dataToCache = data;
      callback.reschedule();
    } else {
      // Null or non-cacheable data goes straight on with the current cacheKey, which stays null
      // until a disk write has been confirmed.
      callback.onDataFetcherReady(loadData.sourceKey, data, loadData.fetcher,
          loadData.fetcher.getDataSource(), cacheKey);
    }
  }

  public void onLoadFailed(ModelLoader.LoadData<?> loadData, Exception e) {
    // Failures are reported with cacheKey, which is null unless an earlier disk write was
    // confirmed.
    callback.onDataFetcherFailed(cacheKey, e, loadData.fetcher, loadData.fetcher.getDataSource());
  }
}
