// Stand-in for protobuf-lite's LazyFieldLite: a message field held as its encoded bytes, parsed on first read.
package unnamed;

/**
 * Parses the stored bytes on the first read only, and does not pass the stored extension registry
 * to that parse, unlike LazyFieldLite, which parses with it.
 */
public class LazyFieldBase {
    public final ExtensionRegistry extensionRegistry;
    public final ByteArrayUtil bytes;
    public MessageLite value;

    public LazyFieldBase(ExtensionRegistry extensionRegistry, ByteArrayUtil bytes) {
        this.extensionRegistry = extensionRegistry;
        this.bytes = bytes;
    }

    public synchronized MessageLite getFieldValue(MessageLite defaultInstance) {
        if (value == null) {
            value = bytes == null ? defaultInstance
                    : defaultInstance.newBuilderForType().mergeFrom(bytes.toByteArray()).build();
        }
        return value;
    }

    public synchronized MessageLite setValue(MessageLite value) {
        MessageLite previous = this.value;
        this.value = value;
        return previous;
    }
}
