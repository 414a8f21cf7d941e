// Stand-in for kotlin's Continuation under its obfuscated name.
package unnamed;

public interface ng {
}
