// Stand-in for the AMap SDK's stored init state, cut to the app description it holds.
package unnamed;

public class SdkInit {
    public final RequestParams requestParams;

    public SdkInit(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }
}
