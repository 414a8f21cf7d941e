// Stand-in for kotlin's DropTakeSequence: a sequence that can give a part of itself.
package unnamed;

import kotlin.sequences.Sequence;

public interface IndexedSequence {
    Sequence slice(int count);
}
