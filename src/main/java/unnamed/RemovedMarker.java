/*
 * Wraps a LinkedListNode and prints as Removed[node], using the node's own toString.
 */
package unnamed;

public final class RemovedMarker {
  public final LinkedListNode node;
  
  public RemovedMarker(LinkedListNode node) {
    this.node = node;
  }
  
  @Override
  public String toString() {
    return "Removed[" + this.node + ']';
  }
}
