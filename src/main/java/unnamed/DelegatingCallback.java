/*
 * Adapts a ResultHandler to ResultListener by passing each onResult result and code unchanged to
 * handleResult.
 */
package unnamed;

public final class DelegatingCallback implements ResultListener {
  public final ResultHandler delegate;
  
  public DelegatingCallback(ResultHandler delegate) {
    this.delegate = delegate;
  }
  
  @Override
  public void onResult(ParseResult result, int code) {
    this.delegate.handleResult(result, code);
  }
}
