// Stand-in for the result a ResultListener is handed.
package unnamed;

public class ParseResult {
}
