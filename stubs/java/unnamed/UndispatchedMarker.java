// Stand-in for kotlinx.coroutines' internal UndispatchedMarker: the context key that marks an undispatched start.
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class UndispatchedMarker implements CoroutineContext.Key<CoroutineContext.Element> {
    public static final UndispatchedMarker INSTANCE = new UndispatchedMarker();
}
