// Stand-in for kotlinx.coroutines' BufferOverflow as the channel-flow fragments name it.
package unnamed;

public enum OverflowStrategy {
    SUSPEND, DROP_OLDEST, DROP_LATEST
}
