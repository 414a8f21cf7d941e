// Stand-in for kotlin's Lambda under its obfuscated name; it is kotlin's Lambda.
package unnamed;

import kotlin.jvm.internal.Lambda;

public abstract class x60 extends Lambda {
    public x60(int arity) {
        super(arity);
    }
}
