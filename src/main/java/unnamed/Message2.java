package unnamed;

/**
 * A chat message as the message list shows it. The ordinals of both enums are stored in
 * tb_newminemsg (messagetype, messagestatus), so their order must not change.
 */
public class Message2 {
    public enum MessageType {
        EVENT, RECEIVE_TEXT, RECEIVE_VOICE, RECEIVE_VOICE_MAIL, SEND_NOTICE, SEND_VOICE, SEND_VOICE_MAIL
    }

    public enum MessageStatus {
        RECEIVE_GOING, RECEIVE_SUCCEED, RECEIVE_LISTENED, SEND_GOING, SEND_SUCCEED, SEND_FAILED, SEND_ARRIVED, SEND_LISTENED
    }

    /**
     * The sender as shown above the bubble.
     */
    public static class User {
        private String displayName;

        public String getDisplayName() {
            return displayName;
        }
    }

    private String sessionId;
    private int type;
    private int targetType;
    private MessageStatus messageStatus;
    private String text;
    private String timeString;
    private String mediaFilePath;
    private long duration;
    private int progress;
    private boolean offline;
    private User fromUser;

    public String getSessionId() {
        return sessionId;
    }

    // A MessageType ordinal.
    public int getType() {
        return type;
    }

    // 1 for a user, 2 for a group.
    public int getTargetType() {
        return targetType;
    }

    public MessageStatus getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(MessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }

    public String getText() {
        return text;
    }

    public String getTimeString() {
        return timeString;
    }

    public String getMediaFilePath() {
        return mediaFilePath;
    }

    // In seconds.
    public long getDuration() {
        return duration;
    }

    // Upload progress in percent while sending.
    public int getProgress() {
        return progress;
    }

    public boolean isOffline() {
        return offline;
    }

    public User getFromUser() {
        return fromUser;
    }
}
