/*
 * Serialization contract for a lite message. It gives the serialized size, a byte array, a
 * ByteString or a write to a CodedOutput, plus a parser and builders. The nested Builder merges
 * from another message, a coded input with an extension registry, or raw bytes, and returns a
 * Builder so calls can chain. build and buildPartial then produce the message.
 */
package unnamed;

import java.io.IOException;

public interface MessageLite extends MessageOrBuilder {

    public interface Builder extends MessageOrBuilder, Cloneable {
        MessageLite build();

        MessageLite buildPartial();

        Builder mergeFrom(MessageLite messageLite);

        Builder mergeFrom(CodedInput codedInput, ExtensionRegistry extensionRegistry);

        Builder mergeFrom(byte[] bArr);
    }

    MessageParser getParserForType();

    int getSerializedSize();

    Builder newBuilderForType();

    Builder toBuilder();

    byte[] toByteArray();

    ByteString toByteString();

    void writeTo(CodedOutput codedOutput) throws IOException;
}
