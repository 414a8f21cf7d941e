/*
 * ThreadLocal whose per-thread starting value comes from the supplier, called on a thread's first
 * get when no value was set.
 */
package unnamed;

import java.util.function.Supplier;

public final class SupplierThreadLocal extends ThreadLocal {
    public final Supplier supplier;

    public SupplierThreadLocal(Supplier supplier) {
        this.supplier = supplier;
    }

    @Override
    public Object initialValue() {
        return supplier.get();
    }
}
