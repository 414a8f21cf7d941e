// Stand-in for okio's text charset constant: UTF-8.
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class CharsetConstants {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
}
