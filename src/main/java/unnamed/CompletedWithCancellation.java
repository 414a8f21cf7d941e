/*
 * Immutable pair of a result and the CancelHandler kept for cancellation, compared by value.
 * equals tests both fields with Intrinsics.a. hashCode combines them as the result's hash times 31
 * plus the handler's hash, so a result hashing to 2 with a handler hashing to 5 gives 67.
 */
package unnamed;

public final class CompletedWithCancellation {
    public final CancelHandler onCancellation;
    public final Object result;

    public CompletedWithCancellation(Object obj, CancelHandler cancelHandler) {
        this.result = obj;
        this.onCancellation = cancelHandler;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CompletedWithCancellation)) {
            return false;
        }
        CompletedWithCancellation completedWithCancellation = (CompletedWithCancellation) obj;
        if (!Intrinsics.a(this.result, completedWithCancellation.result)) {
            return false;
        }
        return Intrinsics.a(this.onCancellation, completedWithCancellation.onCancellation);
    }

    @Override
    public int hashCode() {
        Object obj = this.result;
        // A null result hashes as 0, but onCancellation is dereferenced directly, so hashCode
        // requires a non-null handler.
        return ((obj == null ? 0 : obj.hashCode()) * 31) + this.onCancellation.hashCode();
    }

    @Override
    public String toString() {
        return "CompletedWithCancellation(result=" + this.result + ", onCancellation=" + this.onCancellation + ")";
    }
}
