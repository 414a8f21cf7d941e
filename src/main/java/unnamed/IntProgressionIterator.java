/*
 * Iterates ints from first toward last in steps of increment, returning last as the final value.
 * Iteration ends only when the current value equals last exactly, so last must be reachable from
 * first in whole steps.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends zy
{
    public final int step;
    public final int end;
    public boolean hasRemaining;
    public int nextValue;
    
    public IntProgressionIterator(final int first, final int last, final int increment) {
        this.step = increment;
        this.end = last;
        boolean hasRemaining;
        // An empty range (first > last for a positive step, first < last otherwise) sets
        // hasRemaining to false and parks nextValue at last.
        if (increment > 0) {
            hasRemaining = (first <= last);
        }
        else {
            hasRemaining = (first >= last);
        }
        this.hasRemaining = hasRemaining;
        int nextValue = first;
        if (!this.hasRemaining) {
            nextValue = last;
        }
        this.nextValue = nextValue;
    }
    
    @Override
    public boolean hasNext() {
        return this.hasRemaining;
    }
    
    @Override
    public int nextInt() {
        final int nextValue = this.nextValue;
        // For example, with first 1, last 5 and step 2, calls return 1, then 3, then 5, which
        // clears hasRemaining; a further call throws.
        if (nextValue == this.end) {
            if (this.hasRemaining) {
                this.hasRemaining = false;
                return nextValue;
            }
            throw new NoSuchElementException();
        }
        else {
            this.nextValue += this.step;
            return nextValue;
        }
    }
}
