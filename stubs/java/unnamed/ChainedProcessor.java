// Stand-in for the AMap SDK's log-packing chain: each step knows the next, and a step it does not override passes the
// bytes on unchanged.
package unnamed;

public abstract class ChainedProcessor {
    public final ChainedProcessor next;

    public ChainedProcessor(ChainedProcessor next) {
        this.next = next;
    }

    public byte[] prependDeviceInfo(byte[] data) {
        return data;
    }

    public byte[] encode(byte[] data) {
        return data;
    }
}
