// Stand-in for kotlinx.coroutines' AbstractFlow under its obfuscated name; b is collectSafely.
package unnamed;

public abstract class y {
    public abstract Object b(gs collector, ng continuation);
}
