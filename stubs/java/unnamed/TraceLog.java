// Stand-in for glide's GlideTrace; hands on to Android's systrace sections.
package unnamed;

import android.os.Trace;

public abstract class TraceLog {
    public static void beginSection(String name) {
        Trace.beginSection(name);
    }

    public static void endSection() {
        Trace.endSection();
    }
}
