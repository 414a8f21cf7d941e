/*
 * Snapshots every live thread, turns each one into a one-line description plus a flattened stack
 * trace, joins them into a single delimited string and passes it to ErrorReporter2.report with the
 * given config. describeThread and formatStackTrace build the two parts and ThreadEntry.serialize
 * glues the entries together. reportAllThreads drives the loop and skips threads whose parts come
 * out empty.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Thread 堆栈信息收集类, 并上报
 */
public final class ThreadDumps {


    public static String describeThread(Thread t) {
        if (t == null) {
            return null;
        }

        // Fields are joined as "id , name , group , state"; a thread with no group shows the word
        // null in the group position.
        return t.getId() + " , " + t.getName() + " , " + t.getThreadGroup() + " , " + t.getState();
    }

    public static String formatStackTrace(StackTraceElement[] statcks) {
        if (statcks == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        // Each frame is followed by '#', so two frames give "a#b#". An empty array yields "", and
        // reportAllThreads then skips that thread.
        for (StackTraceElement stack : statcks) {
            sb.append(stack);
            sb.append("#");
        }

        return sb.toString();
    }


    public static void reportAllThreads(ReportConfig config) {
        Set<Thread> set = Thread.getAllStackTraces().keySet();
        Iterator<Thread> it = set.iterator();

        List<ThreadEntry> threads = new ArrayList<ThreadEntry>();

        while (it.hasNext()) {
            Thread t = it.next();
            String thread = describeThread(t);

            if (TextUtils.isEmpty(thread)) {
                continue;
            }

            // Takes a fresh trace from the thread itself rather than the one stored in the map, so
            // it reflects the moment of this call.
            String stack = formatStackTrace(t.getStackTrace());

            if (TextUtils.isEmpty(stack)) {
                continue;
            }

            threads.add(new ThreadEntry(thread, stack));
        }

        String entries = ThreadEntry.serialize(threads);

        if (TextUtils.isEmpty(entries)) {
            return;
        }

        ErrorReporter2.report(config, entries, "SO_CRASH_CLS_NAME", "SO_CRASH_MHD_NAME");
    }

    /**
     * 单个 thread 节点
     */
    public static final class ThreadEntry {

        public ThreadEntry(String desc, String stack) {
            this.description = desc;
            this.stack = stack;
        }

        public String description;
        public String stack;

        public static String serialize(List<ThreadEntry> threads) {
            StringBuffer sb = new StringBuffer();

            // Each entry becomes "^description^stack?", so two threads give "^d1^s1?^d2^s2?". An
            // empty list gives "", which makes reportAllThreads return before reporting.
            for (ThreadEntry thread : threads) {
                sb.append("^" + thread.description);
                sb.append("^" + thread.stack);
                sb.append("?");
            }

            return sb.toString();
        }
    }
}
