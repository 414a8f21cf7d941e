package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Slot whose {@code _state} holds either nothing, a marker or a single suspended waiter,
 * updated atomically.
 */
public final class SuspendWaiterSlot extends AbstractSlot {

    public static final AtomicReferenceFieldUpdater STATE_UPDATER$FU = AtomicReferenceFieldUpdater.newUpdater(SuspendWaiterSlot.class, Object.class, "_state");
    private volatile Object _state;

    public static final AtomicReferenceFieldUpdater getStateUpdater() {
        return STATE_UPDATER$FU;
    }




    /**
     * Succeeds only when the slot is empty, and leaves it pending.
     */
    public boolean tryInitialize(SlotState state) {
        if (STATE_UPDATER$FU.get(SuspendWaiterSlot.this) != null) return false;
        STATE_UPDATER$FU.set(SuspendWaiterSlot.this, SlotMarker.pending());
        return true;
    }


    @Override
    public boolean initialize(Object state) {
        return this.tryInitialize((SlotState) state);
    }

    /**
     * Registers the waiter by changing pending to the waiter. If the state is not pending, for
     * example closed after resumeWaiter, it resumes at once and does not suspend.
     */
    public final Object awaitResume(Continuation continuation) {
        CancellableWaiter cont = new CancellableWaiter(CoroutineUtils.intercept(continuation), 1);

        cont.initCancellability();
        if (!getStateUpdater().compareAndSet(SuspendWaiterSlot.this, SlotMarker.pending(), cont)) {
            cont.resumeWith(Result.wrap(Unit.INSTANCE));
        }

        Object result = cont.getResult();
        if (result == CoroutineIntrinsics.getCOROUTINE_SUSPENDED()) {
            ProbeUtils.probeSuspended(continuation);
        }

        // Returns COROUTINE_SUSPENDED only when it really suspended. Otherwise it returns Unit.
        return result == CoroutineIntrinsics.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }


    /**
     * Empties the slot. It never returns waiters, always an empty array.
     */
    public Continuation[] clearWaiters(SlotState state) {
        SuspendWaiterSlot.STATE_UPDATER$FU.set(SuspendWaiterSlot.this, null);
        return EmptyArrays.EMPTY;
    }


    @Override
    public Continuation[] takeWaiters(Object state) {
        return this.clearWaiters((SlotState) state);
    }

    /**
     * Empty or closed: no effect. Pending becomes closed, so the next awaitResume returns at once.
     * A waiter is swapped back to pending and then resumed. A failed compare-and-set re-reads the
     * state and retries.
     */
    public final void resumeWaiter() {
        while (true) {
            Object state = SuspendWaiterSlot.STATE_UPDATER$FU.get(SuspendWaiterSlot.this);
            if (state == null) return;
            if (state == SlotMarker.closed()) return;
            if (state == SlotMarker.pending()) {
                if (SuspendWaiterSlot.STATE_UPDATER$FU.compareAndSet(SuspendWaiterSlot.this, state, SlotMarker.closed())) return;
            } else if (SuspendWaiterSlot.STATE_UPDATER$FU.compareAndSet(SuspendWaiterSlot.this, state, SlotMarker.pending())) {
                // the state held a suspended waiter: wake it up
                Continuation waiter = (CancellableWaiter) state;
                waiter.resumeWith(Result.wrap(Unit.INSTANCE));
                return;
            }
        }
    }

    public final boolean consumeClosed() {
        // Resets to pending and reports whether the slot was closed. A null state throws.
        Object state = SuspendWaiterSlot.STATE_UPDATER$FU.getAndSet(SuspendWaiterSlot.this, SlotMarker.pending());
        Intrinsics.checkNotNull(state);
        return state == SlotMarker.closed();
    }
}
