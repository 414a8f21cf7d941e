// Stand-in for protobuf-lite's ManifestSchemaFactory. The generated message info it reads is not in this build, so it
// has no schema to give.
package unnamed;

public class DefaultSchemaFactory implements SchemaFactory {
    @Override
    public MessageSchema createSchema(Class<?> messageType) {
        throw new UnsupportedOperationException("No schema for " + messageType.getName());
    }
}
