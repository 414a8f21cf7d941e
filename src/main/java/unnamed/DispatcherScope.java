/*
 * Declares no members of its own and only extends gz0.
 */
package unnamed;

public interface DispatcherScope extends gz0 {
}
