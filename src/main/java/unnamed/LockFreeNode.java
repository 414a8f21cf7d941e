/*
 * Node of a doubly linked list whose links are changed with atomic compare-and-set instead of
 * locks. A null next link marks an open tail; the closed symbol in next marks a tail that can no
 * longer be appended to. Subclasses decide removal through isRemoved. Unlinking walks both
 * directions to the nearest nodes still in the list and joins them, retrying until neither
 * neighbour has been removed meanwhile.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class LockFreeNode {
  private volatile Object _next = null;
  private volatile Object _prev;

  public LockFreeNode(LockFreeNode lockFreeNode) {
    this._prev = lockFreeNode;
  }

  public static final AtomicReferenceFieldUpdater NEXT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LockFreeNode.class, Object.class, "_next");
  public static final AtomicReferenceFieldUpdater PREV_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LockFreeNode.class, Object.class, "_prev");

  public static final Object nextOf(LockFreeNode node) {
    return node.getNextRaw();
  }

  public final void clearPrev() {
    PREV_UPDATER.lazySet(this, null);
  }

  /**
   * Walks prev links to the first node not removed; returns null when every earlier node is
   * removed or there is none.
   */
  public final LockFreeNode findPrevActive() {
    LockFreeNode node = null;
    for (node = getPrev(); node != null; node = (LockFreeNode) PREV_UPDATER.get(node)) {
      if (!node.isRemoved()) {
        return node;
      }
    }

    return node;
  }

  /**
   * Skips removed nodes forward, but stops on the last one when its own next link is empty, so the
   * result can be a removed tail.
   */
  public final LockFreeNode findNextActive() {
    LockFreeNode node = getNext();

    while (node.isRemoved()) {
      LockFreeNode following = node.getNext();
      if (following == null) {
        break;
      }
      node = following;
    }
    return node;
  }


  /**
   * The closed symbol is reported as null, so a closed tail and an open tail both read as having
   * no next node.
   */
  public final LockFreeNode getNext() {
    Object next = nextOf(this);
    if (next == ListSymbols.closed()) {
      return null;
    } else {
      return (LockFreeNode) next;
    }
  }

  public final Object getNextRaw() {
    return NEXT_UPDATER.get(this);
  }

  public final LockFreeNode getPrev() {
    return (LockFreeNode) PREV_UPDATER.get(this);
  }

  public abstract boolean isRemoved();

  public final boolean isTail() {
    return this.getNext() == null;
  }

  /**
   * Succeeds only on an open tail: the next link must still be null to be swapped for the closed
   * symbol.
   */
  public final boolean markRemoved() {
    return NEXT_UPDATER.compareAndSet(this, null, ListSymbols.closed());
  }

  public final void unlink() {
    // A tail has no following node to relink.
    if (!this.isTail()) {
      LockFreeNode prev;
      LockFreeNode next;
      do {
        prev = this.findPrevActive();
        next = this.findNextActive();
        AtomicReferenceFieldUpdater prevUpdater = PREV_UPDATER;
        Object old;
        // a cleared prev link stays null, otherwise it skips over this node
        while (!prevUpdater.compareAndSet(next, old = prevUpdater.get(next), old == null ? null : prev)) {
        }
        if (prev != null) {
          NEXT_UPDATER.set(prev, next);
        }
      } while (next.isRemoved() && !next.isTail() || prev != null && prev.isRemoved());
    }
  }


  /**
   * Appends only onto an open tail; fails if a next node exists or the tail is closed.
   */
  public final boolean casNext(LockFreeNode node) {
    return NEXT_UPDATER.compareAndSet(this, null, node);
  }


}
