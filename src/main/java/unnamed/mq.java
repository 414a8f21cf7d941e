/*
 * Abstract, closeable yg subclass that exposes an Executor through m(); its static a_3 pairs
 * yg.Key with DispatcherKeySelector, which keeps only mq values.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Closeable;
import java.util.concurrent.Executor;

public abstract class mq extends yg implements Closeable, AutoCloseable {
	public static final a a_3;

	public abstract Executor m();

	public static final class a extends w {

		public a() {
			super(yg.Key, DispatcherKeySelector.INSTANCE);
		}

		public a(DefaultConstructorMarker marker) {
			this();
		}
	}

	static {
		a_3 = new a(null);
	}
}
