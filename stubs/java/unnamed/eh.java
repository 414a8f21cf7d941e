// Stand-in for kotlinx.coroutines' CoroutineScope under its obfuscated name.
package unnamed;

public interface eh {
    vg getCoroutineContext();
}
