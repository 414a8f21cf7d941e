// Stand-in for kotlin's EmptyIterator.
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Only an Iterator here, while kotlin's EmptyIterator is a ListIterator.
 */
public final class EmptyIterator implements Iterator {
    public static final EmptyIterator INSTANCE = new EmptyIterator();

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public Object next() {
        throw new NoSuchElementException();
    }
}
