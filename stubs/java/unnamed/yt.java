// Stand-in for kotlin's Function1 under its obfuscated name; it is kotlin's Function1.
package unnamed;

import kotlin.jvm.functions.Function1;

public interface yt extends Function1 {
}
