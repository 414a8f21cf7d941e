// Stand-in for okhttp's connection pool as ExecutorHolder builds it: at most maxConcurrentCalls threads, each kept
// alive for keepAliveTime when idle.
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool extends ThreadPoolExecutor {
    public ThreadPool(ThreadFactory threadFactory, int maxConcurrentCalls, long keepAliveTime, TimeUnit unit) {
        super(maxConcurrentCalls, maxConcurrentCalls, keepAliveTime, unit, new LinkedBlockingQueue<>(), threadFactory);
        allowCoreThreadTimeOut(true);
    }
}
