// Stand-in for the AMap SDK's account check: passes when an account is set for an app with a key.
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class AccountCheckChain {
    public final RequestParams appInfo;
    public final String account;

    public AccountCheckChain(RequestParams appInfo, TaskDetails config, Context context, String account, ReportRegistry requester, SdkInit deviceInfo) {
        this.appInfo = appInfo;
        this.account = account;
    }

    public int run() {
        return appInfo != null && KeyUtils.isValid(appInfo.getAppKey()) && !TextUtils.isEmpty(account) ? 1000 : 1003;
    }
}
