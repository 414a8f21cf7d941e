// Stand-in for the AMap SDK's start-up check chain: its steps, and whether it has what it needs to run.
package unnamed;

import java.util.List;

public abstract class CheckChain {
    public abstract List getChecks();

    public abstract boolean isReady();

    /** One check; 1000 means passed and 1003 failed. */
    public interface Step {
        void finish();

        int check();
    }
}
