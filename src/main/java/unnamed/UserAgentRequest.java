/*
 * Request with a caller-supplied URL and no parameters (getParams returns null). Its only header
 * is a fixed User-Agent value, and each getRequestHead call builds a new Hashtable.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Map;

public final class UserAgentRequest extends BaseRequest {
    public String url;

    public UserAgentRequest(String str) {
        this.url = str;
    }

    @Override
    public final Map getParams() {
        return null;
    }

    @Override
    public final Map getRequestHead() {
        Map hashtable = new Hashtable(32);
        hashtable.put("User-Agent", "MAC=channel:amapapi");
        return hashtable;
    }

    @Override
    public final String getURL() {
        return this.url;
    }
}
