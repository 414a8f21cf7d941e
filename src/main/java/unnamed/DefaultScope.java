/*
 * A singleton whose getCoroutineContext always returns the shared static value wo.a.
 */
package unnamed;

public final class DefaultScope implements eh
{
    public static final DefaultScope INSTANCE;
    
    @Override
    public vg getCoroutineContext() {
        return wo.a;
    }
    
    static {
        INSTANCE = new DefaultScope();
    }
}
