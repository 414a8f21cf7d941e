// Stand-in for protobuf-lite's ExtensionSchemaLite.
package unnamed;

public class DefaultSchemaProvider implements SchemaProvider {
}
