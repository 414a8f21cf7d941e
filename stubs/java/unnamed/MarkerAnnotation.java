// Stand-in for the annotation fastjson's TypeCollector looks for on a class.
package unnamed;

public @interface MarkerAnnotation {
}
