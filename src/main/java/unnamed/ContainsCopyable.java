package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CopyableThreadContextElement;

public final class ContainsCopyable extends Lambda implements Function2 {
    public static final ContainsCopyable INSTANCE = new ContainsCopyable();

    public ContainsCopyable() {
        super(2);
    }

    /**
     * Sets the flag once an element is copyable, so a fold seeded with FALSE tells whether the
     * context holds one.
     */
    public final Boolean invoke(boolean found, CoroutineContext.Element element) {
        return found || element instanceof CopyableThreadContextElement;
    }

    @Override
    public Object invoke(Object found, Object element) {
        return invoke(((Boolean) found).booleanValue(), (CoroutineContext.Element) element);
    }
}
