/*
 * Shared singleton whose invoke casts its argument to vg.b and returns it as an mq when it is one,
 * otherwise null.
 */
package unnamed;

public final class DispatcherKeySelector extends x60 implements yt {
	public static final DispatcherKeySelector INSTANCE = new DispatcherKeySelector();

	public DispatcherKeySelector() {
		super(1);
	}

	public final mq castToDispatcher(vg.b it) {
		return it instanceof mq ? (mq) it : null;
	}

	@Override
	public Object invoke(Object obj) {
		return castToDispatcher((vg.b) obj);
	}
}
