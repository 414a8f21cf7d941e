/*
 * Holds one fixed integer id for a dialog, set during class initialization.
 */
package unnamed;

public abstract class DialogIds {
    public static final int MNCustomDialog;

    static {
        MNCustomDialog = 2131951922;
    }
}
