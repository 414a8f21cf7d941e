// Stand-in for the AMap SDK's server check: passes when there is a host to reach.
package unnamed;

import android.content.Context;

public class ServerCheckChain {
    public final String hostname;

    public ServerCheckChain(String hostname, SdkInit deviceInfo, Context context, ReportRegistry requester, TaskInfoImpl taskInfo) {
        this.hostname = hostname;
    }

    public int run() {
        return CheckUtils.isAvailable(hostname) ? 1000 : 1003;
    }
}
