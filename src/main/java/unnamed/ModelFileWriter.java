/*
 * Adapts a TypeHandler to Glide's DiskCache.Writer. When the disk cache asks for a file, write
 * passes the stored model and options to the loader's encode and returns its success flag.
 */
package unnamed;

import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;

public class ModelFileWriter implements DiskCache.Writer {
    public final TypeHandler loader;
    public final Object model;
    public final LoadOptions options;

    public ModelFileWriter(TypeHandler loader, Object model, LoadOptions options) {
        this.loader = loader;
        this.model = model;
        this.options = options;
    }

    @Override
    public boolean write(File file) {
        return this.loader.encode(this.model, file, this.options);
    }
}
