// Stand-in for kotlinx.coroutines' shared empty array of waiters.
package unnamed;

import kotlin.coroutines.Continuation;

public abstract class EmptyArrays {
    public static final Continuation[] EMPTY = new Continuation[0];
}
