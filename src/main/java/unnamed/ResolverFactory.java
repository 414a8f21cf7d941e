/*
 * Creates a Resolver from a Glide DataSource and an enabled flag.
 */
package unnamed;

import com.bumptech.glide.load.DataSource;

public interface ResolverFactory {
    Resolver create(DataSource dataSource, boolean enabled);
}
