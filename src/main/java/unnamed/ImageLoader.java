/*
 * Wraps Glide to load an image URL into an ImageView with a placeholder and an error drawable.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public abstract class ImageLoader {
    /**
     * Glide chooses the disk cache strategy automatically, and the load times out after 5000 ms.
     * Exceptions thrown while building or starting the request are logged, not rethrown.
     */
    public static void loadImage(Context context, String url, int placeholderResId, int errorResId, ImageView imageView) {
        try {
            Glide.with(context)
                    .load(url)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(placeholderResId)
                            .error(errorResId))
                    .timeout(5000)
                    .into(imageView);
        }catch (Exception e){
            Logger.log(e.toString());
        }
    }

    public static void loadImageDefault(Context context, String url, ImageView imageView) {
    }
}
