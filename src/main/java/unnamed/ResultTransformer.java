package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/**
 * Transforms a resource using the given options.
 */
public interface ResultTransformer {

  /**
   * Returns the resource that results from applying the given options
   * to the given resource.
   */
  Resource transform(Resource resource, Options options);
}
