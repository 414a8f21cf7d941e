// Stand-in for fastjson's ObjectSerializer: writes one value of its type.
package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;

public interface ObjectSerializer {
    void write(JsonWriter out, Object object, Object fieldName, Type fieldType, int features) throws IOException;
}
