package unnamed;

public abstract class ProviderFactory {
    /**
     * Set once at class load. It is null when SchemaRegistry.initialized is already true or the
     * reflective construction fails, so callers of getDefaultProvider must handle null.
     */
    public static final Provider defaultProvider = createDefaultProvider();
    public static final Provider fallbackProvider = new ThrowingFunction();

    public static Provider getDefaultProvider() {
        return defaultProvider;
    }

    public static Provider getFallbackProvider() {
        return fallbackProvider;
    }

    public static Provider createDefaultProvider() {
        if (SchemaRegistry.initialized) {
            return null;
        } else {
            try {
                return (Provider)DefaultProvider.class.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                return null;
            }
        }
    }
}
