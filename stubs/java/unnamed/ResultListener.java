// Stand-in for the callback DelegatingCallback implements.
package unnamed;

public interface ResultListener {
    void onResult(ParseResult result, int code);
}
