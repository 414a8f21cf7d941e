package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one background pool for short tasks (device queries, sends, update checks).
 */
public final class ExecutorHolder2 {
    private static final ExecutorHolder2 INSTANCE = new ExecutorHolder2();

    // Cached, so a task that sleeps between packets (MessageSender) does not hold up the others.
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ExecutorHolder2() {
    }

    public static ExecutorHolder2 getInstance() {
        return INSTANCE;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
