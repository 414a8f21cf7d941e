/*
 * Converts between strings and byte arrays with the single CHARSET from CharsetConstants, so both
 * directions use the same encoding and any string that charset can represent survives a toBytes
 * then toStringFromBytes round trip.
 */
package unnamed;

public abstract class CharsetKt {
    public static final byte[] toBytes(String $this$toBytes) {
        Intrinsics.checkNotNullParameter($this$toBytes, "<this>");
        byte[] bytes = $this$toBytes.getBytes(CharsetConstants.CHARSET);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        return bytes;
    }

    public static final String toStringFromBytes(byte[] $this$toStringFromBytes) {
        Intrinsics.checkNotNullParameter($this$toStringFromBytes, "<this>");
        return new String($this$toStringFromBytes, CharsetConstants.CHARSET);
    }
}
