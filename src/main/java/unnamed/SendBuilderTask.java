/*
 * Wraps one call of MessageSender.sendBuilderMessage as a Runnable so a thread or executor can run
 * it. The constructor only stores the four arguments, and each run passes them on unchanged in the
 * same order.
 */
package unnamed;

import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.MessageSender;

/**
 * Runs MessageSender.sendBuilderMessage off the caller's thread, since it sleeps between parts and
 * rounds.
 */
public class SendBuilderTask implements Runnable {
    private final String plainText;
    private final Payload.EvdenexMsg.Builder builder;
    private final MessageSender.SendCallback callback;
    private final long sourceId;

    public SendBuilderTask(String plainText, Payload.EvdenexMsg.Builder builder, MessageSender.SendCallback callback, long sourceId) {
        this.plainText = plainText;
        this.builder = builder;
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void run() {
        MessageSender.sendBuilderMessage(plainText, builder, callback, sourceId);
    }
}
