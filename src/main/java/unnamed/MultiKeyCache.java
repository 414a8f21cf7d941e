/*
 * Caches values by model, width and height on top of LruCache and draws PoolKey objects from a
 * shared pool, so a lookup does not allocate a new key. get borrows a key, runs the query and
 * returns the key to the pool at once. put hands its key to the cache, which sends it back to the
 * pool when the entry is evicted or rejected. Keys are mutable, so a key still held by the map
 * must not be initialized again.
 */
package unnamed;

import java.util.Queue;

public class MultiKeyCache {
    public final LruCache cache;

    public MultiKeyCache(long maxSize) {
        this.cache = new LruCache(maxSize) {
            @Override
            public void onItemEvicted(Object key, Object item) {
                // Each key that reaches this callback came from obtain in put, so it goes back to
                // the pool here.
                recycleKey((PoolKey) key, item);
            }

            public void recycleKey(PoolKey poolKey, Object item) {
                poolKey.recycle();
            }
        };
    }

    public Object get(Object model, int width, int height) {
        PoolKey key = PoolKey.obtain(model, width, height);
        Object value = this.cache.get(key);
        // The map compares keys with equals and keeps its own stored key, so the borrowed lookup
        // key can go back to the pool right away.
        key.recycle();
        return value;
    }

    public void put(Object model, int width, int height, Object value) {
        this.cache.put(PoolKey.obtain(model, width, height), value);
    }

    public static final class PoolKey {
        /**
         * Shared by every MultiKeyCache; all access synchronizes on the queue itself.
         */
        public static final Queue KEY_POOL = QueueFactory.createQueue(0);
        public int height;
        public Object model;
        public int width;

        public final void init(Object model, int width, int height) {
            this.model = model;
            this.width = width;
            this.height = height;
        }

        // Reuses a pooled key when one is available.
        public static PoolKey obtain(Object model, int width, int height) {
            PoolKey poolKey;
            Queue queue = KEY_POOL;
            synchronized (queue) {
                // poll returns null when the pool is empty, and that case falls through to a new
                // key.
                poolKey = (PoolKey) queue.poll();
            }
            if (poolKey == null) {
                poolKey = new PoolKey();
            }
            poolKey.init(model, width, height);
            return poolKey;
        }

        public void recycle() {
            Queue queue = KEY_POOL;
            synchronized (queue) {
                queue.offer(this);
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PoolKey)) {
                return false;
            }
            PoolKey poolKey = (PoolKey) obj;
            if (this.width == poolKey.width && this.height == poolKey.height && this.model.equals(poolKey.model)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Example: height 2 and width 3 give (2*31+3)*31 = 2015, plus the model's hash. equals
            // uses the same three fields, so a recycled key filled with equal values finds the
            // same entry.
            return (((this.height * 31) + this.width) * 31) + this.model.hashCode();
        }
    }
}
