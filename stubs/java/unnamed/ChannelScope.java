// Stand-in for kotlinx.coroutines' ProducerScope, the scope a channel flow's block runs in.
package unnamed;

public interface ChannelScope {
}
