// Stand-in for fastjson's DefaultJSONParser, the input a Deserializer reads.
package unnamed;

public class Parser {
}
