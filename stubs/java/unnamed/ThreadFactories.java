// Stand-in for okhttp's default task runner as ExecutorHolder names it: the JDK's default thread factory.
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class ThreadFactories {
    public static final ThreadFactory DEFAULT_FACTORY = Executors.defaultThreadFactory();
}
