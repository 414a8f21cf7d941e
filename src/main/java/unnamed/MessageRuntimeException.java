/*
 * Unchecked exception that carries only a message string and no cause.
 */
package unnamed;

public final class MessageRuntimeException extends RuntimeException {
    public MessageRuntimeException(String s) {
        super(s);
    }
}
