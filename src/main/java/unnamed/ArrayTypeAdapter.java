package unnamed;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

public final class ArrayTypeAdapter extends ValueAdapter {

  public static final AdapterFactory FACTORY =
      new AdapterFactory() {
        @Override
        public ValueAdapter create(JsonSerializer serializer, TypeRef type) {
          Type javaType = type.getType();
          // Returns null for anything that is neither a generic array type nor an array class, so
          // this factory declines it.
          if (!(javaType instanceof GenericArrayType)
              && (!(javaType instanceof Class) || !((Class) javaType).isArray())) return null;
          Type componentType = GenericTypes.componentTypeOf(javaType);
          ValueAdapter componentAdapter = serializer.getAdapter(TypeRef.of(componentType));
          return new ArrayTypeAdapter(
              serializer, componentAdapter, GenericTypes.rawTypeOf(componentType));
        }
      };

  public final ValueAdapter elementAdapter;
  public final Class componentType;

  public ArrayTypeAdapter(
      JsonSerializer serializer, ValueAdapter componentAdapter, Class componentType) {
    // Elements are written through an ElementAdapter that wraps the component adapter together
    // with the raw component class.
    this.elementAdapter = new ElementAdapter(serializer, componentAdapter, componentType);
    this.componentType = componentType;
  }

  @Override
  public void write(JsonWriter out, Object value) throws IOException {
    // A null array is written as JSON null. An empty array gives [].
    if (value == null) {
      out.writeNull();
      return;
    }
    out.beginArray();
    int length = Array.getLength(value);
    for (int i = 0; i < length; i++) {
      // Array.get boxes primitive elements, so int[] and Object[] share this loop.
      Object element = Array.get(value, i);
      elementAdapter.write(out, element);
    }
    out.endArray();
  }

}
