// Stand-in for gson's TypeAdapterFactory: gives the adapter for a type, or null for a type it does not handle.
package unnamed;

public interface AdapterFactory {
    ValueAdapter create(JsonSerializer serializer, TypeRef type);
}
