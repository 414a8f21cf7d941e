/*
 * Contract exposing a Viewport, a membership test on a string and an int-keyed string setter that
 * returns a boolean.
 */
package unnamed;

public interface ConfigStore {
    Viewport getSettings();

    boolean contains(String str);

    boolean setValue(int i, String str);
}
