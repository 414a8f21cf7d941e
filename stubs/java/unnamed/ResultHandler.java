// Stand-in for the handler DelegatingCallback passes results on to.
package unnamed;

public interface ResultHandler {
    void handleResult(ParseResult result, int code);
}
