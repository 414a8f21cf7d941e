package unnamed;

import java.util.Iterator;
import java.util.Map;

/**
 * equals, hashCode and toString all go through resolve(), so they act on the message, not on the
 * container.
 */
public class LazyFieldContainer extends LazyFieldBase {

  public final MessageLite lazyField;

  public LazyFieldContainer(
      final MessageLite lazyField,
      final ExtensionRegistry extensionRegistry,
      final ByteArrayUtil bytes) {
    super(extensionRegistry, bytes);
    this.lazyField = lazyField;
  }

  @Override
  public boolean equals(final Object obj) {
    // Compares the resolved message with obj, so a container can equal a plain message.
    return resolve().equals(obj);
  }

  @Override
  public int hashCode() {
    return resolve().hashCode();
  }

  @Override
  public String toString() {
    return resolve().toString();
  }

  public MessageLite resolve() {
    return getFieldValue(lazyField);
  }

  /**
   * Map entry view that hides the container. getValue returns the resolved message, or null when
   * the value is null.
   */
  public static class LazyEntry implements Map.Entry {

    public Map.Entry entry;

    public LazyEntry(final Map.Entry entry) {
      this.entry = entry;
    }

    @Override
    public Object getKey() {
      return entry.getKey();
    }

    public LazyFieldContainer getLazyField() {
      return (LazyFieldContainer) entry.getValue();
    }

    @Override
    public Object getValue() {
      final LazyFieldContainer lazyField = (LazyFieldContainer) entry.getValue();
      if (lazyField == null) {
        return null;
      }
      return lazyField.resolve();
    }

    /**
     * @param value must be an instance of MessageLite.
     */
    @Override
    public Object setValue(final Object value) {
      // A non-MessageLite value throws IllegalArgumentException before the entry is touched.
      if (!(value instanceof MessageLite)) {
        throw new IllegalArgumentException(
            "LazyField now only used for MessageSet, and the value of"
                + " MessageSet must be an instance of MessageLite");
      }
      return ((LazyFieldContainer) entry.getValue()).setValue((MessageLite) value);
    }
  }

  public static class LazyEntryIterator implements Iterator {

    public Iterator iterator;

    public LazyEntryIterator(final Iterator iterator) {
      this.iterator = iterator;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map.Entry next() {
      Map.Entry entry = (Map.Entry) iterator.next();
      // Only entries whose value is a container are wrapped. All others are returned unchanged.
      if (entry.getValue() instanceof LazyFieldContainer) {
        return new LazyEntry(entry);
      }
      return entry;
    }

    @Override
    public boolean hasNext() {
      return iterator.hasNext();
    }

    @Override
    public void remove() {
      iterator.remove();
    }
  }
}
