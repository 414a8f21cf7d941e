// Stand-in for glide's internal DataCacheWriter. ModelFileWriter is that writer; this only takes glide's Options.
package unnamed;

import com.bumptech.glide.load.Options;

public class DataCacheWriter<T> extends ModelFileWriter {
    public DataCacheWriter(TypeHandler<T> encoder, T data, Options options) {
        super(encoder, data, new LoadOptions(options));
    }
}
