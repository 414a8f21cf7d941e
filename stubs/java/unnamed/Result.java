// Stand-in for kotlin's Result as Java code passes it to resumeWith: a success travels as the value itself.
package unnamed;

public abstract class Result {
    public static Object wrap(Object value) {
        return value;
    }
}
