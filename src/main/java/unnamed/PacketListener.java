package unnamed;

/** One protocol-one packet split off a byte stream: its command and payload. */
public interface PacketListener {

    void onPacket(int command, byte[] data);
}
