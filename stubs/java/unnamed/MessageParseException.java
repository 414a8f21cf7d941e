// Stand-in for protobuf-lite's InvalidProtocolBufferException.
package unnamed;

import java.io.IOException;

/**
 * An IOException carrying only a message.
 */
public class MessageParseException extends IOException {
    public MessageParseException(String message) {
        super(message);
    }
}
