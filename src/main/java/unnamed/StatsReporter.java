/*
 * Queues three statistics payloads for a context and config. The collectors are built on the
 * caller's thread; a task submitted to an executor then initialises the SDK and enqueues their
 * results into the ReportRegistry singleton in a fixed order.
 */
package unnamed;

import android.content.Context;

public final class StatsReporter {
  public final void report(final Context context, ReportConfig reportConfig) {
    if (context == null || reportConfig == null) {
      return;
    }
    final TaskInfo taskInfo = new TaskInfoImpl(context, reportConfig);
    final TaskDetails taskDetails = new TaskDetails(context, reportConfig);
    com.amap.api.col.sl3.j0.d().b().submit(new Runnable() {
      @Override
      public final void run() {
        try {
          SdkInit.init(context);
          ReportRegistry.Holder.INSTANCE.enqueue(taskInfo.collect());
          ReportRegistry.Holder.INSTANCE.enqueue(taskDetails.collectPrimary());
          ReportRegistry.Holder.INSTANCE.enqueue(taskDetails.collectSecondary());
        } catch (Throwable e) {
          // Any failure skips the remaining enqueues and is logged, not rethrown.
          ErrorReporter2.logException(e, "po", "cfa");
          return;
        }

      }
    });
  }
}
