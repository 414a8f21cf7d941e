// Stand-in for the kotlinx.coroutines message type that a MessageConsumer takes in.
package unnamed;

public class Message {
}
