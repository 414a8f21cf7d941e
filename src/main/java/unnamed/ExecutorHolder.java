/*
 * Wraps one ThreadPool; the no-argument constructor builds one with the default thread factory, 5
 * as maxConcurrentCalls and a five-minute keep-alive.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class ExecutorHolder {
    public final ThreadPool executor;

    public final ThreadPool getExecutor() {
        return this.executor;
    }

    public ExecutorHolder(ThreadPool executor) {
        this.executor = executor;
    }

    public ExecutorHolder(int maxConcurrentCalls, long keepAliveTime, TimeUnit unit) {
        this(new ThreadPool(ThreadFactories.DEFAULT_FACTORY, maxConcurrentCalls, keepAliveTime, unit));
    }

    public ExecutorHolder() {
        this(5, 5L, TimeUnit.MINUTES);
    }
}
