package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ContainsCopyable extends Lambda implements Function2 {
    public static final ContainsCopyable INSTANCE = new ContainsCopyable();

    public ContainsCopyable() {
        super(2);
    }

    /**
     * Ignores the element and keeps the flag, so a fold seeded with FALSE returns false.
     */
    public final Boolean invoke(boolean found, CoroutineContext.Element element) {
        return found;
    }

    @Override
    public Object invoke(Object found, Object element) {
        return invoke(((Boolean) found).booleanValue(), (CoroutineContext.Element) element);
    }
}
