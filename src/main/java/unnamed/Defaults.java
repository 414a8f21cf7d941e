/*
 * Provides one shared DefaultSuppressor, typed as ThrowableSuppressor, for code that needs a
 * default instance.
 */
package unnamed;

public abstract class Defaults {
    public static final ThrowableSuppressor DEFAULT_LOGGER = new DefaultSuppressor();
}
