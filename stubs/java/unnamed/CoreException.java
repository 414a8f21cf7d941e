// Stand-in for the AMap SDK's checked exception for invalid arguments.
package unnamed;

public class CoreException extends Exception {
    public CoreException(String message) {
        super(message);
    }
}
