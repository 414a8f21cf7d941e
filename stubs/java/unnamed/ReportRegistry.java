// Stand-in for the AMap SDK's registry of what the checks report: the account, and the values recorded.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ReportRegistry {
    public static volatile String account;
    public final List<String> records = new ArrayList<>();
    public String channel;

    public static void registerAccount(String account) {
        ReportRegistry.account = account;
    }

    public synchronized void record(String value) {
        records.add(value);
    }

    public synchronized void recordChannel(String channel) {
        this.channel = channel;
    }
}
