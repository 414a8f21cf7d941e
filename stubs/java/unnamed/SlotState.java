// Stand-in for kotlinx.coroutines' StateFlowImpl, the flow that owns a SuspendWaiterSlot.
package unnamed;

public class SlotState {
}
