// Stand-in for glide's internal DataFetcherGenerator and its callback, with the members the generators use.
package unnamed;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;

public interface DataFetcherGenerator {
    boolean startNext();

    void cancel();

    interface FetcherReadyCallback {
        void reschedule();

        void onDataFetcherReady(Key sourceKey, Object data, DataFetcher<?> fetcher, DataSource dataSource, Key attemptedKey);

        void onDataFetcherFailed(Key attemptedKey, Exception e, DataFetcher<?> fetcher, DataSource dataSource);
    }
}
