// Stand-in for the obfuscated kotlinx.coroutines interface that DispatcherScope extends and adds nothing to.
package unnamed;

public interface gz0 {
}
