// Stand-in for kotlinx.coroutines' CoroutineDispatcher under its obfuscated name; Key is the base key of its keys.
package unnamed;

public abstract class yg implements vg.b {
    public static final Object Key = new Object();
}
