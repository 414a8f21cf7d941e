// Stand-in for gson's Strictness, how strictly a JsonWriter keeps to the JSON grammar.
package unnamed;

public enum Strictness {
    LEGACY_STRICT, LENIENT, STRICT
}
