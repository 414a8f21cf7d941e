/*
 * Adapts context addition to a two-argument function, so a context fold can rebuild a context
 * element by element.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ContextPlus extends Lambda implements Function2 {
    public static final ContextPlus INSTANCE = new ContextPlus();

    public ContextPlus() {
        super(2);
    }

    /**
     * Adds one element onto the accumulated context; folding from EmptyCoroutineContext with this
     * produces a context with the same elements, rebuilt one by one.
     */
    public final CoroutineContext invoke(CoroutineContext coroutineContext, CoroutineContext.Element element) {
        return coroutineContext.plus(element);
    }

    @Override
    public Object invoke(Object coroutineContext, Object element) {
        return invoke((CoroutineContext) coroutineContext, (CoroutineContext.Element) element);
    }
}
