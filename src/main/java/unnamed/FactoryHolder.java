/*
 * Holds two SchemaProvider singletons that are built once when the class loads. primary comes from
 * createPrimary and may be null, while fallback is always a new DefaultSchemaProvider.
 */
package unnamed;

public abstract class FactoryHolder {
    public static final SchemaProvider primary = createPrimary();
    public static final SchemaProvider fallback = new DefaultSchemaProvider();

    public static SchemaProvider getPrimary() {
        return primary;
    }

    public static SchemaProvider getFallback() {
        return fallback;
    }

    // Created reflectively; null when SchemaRegistry.initialized is set or when creation fails.
    public static SchemaProvider createPrimary() {
        if (SchemaRegistry.initialized) {
            return null;
        }
        try {
            // Uses the no-argument constructor; any Exception here yields null instead of failing
            // class initialization.
            return (SchemaProvider) ReflectiveSchemaProvider.class.getDeclaredConstructor(null).newInstance(null);
        } catch (Exception e) {
            return null;
        }
    }
}
