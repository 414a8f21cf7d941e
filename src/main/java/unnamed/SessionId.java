package unnamed;

import java.util.UUID;

/**
 * A message session id: 128 bits carried in a message as two longs, sessionIdMost and
 * sessionIdLeast. toString gives the UUID form, the same string as Payload.EvdenexMsg.getSessionId
 * for those two longs.
 */
public class SessionId {
    private final long most;
    private final long least;

    public SessionId(long most, long least) {
        this.most = most;
        this.least = least;
    }

    public static SessionId create() {
        UUID uuid = UUID.randomUUID();
        return new SessionId(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    /**
     * A new id for a message started now; the same as create.
     */
    public static SessionId current() {
        return create();
    }

    /**
     * Throws IllegalArgumentException when the string is not in the UUID form.
     */
    public static SessionId fromString(String sessionId) {
        UUID uuid = UUID.fromString(sessionId);
        return new SessionId(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    public long getMostBits() {
        return most;
    }

    public long getLeastBits() {
        return least;
    }

    public long getMost() {
        return most;
    }

    public long getLeast() {
        return least;
    }

    @Override
    public String toString() {
        return new UUID(most, least).toString();
    }
}
