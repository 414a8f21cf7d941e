// Stand-in for protobuf's ExtensionSchemaFull, which FactoryHolder creates reflectively.
package unnamed;

public class ReflectiveSchemaProvider implements SchemaProvider {
}
