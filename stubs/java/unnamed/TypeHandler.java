// Stand-in for glide's Encoder in the form the cache writers call: writes data to a file, true on success.
package unnamed;

import java.io.File;

public interface TypeHandler<T> {
    boolean encode(T data, File file, LoadOptions options);
}
