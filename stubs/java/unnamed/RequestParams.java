// Stand-in for the AMap SDK's app description: its key and the SDK generation.
package unnamed;

public class RequestParams {
    public final String appKey;
    public final String gen;

    public RequestParams(String appKey, String gen) {
        this.appKey = appKey;
        this.gen = gen;
    }

    public String getAppKey() {
        return appKey;
    }
}
