/*
 * Singleton sequence with no elements: iterating yields the shared EmptyIterator, and slicing
 * returns the same instance, so neither call allocates.
 */
package unnamed;

import kotlin.sequences.Sequence;

import java.util.Iterator;

public final class EmptySequence implements Sequence, IndexedSequence {
    public static final EmptySequence INSTANCE = new EmptySequence();

    @Override // unnamed.IndexedSequence
    public EmptySequence slice(int count) {
        // Every count, including zero or a negative one, gives back the empty singleton.
        return INSTANCE;
    }

    @Override // unnamed.Sequence
    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
