/*
 * Keeps handlers in registration order and returns the first one whose registered type is the
 * queried class or a supertype of it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据 Class 查找注册的 TypeHandler。
 */
public class ClassHandlerRegistry {

    public final List<HandlerEntry> handlers = new ArrayList<HandlerEntry>();

    public synchronized void register(Class<?> type, TypeHandler handler) {
        handlers.add(new HandlerEntry(type, handler));
    }

    public synchronized TypeHandler findHandler(Class<?> clazz) {
        // The first match wins. If Number is registered before Integer, findHandler(Integer.class)
        // returns the Number handler, so more specific types must be registered first. A null
        // result means nothing matched.
        for (HandlerEntry entry : handlers) {
            if (entry.matches(clazz)) {
                return entry.handler;
            }
        }
        return null;
    }

    public static final class HandlerEntry {
        public final Class<?> type;
        public final TypeHandler handler;

        public HandlerEntry(Class<?> type, TypeHandler handler) {
            this.type = type;
            this.handler = handler;
        }

        public boolean matches(Class<?> clazz) {
            return type.isAssignableFrom(clazz);
        }
    }
}
