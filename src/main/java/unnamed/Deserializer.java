/*
 * Contract for turning parser input into an object of a given type.
 */
package unnamed;

import java.lang.reflect.Type;

public interface Deserializer {
   Object deserialize(Parser parser, Type type, Object fieldName);

   int getMatchToken();
}
