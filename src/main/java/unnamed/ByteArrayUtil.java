package unnamed;

/**
 * The payload bytes of a message part, under the name the senders use; it is a ByteString, so
 * Payload.EvdenexMsg.Builder.setPayloadBytes takes it.
 */
public final class ByteArrayUtil extends ByteString {
    private ByteArrayUtil(byte[] bytes) {
        super(bytes);
    }

    /**
     * Copies, so that later changes to the caller's array do not reach the message.
     */
    public static ByteArrayUtil copyFrom(byte[] bytes) {
        return new ByteArrayUtil(bytes.clone());
    }
}
