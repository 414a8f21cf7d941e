// Stand-in for kotlinx.coroutines' LockFreeLinkedListNode, the node a RemovedMarker points at.
package unnamed;

public class LinkedListNode {
}
