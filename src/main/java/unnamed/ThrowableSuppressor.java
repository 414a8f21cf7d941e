/*
 * Attaches a suppressed exception to a cause by calling Throwable.addSuppressed reflectively. The
 * nested cache looks up the method once, in its static initializer. If the lookup finds nothing,
 * the add is skipped without error, and any failure during the call is rethrown unchecked.
 */
package unnamed;

import java.lang.reflect.Method;

public abstract class ThrowableSuppressor {
  
  public ExceptionHandler createHandler() {
    return new RandomProvider();
  }

  public void addSuppressedException(Throwable cause, Throwable exception) {
    try {
      Intrinsics.checkNotNullParameter(cause, "cause");
      Intrinsics.checkNotNullParameter(exception, "exception");
      // The method is null when the lookup found nothing at class load, and then nothing is
      // attached.
      Method method = SuppressedMethodsCache.addSuppressedMethod;
      if (method != null) {
        method.invoke(cause, exception);
      }
    } catch (Throwable throwable) {
      // Reflective failures, including an InvocationTargetException that wraps an error from
      // addSuppressed itself, propagate as is without being declared.
      throw sneakyThrow(throwable);
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased, so the original throwable is thrown unchanged; the RuntimeException
    // return type only lets callers write throw.
    throw (T) thrown;
  }

  public static final class SuppressedMethodsCache {

    public static final SuppressedMethodsCache INSTANCE = new SuppressedMethodsCache();

    public static final Method addSuppressedMethod;
    public static final Method getSuppressedMethod;
    static {
      Method[] methods = Throwable.class.getMethods();
      Intrinsics.checkNotNull(methods);

      Method found = null;
      {
        for (Method method : methods) {
          if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
            Class[] parameterTypes = method.getParameterTypes();
            Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
            // The parameter types are compared against Throwable.class through singleOrNull, and
            // the first method that matches is kept.
            if (Intrinsics.areEqual(ArrayUtils.singleOrNull(parameterTypes), Throwable.class)) {
              found = method;
              break;
            }
          }
        }
      }
      addSuppressedMethod = found;

      found = null;
      {
        for (Method method : methods) {
          // getSuppressed is chosen by name alone, taking the first match in the order getMethods
          // returns.
          if (Intrinsics.areEqual(method.getName(), "getSuppressed")) {
            found = method;
            break;
          }
        }
      }
      getSuppressedMethod = found;
    }
  }
}
