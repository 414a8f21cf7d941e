/*
 * A least-recently-used cache with a size limit. Entries live in an access-ordered LinkedHashMap,
 * put adds each item's getSize weight to a running total, and evictToSize removes entries from the
 * map's oldest end until the total fits. Subclasses override getSize to weigh items and
 * onItemEvicted to react when an item is evicted, replaced or rejected. get, put, remove,
 * getMaxSize and evictToSize synchronize on the instance.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache {
    /**
     * The third argument true orders the map by access, so get and put move a key to the tail and
     * the head is always the least recently used entry.
     */
    public final Map<Object, Entry> entryMap = new LinkedHashMap(100, 0.75f, true);
    public final long initialMaxSize;
    public long maxSize;
    public long size;

    public static final class Entry {
        public final int size;
        public final Object value;

        public Entry(Object value, int size) {
            this.value = value;
            this.size = size;
        }
    }

    public LruCache(long maxSize) {
        this.initialMaxSize = maxSize;
        this.maxSize = maxSize;
    }

    public void evictAll() {
        evictToSize(0L);
    }

    public final void trimToSize() {
        evictToSize(this.maxSize);
    }

    public synchronized Object get(Object key) {
        Entry entry = this.entryMap.get(key);
        if (entry != null) {
            return entry.value;
        }
        return null;
    }

    public synchronized long getMaxSize() {
        return this.maxSize;
    }

    /**
     * The default weight of 1 makes maxSize a count of entries, and with it put rejects every item
     * when maxSize is 1 or less.
     */
    public int getSize(Object item) {
        return 1;
    }

    public void onItemEvicted(Object key, Object item) {
    }

    public synchronized Object put(Object key, Object item) {
        int itemSize = getSize(item);
        long size = itemSize;
        // Items at least as large as the whole cache are rejected right away.
        if (size >= this.maxSize) {
            onItemEvicted(key, item);
            return null;
        }
        if (item != null) {
            // A null item maps the key to a null Entry and adds nothing to the total.
            this.size += size;
        }
        Entry previous = this.entryMap.put(key, item == null ? null : new Entry(item, itemSize));
        if (previous != null) {
            // On replacement the old entry's weight is subtracted, and the old value is reported
            // as evicted only when equals finds it differs from the new item.
            this.size -= previous.size;
            if (!previous.value.equals(item)) {
                onItemEvicted(key, previous.value);
            }
        }
        // Example: with maxSize 3 and a total of 3, putting an item of weight 2 raises the total
        // to 5, and entries are dropped from the head until it is 3 or less; the new entry sits at
        // the tail and is taken last.
        trimToSize();
        if (previous != null) {
            return previous.value;
        }
        return null;
    }

    public synchronized Object remove(Object key) {
        Entry removed = this.entryMap.remove(key);
        if (removed == null) {
            return null;
        }
        // remove only adjusts the total and does not call onItemEvicted.
        this.size -= removed.size;
        return removed.value;
    }

    public synchronized void evictToSize(long targetSize) {
        // Drops the least recently used entries until the total size fits.
        while (this.size > targetSize) {
            // Each pass opens a fresh iterator to reach the current head. it.remove takes the
            // entry out of the map before the callback runs.
            Iterator<Map.Entry<Object, Entry>> it = this.entryMap.entrySet().iterator();
            Map.Entry<Object, Entry> next = it.next();
            Entry value = next.getValue();
            this.size -= value.size;
            Object key = next.getKey();
            it.remove();
            onItemEvicted(key, value.value);
        }
    }
}
