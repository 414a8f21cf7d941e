/*
 * Builds and adjusts coroutine contexts when a child context is combined with a parent. A context
 * is scanned for copyable thread-context elements with a FALSE-seeded fold. When neither side has
 * one, the two contexts are joined with a plain plus. Otherwise each side is rebuilt element by
 * element before joining. The stack-frame helpers walk caller frames to find an undispatched
 * coroutine and record thread-context state on it when the context carries the undispatched
 * marker.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

public abstract class CoroutineContextUtils {
    public static final String getCoroutineName(CoroutineContext coroutineContext) {
        return null;
    }

    public static final CoroutineContext newCoroutineContext(CoroutineContext context, CoroutineContext addedContext, boolean isNewCoroutine) {
        boolean contextHasCopyable = hasCopyableElements(context);
        boolean addedHasCopyable = hasCopyableElements(addedContext);
        // Fast path: with no copyable elements on either side, plain addition is enough and
        // nothing needs rebuilding.
        if (!contextHasCopyable && !addedHasCopyable) {
            return context.plus(addedContext);
        }
        final ObjectHolder objectHolder = new ObjectHolder();
        objectHolder.value = addedContext;
        // Local fold step that adds each element of the parent context onto the accumulator.
        final class PlusFold extends Lambda implements Function2 {
            public PlusFold() {
                super(2);
            }

            public final CoroutineContext invoke(CoroutineContext accumulated, CoroutineContext.Element element) {
                return accumulated.plus(element);
            }

            @Override
            public Object invoke(Object accumulated, Object element) {
                return invoke((CoroutineContext) accumulated, (CoroutineContext.Element) element);
            }
        }
        // Rebuilds the parent context from empty, element by element.
        final CoroutineContext folded = (CoroutineContext) context.fold(EmptyCoroutineContext.INSTANCE, new PlusFold());
        // The added context is rebuilt only when it holds a copyable element itself; otherwise it
        // is joined as it came in.
        if (addedHasCopyable) {
            objectHolder.value = ((CoroutineContext) objectHolder.value).fold(EmptyCoroutineContext.INSTANCE, ContextPlus.INSTANCE);
        }
        // Added elements go on last, so on a shared key they replace the parent's element.
        return folded.plus((CoroutineContext) objectHolder.value);
    }


    /**
     * Folds from FALSE with ContainsCopyable, so the result is true as soon as any element is a
     * CopyableThreadContextElement; an empty context gives false.
     */
    public static final boolean hasCopyableElements(CoroutineContext coroutineContext) {
        return ((Boolean) coroutineContext.fold(Boolean.FALSE, ContainsCopyable.INSTANCE)).booleanValue();
    }

    /**
     * Plain addition unless the incoming context has a copyable element, in which case it takes
     * the rebuilding path.
     */
    public static final CoroutineContext mergeWithContext(CoroutineContext receiver, CoroutineContext context) {
        if (!hasCopyableElements(context)) {
            return receiver.plus(context);
        }
        return newCoroutineContext(receiver, context, false);
    }

    public static final CoroutineContext withDefaultDispatcher(CoroutineScope coroutineScope, CoroutineContext coroutineContext) {
        CoroutineContext newCoroutineContext = newCoroutineContext(coroutineScope.getCoroutineContext(), coroutineContext, true);
        // The result is kept as is when it is the default dispatcher itself or already has a
        // continuation interceptor; otherwise the default dispatcher is added, so the returned
        // context always has a dispatcher.
        return (newCoroutineContext == Dispatchers.getDefault() || newCoroutineContext.get(ContinuationInterceptor.Key) != null) ? newCoroutineContext : newCoroutineContext.plus(Dispatchers.getDefault());
    }

    /**
     * The starting frame is not tested itself: the loop moves to the caller first. It returns the
     * first UndispatchedCoroutine above it, or null if a DispatchedCoroutine is met first or the
     * caller chain ends.
     */
    public static final UndispatchedCoroutine findContinuationFrame(CoroutineStackFrame frame) {
        do {
            if (!(frame instanceof DispatchedCoroutine)) {
                frame = frame.getCallerFrame();
                if (frame == null) {
                    return null;
                }
            } else {
                return null;
            }
        } while (!(frame instanceof UndispatchedCoroutine));
        return (UndispatchedCoroutine) frame;
    }

    /**
     * Returns null unless the continuation is a stack frame and the context carries the
     * undispatched marker.
     */
    public static final UndispatchedCoroutine updateThreadContextFor(Continuation continuation, CoroutineContext coroutineContext, Object oldValue) {
        if (!(continuation instanceof CoroutineStackFrame)) {
            return null;
        }
        if (coroutineContext.get(UndispatchedMarker.INSTANCE) != null) {
            UndispatchedCoroutine findContinuationFrame = findContinuationFrame((CoroutineStackFrame) continuation);
            if (findContinuationFrame != null) {
                // Stores the context and the prior thread-context value on the found frame, for
                // use when that coroutine resumes.
                findContinuationFrame.saveThreadContext(coroutineContext, oldValue);
            }
            return findContinuationFrame;
        }
        return null;
    }
}
