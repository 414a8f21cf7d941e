/*
 * Mutable holder of two public boolean flags, with a getter only for active.
 */
package unnamed;

public final class BoolPair {
	public boolean enabled;
	public boolean active;

	public BoolPair(boolean enabled, boolean active) {
		this.enabled = enabled;
		this.active = active;
	}

	public final boolean getActive() {
		return active;
	}
}
