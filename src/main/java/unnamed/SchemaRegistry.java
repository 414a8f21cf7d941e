/*
 * Holds a process-wide cache from message classes to MessageSchema objects, filled lazily by a
 * DefaultSchemaFactory. getSchema returns the cached schema or creates one. mergeFrom looks up the
 * schema for a message's runtime class and delegates to it.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class SchemaRegistry {
  public static final SchemaRegistry INSTANCE = new SchemaRegistry();
  
  public final SchemaFactory schemaFactory;
  
  public final ConcurrentMap<Class<?>, MessageSchema> schemaCache;
  
  public static SchemaRegistry getInstance() {
    return INSTANCE;
  }
  
  public SchemaRegistry() {
    this.schemaCache = new ConcurrentHashMap();
    this.schemaFactory = new DefaultSchemaFactory();
  }
  
  public static boolean initialized = false;

  
  public void mergeFrom(Object message, MessageReader reader, ExtensionRegistry extensionRegistry) throws MessageParseException {
    getSchemaFor(message).mergeFrom(message, reader, extensionRegistry);
  }

  public MessageSchema putSchemaIfAbsent(Class<?> messageType, MessageSchema schema) {
    Preconditions.checkNotNull(messageType, "messageType");
    Preconditions.checkNotNull(schema, "schema");
    // Returns the schema already stored for the class, or null when this call stored the new one.
    MessageSchema previous = this.schemaCache.putIfAbsent(messageType, schema);
    return previous;
  }
  
  public MessageSchema getSchema(Class<?> messageType) {
    Preconditions.checkNotNull(messageType, "messageType");
    MessageSchema schema = this.schemaCache.get(messageType);
    if (schema != null)
      return schema; 
    schema = this.schemaFactory.createSchema(messageType);
    // Two threads may each create a schema for the same class. putIfAbsent keeps whichever was
    // stored first, and returning that one makes every caller share one instance per class.
    MessageSchema existing = putSchemaIfAbsent(messageType, schema);
    if (existing != null)
      return existing; 
    return schema;
  }

  
  public MessageSchema getSchemaFor(Object message) {
    return getSchema(message.getClass());
  }
}
