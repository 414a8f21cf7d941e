// Stand-in for the AMap SDK's request base: what a request gives the SDK's HTTP client. What a subclass does not
// override reads as empty.
package unnamed;

import android.content.Context;

import java.util.Map;

public abstract class BaseRequest {
    public Context context;
    public ReportConfig reportConfig;

    public BaseRequest() {
    }

    public BaseRequest(Context context, ReportConfig reportConfig) {
        this.context = context;
        this.reportConfig = reportConfig;
    }

    public abstract Map getRequestHead();

    public abstract String getURL();

    public abstract Map getParams();

    public String getIPDNSName() {
        return "";
    }

    public byte[] getBody() {
        return null;
    }

    public byte[] getEncodedBody() {
        return null;
    }

    public boolean isEncrypted() {
        return false;
    }

    public String getSign() {
        return null;
    }

    public boolean isSkipCache() {
        return false;
    }

    /** What goes before posted data: its length, four bytes big-endian. */
    public byte[] buildHeader(byte[] body) {
        int n = body.length;
        return new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n};
    }
}
