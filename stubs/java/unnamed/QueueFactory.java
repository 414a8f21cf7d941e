// Stand-in for the glide util helper MultiKeyCache calls; hands on to glide's Util.
package unnamed;

import com.bumptech.glide.util.Util;

import java.util.Queue;

public abstract class QueueFactory {
    public static <T> Queue<T> createQueue(int size) {
        return Util.createQueue(size);
    }
}
