/*
 * Caches lists keyed by a triple of classes, guarding the map with its own lock. Lookups reuse one
 * key object that is parked in an atomic reference between calls, so most lookups allocate
 * nothing.
 */
package unnamed;

import androidx.collection.ArrayMap;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ListCache {
    // lookup key kept for reuse between calls
    public final AtomicReference<MultiClassKey> cachedKey = new AtomicReference<>();
    public final ArrayMap<MultiClassKey, List> cache = new ArrayMap<>();

    public ListCache() {
    }

    public List getCachedList(Class firstType, Class secondType, Class resourceType) {
        // Taking the key out, rather than reading it, means two concurrent lookups never mutate
        // the same key; the second one simply builds a new key.
        MultiClassKey key = this.cachedKey.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey(firstType, secondType, resourceType);
        } else {
            key.set(firstType, secondType, resourceType);
        }

        List result;
        synchronized(this.cache) {
            result = this.cache.get(key);
        }

        // The key goes back only after the map read is done, ready for the next lookup.
        this.cachedKey.set(key);
        return result;
    }

    public void putList(Class firstType, Class secondType, Class resourceType, List result) {
        synchronized(this.cache) {
            // A fresh key is stored, because the reusable lookup key is changed by later lookups
            // and would corrupt the map entry.
            this.cache.put(new MultiClassKey(firstType, secondType, resourceType), result);
        }
    }
}
