// Stand-in for kotlin's Random under the name ThrowableSuppressor gives the platform random it creates.
package unnamed;

public abstract class ExceptionHandler {
}
