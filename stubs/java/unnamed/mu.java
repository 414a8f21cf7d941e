// Stand-in for kotlin's Function2 under its obfuscated name; it is kotlin's Function2.
package unnamed;

import kotlin.jvm.functions.Function2;

public interface mu extends Function2 {
}
