// Stand-in for kotlin's IntIterator under its obfuscated name; it is kotlin's IntIterator.
package unnamed;

import kotlin.collections.IntIterator;

public abstract class zy extends IntIterator {
}
