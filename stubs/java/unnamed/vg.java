// Stand-in for kotlin's CoroutineContext under its obfuscated name; b is its Element.
package unnamed;

public interface vg {
    interface b {
    }
}
