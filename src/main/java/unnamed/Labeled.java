/*
 * Declares a label and a title as two separate string getters for implementers to supply.
 */
package unnamed;

public interface Labeled {
    String getLabel();

    String getTitle();
}
