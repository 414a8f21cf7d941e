/*
 * Declares operations that a subclass supplies: creating a container, getting or clearing a
 * message's ExtensionFieldSet, checking a prototype, and merging, parsing or writing extension
 * data. These work through MessageReader, ByteString and an ExtensionRegistry. Every method is
 * abstract, so all behaviour lives in subclasses.
 */
package unnamed;

public abstract class SchemaAdapter {
  public abstract Object newContainer(ExtensionRegistry extensionRegistry, MessageLite defaultInstance, int number);
  
  public abstract ExtensionFieldSet getRawFields(Object message);
  
  public abstract ExtensionFieldSet getFields(Object message);
  
  public abstract boolean hasExtension(MessageLite prototype);
  
  public abstract void clearFields(Object message);
  
  public abstract Object mergeFrom(Object container, MessageReader reader, Object extension, ExtensionRegistry extensionRegistry, ExtensionFieldSet extensions, Object unknownFields, UnknownFieldSetAdapter unknownFieldSetAdapter) throws MessageParseException;
  
  public abstract void parseInto(MessageReader reader, Object extension, ExtensionRegistry extensionRegistry, ExtensionFieldSet extensions) throws MessageParseException;
  
  public abstract void writeTo(ByteString data, Object extension, ExtensionRegistry extensionRegistry, ExtensionFieldSet extensions) throws MessageParseException;
}
