package unnamed;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;

import unnamed.ModelLoader;

import java.io.File;
import java.util.List;

public class DataCacheGenerator implements
        DataFetcherGenerator,
        DataFetcher.DataCallback {

    public final List<Key> cacheKeys;
    public final LoadContext helper;
    public final DataFetcherGenerator.FetcherReadyCallback callback;

    public int sourceIdx = -1;
    public List<ModelLoader<File, ?>> modelLoaders;
    public int modelLoaderIdx;
    public Key currentKey;
    public volatile ModelLoader.LoadData<?> loadData;
    public File cacheFile;



    public DataCacheGenerator(LoadContext helper, DataFetcherGenerator.FetcherReadyCallback cb) {
         this(helper.getCacheKeys(), helper, cb);
    }

    public DataCacheGenerator(List<Key> cacheKeys, LoadContext helper, DataFetcherGenerator.FetcherReadyCallback cb) {
        this.cacheKeys = cacheKeys;
        this.helper = helper;
        this.callback = cb;
    }

    @Override
    public boolean startNext() {
        TraceLog.beginSection("DataCacheGenerator.startNext");
        try {
            while (modelLoaders == null || !hasMoreLoaders()) {
                sourceIdx++;
                if (sourceIdx >= cacheKeys.size()) {
                    return false;
                }

                Key sourceId = cacheKeys.get(sourceIdx);
                Key resultKey = new DataCacheKey(sourceId, helper.getSignature());
                this.cacheFile = helper.getDiskCache().get(resultKey);
                if (cacheFile != null) {
                    this.currentKey = sourceId;
                    this.modelLoaders = helper.getModelLoaders(cacheFile);
                    // After we load this list of modelLoaders, we'll set modelLoaderIndex back to 0.
                    this.modelLoaderIdx = 0;
                }
            }

            loadData = null;

            boolean started = false;
            while (!started && hasMoreLoaders()) {
                ModelLoader<File, ?> modelLoader = modelLoaders.get(modelLoaderIdx++);
                loadData = modelLoader.buildLoadData(cacheFile,
                        helper.getWidth(),
                        helper.getHeight(),
                        helper.getOptions());
                if (loadData != null && helper.hasLoadPath(loadData.fetcher.getDataClass())) {
                    started = true;
                    loadData.fetcher.loadData(helper.getPriority(), this);
                }
            }
            return started;
        } finally {
            TraceLog.endSection();
        }
    }

    private boolean hasMoreLoaders() {
        return modelLoaderIdx < modelLoaders.size();
    }

    @Override
    public void cancel() {
        ModelLoader.LoadData<?> local = loadData;
        if (local != null) {
            local.fetcher.cancel();
        }
    }

    @Override
    public void onDataReady(Object data) {
        callback.onDataFetcherReady(currentKey, data, loadData.fetcher, DataSource.DATA_DISK_CACHE, currentKey);
    }

    @Override
    public void onLoadFailed(Exception e) {
        callback.onDataFetcherFailed(currentKey, e, loadData.fetcher, DataSource.DATA_DISK_CACHE);
    }
}
