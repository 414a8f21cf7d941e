package unnamed;

import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.MessageSender;

/**
 * Runs MessageSender.sendMessage off the caller's thread, since it sleeps between parts and rounds.
 * The last argument is MessageSender.dispatchMessage's sendOnlineTip, which sendMessage takes as
 * retry.
 */
public class SendTextTask implements Runnable {
    private final String plainText;
    private final long sourceId;
    private final long targetId;
    private final boolean isGroup;
    private final Payload.EvdenexMsg.PayloadType payloadType;
    private final MessageSender.SendCallback callback;
    private final boolean retry;

    public SendTextTask(String plainText, long sourceId, long targetId, boolean isGroup,
                        Payload.EvdenexMsg.PayloadType payloadType, MessageSender.SendCallback callback, boolean retry) {
        this.plainText = plainText;
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.isGroup = isGroup;
        this.payloadType = payloadType;
        this.callback = callback;
        this.retry = retry;
    }

    @Override
    public void run() {
        MessageSender.sendMessage(plainText, sourceId, targetId, isGroup, payloadType, callback, retry);
    }
}
