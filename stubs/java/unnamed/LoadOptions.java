// Stand-in for the options glide hands an encoder; glide's Options class is final, so it is held here.
package unnamed;

import com.bumptech.glide.load.Options;

public final class LoadOptions {
    public final Options options;

    public LoadOptions(Options options) {
        this.options = options;
    }
}
