// Stand-in for the AMap SDK's app-key step of the check chain: passes with a valid key, which it then records.
package unnamed;

public class AppKeyCheck implements CheckChain.Step {
    public final String appId;
    public final String appKey;
    public final ReportRegistry reporter;

    public AppKeyCheck(String appId, String appKey, ReportRegistry reporter) {
        this.appId = appId;
        this.appKey = appKey;
        this.reporter = reporter;
    }

    @Override
    public void finish() {
        reporter.record(appKey);
    }

    @Override
    public int check() {
        return KeyUtils.isValid(appKey) ? 1000 : 1003;
    }
}
